package app.connection;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

//This class is responsible to convert sizes for the device's screen
public abstract class DeviceUtils {

    public static float dpToPx(Context context, float dp) {
        // Scales by the screen density; on a 2.0-density screen, 16 dp gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getWidth(Activity activity) {
        // The full display width in pixels, not the width of any view.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
