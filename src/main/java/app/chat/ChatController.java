/*
 * Wraps the four chat support requests (archive a chat, load a chat's messages, poll for updates,
 * send a message) around VolleyConnection and reports each outcome through one ChatListener. Every
 * request posts parallel name and value lists to a URL built from AppUtils.getFsfUrl(), the serial
 * number and a string resource, with the stored token and an isMobile header. Successful replies
 * are parsed with Gson, and the shared chat list in AppState is updated through removeChat,
 * markChatRead or ChatUtils.mergeChatList before the listener is called. Failures become a return
 * code plus a localized message, and an HTTP 401 also clears the stored token.
 */
package app.chat;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophia.beans.ChatSupport.ChatMessagesBeans;
import com.solranor.sophia.beans.ChatSupport.GetArchiveBeans;
import com.solranor.sophia.beans.ChatSupport.GetChatMessagesBeans;
import com.solranor.sophia.beans.ChatSupport.GetMessageUpdateBeans;
import com.solranor.sophiaPadrao.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.connection.AppUtils;
import app.connection.AppState;
import app.connection.VolleyConnection;
import chat.ChatUtils;

/**
 * Holds no message state of its own: callers pass in the current message list and receive a new
 * one through the listener, while the chat menu list lives in the AppState singleton.
 */
public class ChatController {
    /**
     * Used both to resolve string resources (URLs and error texts) and as the context handed to
     * each VolleyConnection.
     */
    private final Activity activity;
    /**
     * Read once in the constructor, so every URL built later uses the serial number in AppState at
     * construction time, even if the layout info changes afterwards.
     */
    private final String serial;

    /**
     * Read when each response arrives, not when the request starts, so a listener set or replaced
     * while a request is in flight receives that request's result.
     */
    private ChatListener listener;

    /**
     * Load and update results both arrive through onMessagesLoaded; isUpdate tells them apart, and
     * the list may be null when an update found nothing new.
     */
    public interface ChatListener {
        void onArchived();
        void onArchiveError(int returnID, String message);
        void onLoadError(int returnID, String message);
        void onSendError(int returnID, String message);
        void onMessagesLoaded(ArrayList<ChatMessagesBeans> list, boolean isFullLoad, int isLastPage, boolean isUpdate, String dateLastChat);
        void onMessageSent(ArrayList<ChatMessagesBeans> list, String dateLastChat, int chatId );
    }

    /**
     * AppState must already hold layout info with a URL entry when this runs, because the chain of
     * getters is followed without checks.
     */
    public ChatController(Activity activity){
        this.activity = activity;
        this.serial = AppState.getInstance().getLayoutInfo().getInfo().getUrl().getSerialNumber();
    }

    /**
     * Iterates the original list while removing from a copy, which avoids a
     * ConcurrentModificationException. Every entry with a matching id is dropped, so duplicates go
     * too, and an unknown id leaves the list unchanged in content but still replaces it with the
     * copy.
     */
    private void removeChat(int chatId) {
        ArrayList<ChatBeans> list = AppState.getInstance().getChatList();
        ArrayList<ChatBeans> newList = new ArrayList<>(list);
        for (ChatBeans item : list) {
            if (item.getChat().getId() == chatId) {
                newList.remove(item);
            }
        }
        // Stores the copy, so code that still holds the old list object keeps seeing the archived
        // chat.
        AppState.getInstance().setChatList(newList);
    }

    /**
     * Unlike removeChat, changes the entries in place, so the read flag shows through any existing
     * reference to the same list. Each entry whose chat id matches gets its last message marked as
     * read.
     */
    private void markChatRead(int chatId) {
        ArrayList<ChatBeans> list = AppState.getInstance().getChatList();

        for (ChatBeans item : list) {
            if (item.getChat().getId() == chatId) {
                item.getLast_message().setMobile_user_read(1);
            }
        }
        // Stores the same list object back; the call adds no copy but keeps the update going
        // through the AppState setter.
        AppState.getInstance().setChatList(list);
    }

