package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.View.Splash;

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
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Plays the host around the app under Robolectric: a fresh process for each test, the main looper
 * run while the app waits on its threads (timers, Volley), and the activities the app starts.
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
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /**
     * Lets the app work (timers, server replies, downloads) and follows the activities it starts, as
     * the system would, until it settles; returns the activity it settled on.
     */
    public static Activity follow(Activity current) {
        for (int quiet = 0; quiet < 3; ) {
            waitFor(() -> false, 500);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (completeDownloads() > 0) {
                quiet = 0;
            } else if (next != null && next.getComponent() != null) {
                current = start(next);
                quiet = 0;
            } else {
                quiet++;
            }
        }
        return current;
    }

    /**
     * A family that chose its school earlier (the school's layout stored as the app stores it)
     * starts the app and logs in on the Login screen; returns the screen the app settles on.
     */
    public static Activity login(String serial, String user, String password) throws IOException {
        HttpURLConnection info = (HttpURLConnection) new URL(AppUtils.getInfoUrl()).openConnection();
        info.setDoOutput(true);
        info.getOutputStream().write(("serialNumber=" + serial).getBytes(StandardCharsets.UTF_8));
        String layout = new String(info.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        RuntimeEnvironment.getApplication().getSharedPreferences("layoutSchoolInfo", 0).edit()
                .putString("info", layout).putLong("dateUpdate", System.currentTimeMillis())
                .putLong("dateUpdateImage", System.currentTimeMillis()).commit();
        Activity login = follow(Robolectric.buildActivity(Splash.class).setup().get());
        type(login, R.id.et_login, user);
        type(login, R.id.et_senha, password);
        login.findViewById(R.id.bt_entrar).performClick();
        return follow(login);
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the device's download service for the requests the app has enqueued: fetches each one
     * from its address, keeps the file where the download provider serves it from, marks the request
     * successful and announces it with ACTION_DOWNLOAD_COMPLETE. Returns how many it completed.
     */
    public static int completeDownloads() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf(context.getSystemService(DownloadManager.class));
        Robolectric.buildContentProvider(DownloadProvider.class).create("downloads");
        int done = 0;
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
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            done++;
        }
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
