/*
 * Loads the list of schools from the route URL and reloads the layout of a chosen school,
 * reporting each result through a single SchoolListener. loadSchools posts an empty parameter list
 * through VolleyConnection and parses the JSON reply into SchoolsBeans. selectSchool passes the
 * school's serial number to a shared LayoutLoader and forwards its callback. setListener must be
 * called before either request for results to reach the caller.
 */
package com.solranor.sophiaPadrao.Model;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.beans.PostProcessingEnabler;
import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophia.beans.SchoolsBeans;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.VolleyConnection;
import permission.NetworkChecker;

@SuppressWarnings("ALL")
public class ChooseSchoolModel {

    /**
     * Receives every outcome of both requests; it may stay null, and most callbacks check for that
     * before delivering.
     */
    private SchoolListener listener;
    private Activity activity;
    /**
     * One loader is kept for the model's lifetime, and each selectSchool call gives it a new
     * callback before starting the check.
     */
    private LayoutLoader schoolService;

    public ChooseSchoolModel(Activity activity) {
        this.activity = activity;
        this.schoolService = new LayoutLoader();
    }

    /**
     * Builds a NetworkChecker on the stored Activity and returns its answer unchanged.
     */
    public boolean checkPermission() {
        Log.v(AppUtils.getAppName(), "Checking permission Model");
        NetworkChecker networkChecker = new NetworkChecker(activity);
        return networkChecker.hasPermission();
    }

    /**
     * The callback is registered before checkServerLayout starts. A loaded layout goes to
     * onSchoolLayout; a loader failure goes to onRequestError with the loader's own message and
     * code, not to onError.
     */
    public void selectSchool(Activity act, SchoolsBeans school) {
        schoolService.setCallback(new LayoutLoader.LayoutCallback() {
            @Override
            public void onLayoutLoaded(SchoolLayoutInfo layout) {
                if (listener != null) listener.onSchoolLayout(layout);
            }
            @Override
            public void onLayoutError(String message, int code) {
                if (listener != null) listener.onRequestError(message, code);
            }
        });
        // The act argument, not the stored activity, is handed to the loader.
        schoolService.checkServerLayout(act, school.getNumeroSerie());
    }

    public void loadSchools() {

        String url = AppUtils.getRouteUrl();

        Log.i(AppUtils.getAppName(), "Load Schools " + url);

        VolleyConnection connection = new VolleyConnection(activity);

        // adicionar listener para capturar resultados

        connection.setListener(new VolleyConnection.ConnectionListener() {


            @Override
            public void onError(int errorCode, VolleyError volleyError) {

                // Every transport failure becomes the fixed message and code -99; the Volley
                // errorCode is only logged.
                if (listener != null)
                    listener.onError("Connection error", -99);

                Log.i(AppUtils.getAppName(), "Connection Error " + errorCode);

            }

            @Override
            public void onSuccess(String response) {

                Log.v(AppUtils.getAppName(), response);

                Log.i(AppUtils.getAppName(), "Get Schools OK ");

                // A reply containing the ExceptionDetail key is a server-side error even though
                // the call succeeded, so it is reported as -98 without any parsing.
                int index = response.indexOf("\"ExceptionDetail\":");

                if (index > -1) {

                    Log.i(AppUtils.getAppName(), "Get Schools Receive Exception ");

                    if (listener != null)
                        listener.onError("Parser error", -98);

                } else {

                    try {

                        Log.i(AppUtils.getAppName(), "Get Schools Start Parse ");
                        // PostProcessingEnabler is registered as a type adapter factory, so Gson
                        // builds each bean through it.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapterFactory(new PostProcessingEnabler())
                                .create();


                        Log.i(AppUtils.getAppName(), "Get Schools Start Parse II");

                        // The TypeToken keeps the generic element type, so Gson produces
                        // SchoolsBeans items instead of plain maps.
                        Type listType = new TypeToken<List<SchoolsBeans>>(){}.getType();

                        // The cast relies on Gson creating an ArrayList for a List target type.
                        ArrayList<SchoolsBeans> lista = (ArrayList<SchoolsBeans>) gson.fromJson(response,listType);

                        Log.i(AppUtils.getAppName(), "Get Schools Start Parse III");

                        listener.onSchoolsLoaded(lista);

                        Log.i(AppUtils.getAppName(), "Get Schools Start Parse IV");
                    } catch (Exception e) {

                        // Any exception from parsing or from the listener call ends here and is
                        // reported with the same -98 code as an ExceptionDetail reply.
                        Log.v(AppState.getAppName(), "Parse Exception Get Schools = " + e.toString());
                        if (listener != null)
                            listener.onError("Parser error", -98);
                    }
                }

            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getAppName(), "Inicio da Conexao!");
            }
        });

        // Values and keys are parallel lists. Both are empty here, so the request carries no
        // parameters.
        ArrayList<String> values = new ArrayList<String>();
        ArrayList<String> keys = new ArrayList<>();

        connection.sendParamsWithOptionalToken(url, values, keys, false);

    }

    // Interface de callback para a Activity
    public interface SchoolListener {
        /**
         * Receives the raw list built in loadSchools; its elements are SchoolsBeans.
         */
        void onSchoolsLoaded(ArrayList schools);
        void onSchoolLayout(SchoolLayoutInfo info);
        /**
         * Used only by loadSchools, with -99 for connection failures and -98 for error replies or
         * parse failures.
         */
        void onError(String message, int code);
        void onRequestError(String message, int code);
    }

    public void setListener(SchoolListener listener) {

        this.listener = listener;
    }
}
