/*
 * Hosts the calendar screen by starting SimpleCalendarViewActivity inside this ActivityGroup and
 * adding that activity's window view to the ll_calendario container, with the shared menu and a
 * themed top bar around it. While the screen is resumed, it listens for RECEIVE_NOTIFICATION
 * broadcasts and shows each one as a notification dialog. It registers itself with AppState on
 * creation and removes itself on destruction. It marks the app as in the foreground on resume and
 * as not in the foreground on pause.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.connection.LayoutLoader;
import app.connection.MenuController;
import app.connection.AppState;
import topbar.ActionBarHelper;

public class XCalendario extends ActivityGroup {

    private LinearLayout menuLayout;
    public View calendarWindow;
    /**
     * The activity itself, kept so the receiver can build its dialog on the activity rather than
     * on the context passed to onReceive.
     */
    private Context context;
    private ImageButton ibRefresh;

    /**
     * Shows a notification dialog for RECEIVE_NOTIFICATION broadcasts.
     */
    BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            DialogBroadcast dialog = new DialogBroadcast();

            // The data and msg extras become the dialog's link and text; getStringExtra gives null
            // for either one if the sender left it out.
            String url = intent.getStringExtra("data");
            String message = intent.getStringExtra("msg");

            dialog.showNotificationDialog(XCalendario.this.context, message, url);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // AppState is told about this activity before super.onCreate runs, and onDestroy removes
        // the same instance.
        AppState.getInstance().addActivity(this, 1);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendario);

        context = this;

        FirebaseApp.initializeApp(getApplicationContext());

        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);

        new MenuController(menuLayout, this);

        Intent i = new Intent(this, SimpleCalendarViewActivity.class);

        // The local activity manager starts the embedded calendar and returns its Window. When no
        // window comes back, the container is left empty instead of failing.
        Window w = getLocalActivityManager().startActivity(
                "unique_per_activity_string", i);
        calendarWindow = w != null ? w.getDecorView() : null;
        if (calendarWindow != null) {
            ((LinearLayout) findViewById(R.id.ll_calendario))
                    .addView(calendarWindow);
        }

        ((LinearLayout) findViewById(R.id.ll_calendario))
                .setOnClickListener(null);

        ibRefresh = (ImageButton) findViewById(R.id.bt_atualizar);

        ibRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Refreshing restarts the whole screen: a new XCalendario starts with no animation
                // and this one finishes, so the embedded calendar is created again.
                Intent nextScreen = new Intent(XCalendario.this, XCalendario.class);

                startActivity(nextScreen);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        LinearLayout topSpaceXLarge = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
        topSpaceXLarge.setBackgroundColor(
                LayoutLoader.getColor(this, "CorEspacoSuperiorXLarge"));

        LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(
                LayoutLoader.getColor(this, "CorCalendario"));

        TextView title = (TextView) findViewById(R.id.textView1);
        title.setTextColor(
                LayoutLoader.getColor(this, "CorTextoMenu"));

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_calendario);
        ll.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

        new ActionBarHelper(this).setupRefreshButton();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppState.getInstance().removeActivity(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each pause undoes the registration made in onResume. Unregistering a receiver that is
        // not registered throws, so the two calls must stay paired.
        unregisterReceiver(this.mMessageReceiver);

        AppState.getInstance().setForeground(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // From API 33, a runtime receiver must declare whether it is exported. It is registered as
        // not exported, so only this app's broadcasts reach it; below API 33 the signature
        // permission that only this app holds does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.mMessageReceiver, new IntentFilter("RECEIVE_NOTIFICATION"), RECEIVER_NOT_EXPORTED);
        } else {

            this.registerReceiver(this.mMessageReceiver, new IntentFilter("RECEIVE_NOTIFICATION"),
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        }

        // Set only after the receiver is registered, so the foreground flag is true only while
        // notifications can reach this screen.
        AppState.getInstance().setForeground(true);
    }

}
