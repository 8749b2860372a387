/*
 * Builds the detail URL from the server base, a string resource and the record code, sends it with
 * the session token, and has Gson turn the reply into a ScheduleDetailBeans for the listener. Each
 * load ends in a single listener call: onScheduleLoaded when a bean was parsed, onLoadError
 * otherwise. setListener must come before loadScheduleDetail, because every callback calls the
 * listener without a null check.
 */
package f2;

import android.app.Activity;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.solranor.sophia.beans.ScheduleDetailBeans;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.R;

import java.io.UnsupportedEncodingException;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.VolleyConnection;

/**
 * Loads the detail of one class record (ListaChamada) from the school's web API. A server fault
 * ("ExceptionDetail") reaches the listener as code -1 with the server's message; any other failure
 * as code 0.
 */
public class ScheduleLoader {
    private final Activity activity;
    private ScheduleLoaderListener listener;

    public interface ScheduleLoaderListener {
        void onScheduleLoaded(ScheduleDetailBeans scheduleDetailBeans);
        void onLoadError(int errorCode, String message);
    }

    public ScheduleLoader(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ScheduleLoaderListener listener) {
        this.listener = listener;
    }

    public void loadScheduleDetail(int listaChamada) {
        String url = AppState.getInstance().getSophiaUrl()
                + activity.getString(R.string.url_lista_chamada)
                + "?codigo=" + listaChamada;

        VolleyConnection conn = new VolleyConnection(activity);
        conn.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                // Checked before Gson so a fault body is never read as a detail; the return keeps
                // it from also reaching the parse.
                if (response.indexOf("\"ExceptionDetail\":") > -1) {
                    listener.onLoadError(-1, Parsers.parseErrorMessage(response, activity));
                    return;
                }
                // Stays null when Gson throws, and also when the reply is empty, for which Gson's
                // fromJson returns null.
                ScheduleDetailBeans bean = null;
                try {
                    bean = new Gson().fromJson(response, ScheduleDetailBeans.class);
                } catch (Exception e) {
                    Log.v(AppUtils.getAppName(), "ScheduleLoader parse error " + e.getMessage());
                }
                if (bean != null) {
                    listener.onScheduleLoaded(bean);
                } else {
                    // An unparseable reply is reported with an empty message.
                    listener.onLoadError(0, "");
                }
            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                // Stays empty when Volley got no response, as with no connection, so such failures
                // fall to code 0.
                String body = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        body = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers));
                    } catch (UnsupportedEncodingException e) {
                        body = "";
                    }
                }
                // VolleyConnection's own -1 means a timeout, so only a server fault is passed on as
                // -1, the code whose message the screen shows.
                if (body.indexOf("\"ExceptionDetail\":") > -1) {
                    listener.onLoadError(-1, Parsers.parseErrorMessage(body, activity));
                } else {
                    // Passes Volley's own message, which can be null.
                    listener.onLoadError(0, error.getMessage());
                }
            }
        });
        conn.sendWithToken(url);
    }
}
