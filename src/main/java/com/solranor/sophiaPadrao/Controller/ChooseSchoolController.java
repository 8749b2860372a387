/*
 * Bridges a school-selection screen and ChooseSchoolModel. The constructor builds the model and
 * registers one adapter listener on it, which forwards each model callback to whatever
 * ChooseSchoolListener is later set through setListener. The other methods pass straight through
 * to the model. Events that arrive while no listener is set are dropped by the null checks.
 */
package com.solranor.sophiaPadrao.Controller;

import android.app.Activity;
import android.util.Log;

import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophia.beans.SchoolsBeans;
import com.solranor.sophiaPadrao.Model.ChooseSchoolModel;

import app.connection.AppUtils;

import java.util.ArrayList;

public class ChooseSchoolController {
    public interface ChooseSchoolListener {
        void onSchoolsLoaded(ArrayList schoolList);
        void onLayoutError(String message, int code);
        void onLayoutLoaded(SchoolLayoutInfo info);
        void onSchoolError(String error, int code);
    }

    private Activity activity;
    private ChooseSchoolModel model;
    private ChooseSchoolListener listener;
    private ChooseSchoolModel.SchoolListener modelListener;

    public ChooseSchoolController(Activity activity) {
        this.activity = activity;
        this.model = new ChooseSchoolModel(activity);
        // Model callbacks change name on the way out: onRequestError goes to onLayoutError and
        // onError goes to onSchoolError, so a change on either side must keep this mapping.
        modelListener = new ChooseSchoolModel.SchoolListener() {
            @Override
            public void onSchoolsLoaded(ArrayList schoolList) {
                // Reads the listener field when the event fires, so a listener set after
                // construction still receives later events.
                if (listener != null) {
                    listener.onSchoolsLoaded(schoolList);
                }
            }
            @Override
            public void onRequestError(String message, int code) {
                if (listener != null) {
                    listener.onLayoutError(message, code);
                }
            }
            @Override
            public void onSchoolLayout(SchoolLayoutInfo info) {
                if (listener != null) {
                    listener.onLayoutLoaded(info);
                }
            }
            @Override
            public void onError(String error, int code) {
                if (listener != null) {
                    listener.onSchoolError(error, code);
                }
            }
        };
        model.setListener(modelListener);
    }



    public void setListener(ChooseSchoolListener listener) {
        this.listener = listener;
    }

    public boolean checkPermission() {
        Log.v(AppUtils.getAppName(), "Checking permission Controller");
       return model.checkPermission();
    }

    /**
     * The model call takes the Activity held since construction together with the chosen school.
     */
    public void selectSchool(SchoolsBeans school) {
        model.selectSchool(activity, school);
    }

    /**
     * Starts loading the school list from the model.
     */
    public void loadSchools() {
         model.loadSchools();
    }
}
