/*
 * Robolectric tests that act as a user on the chat list and on the channel picker of a new chat,
 * using ChatSteps and Host against the server held by the AppProcess rule. Every test logs in and
 * opens the list through ChatSteps.openChats, then taps rows, types searches or pulls to refresh.
 * Changes made on the server through ChatSteps.otherDevice must reach the open list by its own
 * polling. Two tests make polls fail, by pointing the sophia.server property at a dead address or
 * by expiring the server sessions, and then check the dialog and that the list works again after
 * its negative button. Results arrive asynchronously, so checks go through Host.waitFor.
 */
package com.solranor.sophiaPadrao.ChatSupport;

import static testsupport.Host.dialogMessage;
import static com.solranor.sophiaPadrao.ChatSupport.ChatSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.solranor.sophiaPadrao.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.connection.AppState;
import testsupport.AppProcess;
import testsupport.Host;

/** The chat list ("Fale conosco") and the channel picker of a new chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    /**
     * Besides the per-test setup, the rule exposes app.server, which the expired-token test uses
     * to invalidate sessions.
     */
    @Rule
    public AppProcess app = new AppProcess();

    @Test
    public void theOpenChatsAreListedAndOneTappedIsShownReadOnReturn() throws Exception {
        // The student picked decides whose chats are listed; here the list holds one open chat.
        Activity list = ChatSteps.openChats("maria", "aurora123", "Pedro Souza");
        ListView rows = list.findViewById(R.id.lv_chats);
        assertEquals(1, rows.getCount());
        assertEquals("Secretaria", text(rows.getChildAt(0), R.id.tvChannelName));
        assertEquals("Maria, o Pedro esqueceu o casaco na quadra. Está na secretaria.", text(rows.getChildAt(0), R.id.tvLastMessage));
        // The regex accepts any dd/MM/yyyy date, so only the 14:05 time of the last message is
        // fixed.
        assertTrue(text(rows.getChildAt(0), R.id.tvDateChat).matches("\\d\\d/\\d\\d/\\d{4} 14:05"));
        // The icon is shown before the chat is opened; the last step of the test expects it hidden
        // after the chat was opened and left.
        assertTrue(rows.getChildAt(0).findViewById(R.id.ivUserRead).isShown());

        // Fires the list's item-click listener for position 0 as a tap would; ChatSteps.open then
        // starts the screen that the listener asked for.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity chat = ChatSteps.open(list);
        // The default of 0 keeps a missing extra apart from the expected id 1.
        assertEquals(1, chat.getIntent().getIntExtra("chatID", 0));
        assertTrue(Host.waitFor(() -> ((ListView) chat.findViewById(R.id.lv_messages)).getCount() > 0));
        Host.back(chat);
        // The row is read again after returning, so this waits until the list has redrawn it
        // without the icon.
        assertTrue(Host.waitFor(() -> !rows.getChildAt(0).findViewById(R.id.ivUserRead).isShown()));
    }

    @Test
    public void theSearchIsAnsweredByTheServer() throws Exception {
        Activity list = ChatSteps.openChats("maria", "aurora123", "Pedro Souza");
        // "zzz" matches nothing, so the empty-state layout has to appear.
        Host.type(list, R.id.et_pesquisa, "zzz");
        assertTrue(Host.waitFor(() -> list.findViewById(R.id.ll_no_info).isShown()));
        // only an older message of the chat holds the word
        Host.type(list, R.id.et_pesquisa, "uniforme");
        // One row for a word found only in an older message shows that the search goes beyond the
        // last message shown on the row.
        assertTrue(Host.waitFor(() -> ((ListView) list.findViewById(R.id.lv_chats)).getCount() == 1));
    }

    @Test
    public void pollingBringsChangesAndPullingReloadsTheList() throws Exception {
        Activity list = ChatSteps.openChats("maria", "aurora123", "Pedro Souza");
        ListView rows = list.findViewById(R.id.lv_chats);
        // The call carries this device's token, so the server takes it as the same family; the
        // list learns of it only by polling, hence the 8 s wait below.
        ChatSteps.otherDevice("sendMessage", "chat_id=1&channel_id=1&message=Chego+as+10h&last_id_read=-1"
                + "&date_last_chat=&channel_id_filter=-1&status_id=1&search=");
        assertTrue(Host.waitFor(() -> text(rows.getChildAt(0), R.id.tvLastMessage).equals("Chego as 10h"), 8000));
        // a poll brings only changed open chats; the full reload of a pull drops the archived one
        ChatSteps.otherDevice("archiveChat", "chat_id=1");
        // ChatSteps.pull calls the refresh listener registered on the SwipeRefreshLayout through
        // reflection, in place of the swipe gesture.
        ChatSteps.pull(list, R.id.srl_chats);
        // With the only open chat archived, the full reload leaves no rows and the empty layout
        // shows.
        assertTrue(Host.waitFor(() -> list.findViewById(R.id.ll_no_info).isShown()));
    }

    @Test
    public void theArchivedListShowsArchivedChatsAndNoAddButton() throws Exception {
        Activity list = ChatSteps.openChats("maria", "aurora123", "Pedro Souza");
        // The status switch opens the archived chats as a separate activity, picked up by
        // ChatSteps.open.
        list.findViewById(R.id.llChangeStatus).performClick();
        Activity archived = ChatSteps.open(list);
        ListView rows = archived.findViewById(R.id.lv_chats);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 1));
        assertEquals("Financeiro", text(rows.getChildAt(0), R.id.tvChannelName));
        // The archived list hides both the add button and the status switch.
        assertFalse(archived.findViewById(R.id.bt_add).isShown());
        assertFalse(archived.findViewById(R.id.llChangeStatus).isShown());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void theAddButtonListsAndFiltersTheChannelsAndOneOpensAnEmptyChat() throws Exception {
        Activity list = ChatSteps.openChats("maria", "aurora123", "Lara Souza");
        list.findViewById(R.id.bt_add).performClick();
        Activity channels = ChatSteps.open(list);
        ListView rows = channels.findViewById(R.id.lv_channels);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 3));
        // Upper-case "FIN" still matches "Financeiro", so the channel filter ignores case.
        Host.type(channels, R.id.et_pesquisa, "FIN");
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 1));
        assertEquals("Financeiro", text(rows.getChildAt(0), R.id.tvChannelName));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity chat = ChatSteps.open(channels);
        // Nothing to wait on here, so a fixed half second lets the new chat screen fill its views.
        Host.waitFor(() -> false, 500);
        assertEquals("Financeiro", text(chat.getWindow().getDecorView(), R.id.tv_channel_name));
        // A chat started from a channel opens with no messages and without the archive button.
        assertEquals(0, ((ListView) chat.findViewById(R.id.lv_messages)).getCount());
        assertFalse(chat.findViewById(R.id.bt_archive).isShown());
    }

    @Test
    public void aFailedPollIsToldAndOkLetsPollingGoOn() throws Exception {
        Activity list = ChatSteps.openChats("maria", "aurora123", "Pedro Souza");
        // Kept so the real address can be restored once the failure has been seen.
        String server = System.getProperty("sophia.server");
        // the connection is lost for a while
        System.setProperty("sophia.server", "http://127.0.0.1:1");
        // Port 1 on loopback refuses connections, so the next poll fails; dialogMessage() is empty
        // while no dialog is showing.
        assertTrue(Host.waitFor(() -> !dialogMessage().isEmpty(), 8000));
        // Restored before the button is pressed, so the polls that resume reach the server again.
        System.setProperty("sophia.server", server);
        ChatSteps.press(DialogInterface.BUTTON_NEGATIVE);
        ChatSteps.otherDevice("sendMessage", "chat_id=1&channel_id=1&message=Chego+as+10h&last_id_read=-1"
                + "&date_last_chat=&channel_id_filter=-1&status_id=1&search=");
        ListView rows = list.findViewById(R.id.lv_chats);
        // The new last message appearing proves polling went on after the dialog.
        assertTrue(Host.waitFor(() -> text(rows.getChildAt(0), R.id.tvLastMessage).equals("Chego as 10h"), 8000));
    }

    @Test
    public void anExpiredTokenIsToldAndOkGetsANewOne() throws Exception {
        Activity list = ChatSteps.openChats("maria", "aurora123", "Pedro Souza");
        // Invalidates the server's sessions, so the next poll is refused.
        app.server.expireSessions();
        assertTrue(Host.waitFor(() -> dialogMessage().equals("Sua sessão expirou. Abra o atendimento de novo."), 8000));
        ChatSteps.press(DialogInterface.BUTTON_NEGATIVE);
        // A non-empty token after the button shows a new one was obtained; the otherDevice call
        // below uses it, so its message arriving shows the server accepts it.
        assertTrue(Host.waitFor(() -> !AppState.getInstance().getToken().isEmpty()));
        // the new token works: polling goes on
        ChatSteps.otherDevice("sendMessage", "chat_id=1&channel_id=1&message=De+novo&last_id_read=-1"
                + "&date_last_chat=&channel_id_filter=-1&status_id=1&search=");
        ListView rows = list.findViewById(R.id.lv_chats);
        assertTrue(Host.waitFor(() -> text(rows.getChildAt(0), R.id.tvLastMessage).equals("De novo"), 8000));
    }
}
