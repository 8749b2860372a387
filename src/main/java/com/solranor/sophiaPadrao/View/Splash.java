/*
 * Shows the splash layout, starts Firebase and registers the notification token, then passes the
 * launch intent to SplashController. One second later it asks the controller to open the next
 * screen. The Timer runs on a background thread, so its task posts to a Handler made on the main
 * thread, and openNextScreen runs there.
 */
package com.solranor.sophiaPadrao.View;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.solranor.sophiaPadrao.Controller.SplashController;
import com.solranor.sophiaPadrao.FireBase.FirebaseNotificationReceiver;
import com.solranor.sophiaPadrao.R;
import com.google.firebase.FirebaseApp;

import java.util.Timer;
import java.util.TimerTask;

import app.connection.AppUtils;

public class Splash extends Activity {

    /**
     * Cancelled in onDestroy; a cancelled Timer cannot schedule tasks again.
     */
    private Timer timer = new Timer();
    private TimerTask splashTask;
    private final Handler handler = new Handler();

    private SplashController splashController;

    /**
     * Delay is 1000 ms; the post moves the call from the timer thread to the thread that created
     * handler.
     */
    private void scheduleSplash() {
        splashTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        splashController.openNextScreen();
                    }
                });
            }
        };
        timer.schedule(splashTask, 1000);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Log.v("Sophia", "On Create Splash ");
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseNotificationReceiver.registerToken(this);

        if (AppUtils.isTablet(Splash.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        splashController = new SplashController(this);
        Intent intent = getIntent();
        // The launch intent is handled before the delay is scheduled, so its notification data is
        // processed before openNextScreen runs.
        splashController.handleNotificationIntent(intent);

        scheduleSplash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed or recreated before the delay must not open the next screen.
        timer.cancel();
    }

}
