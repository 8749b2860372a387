/*
 * Sends HTTP requests through a single Volley queue shared by all instances and reports start, raw
 * success text or a numeric error code to a ConnectionListener. The public send methods fill in
 * headers and call execute, which records the request on the instance and takes either a
 * form-encoded path or a JSON-body path. The JSON path also adds a bearer token and the stored
 * session cookie, and it uses a longer timeout. On an auth failure either path calls
 * reauthenticate, which logs in again with a saved token through a second instance and, on
 * success, replays the recorded request once. A static tokenRestarting flag makes any auth failure
 * during a re-login report -3 instead of starting another re-login.
 */
package app.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VolleyConnection {

    /**
     * Used to create the queue on the application context, to read string resources and to open
     * SharedPreferences.
     */
    private final Context context;
    private ConnectionListener listener;
    private String logTag = "";
    /**
     * Params, headers and results are logged under logTag only while this is true.
     */
    private boolean logging = false;
    /**
     * An empty value means getHeaders adds no Authorization header; only the JSON path reads this
     * field.
     */
    private String authToken = "";
    /**
     * The method, url, params, headers and jsonRequest fields hold the last request so that
     * reauthenticate can replay it exactly, so one instance carries one request at a time.
     */
    private String url;
    private int method;
    /**
     * The name and value lists are paired by index, and the loops run over the value list's size,
     * so the name list must be at least as long.
     */
    private ArrayList paramValues;
    private ArrayList paramNames;
    private ArrayList headerValues;
    private ArrayList headerNames;
    private boolean jsonRequest;
    /**
     * True from the start of a re-login until its listener gets a result; because the field is
     * static, it affects every instance.
     */
    private static boolean tokenRestarting = false;
    // One queue for the app, on the application context, shared by every instance.
    private static RequestQueue requestQueue;

    // Variaveis que indicam se os erros vão reiniciar o ciclo de busca do token
    private boolean skipAuthRetry = false;

    /**
     * Header lists start empty so addHeader and the token senders can append before any send; the
     * param lists stay null until execute.
     */
    public VolleyConnection(Context context) {
        this.context = context;
        headerValues = new ArrayList();
        headerNames = new ArrayList();
    }

    /**
     * Overwrites the stored request on every call; the callers pass the instance's own header
     * lists back in, so those stay the same objects.
     */
    private void execute(int method, String url, ArrayList paramValues, ArrayList paramNames, ArrayList headerValues, ArrayList headerNames, Boolean jsonRequest) {
        this.method = method;
        this.url = url;
        this.paramValues = paramValues;
        this.paramNames = paramNames;
        this.headerValues = headerValues;
        this.headerNames = headerNames;
        this.jsonRequest = jsonRequest;
        // sendParams passes false, the other two senders pass true, and the replay passes whatever
        // flag was stored.
        if (jsonRequest) {
            sendJsonRequest();
        } else {
            sendRequest();
        }
    }

    private void sendRequest() {
        if (listener != null) {
            // Called on the caller's thread before the request is queued, so it always comes
            // before onSuccess or onError.
            listener.onStart();
        }
        // Created lazily by whichever instance sends first, then reused by all the others.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (logging) {
                    Log.d(logTag, "VolleyConnection HTTP OK =" + response);
                }
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    // Codes: -1 timeout, -2 no connection, -3 auth failure not retried, -4 server
                    // error, -5 parse error, otherwise the HTTP status of a NetworkError that has
                    // a response, and 0 for any other VolleyError.
                    int result = 0;
                    // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                    // tested first or it would fall into the status-code branch instead of giving
                    // -2.
                    if (error instanceof TimeoutError) {
                        result = -1;
                    } else if (error instanceof NoConnectionError) {
                        result = -2;
                    } else if (error instanceof AuthFailureError) {
                        // skipAuthRetry is set by the caller or by a replay; tokenRestarting is
                        // set while any instance is logging in. For example, a 401 on a replayed
                        // request gives -3 here.
                        if ((skipAuthRetry) || (tokenRestarting)) {
                            result = -3;
                        } else {
                            // The return keeps onError from firing now; the caller's listener
                            // hears the outcome later through the re-login's callbacks.
                            reauthenticate();
                            return;
                        }
                    } else if (error instanceof ServerError) {
                        result = -4;
                    } else if (error instanceof NetworkError) {
                        // A connection that breaks during the reply gives a NetworkError with no
                        // response.
                        result = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                    } else if (error instanceof ParseError) {
                        result = -5;
                    }
                    if (logging) {
                        Log.d(logTag, "VolleyConnection HTTP Error =" + result);
                    }
                    listener.onError(result, error);
                }
            }
        }) {
            @Override
            protected Map getParams()
            {
                // Volley form-encodes this map as the POST body; duplicate names keep the last
                // value because the map is a HashMap.
                Map params = new HashMap();
                if (paramValues != null) {
                    for (int i = 0; i < paramValues.size(); i++) {
                        if (logging) {
                            Log.d(logTag, "VolleyConnection Add Param =" + paramNames.get(i) + " = " + paramValues.get(i));
                        }
                        params.put(paramNames.get(i), paramValues.get(i));
                    }
                }
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Maps errors with the same codes as sendRequest, but adds a JSON body, auth and cookie
     * headers, session-cookie capture and its own retry policy.
     */
    private void sendJsonRequest() {
        if (listener != null) {
            listener.onStart();
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        Request stringRequest = new StringRequest(
                method, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        if (logging) {
                            Log.d(logTag, "VolleyConnection HTTP OK =" + response);
                        }
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            int result = 0;
                            if (error instanceof TimeoutError) {
                                result = -1;
                            } else if (error instanceof NoConnectionError) {
                                result = -2;
                            }  else if (error instanceof AuthFailureError) {
                                if ((skipAuthRetry) || (tokenRestarting)) {
                                    result = -3;
                                } else {
                                    reauthenticate();
                                    return;
                                }
                            } else if (error instanceof ServerError) {
                                result = -4;
                            } else if (error instanceof NetworkError) {
                                result = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                            } else if (error instanceof ParseError) {
                                result = -5;
                            }
                            if (logging) {
                                Log.d(logTag, "VolleyConnection HTTP Error =" + result);
                            }
                            listener.onError(result, error);
                        }
                    }
                }
        ) {

            // Guarda o cookie de sessão ASP.NET devolvido pelo servidor
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String sessionId = "";
                    Map responseHeaders = response.headers;
                    String rawCookies = (String) responseHeaders.get("Set-Cookie");
                    if (rawCookies != null) {
                        // For example, "ASP.NET_SessionId=abc; path=/; HttpOnly" gives
                        // "ASP.NET_SessionId=abc". If either marker is missing, substring throws,
                        // the catch ignores it and the stored cookie stays as it was.
                        sessionId = rawCookies.substring(rawCookies.indexOf("ASP.NET_SessionId="),rawCookies.indexOf("; path"));
                        // The session cookie is kept in AppState, and
                        // getHeaders later sends that same value back as the Cookie header.
                        AppState.getInstance().setSessionCookie(sessionId);
                    }
                } catch (Exception e) {
                }
                // The body is still parsed to a String with the charset taken from the response
                // headers, whether or not a cookie was found.
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() {
                // Builds a flat JSON object in which every value is quoted as a string. For
                // example, names so and versaoAPI with values 1 and 7 give { "so":"1",
                // "versaoAPI":"7"}, and null params give {}.
                String params = "{";
                if (paramValues != null) {
                    for (int i = 0; i < paramValues.size(); i++) {
                        if (logging) {
                            Log.d(logTag, "VolleyConnection Add Param =" + paramNames.get(i) + " = " + paramValues.get(i));
                        }
                        if (!params.equals("{")) {
                            params = params + ", ";
                        }
                        params = params + " " + JSONObject.quote(String.valueOf(paramNames.get(i))) + ":" + JSONObject.quote(String.valueOf(paramValues.get(i)));
                    }
                }
                params = params + "}";
                // Uses the platform default charset, which is UTF-8 on Android and matches the
                // content type declared below.
                return params.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return  "application/json; charset=utf-8";
            }

            @Override
            public Map getHeaders() {
                // Authorization and Cookie go in first, so a header added by a caller under the
                // same name replaces them.
                Map headers = new HashMap();
                if (!"".equals(authToken)) {
                            headers.put("Authorization", "Bearer " + authToken);
                }
                if (!"".equals(AppState.getInstance().getSessionCookie())) {
                    Log.v(AppUtils.getAppName(), "Set Cookies");
                            headers.put("Cookie", AppState.getInstance().getSessionCookie());
                }
                if (headerValues != null) {
                    for (int i = 0; i < headerValues.size(); i++) {
                        if (logging) {
                            Log.d(logTag, "VolleyConnection Add Param =" + headerNames.get(i) + " = " + headerValues.get(i));
                        }
                        headers.put(headerNames.get(i), headerValues.get(i));
                    }
                }
                return headers;

            }
        };
        // Sets a 120000 ms initial timeout with Volley's default retry count and backoff; the
        // form-encoded path keeps Volley's default policy.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        120000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * The lists are never cleared, so a header added here also goes out with every later send from
     * this instance.
     */
    public void addHeader(String name, String value) {
        headerNames.add(name);
        headerValues.add(value);
    }

    /**
     * Each call appends the pair again; the header map keeps only one value per name, so repeats
     * collapse. This is a JSON-path GET with no params.
     */
    public void sendWithToken(String url) {
        headerNames.add("token");
        headerValues.add("456");
        headerNames.add("Content-Type");
        headerValues.add("application/json");
        execute(Request.Method.GET, url, null, null, headerValues, headerNames, true);
    }

    public void sendParams(String url, ArrayList paramValues, ArrayList paramNames) {
        // Form-encoded POST through getParams with the instance's headers (none unless added), and no
        // auth cookie handling.
        execute(Request.Method.POST, url, paramValues, paramNames, headerValues, headerNames, false);
    }

    /**
     * The request is a JSON POST either way; sendToken only decides whether the two extra headers
     * are appended.
     */
    public void sendParamsWithOptionalToken(String url, ArrayList paramValues, ArrayList paramNames, boolean sendToken) {
        if (sendToken) {
            headerNames.add("token");
            headerValues.add("456");
            headerNames.add("Content-Type");
            headerValues.add("application/json");
        }
        execute(Request.Method.POST, url, paramValues, paramNames, headerValues, headerNames, true);
    }

    /**
     * Read when Volley builds the headers at dispatch, so a change made before dispatch still
     * applies.
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * With true, a 401 reaches the listener as -3 and no re-login starts.
     */
    public void setSkipAuthRetry(boolean skipAuthRetry) {
        this.skipAuthRetry = skipAuthRetry;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    // Refaz o login com o token salvo e repete a requisição JSON
    public void reauthenticate() {
        String urlApi = AppState.getInstance().getLayoutInfo().getInfo().getUrl().getSophiaURL() + context.getString(R.string.url_login);
        ArrayList parameters = new ArrayList();
        ArrayList fields = new ArrayList();
        fields.add("usuario");
        fields.add("senha");
        fields.add("tokenValidacao");
        fields.add("deviceToken");
        fields.add("so");
        fields.add("versaoAPI");
        SharedPreferences prefs = context.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
        String tokenValidation = prefs.getString("token", "");
        parameters.add("");
        parameters.add("");
        parameters.add(tokenValidation);
        String tokenFirebase = AppState.getInstance().getPushToken();
        Log.i(AppState.getAppName(), "Token Firebase = " + tokenFirebase);
        parameters.add(tokenFirebase);
        parameters.add("1");
        parameters.add("7");
        Log.v(AppUtils.getAppName(), "RESTARTING TOKEN");
        // Set before the login is sent, so an auth failure on any instance during the re-login
        // reports -3.
        tokenRestarting = true;
        // Cleared so the login goes out without the old session cookie; the login reply's
        // Set-Cookie then stores the new one.
        AppState.getInstance().setSessionCookie("");
        // A separate instance keeps the login from overwriting this instance's stored request,
        // which the replay needs. It has no authToken, so the login carries no Authorization
        // header.
        VolleyConnection volleyConnection = new VolleyConnection(context);
        volleyConnection.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onSuccess(String json) {
                // Cleared before parsing; a reply holding "ExceptionDetail" or a failed parse
                // reaches the original listener as an auth failure not retried (-3).
                tokenRestarting = false;
                if (json.indexOf("\"ExceptionDetail\":") > -1) {
                } else {
                    boolean isOk = Parsers.parseLogin(json);
                    Log.v(AppState.getAppName(), "Retorno Sophia " + (TextUtils.isEmpty(json) ? "" : "***"));
                    if (isOk) {
                        SharedPreferences prefs = context.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Saves the new validation token for the next re-login; commit writes it
                        // synchronously.
                        editor.putString("token", AppState.getInstance().getLoginData().getTokenValidacao());
                        editor.commit();
                        // Re-sends the request stored on this instance (method, url, params,
                        // headers) through the path it first took; an auth failure of the replay
                        // is reported as -3 instead of starting another re-login.
                        skipAuthRetry = true;
                        // Runs on the outer instance, so the replay keeps the original listener
                        // and stored fields.
                        execute(method, url, paramValues, paramNames, headerValues, headerNames, jsonRequest);
                        return;
                    }
                }
                // Reached when the reply holds ExceptionDetail or when parseLogin returns false.
                listener.onError(-3, new AuthFailureError(json));
            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                // Cleared after the login's own error was mapped, so a 401 on the login itself
                // arrives here as -3.
                tokenRestarting = false;
                Log.v(AppUtils.getAppName(), error.getMessage() + " Error Connection");
                if (logging) {
                    Log.d(logTag, "VolleyConnection HTTP Error =" + errorCode);
                }
                listener.onError(errorCode, error);
            }
            @Override
            public void onStart() {
                Log.i(AppUtils.getAppName(), "Inicio da Conexao!");
            }
        });
        // Passing false adds no token headers; the login body is built by the JSON path's getBody.
        volleyConnection.sendParamsWithOptionalToken(urlApi, parameters, fields, false);
    }

    /**
     * onStart fires before queueing, onSuccess gets the raw body text and onError gets the mapped
     * code together with the Volley error.
     */
    public interface ConnectionListener {
        void onSuccess(String result);
        void onError(int errorCode, VolleyError error);
        void onStart();
    }

}
