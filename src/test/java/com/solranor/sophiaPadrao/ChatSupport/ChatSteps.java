package com.solranor.sophiaPadrao.ChatSupport;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solranor.sophiaPadrao.R;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowAlertDialog;

import app.connection.AppState;
import app.connection.AppUtils;
import testsupport.Host;

/** What a user of Colégio Aurora (6001) does around the chat screens. */
final class ChatSteps {

    /**
     * Only static steps; no instances.
     */
    private ChatSteps() {
    }

    /** Logs in, picks the student (when the family has several) and taps "Fale conosco" in the menu. */
    static Activity openChats(String user, String password, String student) throws Exception {
        Activity home = Host.login("6001", user, password);
        // A null student is for an account that has no student to pick.
        Activity chats = Host.menu(student == null ? home : Host.pick(home, student), R.id.menu_chat_support);
        ListView rows = chats.findViewById(R.id.lv_chats);
        // Either rows or the "no info" notice means loading ended.
        Host.waitFor(() -> rows.getChildCount() > 0 || chats.findViewById(R.id.ll_no_info).isShown());
        return chats;
    }

    /** The screen the user's tap started comes over the current one. */
    static Activity open(Activity from) {
        return Host.start(Host.nextStarted(from));
    }

    /** Pulls the list down: the refresh listener the screen registered is told. */
    static void pull(Activity activity, int id) throws Exception {
        // mListener is a private field of SwipeRefreshLayout; renaming it in the library breaks
        // this step.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(id))).onRefresh();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // 200 ms for the click's handler to run.
        Host.waitFor(() -> false, 200);
    }

    /** The same family on another device (the chat token of this one) makes a chat call. */
    static String otherDevice(String call, String form) throws Exception {
        // The same server address the app uses, under school 6001 and its chat path.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppUtils.getFsfUrl() + "6001/chat/" + call).openConnection();
        // setDoOutput turns the request into a POST carrying the form.
        connection.setDoOutput(true);
        // Sends the app's current token, so the server sees the same session.
        connection.setRequestProperty("Authorization", "Bearer " + AppState.getInstance().getToken());
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // For an error status, getInputStream throws instead of returning a body.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
