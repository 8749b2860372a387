/*
 * Fetches a school's layout description from the server, caches it in shared preferences and
 * applies its colors and images to views. checkServerLayout posts device details through
 * VolleyConnection. LayoutRequestListener parses the reply with parseLayoutInfo, which also stores
 * it in AppState. It then either downloads an image zip through FileDownloader and
 * ImageDownloadListener or saves the JSON directly, and finally calls the LayoutCallback. The
 * static helpers read AppState's layout info and fall back to bundled resources when it, a color
 * or an image is missing.
 */
package app.connection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import app.download.FileDownloader;

import com.google.gson.Gson;
import com.solranor.sophia.beans.SchoolLayoutInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LayoutLoader {
    /**
     * Assigned by LayoutRequestListener only when new images must be downloaded.
     */
    FileDownloader downloader;
    /**
     * The raw server reply, kept so it can be saved after the image zip is unzipped.
     */
    String layoutJson;
    /**
     * May be null; every use in these classes checks it first.
     */
    LayoutCallback callback;

    // Reads the color through the getter named after it, falling back to the bundled color resource.
    public static int getColor(Context ctx, String color) {
        SchoolLayoutInfo info = AppState.getInstance().getLayoutInfo();
        // With no layout or no colors, the color resource of the same name is used.
        if((info == null)||(info.getInfo().getColors()==null)){
            int colorID =ctx.getResources().getIdentifier(color,"color",ctx.getPackageName());
            return ctx.getResources().getColor(colorID);
        }

        String value;
        try {

            // The name must match a getter including its case, for example "Background" calls
            // getBackground.
            Method method = SchoolLayoutInfo.Colors.class.getMethod("get"+color);
            value=(String) method.invoke(info.getInfo().getColors(), null);
            Log.v(AppUtils.getAppName(),"Info = " + value);
            // The value must be hex digits without a leading '#', for example "FF0000" gives red;
            // a missing getter, a null value or a bad format is caught below.
            return Color.parseColor("#" + value);
        } catch (Exception e) {
            // A missing color resource is not caught here: getIdentifier returns 0 and getColor
            // throws Resources.NotFoundException.
            int colorID =ctx.getResources().getIdentifier(color,"color",ctx.getPackageName());
            return ctx.getResources().getColor(colorID);
        }

    }

    /**
     * decodeFile returns null for a missing or undecodable file, which the image setters use as
     * the signal to fall back.
     */
    public static Bitmap loadBitmap(Context ctx, String filename) {
        File f = new File(ctx.getFilesDir(), filename);
        return BitmapFactory.decodeFile(f.getAbsolutePath());
    }

    /**
     * Strips the extension so "logo.png" maps to drawable "logo". An ImageView takes precedence;
     * otherwise the button must be non-null.
     */
    private static void applyDrawable(Context ctx, Button button, ImageView imageView, String id) {
        id = id.replace(".png", "");
        id = id.replace(".jpg", "");
        int elemID = ctx.getResources().getIdentifier(id, "drawable", ctx.getPackageName());
        if (imageView != null) {
            imageView.setImageDrawable(ctx.getResources().getDrawable(elemID));
        } else {
            button.setBackground(ctx.getResources().getDrawable(elemID));
        }

    }

    public static void setButtonImage(Context ctx, Button button, String file) {
        SchoolLayoutInfo info = AppState.getInstance().getLayoutInfo();
        // School type 1 and the no-layout case always use bundled drawables; other types try the
        // downloaded file first.
        if ((info != null) && (info.getInfo().getSchoolType() != 1)) {
            Bitmap b = loadBitmap(ctx, file);
            if (b != null)
                button.setBackground(new BitmapDrawable(ctx.getResources(), b));
            else {
                applyDrawable(ctx, button, null, file);
            }
        } else
            applyDrawable(ctx, button, null, file);
    }

    /**
     * Follows the same rules as setButtonImage, for an ImageView.
     */
    public static void setViewImage(Context ctx, ImageView view, String file) {
        SchoolLayoutInfo info = AppState.getInstance().getLayoutInfo();
        if ((info != null) && (info.getInfo().getSchoolType() != 1)) {
            Bitmap b = loadBitmap(ctx, file);
            if (b != null)
                view.setImageBitmap(b);
            else {
                applyDrawable(ctx, null, view, file);
            }
        } else
            applyDrawable(ctx, null, view, file);

    }

    /**
     * Sends five parameters as two parallel lists, keys and values in the same index order. The
     * reply arrives later in LayoutRequestListener.
     */
    public void checkServerLayout(Activity activity, String serialNumber) {
        String callURL = AppUtils.getInfoUrl();
        ArrayList values = new ArrayList();
        ArrayList keys = new ArrayList();
        int osVersion = Build.VERSION.SDK_INT;

        keys.add("serialNumber");
        values.add(serialNumber);
        keys.add("size");
        values.add("" + this.getDensityCode(activity));
        keys.add("isTablet");
        values.add(AppUtils.isTablet(activity) ? "1" : "0");
        keys.add("OSType");
        values.add("0");
        keys.add("OSVersion");
        values.add("" + osVersion);

        VolleyConnection conn = new VolleyConnection(activity);
        VolleyConnection.ConnectionListener cl = new LayoutRequestListener(this, activity);
        conn.setListener(cl);
        conn.sendParams(callURL, values, keys);

    }


    // Maps the screen density to the size code sent to the server.
    public int getDensityCode(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        Log.v(AppUtils.getAppName(), "Densdaide " + density);
        // Only exact densities match: 1.0 or 2.625 give 0, while 4.0 and higher give 4.
        if (density == 1.5f) {
            return 1;
        } else if (density == 2.0f) {
            return 2;
        } else if (density == 3.0f) {
            return 3;
        } else {
            if (density >= 4.0f) {
                return 4;
            }

            return 0;
        }
    }

    /**
     * When a layout is cached, parseLayoutInfo also installs it in AppState, so a true result
     * leaves it ready for the static helpers.
     */
    public boolean hasStoredLayout(Activity activity) {

        SharedPreferences prefs = activity.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE);
        String json = prefs.getString("info", "");

        if (json == "")
            return false;

        SchoolLayoutInfo info = this.parseLayoutInfo(activity, json);
        return info != null;
    }

    /**
     * On a parse exception this returns null and AppState keeps its previous layout; on success
     * AppState is replaced before the caller checks anything.
     */
    public SchoolLayoutInfo parseLayoutInfo(Activity activity, String json) {
        SchoolLayoutInfo info = null;
        try {
            Gson gson = new Gson();
            info = gson.fromJson(json, SchoolLayoutInfo.class);
            AppState.getInstance().setLayoutInfo(info);
        } catch (Exception e) {
            Log.v(AppState.getAppName(), "Parse Exception parseLayoutInfo = " + e.toString());

        }

        return info;
    }

    /**
     * Stamps both update times with the current time; hasNewImages compares against
     * dateUpdateImage. commit writes synchronously.
     */
    public void saveLayoutInfo(Activity activity, String json) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE).edit();
        editor.putString("info", json);
        editor.putLong("dateUpdate", System.currentTimeMillis());
        editor.putLong("dateUpdateImage", System.currentTimeMillis());
        editor.putString("info",json);
        editor.commit();
    }

    /**
     * Returns true only when a zip URL is present and either no image timestamp is saved or the
     * server's lastUpdateImage is later. The time is parsed in the device time zone. If parsing
     * fails, infoUpdate stays at the current time, which is later than any earlier saved stamp, so
     * images are downloaded.
     */
    final boolean hasNewImages(Activity activity, SchoolLayoutInfo info) {
        if ((info.getInfo().getZipFile() != null) && !info.getInfo().getZipFile().isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date infoUpdate = new Date();
            try {
                infoUpdate = sdf.parse(info.getInfo().getLastUpdateImage());
            } catch (Exception e) {
                Log.v(AppUtils.getAppName(),"Error parsing Data");
            }
            SharedPreferences prefs = activity.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE);
            long dateSavedImage = prefs.getLong("dateUpdateImage", 0);
            Log.v(AppUtils.getAppName(), "Date Update on Device = " + dateSavedImage);
            Log.v(AppUtils.getAppName(), "Date Update Server = " + infoUpdate.getTime());

            if ((dateSavedImage == 0) || (infoUpdate.getTime() > dateSavedImage)) {
                Log.v(AppUtils.getAppName(), "Update Images = true");
                return true;
            }
        }

        Log.v(AppUtils.getAppName(), "Update Images = false");
        return false;
    }

    public void setCallback(LayoutCallback callback) {
        this.callback = callback;
    }

    /**
     * Error codes used by the listeners: -99 connection failure, -98 parse or unzip failure, -97
     * zip download failure.
     */
    public interface LayoutCallback {
        void onLayoutLoaded(SchoolLayoutInfo info);

        void onLayoutError(String message, int code);
    }

}