    /**
     * Only when the server returns returnID 1 is the chat dropped from the local list. Any other
     * reply leaves the list as it was and reports the code.
     */
    public void archiveChat(final int chatId) {

        String url = AppUtils.getFsfUrl() + serial + "/" + activity.getString(R.string.url_chatSupport_archiveChat);

        ArrayList<String> fields = new ArrayList<>();
        ArrayList<String> fieldsName = new ArrayList<>();

        // Names and values are matched by position, so each add to fieldsName must be paired with
        // an add to fields in the same order.
        fieldsName.add("chat_id");
        fields.add(""+ chatId);

        VolleyConnection conn = new VolleyConnection(activity);

        conn.setAuthToken(AppState.getInstance().getToken());

        conn.addHeader("isMobile", "1");
        conn.setSkipAuthRetry(true);

        // The success path calls the listener without a null check, unlike onError, so setListener
        // must be called before any request is started.
        conn.setListener(new VolleyConnection.ConnectionListener() {
                                       @Override
                                       public void onSuccess(String resp) {
                                           try {
                                               final Gson gson = new Gson();
                                               final GetArchiveBeans result = gson.fromJson(resp, GetArchiveBeans.class);

                                               // The local removal runs before onArchived, so a
                                               // listener that rereads AppState's chat list in that
                                               // callback already sees the chat gone.
                                               if(result.getInfoReturn().getReturnID() == 1) {
                                                   removeChat(chatId);
                                                   listener.onArchived();
                                               } else {
                                                   // The return code is appended straight to the
                                                   // localized text, e.g. a returnID of 3 yields the
                                                   // error string followed by "3".
                                                   listener.onArchiveError(result.getInfoReturn().getReturnID(), activity.getString(R.string.chatSupport_archiveChat_Error) + result.getInfoReturn().getReturnID());
                                               }
                                           } catch (Exception e) {
                                               // -98 marks a reply that could not be parsed or
                                               // handled, e.g. a body that is not the expected JSON
                                               // or lacks infoReturn.
                                               listener.onArchiveError(-98, activity.getString(R.string.chatSupport_archiveChat_Error) + " -98");
                                           }
                                       }

                                       @Override
                                       public void onStart() {
                                           Log.i(AppUtils.getAppName(), "Inicio da Conexao!");
                                       }

                                       @Override
                                       public void onError(int statusCode, VolleyError error) {
                                           // The decoded body is only used in the log line below;
                                           // the listener gets the status code and a localized
                                           // message instead.
                                           String resposta = "";
                                           // -999 stays when Volley delivers no network response,
                                           // e.g. on a timeout or lost connection, so the message
                                           // then ends in "A-999".
                                           int codigo_erro = -999;
                                           if (error.networkResponse != null && error.networkResponse.data != null) {
                                               try {
                                                   // The charset comes from the response headers
                                                   // through Volley's HttpHeaderParser; if it is not
                                                   // supported, only the logged body is lost and the
                                                   // status code stays unset at -999.
                                                   resposta = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                                   codigo_erro = error.networkResponse.statusCode;
                                               } catch (UnsupportedEncodingException e) {
                                                   resposta = "";
                                               }
                                           }

                                           if(listener != null) {

                                               // The letter before the code tags which request
                                               // failed: A for archive here, G for load, MU for
                                               // update and S for send. A 500 response gives "...
                                               // A500".
                                               String msg = activity.getString(R.string.chatSupport_archiveChat_ErrorConnection) + " A" + codigo_erro;
                                                // On 401 the stored token is cleared, so the next
                                                // request carries an empty token, and the user sees
                                                // the expired-session text instead of the coded
                                                // message.
                                                if(codigo_erro==401){
                                                    AppState.getInstance().setToken("");
                                                    msg = activity.getString(R.string.chatSupport_token_expired);
                                                }

                                               listener.onArchiveError(codigo_erro,msg);
                                           }

                                           Log.v(AppUtils.getAppName(), error.getMessage() + " Error Connection" + resposta + " - " + codigo_erro);
                                       }
                                   }
        );

        conn.sendParamsWithOptionalToken(url, fields, fieldsName, false);
    }

