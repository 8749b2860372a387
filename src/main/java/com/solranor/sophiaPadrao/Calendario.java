/*
 * Hosts a calendar by starting SimpleCalendarViewActivity inside this ActivityGroup and inserting
 * its window's root view into the ll_calendario container. The top bar has a side-menu toggle and
 * a refresh button that restarts this screen. While resumed, it listens for RECEIVE_NOTIFICATION
 * broadcasts and shows each one through DialogBroadcast, and it reports its foreground state and
 * its lifetime to AppState.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.SlideMenu;
import topbar.ActionBarHelper;

public class Calendario extends ActivityGroup {

	private ImageButton menuButton;
	
	/**
	 * Holds this activity so the receiver shows its dialog against the screen rather than against
	 * the Context handed to onReceive.
	 */
	private Context context;

	private ImageButton refreshButton;

	private SlideMenu sideMenu;

	public View calendarView;

	/**
	 * Active only between onResume and onPause; each broadcast supplies two string extras, msg and
	 * data, passed on to the dialog.
	 */
	BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			DialogBroadcast db = new DialogBroadcast();
			String data = intent.getStringExtra("data");
			String msg = intent.getStringExtra("msg");
			db.showNotificationDialog(Calendario.this.context, msg, data);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with AppState before super.onCreate; onDestroy undoes this with
		// removeActivity.
		AppState.getInstance().addActivity(this, 1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendario);
		context = this;
		FirebaseApp.initializeApp(getApplicationContext());
		final LinearLayout llCalendario = (LinearLayout) findViewById(R.id.ll_calendario);
		Intent calendarIntent = new Intent(this, SimpleCalendarViewActivity.class);
		// The id string names the embedded activity within the LocalActivityManager. If no window
		// comes back, calendarView stays null and the container stays empty.
		Window w = getLocalActivityManager().startActivity("unique_per_activity_string", calendarIntent);
		calendarView = w != null ? w.getDecorView() : null;
		if (calendarView != null)
			llCalendario.addView(calendarView);
		
		// Even with a null listener, setOnClickListener marks the container clickable, so taps on
		// it are consumed here instead of passing to views beneath.
		llCalendario.setOnClickListener(null);
		
		sideMenu = new SlideMenu(this);
		menuButton = (ImageButton) findViewById(R.id.bt_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The embedded calendar is disabled while the menu opens and enabled while it
				// closes, read from the state before toggle.
				if (!sideMenu.isOpen()) {
					AppUtils.setViewsEnabled((ViewGroup) calendarView, false);
				} else {
					AppUtils.setViewsEnabled((ViewGroup) calendarView, true);
				}
				sideMenu.toggle();
			}
		});

		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh rebuilds the screen by starting a new Calendario with no animation and
				// finishing this one, so the embedded calendar is created again from scratch.
				Intent i = new Intent(Calendario.this, Calendario.class);
				startActivity(i);
				Calendario.this.overridePendingTransition(0, 0);
				Calendario.this.finish();
			}
		});
		
		LinearLayout llTopBar = (LinearLayout)findViewById(R.id.ll_topBar);
		llTopBar.setBackgroundColor(LayoutLoader.getColor(this, "CorCalendario"));
		TextView textView = (TextView)findViewById(R.id.textView1);
	    textView.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));
	    llCalendario.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));
	    ActionBarHelper helper = new ActionBarHelper(this);
		helper.setupMenuButton();
		helper.setupRefreshButton();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppState.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that was never
		// registered throws, so the two calls must stay in these matching callbacks.
		unregisterReceiver(notificationReceiver);
		AppState.getInstance().setForeground(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On API 33 and above, a receiver must declare whether it is exported. It is not, so
			// only this app's broadcasts reach it; below API 33 a signature permission that only
			// this app holds does the same.
			registerReceiver(notificationReceiver,new IntentFilter("RECEIVE_NOTIFICATION"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(notificationReceiver,new IntentFilter("RECEIVE_NOTIFICATION"),
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		// Set after the receiver is registered; onPause sets it back to false.
		AppState.getInstance().setForeground(true);

	}

}
