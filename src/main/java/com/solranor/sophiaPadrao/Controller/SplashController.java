/*
 * Decides the first screen after the splash and records data from a tapped notification.
 * openNextScreen sends the user to school selection when no layout is stored and to login
 * otherwise, closing the splash in both cases. handleNotificationIntent parses the JSON in the
 * "data" extra and saves the student, screen and notification ids into the shared AppState, so
 * later screens can act on them.
 */
package com.solranor.sophiaPadrao.Controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.beans.DadosNotificacao;
import com.solranor.sophiaPadrao.View.ChooseSchool;
import com.solranor.sophiaPadrao.View.Login;

import java.lang.reflect.Type;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;

public class SplashController {
    private Activity activity;

    public SplashController(Activity activity) {
        this.activity = activity;
    }

    public void openNextScreen() {
        LayoutLoader loader = new LayoutLoader();
        
        if (!loader.hasStoredLayout(activity)) {
            // No layout yet, show ChooseSchool
            Intent schoolIntent = new Intent(activity, ChooseSchool.class);
            activity.startActivity(schoolIntent);
            activity.finish();
            // Called right after startActivity and finish, so the switch happens without a
            // transition animation.
            activity.overridePendingTransition(0, 0);
        } else {
            // Layout available, show Login
            Intent loginIntent = new Intent(activity, Login.class);
            activity.startActivity(loginIntent);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    public void handleNotificationIntent(Intent intent) {
        if (intent.hasExtra("data")) {
            Bundle bundle = intent.getExtras();
            String notificationData = bundle.getString("data");
            DadosNotificacao notification = null;
            
            try {
                // Clears the stored notices before parsing, so this happens even when the JSON is
                // invalid.
                AppState.getInstance().setAvisos(null);
                Gson gson = new Gson();
                Type type = new TypeToken<DadosNotificacao>() {
                }.getType();
                notification = gson.fromJson(notificationData, type);
            } catch (Exception e) {
                Log.v(AppUtils.getAppName(), e.getMessage());
                // A parse failure returns here, which also skips the logged-out and
                // student-selector resets at the end of the method.
                return;
            }

            // A screen id of "0" stores nothing and leaves no notification pending. Otherwise the
            // three id strings are converted with Integer.parseInt, so "12" becomes 12, and the
            // pending flag is set last.
            if (notification != null && !notification.getIdtela().equals("0")) {
                int idAluno = Integer.parseInt(notification.getIdaluno());
                AppState.getInstance().setNotificationStudentCode(idAluno);

                int idtela = Integer.parseInt(notification.getIdtela());
                AppState.getInstance().setScreenType(idtela);

                int idNotification = Integer.parseInt(notification.getIdnotificacao());
                AppState.getInstance().setNotificationId(idNotification);
                AppState.getInstance().setNotificationPending(true);
            }
        }

        AppState.getInstance().setLoggedOut(false);
        AppState.getInstance().setStudentSelectorOpen(false);
    }
}
