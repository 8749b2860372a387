package com.solranor.sophiaPadrao.ChatSupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.solranor.sophiaPadrao.R;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.connection.AppState;
import app.connection.AppUtils;
import testsupport.Host;

/** What a user of Colégio Aurora (6001) does around the chat screens. */
final class ChatSteps {

    private ChatSteps() {
    }

    /** Logs in, picks the student at that row (if the user has several) and taps "Fale conosco" in the menu. */
    static Activity openChats(String user, String password, int student) throws Exception {
        Activity home = Host.login("6001", user, password);
        if (student >= 0) {
            ListView students = home.findViewById(R.id.lv_filhos);
            if (students == null) { // a tablet asks in a dialog on Login
                students = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            }
            students.performItemClick(students.getChildAt(student), student, student);
            home = Host.follow(home);
        }
        if (home.findViewById(R.id.bt_menu).isShown()) { // the phone's slide menu
            home.findViewById(R.id.bt_menu).performClick();
            Host.waitFor(() -> false, 400);
        }
        home.findViewById(R.id.menu_chat_support).performClick();
        Activity chats = Host.follow(home);
        ListView rows = chats.findViewById(R.id.lv_chats);
        Host.waitFor(() -> rows.getChildCount() > 0 || chats.findViewById(R.id.ll_no_info).isShown());
        return chats;
    }

    private static Instrumentation host() {
        return InstrumentationRegistry.getInstrumentation();
    }

    /** The screen the user's tap started comes over the current one. */
    static Activity open(Activity from) {
        Intent next = Host.nextStarted(from);
        host().callActivityOnPause(from);
        Activity to = Host.start(next);
        host().callActivityOnStop(from);
        return to;
    }

    /** The top screen closes (back, or the app finished it) and the one beneath comes back. */
    static void back(Activity top, Activity under) {
        host().callActivityOnPause(top);
        host().callActivityOnRestart(under);
        host().callActivityOnStart(under);
        host().callActivityOnResume(under);
        host().callActivityOnStop(top);
        host().callActivityOnDestroy(top);
        Host.waitFor(() -> false, 300);
    }

    /** Pulls the list down: the refresh listener the screen registered is told. */
    static void pull(Activity activity, int id) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(id))).onRefresh();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The message of the dialog showing, or "" with none. */
    static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : "";
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.waitFor(() -> false, 200);
    }

    /** The same family on another device (the chat token of this one) makes a chat call. */
    static String otherDevice(String call, String form) throws Exception {
        URL url = new URL(AppUtils.getFsfUrl() + "6001/chat/" + call);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + AppState.getInstance().getToken());
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
