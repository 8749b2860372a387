/*
 * Robolectric tests of one chat's message screen: paging of older messages with day separators,
 * sending, polling, archiving and failures of the poll. openChat logs in, taps the single chat and
 * waits for the first page, keeping the chat list activity in the list field so tests can return
 * to it and check it. Messages sent through ChatSteps.otherDevice must reach the open chat by
 * polling. The two failure tests break the connection or expire the sessions and check when the
 * dialog comes, and whether the chat stays open or closes after its button.
 */
package com.solranor.sophiaPadrao.ChatSupport;

import static testsupport.Host.dialogMessage;
import static com.solranor.sophiaPadrao.ChatSupport.ChatSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.solranor.sophiaPadrao.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.AppState;
import testsupport.AppProcess;
import testsupport.Host;

/** The messages of a chat: pages, sending, polling, archiving and an expired token. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public AppProcess app = new AppProcess();

    /**
     * Set by openChat, or directly by the new-chat test; read after Host.back to check the list.
     */
    private Activity list;

    /** Maria (Pedro) opens the chat of the Secretaria, 12 messages on 4 days. */
    private Activity openChat() throws Exception {
        list = ChatSteps.openChats("maria", "aurora123", "Pedro Souza");
        ListView rows = list.findViewById(R.id.lv_chats);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity chat = ChatSteps.open(list);
        // No assertion here; the tests check the row counts themselves.
        Host.waitFor(() -> messages(chat).getCount() > 0);
        return chat;
    }

    private static ListView messages(Activity chat) {
        return chat.findViewById(R.id.lv_messages);
    }

    /**
     * Builds a fresh view from the adapter for the position instead of reading laid-out children,
     * so rows scrolled out of view can be read as well.
     */
    private static String row(ListView rows, int position) {
        return text(rows.getAdapter().getView(position, null, rows), R.id.tvChatMessage);
    }

    @Test
    public void theNewestPageShowsWithDateSeparatorsAndOlderPagesLoadAtTheTopUntilTheLast() throws Exception {
        Activity chat = openChat();
        ListView rows = messages(chat);
        // the 10 newest messages and the separators of their 4 days, the newest last
        assertEquals(14, rows.getCount());
        assertEquals("Maria, o Pedro esqueceu o casaco na quadra. Está na secretaria.", row(rows, 13));
        // The newest message is dated the day before today, so its separator sits right above it
        // at 12.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM")), row(rows, 12));

        // from the newest, the user scrolls up to the top
        rows.setSelection(13);
        Host.waitFor(() -> rows.getLastVisiblePosition() == 13);
        rows.smoothScrollToPosition(0);
        // the 2 oldest join the day of the first page's oldest: one separator for both pages
        assertTrue(Host.waitFor(() -> rows.getCount() == 16));
        // A second scroll to the top; the 2 s wait gives any further page request time to run, and
        // the unchanged count of 16 shows none came.
        rows.smoothScrollToPosition(0);
        Host.waitFor(() -> false, 2000);
        // Position 0 is the top row, whose view holds the paging spinner, so the oldest message is
        // at 1.
        assertEquals("Bom dia! Preciso de uma declaração de matrícula do Pedro.", row(rows, 1));
        // that was the last page: the spinner is gone and the rows stay
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.pbPaginating).getVisibility());
        assertEquals(16, rows.getCount());
    }

    @Test
    public void aNewChatTakesItsIdFromTheReplyAndNewMessagesArriveByPolling() throws Exception {
        // Rafael, a student himself, has no chat yet and one channel open to him
        list = ChatSteps.openChats("rafael", "rafa2024", null);
        // openChats already waited for either rows or this layout, so no wait is needed.
        assertTrue(list.findViewById(R.id.ll_no_info).isShown());
        list.findViewById(R.id.bt_add).performClick();
        Activity channels = ChatSteps.open(list);
        ListView channelRows = channels.findViewById(R.id.lv_channels);
        assertTrue(Host.waitFor(() -> channelRows.getCount() == 1));
        channelRows.performItemClick(channelRows.getChildAt(0), 0, 0);
        Activity chat = ChatSteps.open(channels);
        Host.type(chat, R.id.et_message, "Perdi minha carteirinha");
        chat.findViewById(R.id.btSendMessage).performClick();
        ListView rows = messages(chat);
        // Two rows after sending the single message, the message itself being the last.
        assertTrue(Host.waitFor(() -> rows.getCount() == 2));
        assertEquals("Perdi minha carteirinha", row(rows, rows.getCount() - 1));
        // The input is cleared after a send.
        assertEquals("", chat.<EditText>findViewById(R.id.et_message).getText().toString());
        // Once the chat exists the archive button shows, unlike the fresh chat in ChatsTest.
        assertTrue(chat.findViewById(R.id.bt_archive).isShown());

        // Reads the new chat's id from dataInfo.chats[0].chat.id of the getChats reply, since the
        // other device needs it to write to the same chat.
        int id = JsonParser.parseString(ChatSteps.otherDevice("getChats", "status_id=1&search=&date_last_chat="))
                .getAsJsonObject().getAsJsonObject("dataInfo").getAsJsonArray("chats").get(0)
                .getAsJsonObject().getAsJsonObject("chat").get("id").getAsInt();
        ChatSteps.otherDevice("sendMessage", "chat_id=" + id + "&channel_id=1&message=Era+a+do+ano+passado"
                + "&last_id_read=-1&date_last_chat=&channel_id_filter=-1&status_id=1&search=");
        // The other device's message reaches the open chat only by polling: a third row.
        assertTrue(Host.waitFor(() -> rows.getCount() == 3, 8000));
        assertEquals("Era a do ano passado", row(rows, rows.getCount() - 1));

        // back on the list, the new chat shows, and no longer the "no chats" text
        Host.back(chat);
        Host.back(channels);
        // Back on the list, the new chat is its one row.
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_chats)).getCount());
        assertFalse(list.findViewById(R.id.ll_no_info).isShown());
    }

    @Test
    public void anEmptyMessageShowsItsDialogAndIsNotSent() throws Exception {
        Activity chat = openChat();
        // Spaces and a newline only, which the screen must treat as an empty message.
        Host.type(chat, R.id.et_message, "  \n ");
        chat.findViewById(R.id.btSendMessage).performClick();
        // A fixed second so a request, had one been sent, could answer.
        Host.waitFor(() -> false, 1000);
        // nothing went to the server: no reply, no other dialog
        assertEquals("Escreva uma mensagem antes de enviar.", dialogMessage());
        // Still the 14 rows of the first page.
        assertEquals(14, messages(chat).getCount());
        // after OK, polling goes on
        ChatSteps.press(DialogInterface.BUTTON_NEGATIVE);
        ChatSteps.otherDevice("sendMessage", "chat_id=1&channel_id=1&message=Chego+as+10h&last_id_read=-1"
                + "&date_last_chat=&channel_id_filter=-1&status_id=1&search=");
        ListView rows = messages(chat);
        assertTrue(Host.waitFor(() -> row(rows, rows.getCount() - 1).equals("Chego as 10h"), 8000));
    }

    @Test
    public void archivingAsksAndTheChatLeavesTheOpenList() throws Exception {
        Activity chat = openChat();
        chat.findViewById(R.id.bt_archive).performClick();
        assertEquals("Deseja arquivar esta conversa?", dialogMessage());
        // The negative button cancels: the chat stays open.
        ChatSteps.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(chat.isFinishing());

        chat.findViewById(R.id.bt_archive).performClick();
        // The positive button archives and closes the chat.
        ChatSteps.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(chat::isFinishing));
        Host.back(chat);
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_chats)).getCount());
        // A getChats call with status_id=0 and the word "casaco" still finds chat 1.
        assertTrue(ChatSteps.otherDevice("getChats", "status_id=0&search=casaco&date_last_chat=").contains("\"id\":1,"));
    }

    @Test
    public void aPollFailingOnAfterTheSilentRetriesIsToldAndOkLetsPollingGoOn() throws Exception {
        Activity chat = openChat();
        String server = System.getProperty("sophia.server");
        // the connection is lost for a while
        System.setProperty("sophia.server", "http://127.0.0.1:1");
        // A 30 s limit, since a failed poll is told only after silent retries.
        assertTrue(Host.waitFor(() -> !dialogMessage().isEmpty(), 30000));
        System.setProperty("sophia.server", server);
        ChatSteps.press(DialogInterface.BUTTON_NEGATIVE);
        // After a failed poll the button keeps the chat open, unlike the expired-token case below.
        assertFalse(chat.isFinishing());
        ChatSteps.otherDevice("sendMessage", "chat_id=1&channel_id=1&message=Chego+as+10h&last_id_read=-1"
                + "&date_last_chat=&channel_id_filter=-1&status_id=1&search=");
        ListView rows = messages(chat);
        assertTrue(Host.waitFor(() -> row(rows, rows.getCount() - 1).equals("Chego as 10h"), 8000));
    }

    @Test
    public void anExpiredTokenIsToldAfterTheSilentRetriesOfThePollAndOkClosesTheChat() throws Exception {
        Activity chat = openChat();
        app.server.expireSessions();
        // a failed poll is retried silently (every 3 s), the fifth retry failing is told
        Host.waitFor(() -> false, 7000);
        assertEquals("", dialogMessage());
        assertTrue(Host.waitFor(() -> dialogMessage().equals("Sua sessão expirou. Abra o atendimento de novo."), 30000));
        ChatSteps.press(DialogInterface.BUTTON_NEGATIVE);
        // For an expired session the button closes the chat.
        assertTrue(chat.isFinishing());
        // back on the list, a new token is asked for and the chats show
        Host.back(chat);
        // The list asks for a new token when shown again.
        assertTrue(Host.waitFor(() -> !AppState.getInstance().getToken().isEmpty()));
        // And getting it raises no further dialog.
        assertEquals("", dialogMessage());
    }
}
