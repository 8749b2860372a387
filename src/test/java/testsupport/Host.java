package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.View.Splash;

import app.connection.AppState;
import app.connection.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Plays the host and the user around the app under Robolectric: the main looper run while the app
 * waits on its threads (timers, Volley), the activities the app starts and closes, the device's
 * download service, and a user's taps and typing.
 */
public final class Host {

    private Host() {
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10000);
    }

    /**
     * Runs the main looper, its clock keeping pace with real time as on a device, until the
     * condition holds or the time is up.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // Each round advances the looper's clock by 20 ms and then sleeps 20 ms of real time. This
        // keeps the clock in step with the wall clock and gives background threads, such as Volley
        // replies, time to post back. The condition is checked only after an idle, and a timeout
        // returns false rather than throwing.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Types into a field as a user does: the field takes the focus, which the host reports. */
    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // The focus is also set on the shadow so that code reading the activity's current focus
        // sees this field. The text is set only after that.
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /**
     * Lets the app work (timers, server replies, downloads) and follows the activities it starts, as
     * the system would, until it settles; returns the activity it settled on.
     */
    public static Activity follow(Activity current) {
        // The loop settles only after three quiet rounds in a row of 500 ms each, so every call
        // takes at least 1.5 s. A completed download, a started activity or one coming back resets
        // the count.
        for (int quiet = 0; quiet < 3; ) {
            waitFor(() -> false, 500);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (completeDownloads() > 0) {
                quiet = 0;
            } else if (next != null && next.getComponent() != null) {
                current = start(next);
                quiet = 0;
            } else if (closeFinished()) {
                // The finished top activity was destroyed, so following continues from the one
                // that came back beneath it.
                current = stack.get(stack.size() - 1).get();
                quiet = 0;
            } else {
                quiet++;
            }
        }
        return current;
    }

    /** The user leaves the app (home): the screen in the foreground is paused and stopped. */
    public static void leave() {
        stack.get(stack.size() - 1).pause().stop();
    }

    /** The user goes back from the screen (unless the app closed it) to the one beneath. */
    public static Activity back(Activity screen) {
        if (!screen.isFinishing()) {
            screen.onBackPressed();
        }
        return follow(screen);
    }

    /**
     * A family that chose its school earlier (the school's layout stored as the app stores it)
     * starts the app and logs in on the Login screen; returns the screen the app settles on.
     */
    public static Activity login(String serial, String user, String password) throws IOException {
        // This stores the layout the info endpoint returns for the serial, with both update dates
        // set to now, as the app stores it. Splash then goes straight to Login.
        HttpURLConnection info = (HttpURLConnection) new URL(AppUtils.getInfoUrl()).openConnection();
        info.setDoOutput(true);
        info.getOutputStream().write(("serialNumber=" + serial).getBytes(StandardCharsets.UTF_8));
        String layout = new String(info.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        RuntimeEnvironment.getApplication().getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE).edit()
                .putString("info", layout).putLong("dateUpdate", System.currentTimeMillis())
                .putLong("dateUpdateImage", System.currentTimeMillis()).commit();
        Activity login = follow(start(new Intent(RuntimeEnvironment.getApplication(), Splash.class)));
        type(login, R.id.et_login, user);
        type(login, R.id.et_senha, password);
        login.findViewById(R.id.bt_entrar).performClick();
        return follow(login);
    }

    /** The family's session ends elsewhere: its token is logged off at the server; returns the HTTP status. */
    public static int logoffElsewhere() throws IOException {
        HttpURLConnection logoff = (HttpURLConnection) new URL(System.getProperty("sophia.server") + "/SophiaWebAPI/Logoff").openConnection();
        logoff.setDoOutput(true);
        logoff.getOutputStream().write(("tokenValidacao=" + AppState.getInstance().getLoginData().getTokenValidacao())
                .getBytes(StandardCharsets.UTF_8));
        return logoff.getResponseCode();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        // The one-element array lets the lambda hand out the intent. Each getNextStartedActivity
        // call takes it off the shadow's queue, so it must be kept on the call that finds it.
        // Returns null if none comes within ten seconds.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The app's activities, as the system keeps them: the top one is in the foreground. */
    static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * Starts the activity the intent names, as the system would: the one in the foreground is
     * paused, the new one comes up, the old one is stopped, and destroyed if it finished.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        // Only a resumed activity beneath is paused now and stopped later. One already paused or
        // stopped is left as it is.
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.get().isResumed()) {
            below.pause();
        } else {
            below = null;
        }
        ActivityController<T> started;
        try {
            started = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.add(started.setup());
        // The activity beneath is stopped only if it is still on the stack after the new one's
        // setup.
        if (below != null && stack.contains(below)) {
            below.stop();
        }
        // Setup may have finished the new activity or the one beneath, for example in onCreate.
        // Those are destroyed at once, as the system would.
        closeFinished();
        return started.get();
    }

    /**
     * Destroys the activities that finished, as the system does; when the one in the foreground
     * finished, the one beneath comes back. Tells whether that happened.
     */
    private static boolean closeFinished() {
        boolean cameBack = false;
        // Walks from the top down, so removing entry i shifts no entry still to be visited.
        // Already destroyed entries are skipped, which makes repeated calls harmless.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing() || controller.get().isDestroyed()) {
                continue;
            }
            // Decided before the removal, which changes which entry is last.
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            if (controller.get().isResumed()) {
                controller.pause();
            }
            if (top && !stack.isEmpty()) {
                // Only when the finished activity was the foreground one does the activity beneath
                // restart and resume. This happens before the finished one is stopped and
                // destroyed, in the system's order.
                stack.get(stack.size() - 1).restart().resume();
                cameBack = true;
            }
            controller.stop().destroy();
        }
        return cameBack;
    }

    /** Taps a student on the student choice (a screen on the phone, a dialog over Login on the tablet). */
    public static Activity pick(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.lv_filhos);
        // On a phone the list is on the screen. On a tablet it is taken from the first showing
        // dialog that holds it, and later dialogs never replace it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (list == null && showing(dialog)) {
                list = dialog.findViewById(R.id.lv_filhos);
            }
        }
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with equals, so the adapter must hold the names themselves. Every
            // matching row is tapped. A fresh row view from the adapter is used, so rows not yet
            // laid out can be tapped too.
            if (list.getItemAtPosition(i).equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return follow(screen);
    }

    /** Taps a menu item; on a phone the side menu is first slid open with the top bar's button. */
    public static Activity menu(Activity screen, int item) {
        if (!AppUtils.isTablet(screen)) {
            screen.findViewById(R.id.bt_menu).performClick();
            // The item is tapped only once the menu button is enabled again after sliding the menu
            // open.
            waitFor(() -> screen.findViewById(R.id.bt_menu).isEnabled());
        }
        if (!screen.findViewById(item).isShown()) {
            throw new AssertionError(screen.getResources().getResourceEntryName(item) + " is not shown");
        }
        screen.findViewById(item).performClick();
        // The item gets up to three seconds to finish the screen before the new one is followed.
        waitFor(screen::isFinishing, 3000);
        return follow(screen);
    }

    /** Taps the row at the position and returns the intent of the screen it starts. */
    public static Intent tap(Activity screen, ListView list, int position) {
        // The row must be laid out before it can be clicked. Its position doubles as its id.
        waitFor(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
        return nextStarted(screen);
    }

    /** The latest dialog, if it shows over the screen in the foreground; else null. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return showing(dialog) ? dialog.getWindow().getDecorView() : null;
    }

    /** The message of the alert showing, or "" with none. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return showing(dialog) ? shadowOf(dialog).getMessage().toString() : "";
    }

    /** Whether the dialog shows over the screen in the foreground, or over the activity embedding it. */
    private static boolean showing(Dialog dialog) {
        Context context = dialog == null ? null : dialog.getContext();
        // A dialog's context may wrap the activity, for example in a theme wrapper, so it is
        // unwrapped down to the Activity.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        // top.getParent() covers dialogs opened by an activity embedded in the foreground one.
        return context != null && dialog.isShowing() && top != null && (context == top || context == top.getParent());
    }

    public static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    /** Whether a view on screen shows the text. */
    public static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The view on screen that shows the text, or null. */
    public static View find(View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Plays the device's download service for the requests the app has enqueued: fetches each one
     * from its address, keeps the file where the download provider serves it from, marks the request
     * successful and announces it with ACTION_DOWNLOAD_COMPLETE. Returns how many it completed.
     */
    public static int completeDownloads() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf(context.getSystemService(DownloadManager.class));
        // The provider is registered under the "downloads" authority on every call, so the app's
        // download URIs resolve to the files kept here.
        Robolectric.buildContentProvider(DownloadProvider.class).create("downloads");
        int done = 0;
        // Only request ids 0 to 99 are looked at. Requests already successful are skipped, so a
        // repeated call does not fetch them again.
        for (long id = 0; id < 100; id++) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request == null || shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                File file = DownloadProvider.file(context, id);
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
            }
            // The broadcast also goes out for a failed fetch, with the request marked
            // STATUS_FAILED.
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            done++;
        }
        // Delivers the broadcasts just sent to the app's receivers before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    /** The device's download provider: serves each finished download's file by its id. */
    public static class DownloadProvider extends ContentProvider {

        static File file(Context context, long id) {
            return new File(context.getCacheDir(), "downloads/" + id);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The download id is the last segment of the URI.
            return ParcelFileDescriptor.open(file(getContext(), ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
