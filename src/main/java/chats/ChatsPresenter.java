package chats;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.solranor.sophia.beans.ChatSupport.ChatSupportUserBeans;
import com.solranor.sophia.beans.ChatSupport.GetChatBeans;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophiaPadrao.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.VolleyConnection;
import chat.ChatUtils;

/**
 * Requests the chat-support token and the user's chat list, in the same way as ChatController.
 * A loaded list and its date are kept in AppState (chat list and last chat update), which the
 * messages screen and the list's onResume read back.
 */
public class ChatsPresenter {
    private final Activity activity;
    private final String serial;
    private ChatsListener listener;
    /**
     * True while a load or update of this presenter is running; loadChats refuses to start another.
     */
    private boolean requesting;

    public interface ChatsListener {
        void onChatsLoaded(ArrayList chats, String dateLastChatRead);
        void onChatsUpdated(ArrayList chats, String dateLastChatRead);
        void onRequestError(int errorCode, String errorMessage);
        void onChatsError(int errorCode, String errorMessage);
        void onTokenLoaded();
        void onTokenError(String errorMessage);
    }

    public ChatsPresenter(Activity activity) {
        this.activity = activity;
        // Read once, when the presenter is built; a serial changed later in AppState is not seen
        // here.
        this.serial = AppState.getInstance().getLayoutInfo().getInfo().getUrl().getSerialNumber();
    }

    public void setListener(ChatsListener listener) {
        this.listener = listener;
    }

    private VolleyConnection newConnection() {
        VolleyConnection conn = new VolleyConnection(activity);
        // A new connection is built for every call with the token stored at that moment, so a
        // token saved by requestToken is used by the next load.
        conn.setAuthToken(AppState.getInstance().getToken());
        conn.addHeader("isMobile", "1");
        conn.setSkipAuthRetry(true);
        return conn;
    }

