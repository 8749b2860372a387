/*
 * Lists the channels loaded through ChannelLoader, with a search box that filters them locally by
 * name. onCreate builds the loader and the view, reads the launch extras, attaches a debounced
 * search watcher and requests channels; the loader answers through onChannelsLoaded or onError.
 * allChannels holds the last loaded set and filteredChannels holds the rows on screen. Tapping a
 * row opens the message screen for that channel and forwards the extras this screen received.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChannels.Controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chatsupport.ChannelLoader;
import app.connection.AppUtils;
import app.connection.MenuController;

import com.solranor.sophia.beans.ChatSupport.ChannelBeans;
import com.solranor.sophiaPadrao.ChatSupport.GetMessages.Controller.GetMessagesController;
import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.BaseActivity;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import channelsview.ChannelsView;

public class GetChannelsController extends BaseActivity implements ChannelLoader.ChannelListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DialogInterface.OnClickListener {
	private ChannelLoader channelsPresenter;
	private ChannelsView view;

	/**
	 * Holds the full result of the last load. The search filter always reads from this list, never
	 * from the adapter's.
	 */
	private ArrayList allChannels;
	/**
	 * Holds the rows on screen. onItemClick indexes into it, so it must match what the adapter
	 * holds at the same positions.
	 */
	private ArrayList filteredChannels;
	private ChannelsAdapter adapter;
	/**
	 * Holds the pending debounce timer for the search box and is replaced on every edit.
	 */
	private Timer searchTimer;

	/**
	 * These come from the launch extras and are passed on unchanged to the message screen. Without
	 * extras they stay null, or 0 for statusId.
	 */
	private String dateLastChatRead;
	private int statusId;
	private String search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initBase(savedInstanceState, 6);
		channelsPresenter = new ChannelLoader(this);
		channelsPresenter.setListener(this);

		view = new ChannelsView(this);

		FirebaseApp.initializeApp(getApplicationContext());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dateLastChatRead = extras.getString("dateLastChatRead");
			statusId = extras.getInt("statusID");
			search = extras.getString("search");
		}

		TextWatcher searchTextWatcher = new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				// onTextChanged has already cancelled the previous timer, so only the timer of the
				// last edit survives. Typing three letters quickly runs one filter, 600 ms after
				// the third.
				searchTimer = new Timer();
				searchTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the Timer's own thread, but filterChannels touches
						// the adapter and the views, so the work is posted back to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								filterChannels();
							}
						});
					}
				}, 600L);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (searchTimer != null) {
					searchTimer.cancel();
				}
			}
		};
		view.setSearchWatcher(searchTextWatcher);

		allChannels = new ArrayList();
		filteredChannels = new ArrayList();
		adapter = new ChannelsAdapter(this, filteredChannels);
		view.setAdapter(adapter);

		if(AppUtils.isTablet(this)){
			new MenuController(view.getMenuContainer(), this);
		}

		loadChannels();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChannelBeans channel = (ChannelBeans) filteredChannels.get(position);

		Intent intent = new Intent(this, GetMessagesController.class);
		// chatID is fixed at -1 here, while the chat list passes a real chat id; the channel's id
		// and name identify the target.
		intent.putExtra("chatID", -1);
		intent.putExtra("channelID", channel.getId());
		intent.putExtra("channelName", channel.getName());
		intent.putExtra("dateLastChatRead", dateLastChatRead);
		intent.putExtra("statusID", statusId);
		intent.putExtra("search", search);
		startActivity(intent);
	}

	@Override
	public void onChannelsLoaded(ArrayList channels) {
		view.setLoading(false);

		filteredChannels.clear();

		allChannels.clear();
		allChannels.addAll(channels);

		filteredChannels.addAll(channels);

		adapter.setChannels(channels);
		adapter.notifyDataSetChanged();

		view.setChannelCount(channels.size());
		// A search already typed filters the loaded channels too.
		filterChannels();
	}

	@Override
	public void onError(final int errorCode, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (errorCode == 401) {
					finish();
				}
			}
		}).show();

		view.setLoading(false);
	}

	@Override
	public void onRefresh() {
		loadChannels();
		view.setRefreshing(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llChangeStatus:
				Intent intent = new Intent(this, GetChannelsController.class);
				intent.putExtra("showArchivedChats", true);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				loadChannels();
				break;
		}
	}

	private void loadChannels() {
		view.setLoading(true);
		channelsPresenter.loadChannels();
	}

	private void filterChannels() {
		// Matching is a case-insensitive substring test: the search text "Sup" becomes "sup",
		// which keeps a channel named "Support" because "support" contains "sup".
		String searchText = view.getSearchText().toLowerCase();

		filteredChannels.clear();

		if (searchText.equals("")) {
			filteredChannels.addAll(allChannels);
		} else {
			// This branch builds a fresh list. The last step points the adapter at whichever list
			// filteredChannels now refers to, which keeps clicks and rows aligned.
			filteredChannels = new ArrayList();
			for (Object o : allChannels) {
				ChannelBeans channel = (ChannelBeans) o;
				if (channel.getName().toLowerCase().contains(searchText)) {
					filteredChannels.add(channel);
				}
			}
		}

		adapter.setChannels(filteredChannels);
		adapter.notifyDataSetChanged();
	}
}
