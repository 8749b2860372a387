/*
 * Robolectric tests of FirebaseNotificationReceiver and what the app does with each push. The push
 * helper builds a RemoteMessage whose data holds a student, a screen (idtela) and an item, and
 * passes it straight to the service. In the background the message becomes a system notification
 * whose intent leads, after login, to the notified item; in the foreground a dialog asks first,
 * and answerYes opens the screen. Other tests cover the token sent at login, pushes about another
 * student, the chat screen with chat pushes, the screen turned off, two dialogs at once and the
 * list of pending notifications.
 */
package com.solranor.sophiaPadrao.FireBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.DetalheAviso;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller.GetChatsController;

import app.connection.AppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public AppProcess app = new AppProcess();

    /** The push service receives a message for a student, a screen (idtela) and an item. */
    private static void push(String student, String screen, String item) {
        // The data entry is a JSON string; the body is the text that dialogs show first.
        RemoteMessage message = new RemoteMessage.Builder("to").addData("body", "Novidade na escola")
                .addData("data", "{\"idaluno\":\"" + student + "\",\"idnotificacao\":\"" + item + "\",\"idtela\":\"" + screen + "\"}")
                .build();
        // Creates the service and calls onMessageReceived directly, as a delivered message would.
        Robolectric.buildService(FirebaseNotificationReceiver.class).create().get().onMessageReceived(message);
        // A short wait for the UI work the service leaves behind.
        Host.waitFor(() -> false, 200);
    }

    private static StatusBarNotification[] notifications() {
        // The notifications currently posted, read through the shadow NotificationManager.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getActiveNotifications();
    }

    private static Activity answerYes(Activity screen) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Novidade na escola"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Host.follow(screen);
    }

    private static String title(Activity notice) {
        return ((TextView) notice.findViewById(R.id.tv_titulo)).getText().toString();
    }

    @Test
    public void theSavedPushTokenIsSentAtLogin() throws Exception {
        // Stored under "token" in the "FCMToken" preferences before login, which then sends it as
        // deviceToken.
        RuntimeEnvironment.getApplication().getSharedPreferences("FCMToken", Context.MODE_PRIVATE).edit().putString("token", "fcm-77").commit();
        Host.login("6002", "joao", "horizonte1");
        assertEquals("fcm-77", app.server.received.get("/SophiaWebAPI/Login").get("deviceToken"));
    }

    @Test
    public void aMessageInTheBackgroundOpensTheNotifiedNoticeAfterLogin() throws Exception {
        Activity screen = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        // the user leaves the app
        Host.leave();

        push("1001", "1", "302");
        // A push while the app is left finishes the old screen.
        assertTrue(screen.isFinishing());
        // The notification's content intent, started as a tap would; following it through login
        // reaches the notified item, notice 302.
        Intent open = shadowOf(notifications()[0].getNotification().contentIntent).getSavedIntent();
        Activity notice = Host.follow(Host.start(open));
        assertEquals(DetalheAviso.class, notice.getClass());
        assertEquals("Feira de ciências", title(notice));
    }

    @Test
    public void aMessageInTheForegroundAsksAndOpensItsScreen() throws Exception {
        Activity screen = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        assertEquals(Avisos.class, screen.getClass());
        // Screen 2 with item 401 leads to Notas.
        push("1001", "2", "401");
        assertEquals(Notas.class, answerYes(screen).getClass());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void anotherStudentsMessageOpensThatStudentsItem() throws Exception {
        Activity screen = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        // A push about student 1002 while 1001 is picked opens that student's notice, with that
        // student's name on it.
        push("1002", "1", "311");
        Activity notice = answerYes(screen);
        assertEquals(DetalheAviso.class, notice.getClass());
        assertEquals("Passeio ao museu", title(notice));
        assertTrue(((TextView) notice.findViewById(R.id.tv_aluno)).getText().toString().endsWith("Lara Souza"));
    }

    @Test
    public void theChatScreenShowsNoDialogForChatMessagesAndAnOffScreenGetsANotification() throws Exception {
        Activity screen = Host.menu(Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza"),
                R.id.menu_chat_support);
        assertEquals(GetChatsController.class, screen.getClass());
        // Kept to tell whether a push raises a new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        push("1001", "6", "1");
        // On the chat screen a chat push (idtela 6) raises no dialog.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        push("1001", "0", "0");
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, plain);
        // idtela 0 still shows a dialog, but without the button that opens a screen.
        assertEquals(View.GONE, plain.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        // With the device not interactive the push goes to a notification instead, exactly one.
        shadowOf(screen.getSystemService(PowerManager.class)).setIsInteractive(false);
        push("1001", "1", "301");
        assertEquals(1, notifications().length);
    }

    @Test
    public void twoMessagesInTheForegroundEachDialogAnswersForItsOwn() throws Exception {
        Activity screen = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        push("1001", "2", "401");
        AlertDialog older = ShadowAlertDialog.getLatestAlertDialog();
        push("1001", "1", "302");
        AlertDialog newer = ShadowAlertDialog.getLatestAlertDialog();
        // The older dialog opens its own item, 401, though a newer one came later.
        older.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the other dialog is still open after the choice cleared the pending list
        newer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Only the older dialog's choice opens a screen: Notas.
        assertEquals(Notas.class, Host.follow(screen).getClass());
    }

    @Test
    public void aChatMessageOnTheChatScreenLeavesNothingPending() throws Exception {
        Host.menu(Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza"), R.id.menu_chat_support);
        push("1001", "6", "1");
        // A chat push on the chat screen leaves no pending notification.
        assertTrue(AppState.getInstance().getPendingNotifications().isEmpty());
    }
}