    /**
     * HTTP status of the failed call, or -999 when there was no response.
     */
    private static int errorCode(VolleyError error) {
        int codigo_erro = -999;
        // If the body cannot be decoded with the response's charset, the code stays -999 even
        // though a status arrived, because the status is read after the log line.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                Log.v(AppUtils.getAppName(), "Error Connection " + new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers)));
                codigo_erro = error.networkResponse.statusCode;
            } catch (UnsupportedEncodingException e) {
                Log.v(AppUtils.getAppName(), "Error Connection " + e.toString());
            }
        }
        return codigo_erro;
    }

    /**
     * The message shown for a failed call; a 401 clears the stored token so the next load asks
     * for a new one.
     */
    private String errorMessage(int codigo_erro, String suffix) {
        if (codigo_erro == 401) {
            AppState.getInstance().setToken("");
            return activity.getString(R.string.chatSupport_token_expired);
        }
        // With suffix " C" and status 500, the message is the connection-error text followed by "
        // C500".
        return activity.getString(R.string.chatSupport_getChats_connectionError) + suffix + codigo_erro;
    }

    /**
     * Logs the user into the chat server with the school login's validation token and the
     * selected student; the token received is kept in AppState.
     */
    public void requestToken() {
        String url = AppUtils.getFsfUrl() + serial + "/" + activity.getString(R.string.url_chatSupport_login);

        // The student picked by getStudentIndex; that index must lie within getAlunos(), or get
        // throws.
        DadosAlunos aluno = AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex());

        ArrayList<String> fields = new ArrayList<>();
        ArrayList<String> fieldsName = new ArrayList<>();

        // Names and values are parallel lists: each name is added just before its value, so both
        // sit at the same index.
        fieldsName.add("tokenValidacao");
        fields.add(AppState.getInstance().getLoginData().getTokenValidacao());

        fieldsName.add("codigo");
        fields.add(aluno.getCodigoInterno());

        fieldsName.add("tipoUsuario");
        fields.add(aluno.getTipoUsuario());

        VolleyConnection conn = newConnection();
        conn.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onSuccess(String resp) {
                try {
                    ChatSupportUserBeans user = new Gson().fromJson(resp, ChatSupportUserBeans.class);

                    // Only returnID 1 counts as success; any other id reaches the listener as " T"
                    // plus that id, such as " T3".
                    if (user.getInfoReturn().getReturnID() == 1) {
                        AppState.getInstance().setToken(user.getDataInfo().getToken());
                        listener.onTokenLoaded();
                    } else {
                        listener.onTokenError(activity.getString(R.string.chatSupport_getChats_connectionError) + " T" + user.getInfoReturn().getReturnID());
                    }
                } catch (Exception e) {
                    // Unparsable JSON or a missing infoReturn or dataInfo ends here as " T-98".
                    listener.onTokenError(activity.getString(R.string.chatSupport_getChats_connectionError) + " T-98");
                }
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getAppName(), "Inicio da Conexao!");
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                if (listener != null) {
                    listener.onTokenError(activity.getString(R.string.chatSupport_getChats_connectionError) + " T" + errorCode(error));
                }
            }
        });

        conn.sendParamsWithOptionalToken(url, fields, fieldsName, false);
    }

    /**
     * Loads the whole list (statusId 1 open, 0 archived) filtered by search. Returns false, and
     * sends nothing, while an earlier load or update is still running.
     */
    public boolean loadChats(int statusId, String search) {
        if (requesting) {
            return false;
        }
        // An empty date asks for the whole list rather than for changes only.
        send(statusId, search, "", false);
        return true;
    }

    /**
     * Asks only for the chats changed after dateLastChat and merges them into the stored list. A
     * poll that falls while a load is running is dropped: that load schedules the next one.
     */
    public void updateChats(String dateLastChat, int statusId, String search) {
        if (requesting) {
            return;
        }
        send(statusId, search, dateLastChat, true);
    }

    private void send(int statusId, String search, String dateLastChat, final boolean isUpdate) {
        String url = AppUtils.getFsfUrl() + serial + "/" + activity.getString(R.string.url_chatSupport_getChats);

        ArrayList<String> fields = new ArrayList<>();
        ArrayList<String> fieldsName = new ArrayList<>();

        fieldsName.add("status_id");
        // Sent as text, for example "1" for open chats.
        fields.add("" + statusId);

        fieldsName.add("search");
        fields.add(search);

        fieldsName.add("date_last_chat");
        fields.add(dateLastChat);

        // Cleared at the start of both onSuccess and onError, before the listener runs, so a
        // listener may start the next load or poll from inside its callback.
        requesting = true;

        VolleyConnection conn = newConnection();
        conn.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onSuccess(String resp) {
                requesting = false;
                try {
                    GetChatBeans result = new Gson().fromJson(resp, GetChatBeans.class);

                    // A returnID other than 1 is passed on with the id appended directly after the
                    // text, with no space or letter.
                    if (result.getInfoReturn().getReturnID() != 1) {
                        fail(result.getInfoReturn().getReturnID(), activity.getString(R.string.chatSupport_getChats_connectionError) + result.getInfoReturn().getReturnID());
                        return;
                    }

                    ArrayList chats = result.getDataInfo().getChats();
                    String date = result.getDataInfo().getDate_last_update();
                    // Stored for loads and updates alike, so the next poll asks only for changes
                    // since this reply.
                    AppState.getInstance().setLastChatUpdate(date);

                    if (!isUpdate) {
                        // Only a full load replaces the stored list; updates go through
                        // mergeChatList.
                        AppState.getInstance().setChatList(chats);
                        listener.onChatsLoaded(chats, date);
                    } else {
                        // The changed chats move to the top of the stored list, which
                        // mergeChatList stores again; an empty update keeps the rows shown.
                        if (chats.size() > 0) {
                            chats = ChatUtils.mergeChatList(chats, -1);
                        }
                        listener.onChatsUpdated(chats, date);
                    }
                } catch (Exception e) {
                    fail(-98, activity.getString(R.string.chatSupport_getChats_connectionError) + " -98");
                }
            }

            private void fail(int code, String message) {
                // Updates report through onRequestError and full loads through onChatsError, so
                // the screen can tell a failed poll from a failed load.
                if (isUpdate) {
                    listener.onRequestError(code, message);
                } else {
                    listener.onChatsError(code, message);
                }
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getAppName(), "Inicio da Conexao!");
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                requesting = false;
                if (listener != null) {
                    int codigo_erro = errorCode(error);
                    // " CU" marks a failed update and " C" a failed load; a 401 shows the
                    // token-expired text instead.
                    fail(codigo_erro, errorMessage(codigo_erro, isUpdate ? " CU" : " C"));
                }
            }
        });

        conn.sendParamsWithOptionalToken(url, fields, fieldsName, false);
    }
}
