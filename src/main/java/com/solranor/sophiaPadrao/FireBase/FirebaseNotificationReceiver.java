/*
 * Receives Firebase Cloud Messaging traffic for the app and keeps the device push token in
 * AppState. registerToken fetches the current token, saves it to the "FCMToken" preferences and
 * publishes it, and onNewToken publishes refreshed tokens. Incoming data messages with a "body" go
 * through showNotification. When the app is in the foreground with the screen on, showNotification
 * sends an in-app broadcast; otherwise it posts a system notification that reopens Splash with the
 * "data" payload. Whether the app counts as foreground is read from AppState.
 */
package com.solranor.sophiaPadrao.FireBase;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.View.Splash;

import java.util.ArrayList;
import java.util.Random;

import app.connection.AppState;
import app.connection.AppUtils;

public class FirebaseNotificationReceiver extends FirebaseMessagingService {


    public static void registerToken(final Activity activity) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure only a warning is logged, so AppState keeps the saved token
                        // set below.
                        if (!task.isSuccessful()) {
                            Log.w(AppUtils.getAppName(), "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult().getToken();

                      AppState.getInstance().setPushToken(token);
                        saveToken(activity, token);
                        Log.v(AppUtils.getAppName(), "FCM Token = " + token);
                    }
                }

        );
        // Publishes the last saved token at once. When the asynchronous request succeeds, its
        // callback replaces it with the fresh token and saves that.
        AppState.getInstance().setPushToken(getSavedToken(activity));
    }
    private static String getSavedToken(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("FCMToken", Context.MODE_PRIVATE);

        // When nothing has been saved yet, the fixed fallback string "-13" is returned instead of
        // null.
        return settings.getString("token", "-13");
    }

    private static void saveToken(Activity activity, String token) {
        SharedPreferences settings = activity.getSharedPreferences("FCMToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token", token);
        // commit() writes synchronously and blocks until the value is stored, unlike apply().
        editor.commit();
    }

    private void showNotification(String msg, String data) {
        Log.i(AppUtils.getAppName(), "AUQI O");



        // Background case: the app is not in the foreground, so a system notification is posted
        // and every tracked activity is closed.
        if (!AppState.getInstance().getForeground()) {
            Log.v(AppUtils.getAppName(), "Entrou Background Notification 1.5");
            Intent intent = new Intent(this.getBaseContext(), Splash.class);

            // If Splash is already in the task, CLEAR_TOP removes the activities above it and
            // SINGLE_TOP delivers the intent to that instance instead of creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("data", data);
            // A unique action makes each Intent differ under Intent.filterEquals.
            // PendingIntent.getActivity with the same request code 1 then yields a separate
            // PendingIntent per notification instead of reusing an earlier one that carries older
            // data.
            intent.setAction(Long.toString(System.currentTimeMillis()));

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Random generator = new Random();
            // Ids fall in 1..200000. A fresh random id per notification normally makes notify()
            // post it beside earlier ones rather than replace them.
            int idNotification = generator.nextInt(200000) + 1;


            // API 19 and below use a plain builder without a channel and with the launcher icon.
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle(this.getBaseContext().getString(R.string.app_name));
                mBuilder.setContentText(msg);
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
                mBuilder.setAutoCancel(true);
                mBuilder.setOngoing(false);
                PendingIntent pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 1, intent, PendingIntent.FLAG_MUTABLE);
                mBuilder.setContentIntent(pendingIntent);
                Notification notification = mBuilder.build();

                notificationManager.notify(idNotification, notification);
            } else {
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                String CHANNEL_ID = "my_channel_01";

                NotificationCompat.Builder mBuilder;

                mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
                mBuilder.setSmallIcon(R.drawable.icone_sophia);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getBaseContext().getResources(), R.drawable.ic_launcher));

                mBuilder.setContentTitle(this.getBaseContext().getString(R.string.app_name));
                mBuilder.setContentText(msg);
                mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                mBuilder.setOngoing(false);
                mBuilder.setAutoCancel(true);
                mBuilder.setSound(alarmSound);
                mBuilder.setChannelId(CHANNEL_ID);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
                // PRIORITY_HIGH = privilegia a posição da notificação na barra de notificações.
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                mBuilder.setContentIntent(pendingIntent);

                // Channels exist only from API 26. Creating a channel whose id already exists does
                // not add a second one.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "My New Channel", NotificationManager.IMPORTANCE_HIGH);

                    // Configure the notification channel.
                    notificationManager.createNotificationChannel(notificationChannel);

                }
                Notification notification = mBuilder.build();

                notificationManager.notify(idNotification, notification);
            }

            try {
                // Finishes activities from a copy of AppState's list, so any change to the shared
                // list while activities finish does not disturb the loop. Errors are only logged.
                ArrayList<Activity> temporaria = new ArrayList<Activity>();
                for (Activity activity : AppState.getInstance().getActivities()) {
                    temporaria.add(activity);
                }
                for (Activity activity : temporaria) {
                    activity.finish();
                }
            } catch (Exception e) {
                Log.v(AppUtils.getAppName(), " Erro fechando activity = " + e.toString());
            }
        } else {
            Log.v(AppUtils.getAppName(), "Entrou Nao Background");
            /*
             * isScreenOn is deprecated, using isInteractive after API level 19
             */
            PowerManager powerManager = (PowerManager) this.getBaseContext().getSystemService(Context.POWER_SERVICE);
            // && binds tighter than ||, so from API 20 (KITKAT_WATCH) isInteractive() decides and
            // below it isScreenOn() does. For example, on API 19 with the screen on, result is
            // true.
            boolean result = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH && powerManager.isInteractive() || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT_WATCH && powerManager.isScreenOn();
            if (result == true) {
                Log.v(AppUtils.getAppName(), "Broadcast Receiver");
                // With the screen on, the message goes to an in-app receiver as a
                // "RECEIVE_NOTIFICATION" broadcast carrying msg and data. setPackage limits
                // delivery to this app's own package.
                Intent broadcastedIntent = new Intent("RECEIVE_NOTIFICATION");
                broadcastedIntent.setPackage(this.getBaseContext().getPackageName());
                broadcastedIntent.putExtra("msg", msg);
                broadcastedIntent.putExtra("data", data);

                this.getBaseContext().sendBroadcast(broadcastedIntent);
            } else {

                // Foreground but screen off: a notification is posted as in the background case,
                // but open activities are left running.
                Log.v(AppUtils.getAppName(), "Entrou Result False");
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                Random generator = new Random();
                int idNotification = generator.nextInt(200000) + 1;

                Intent intent = new Intent(this.getBaseContext(), Splash.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("data", data);
                intent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                NotificationCompat.Builder mBuilder;
                String CHANNEL_ID = "my_channel_01";
                mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
                mBuilder.setContentTitle(this.getBaseContext().getString(R.string.app_name));
                mBuilder.setContentText(msg);
                mBuilder.setAutoCancel(true);

                mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                mBuilder.setOngoing(false);
                mBuilder.setChannelId(CHANNEL_ID);

                mBuilder.setContentIntent(pendingIntent);
                // Above API 19 the icone_sophia drawable is the small icon, and API 19 and below
                // fall back to the launcher icon.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mBuilder.setSmallIcon(R.drawable.icone_sophia);
                } else {
                    mBuilder.setSmallIcon(R.drawable.ic_launcher);
                }

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "My New Channel", NotificationManager.IMPORTANCE_HIGH);

                    // Configure the notification channel.
                    notificationManager.createNotificationChannel(notificationChannel);

                }
                Notification notification = mBuilder.build();
                notificationManager.notify(idNotification, notification);
            }
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Log data to Log Cat
        Log.d(AppUtils.getAppName(), "From: " + remoteMessage.getFrom());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(AppUtils.getAppName(), "Message data payload: " + remoteMessage.getData());
            Log.i(AppUtils.getAppName(), "Chegou no Broadcast");


            // Only the "body" and "data" keys of the data payload are used. "data" may be absent
            // and is then passed on as null, while a missing "body" shows nothing.
            final String message = remoteMessage.getData().get("body");
            final String dataNotification = remoteMessage.getData().get("data");

            if (message != null) {
                showNotification(message, dataNotification);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
       Log.v(AppUtils.getAppName(), "FCM Token = " + token);
        // Only updates AppState. Unlike registerToken, it does not write the refreshed token to
        // the FCMToken preferences, so getSavedToken keeps returning the older value.
        AppState.getInstance().setPushToken(token);
    }
}