    /**
     * Fetches a page of a chat's messages, with lastRead sent as last_id_read and get_update fixed
     * at "0" to mark a plain load rather than an update poll.
     */
    public void loadMessages(final ArrayList<ChatMessagesBeans> oldList, final int chatId, int lastRead){
        String url = AppUtils.getFsfUrl() + serial + "/" + activity.getString(R.string.url_chatSupport_getMessages);

        ArrayList<String> fields = new ArrayList<>();
        ArrayList<String> fieldsName = new ArrayList<>();

        fieldsName.add("chat_id");
        fields.add("" + chatId);

        fieldsName.add("last_id_read");
        fields.add("" + lastRead);

        fieldsName.add("get_update");
        fields.add("0");

        VolleyConnection conn = new VolleyConnection(activity);

        conn.setAuthToken(AppState.getInstance().getToken());

        conn.addHeader("isMobile", "1");
        conn.setSkipAuthRetry(true);

        conn.setListener(new VolleyConnection.ConnectionListener() {
                                       @Override
                                       public void onSuccess(String resp) {
                                           try {
                                               final Gson gson = new Gson();
                                               // Unlike the other three replies, this one is used
                                               // without checking infoReturn's returnID; a reply
                                               // without dataInfo throws and is reported as -98.
                                               final GetChatMessagesBeans result = gson.fromJson(resp, GetChatMessagesBeans.class);

                                               // Passes false as the last argument here, whereas
                                               // both update and send pass true; the returned list,
                                               // not oldList, is what reaches the listener.
                                               ArrayList<ChatMessagesBeans> newList = ChatUtils.insertDateSeparators(oldList, result.getDataInfo().getData(), false);
                                               // Loading a chat's messages counts as reading it, so
                                               // its last message in the menu list is marked read
                                               // before the listener runs.
                                               markChatRead(chatId);
                                               // is_last_page is passed through as isLastPage, so
                                               // the caller decides from it whether more pages
                                               // remain.
                                               listener.onMessagesLoaded(newList, true, result.getDataInfo().getIs_last_page(), false, "");

                                           } catch (Exception e) {
                                               // Uses the getChats error text with -98, the same
                                               // text the update request uses for its failures.
                                               listener.onLoadError(-98, activity.getString(R.string.chatSupport_getChats_connectionError) + " -98");
                                           }
                                       }

                                       @Override
                                       public void onStart() {
                                           Log.i(AppUtils.getAppName(), "Inicio da Conexao!");
                                       }

                                       @Override
                                       public void onError(int statusCode, VolleyError error) {
                                           String resposta = "";
                                           int codigo_erro = -999;
                                           if (error.networkResponse != null && error.networkResponse.data != null) {
                                               try {
                                                   resposta = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                                   codigo_erro = error.networkResponse.statusCode;
                                               } catch (UnsupportedEncodingException e) {
                                                   resposta = "";
                                               }
                                           }

                                           if(listener != null) {

                                               // Message carries the "G" tag, e.g. "... G404" for a
                                               // 404 response.
                                               String msg = activity.getString(R.string.chatSupport_chatMessage_getMessage_ErrorConnection) + " G" + codigo_erro;
                                               if(codigo_erro==401){
                                                   AppState.getInstance().setToken("");
                                                   msg = activity.getString(R.string.chatSupport_token_expired);
                                               }
                                               listener.onLoadError(codigo_erro, msg);
                                           }

                                           Log.v(AppUtils.getAppName(), error.getMessage() + " Error Connection" + resposta + " - " + codigo_erro);
                                       }
                                   }
        );

        conn.sendParamsWithOptionalToken(url, fields, fieldsName, false);

    }

