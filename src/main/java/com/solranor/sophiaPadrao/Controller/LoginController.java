package com.solranor.sophiaPadrao.Controller;

import android.app.Activity;

import com.solranor.sophiaPadrao.Model.LoginModel;

/**
 * Thin facade over LoginModel: each public method delegates to exactly one model call, and model
 * events reach the view through LoginListener.
 */
public class LoginController {
    public interface LoginListener {
        void onError(String error, int status);
        void onLoginStarted();
        void onLoginFinished();
        void onStateChanged(boolean enabled);
        void onResult(int status, String message);
        void onMessage(String token, boolean serverError);
    }

    private Activity activity;
    /**
     * Package-private, unlike the other fields, so classes in this package can reach the model
     * directly.
     */
    LoginModel model;
    private LoginListener listener;
    public LoginController(Activity activity) {
        this.activity = activity;
        this.model = new LoginModel(activity);
        // The model listener is installed during construction; events before the view calls
        // setListener are lost.
        setupListener();
    }


    private void setupListener() {
        model.setListener(new LoginModel.LoginListener() {
            @Override
            public void onError(String error, int status) {
                // Every forwarded callback checks for null because the view listener is optional
                // and can be cleared.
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
            public void onSetupComplete() {
                if (listener != null) {
                    listener.onLoginFinished();
                }
            }

            @Override
            public void onSetupResult(boolean enabled) {
                if (listener != null) {
                    listener.onStateChanged(enabled);
                }
            }

            @Override
            public void onLoginResult(int status, String message) {
                if (listener != null) {
                    listener.onResult(status, message);
                }
            }

            @Override
            public void showMessage(String token, boolean serverError) {
                if (listener != null) {
                    listener.onMessage(token, serverError);
                }
            }
        });
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the int produced by the model's resolveStudent.
     */
    public int getStatus() {
       return model.resolveStudent();
    }

    public boolean isLoggedIn() {
        return model.loginWithToken();
    }

    public boolean isEnabled() {
       return model.checkPermission();
    }


    /**
     * Method names here differ from the model calls they make; rely on the delegated model method,
     * not the facade name.
     */
    public void reset() {
        model.initSession();
     }

     public void start() {
        // start() triggers the model's logOff.
        model.logOff();
     }

    public void update(String url, String user, String password) {
        // Loads the school at url first, then logs in with the given credentials.
        model.loadSchoolThenLogin(url, user, password);
    }

    public void saveCredentials(String user, String password) {
        model.login(user, password);
    }


    public void clear() {
        model.checkAppSetup();
    }

    public void release() {
         model.resetSchool();
    }

    /**
     * Returns the model's getSerialNumber2 value.
     */
    public String getToken() {
        return model.getSerialNumber2();
    }

    public String getValue(String key) {

        return model.getPreference(key);
    }

    public void configure(boolean isOffline, boolean removePage) {
        model.navigateAfterLogin(isOffline, removePage);
    }

    public void setSchool(int currentPage) {
         model.selectStudent(currentPage);
    }
}
