/*
 * Fetches the support chat channels for the currently selected student and hands them to a
 * registered listener. loadChannels builds the endpoint URL from the base address, the serial
 * number read at construction and a string resource. It derives a user type string from the
 * student's login data and posts courses, periods, campus and that type through a fresh
 * VolleyConnection. A successful response is parsed with Gson and its channel list passed on; any
 * failure reaches the listener's onError with a status code and a localized message.
 */
package app.chatsupport;

import android.app.Activity;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.solranor.sophia.beans.ChatSupport.GetChannelBeans;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophiaPadrao.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.VolleyConnection;

public class ChannelLoader {
    private final Activity activity;
    private ChannelListener listener;
    private final String serialNumber;

    public interface ChannelListener {
        void onChannelsLoaded(ArrayList channels);
        void onError(int statusCode, String message);
    }

    public ChannelLoader(Activity activity) {
        this.activity = activity;
        // Read once here, so every later loadChannels call on this instance reuses the same serial
        // number in its URL.
        this.serialNumber = AppState.getInstance().getLayoutInfo().getInfo().getUrl().getSerialNumber();
    }

    public void loadChannels() {
        String channelUrl = AppUtils.getFsfUrl()
                + serialNumber + "/"
                + activity.getString(R.string.url_chatSupport_getChannelAPI);

        // The student entry is picked by the current student index, used as an index into the login
        // data's list.
        DadosAlunos aluno = AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex());
        // Base user type is shifted by one; financial and pedagogical guardians add types 4 and 5
        String userType = "" + (Integer.parseInt(aluno.getTipoUsuario()) + 1);
        // Only the exact lowercase string "true" counts; for example tipoUsuario "1" with both
        // flags "true" yields "2,4,5".
        if (aluno.getResponsavelFinanceiro().equals("true")) {
            userType += ",4";
        }
        if (aluno.getResponsavelPedagogico().equals("true")) {
            userType += ",5";
        }

        // Names and values are parallel lists: index i of fieldsName names the value at index i of
        // fields, so they must be added in pairs.
        ArrayList<String> fields = new ArrayList<>();
        ArrayList<String> fieldsName = new ArrayList<>();

        fieldsName.add("courses");
        fields.add(aluno.getCourses());
        fieldsName.add("periods");
        fields.add(aluno.getPeriods());
        fieldsName.add("campus");
        fields.add(aluno.getCampus());
        fieldsName.add("mobile_user_type");
        fields.add(userType);

        // A new connection is built on each call, so headers and the token are set again every
        // time.
        VolleyConnection conn = new VolleyConnection(activity);
        conn.setAuthToken(AppState.getInstance().getToken());
        conn.addHeader("isMobile", "1");
        conn.setSkipAuthRetry(true);
        conn.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
                Log.i(AppUtils.getAppName(), "Inicio da Conexao!");
            }

            @Override
            public void onSuccess(String response) {
                try {
                    GetChannelBeans bean = new Gson().fromJson(response, GetChannelBeans.class);
                    listener.onChannelsLoaded(bean.getChannels());
                } catch (Exception e) {
                    // Parse failures land here, including an empty or "null" body where Gson
                    // returns null and getChannels throws; all are reported as code -98.
                    listener.onError(-98, activity.getString(R.string.chatSupport_getChannels_connectionError) + " -98");
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                String responseError = "";
                // The incoming code is discarded; -999 stays unless the error carries a response
                // body, whose HTTP status then replaces it.
                statusCode = -999;
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        responseError = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers));
                        statusCode = networkResponse.statusCode;
                    } catch (UnsupportedEncodingException e) {
                        responseError = "";
                    }
                }
                if (listener != null) {
                    // For a 500 with a body, the message is the resource text followed by "N 500".
                    String errorMessage = activity.getString(R.string.chatSupport_getChannels_connectionError) + "N " + statusCode;
                    // A 401 clears the stored token and swaps in the expired-token message, while
                    // still passing 401 to the listener.
                    if (statusCode == 401) {
                        AppState.getInstance().setToken("");
                        errorMessage = activity.getString(R.string.chatSupport_token_expired);
                    }

                    listener.onError(statusCode, errorMessage);
                }
                // Logged even when no listener is set; responseError is empty when there was no
                // body or its charset was unsupported.
                Log.v(AppUtils.getAppName(), error.getMessage() + " Error Connection" + responseError + " - " + statusCode);
            }
        });
        conn.sendParamsWithOptionalToken(channelUrl, fields, fieldsName, false);
    }

    /**
     * onError checks for null but onSuccess does not, so a listener should be set before the
     * request completes.
     */
    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }
}