    /**
     * Polls for messages newer than the last one the caller holds; dateLastChat, statusId and
     * search are sent as given, while channel_id is always "0".
     */
    public void updateMessages(final ArrayList<ChatMessagesBeans> oldList, final int chatId, final String dateLastChat, final int statusId, final String search){
        String url = AppUtils.getFsfUrl() + serial + "/" + activity.getString(R.string.url_chatSupport_getMessagesUpdate);
        // -1 is sent when the caller holds no messages yet.
        int last = -1;

        if(oldList.size()>0){
            // The last element of oldList supplies the id, e.g. a list ending with message 57
            // sends last_id_read "57".
            last = oldList.get(oldList.size()-1).getId();
        }

        ArrayList<String> fields = new ArrayList<>();
        ArrayList<String> fieldsName = new ArrayList<>();

        fieldsName.add("chat_id");
        fields.add("" + chatId);

        fieldsName.add("last_id_read");
        fields.add("" + last);

        fieldsName.add("date_last_chat");
        // Added to the list unchanged, so the caller must pass a non-null date, normally the
        // dateLastChat from the previous onMessagesLoaded.
        fields.add(dateLastChat);

        fieldsName.add("channel_id");
        fields.add("0");

        fieldsName.add("status_id");
        fields.add("" + statusId);

        fieldsName.add("search");
        fields.add(search);


        VolleyConnection conn = new VolleyConnection(activity);

        conn.setAuthToken(AppState.getInstance().getToken());

        conn.addHeader("isMobile", "1");
        conn.setSkipAuthRetry(true);

        conn.setListener(new VolleyConnection.ConnectionListener() {
                                       @Override
                                       public void onSuccess(String resp) {
                                           try {
                                               final Gson gson = new Gson();
                                               final GetMessageUpdateBeans result = gson.fromJson(resp, GetMessageUpdateBeans.class);

                                               if(result.getInfoReturn().getReturnID() == 1) {

                                                   // Changed chats in the reply are merged into the
                                                   // menu list even when no new messages arrived, so
                                                   // status or order changes still reach the list.
                                                   if(result.getDataInfo().getChats().size()>0) ChatUtils.mergeChatList(result.getDataInfo().getChats(), chatId);

                                                   // The date from the reply is passed on in both
                                                   // branches, so the caller can hand it back as
                                                   // dateLastChat on its next poll.
                                                   if(result.getDataInfo().getMessages().getData().size() == 0) {
                                                       // Não houve mensagens novas
                                                       listener.onMessagesLoaded(null, false, 0, true, result.getDataInfo().getDate_last_update());
                                                   } else {
                                                       // New messages are appended to the caller's list
                                                       // through the same helper as a full load, using the
                                                       // update flag true.
                                                       ArrayList<ChatMessagesBeans> newList = ChatUtils.insertDateSeparators(oldList, result.getDataInfo().getMessages().getData(), true);

                                                       // Even with new messages, isLastPage is 0 because
                                                       // an update never pages.
                                                       listener.onMessagesLoaded(newList, true, 0, true, result.getDataInfo().getDate_last_update());

                                                   }

                                               } else {
                                                   // A returnID other than 1 is reported through
                                                   // onLoadError, so load and update failures share one
                                                   // callback.
                                                   listener.onLoadError(result.getInfoReturn().getReturnID(), activity.getString(R.string.chatSupport_getChats_connectionError) + result.getInfoReturn().getReturnID());
                                               }
                                           } catch (Exception e) {
                                               listener.onLoadError(-98, activity.getString(R.string.chatSupport_getChats_connectionError) + " -98");
                                           }
                                       }

                                       @Override
                                       public void onStart() {
                                           Log.i(AppUtils.getAppName(), "Inicio da Conexao!");
                                       }

                                       @Override
                                       public void onError(int statusCode, VolleyError error) {
                                           String resposta = "";
                                           int codigo_erro = -999;
                                           if (error.networkResponse != null && error.networkResponse.data != null) {
                                               try {
                                                   resposta = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                                   codigo_erro = error.networkResponse.statusCode;
                                               } catch (UnsupportedEncodingException e) {
                                                   resposta = "";
                                               }
                                           }

                                           if(listener != null) {
                                               // The "MU" tag tells an update failure apart from a
                                               // load failure ("G"), which shares the same error
                                               // text and callback.
                                               String msg = activity.getString(R.string.chatSupport_chatMessage_getMessage_ErrorConnection) + " MU" + codigo_erro;
                                               if(codigo_erro==401){
                                                   AppState.getInstance().setToken("");
                                                   msg = activity.getString(R.string.chatSupport_token_expired);
                                               }
                                               listener.onLoadError(codigo_erro, msg);
                                           }
                                           // Unlike the other requests, the log line here runs the
                                           // body and code together with no separator.
                                           Log.v(AppUtils.getAppName(), error.getMessage() + " Error Connection" + resposta + codigo_erro);

                                       }
                                   }
        );

        conn.sendParamsWithOptionalToken(url, fields, fieldsName, false);

    }

