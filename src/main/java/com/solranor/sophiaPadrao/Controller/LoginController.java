/*
 * Thin controller between a login screen and LoginModel. The constructor builds the model and
 * installs a forwarding listener, and every public method delegates to the model with the same
 * arguments. Model events reach the screen's LoginListener only after setListener; until then the
 * null checks discard them. Two callbacks change name on the way: onLoginResult becomes onResult
 * and showMessage becomes onMessage.
 */
package com.solranor.sophiaPadrao.Controller;

import android.app.Activity;

import com.solranor.sophiaPadrao.Model.LoginModel;

public class LoginController {
    public interface LoginListener {
        void onError(String error, int status);
        void onLoginStarted();
        void onSetupError();
        void onSetupResult(boolean hasFsf);
        void onResult(int status, String message);
        void onMessage(String message, boolean isError);
    }

    private Activity activity;
    /**
     * Package-private rather than private, so classes in the same package can reach the model
     * directly.
     */
    LoginModel model;
    private LoginListener listener;
    public LoginController(Activity activity) {
        this.activity = activity;
        this.model = new LoginModel(activity);
        // Must run after the model is created, because it registers on that model instance.
        setupListener();
    }


    private void setupListener() {
        // One anonymous adapter is registered for the controller's lifetime. Replacing the screen
        // listener later needs no new registration, since each method reads the listener field
        // when it fires.
        model.setListener(new LoginModel.LoginListener() {
            @Override
            public void onError(String error, int status) {
                if (listener != null) {
                    listener.onError(error, status);
                }
            }

            @Override
            public void onLoginStarted() {
                if (listener != null) {
                    listener.onLoginStarted();
                }
            }

            @Override
            public void onSetupError() {
                if (listener != null) {
                    listener.onSetupError();
                }
            }

            @Override
            public void onSetupResult(boolean hasFsf) {
                if (listener != null) {
                    listener.onSetupResult(hasFsf);
                }
            }

            // Status and message arrive in this order and are passed on in the same order to
            // onResult.
            @Override
            public void onLoginResult(int status, String message) {
                if (listener != null) {
                    listener.onResult(status, message);
                }
            }

            @Override
            public void showMessage(String message, boolean isError) {
                if (listener != null) {
                    listener.onMessage(message, isError);
                }
            }
        });
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public int resolveStudent() {
       return model.resolveStudent();
    }

    public boolean loginWithToken() {
        return model.loginWithToken();
    }

    public boolean checkPermission() {
       return model.checkPermission();
    }


    public void initSession() {
        model.initSession();
     }

     public void logOff() {
        model.logOff();
     }

    public void loadSchoolThenLogin(String serial, String user, String password) {
        // Loads the school with this serial number first, then logs in with the given credentials.
        model.loadSchoolThenLogin(serial, user, password);
    }

    public void login(String user, String password) {
        model.login(user, password);
    }


    public void checkAppSetup() {
        model.checkAppSetup();
    }

    public void resetSchool() {
         model.resetSchool();
    }

    public String getSerialNumber() {
        return model.getSerialNumber();
    }

    public String getPreference(String key) {

        return model.getPreference(key);
    }

    /**
     * Both flags go to the model unchanged, and the model decides where to navigate.
     */
    public void navigateAfterLogin(boolean hasFsfResource, boolean fsfResolved) {
        model.navigateAfterLogin(hasFsfResource, fsfResolved);
    }

    public void selectStudent(int studentIndex) {
         model.selectStudent(studentIndex);
    }
}
