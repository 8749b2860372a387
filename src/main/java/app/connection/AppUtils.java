package app.connection;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.sophiaPadrao.R;

//This class is responsible to manage general methods
public abstract class AppUtils {
    /**
     * Recurses into nested groups so every descendant changes, but the group passed in keeps its
     * own enabled state.
     */
    public static void setViewsEnabled(ViewGroup viewGroup, boolean enabled) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setViewsEnabled((ViewGroup) child, enabled);
            }
        }
    }

    public static String getDataWebserviceFile() {
        return "data_webservice.txt";
    }

    public static String getLoginFile() {
        return "login.txt";
    }

    public static String getLastResponseFile() {
        return "ult_ret_ws.txt";
    }

    public static int getColor(Context context, int color) {
        // From API 23 the compat call is used; older releases fall back to the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return androidx.core.content.ContextCompat.getColor(context, color);
        }
        return context.getResources().getColor(color);
    }

    /**
     * The servers' address: the system property "sophia.server" (scheme, host and port) stands in
     * for each default host when it is set.
     *
     * @return The scheme, host and port to call
     */
    public static String getServer(String defaultServer) {
        // When the property is set it replaces scheme, host and port for every URL built here,
        // while each caller's path stays appended.
        return System.getProperty("sophia.server", defaultServer);
    }

    public static String getFsfUrl() {
        return getServer("https://contact.vendor.example:81") + "/";
    }

    /**
     * This method will bring the Url to get the layout info.
     *
     * @return The URl of the layout info service
     */
    public static String getInfoUrl() {
        // The property value must not end with "/", since the path already begins with one.
        return getServer("https://www.pickup.example") + "/gerenciarBases/index.php/API/LayoutSchool/getInfo/";
    }

    public static String getRouteUrl() {
        return getServer("http://portal.vendor.example") + "/route_mobile/TWRouteService.svc/ListarConfiguracaoSGEWSet";
    }

    /**
     * Tag used in the logs.
     *
     * @return The name of the app
     */
    public static String getAppName() {
        return "SchoolApp";
    }

    public static int getTimeout() {
        return 3000;
    }

    public static String getUserApiPath() {
        return "API/usuario.php";
    }

    /**
     * Check if the device is a tablet
     *
     * @return true if it is a tablet and false it is not
     */
    public static Boolean isTablet(Context context) {
        // The answer depends on which screen_type string resource applies to the device's
        // configuration.
        if (context.getString(R.string.screen_type).equals("tablet")) {
            return true;
        } else {
            return false;
        }
    }

}