    /**
     * Sends a new message and, in the same round trip, gets the messages and chats changed since
     * lastIdRead and dateLastChat, so the reply updates both the conversation and the menu list.
     */
    public void sendMessage(final ArrayList<ChatMessagesBeans> oldList, final int chatId, final int channelId, final String message, final int lastIdRead, final String dateLastChat, final int statusId, final String search){
        String url = AppUtils.getFsfUrl() + serial + "/" + activity.getString(R.string.url_chatSupport_sendMessage);

        ArrayList<String> fields = new ArrayList<>();
        ArrayList<String> fieldsName = new ArrayList<>();

        // Line breaks are turned into HTML breaks before sending, e.g. "hi\nthere" is sent as
        // "hi<br>there"; other characters go through unchanged.
        String messageParsed = message.replace("\n","<br>");
        fieldsName.add("chat_id");
        fields.add("" + chatId);

        fieldsName.add("channel_id");
        fields.add("" + channelId);

        fieldsName.add("message");
        fields.add(messageParsed);

        fieldsName.add("last_id_read");
        fields.add("" + lastIdRead);

        fieldsName.add("date_last_chat");
        fields.add(dateLastChat);

        fieldsName.add("channel_id_filter");
        // Always sent as "-1", while channelId itself travels in channel_id.
        fields.add("-1");

        fieldsName.add("status_id");
        fields.add("" + statusId);

        fieldsName.add("search");
        fields.add(search);

        VolleyConnection conn = new VolleyConnection(activity);

        conn.setAuthToken(AppState.getInstance().getToken());

        conn.addHeader("isMobile", "1");
        conn.setSkipAuthRetry(true);

        conn.setListener(new VolleyConnection.ConnectionListener() {
                                       @Override
                                       public void onSuccess(String resp) {
                                           try {
                                               final Gson gson = new Gson();
                                               final GetMessageUpdateBeans result = gson.fromJson(resp, GetMessageUpdateBeans.class);

                                               // Only a returnID of 1 reaches onMessageSent;
                                               // anything else reports the code through
                                               // onSendError, and the caller's list is left
                                               // untouched.
                                               if(result.getInfoReturn().getReturnID() == 1) {

                                                   // When statusId is 0, the chat is removed from the
                                                   // menu list before the reply is merged. The
                                                   // mergeChatList call further down can still add
                                                   // entries from the returned chats.
                                                   if(statusId==0) removeChat(chatId);

                                                   // If chatId is -1 and this list is empty, the get(0)
                                                   // below throws, and the catch reports it as -98.
                                                   ArrayList<ChatMessagesBeans> messages = result.getDataInfo().getMessages().getData();
                                                   int chat = chatId;
                                                   // A new chat (-1) takes its id from the first returned message
                                                   if(chat==-1) chat = messages.get(0).getChat_id();

                                                   // The reply's messages are appended after oldList,
                                                   // so the sent message shows in the new list as the
                                                   // server returned it rather than as typed.
                                                   ArrayList<ChatMessagesBeans> newList = ChatUtils.insertDateSeparators(oldList, messages, true);

                                                   // The resolved chat id, not the -1 placeholder, is
                                                   // passed on so mergeChatList and onMessageSent refer
                                                   // to the real chat.
                                                   if(result.getDataInfo().getChats().size()>0) ChatUtils.mergeChatList(result.getDataInfo().getChats(), chat);

                                                   // The listener gets the resolved id, so a caller
                                                   // that began with -1 can keep it for later calls on
                                                   // the same chat.
                                                   listener.onMessageSent(newList, result.getDataInfo().getDate_last_update(), chat);

                                               } else {
                                                   listener.onSendError(result.getInfoReturn().getReturnID(), activity.getString(R.string.chatSupport_chatMessage_sendMessage_Error) + result.getInfoReturn().getReturnID());
                                               }
                                           } catch (Exception e) {
                                               // Any exception, including a missing dataInfo or an
                                               // empty message list for a new chat, ends here as
                                               // -98 with the send error text.
                                               listener.onSendError(-98, activity.getString(R.string.chatSupport_chatMessage_sendMessage_Error) + " -98");
                                           }
                                       }

                                       @Override
                                       public void onStart() {
                                           Log.i(AppUtils.getAppName(), "Inicio da Conexao!");
                                       }

                                       @Override
                                       public void onError(int statusCode, VolleyError error) {
                                           String resposta = "";
                                           int codigo_erro = -999;
                                           if (error.networkResponse != null && error.networkResponse.data != null) {
                                               try {
                                                   resposta = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                                   codigo_erro = error.networkResponse.statusCode;
                                               } catch (UnsupportedEncodingException e) {
                                                   resposta = "";
                                               }
                                           }

                                           if(listener != null) {

                                               // Carries the "S" tag, e.g. "... S-999" when the
                                               // send got no network response at all.
                                               String msg = activity.getString(R.string.chatSupport_chatMessage_sendMessage_ErrorConnection) + " S" + codigo_erro;
                                               if(codigo_erro==401){
                                                   AppState.getInstance().setToken("");
                                                   msg = activity.getString(R.string.chatSupport_token_expired);
                                               }
                                               listener.onSendError(codigo_erro,msg);
                                           }

                                           Log.v(AppUtils.getAppName(), error.getMessage() + " Error Connection" + resposta + " - " + codigo_erro);
                                       }
                                   }
        );

        conn.sendParamsWithOptionalToken(url, fields, fieldsName, false);
    }

    /**
     * Replaces any earlier listener. Only one is kept, and it receives the callbacks of every
     * request this controller makes, including those still in flight.
     */
    public void setListener(ChatListener listener) {
        this.listener = listener;
    }
}
