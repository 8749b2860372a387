package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks the storage permission that downloads need, and asks for it when it is missing; the
 * answer reaches the activity's onRequestPermissionsResult. From API 28 the files go to the app's
 * own folder, which needs no permission.
 */
public class NetworkChecker {

    private final Activity activity;

    public NetworkChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission() {
        // Below API 23 permissions are granted at install, and from API 28 downloads need none, so
        // both skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The caller stops on false and retries once onRequestPermissionsResult sees request code
        // 1.
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }
}
