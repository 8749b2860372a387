package com.solranor.sophiaPadrao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import app.connection.AppState;

/**
 * Base of the app's screens: does for each screen what Calendario does by hand. It tracks the
 * screen in AppState under its activity code (1 screen, -2 student choice, 6 chat) and shows the
 * in-app notification dialog while the screen is in the foreground.
 */
public class BaseActivity extends Activity {

	BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each extra is passed on as it arrives; getStringExtra gives null for one the sender
			// left out.
			new DialogBroadcast().showNotificationDialog(BaseActivity.this, intent.getStringExtra("msg"),
					intent.getStringExtra("data"));
		}
	};

	protected void initBase(Bundle savedInstanceState, int activityCode) {
		// The screen is added before super.onCreate, so AppState already lists it while it is
		// being created.
		AppState.getInstance().addActivity(this, activityCode);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in initBase, so AppState drops the screen once it is destroyed.
		AppState.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the dialog can only appear while this screen
		// is in the foreground.
		unregisterReceiver(notificationReceiver);
		AppState.getInstance().setForeground(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// RECEIVER_NOT_EXPORTED exists from Android 13 and keeps other apps' broadcasts out.
			registerReceiver(notificationReceiver, new IntentFilter("RECEIVE_NOTIFICATION"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Only this app holds the signature permission, so other apps' broadcasts stay out.
			registerReceiver(notificationReceiver, new IntentFilter("RECEIVE_NOTIFICATION"),
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		AppState.getInstance().setForeground(true);
	}
}
