/*
 * Shows the chat list, loading status 1, or status 0 when the showArchivedChats extra is true, and
 * sends the search box text with every request. loadChats first obtains a token when none is
 * stored, then asks ChatsPresenter for a full list. onChatsLoaded fills the list and starts
 * polling, and each poll result in onChatsUpdated schedules the next one, so polling is a chain of
 * single delayed posts. The destroyed flag, set in onStop and onDestroy and cleared in onResume,
 * halts that chain and pending retries. On return from another screen, onResume restores the list
 * from AppState.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.MenuController;
import app.connection.SlideMenu;
import chats.ChatsPresenter;
import chatsview.ChatsView;
import topbar.ActionBarHelper;

import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophiaPadrao.ChatSupport.GetChannels.Controller.GetChannelsController;
import com.solranor.sophiaPadrao.ChatSupport.GetMessages.Controller.GetMessagesController;
import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.BaseActivity;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GetChatsController extends BaseActivity implements ChatsPresenter.ChatsListener, View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private ChatsPresenter chatsPresenter;
	private ArrayList chats;
	private ChatsView chatsView;
	private ChatsAdapter adapter;
	private Timer searchTimer;
	/**
	 * A marker sent with each poll and forwarded to other screens. It starts empty and is replaced
	 * by each load or update result.
	 */
	private String dateLastChatRead;
	/**
	 * Stays false until the first full load arrives. Until then search edits trigger no load and
	 * onResume leaves the list alone.
	 */
	private boolean hasLoaded;
	private boolean showArchived;
	/**
	 * Set when the archived list is opened from here, so that coming back clears and reloads this
	 * list instead of restoring it from AppState.
	 */
	private boolean archivedRequested;
	/**
	 * True from onStop or onDestroy until the next onResume. Scheduled polls and load retries
	 * check it and do nothing while it is true.
	 */
	private boolean destroyed;
	/**
	 * Holds the single pending poll; cancelRefresh clears it.
	 */
	private Handler refreshHandler;
	/**
	 * Created only on phones; on tablets MenuController supplies the menu instead.
	 */
	private SlideMenu slideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initBase(savedInstanceState, 6);
		chatsPresenter = new ChatsPresenter(this);
		chatsPresenter.setListener(this);

		chatsView = new ChatsView(this);

		FirebaseApp.initializeApp(getApplicationContext());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			showArchived = extras.getBoolean("showArchivedChats");
		}

		dateLastChatRead = "";
		hasLoaded = false;
		archivedRequested = false;
		destroyed = false;

		TextWatcher searchTextWatcher = new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				searchTimer = new Timer();
				searchTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A search triggers a full load with the current text rather than
								// a local filter, and only once a first load has finished.
								if (hasLoaded) {
									loadChats();
								}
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
		chatsView.setSearchWatcher(searchTextWatcher, showArchived);

		ActionBarHelper abh = new ActionBarHelper(this);

		if(AppUtils.isTablet(this)){
			new MenuController(chatsView.getMenuContainer(), this);
		} else {
			slideMenu = new SlideMenu(this);

			// In archived mode neither the menu button nor the add button is set up.
			if (!showArchived) {
				abh.setupMenuButton();
			}
		}

		if (!showArchived) {
			abh.setupAddButton();
		}

		chats = new ArrayList();
		adapter = new ChatsAdapter(this, chats);
		chatsView.setAdapter(adapter);

		loadChats();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatBeans chat = (ChatBeans) chats.get(position);
		// The "more chats" row has no chat to open.
		if (chat.getChat() == null) {
			return;
		}

		Intent intent = new Intent(this, GetMessagesController.class);
		intent.putExtra("chatID", chat.getChat().getId());
		intent.putExtra("channelID", chat.getChat().getChannel().getId());
		intent.putExtra("channelName", chat.getChat().getChannel().getName());
		intent.putExtra("dateLastChatRead", dateLastChatRead);
		// The value is 0 when showing the archived list and 1 otherwise. Every load, poll and
		// forwarded intent uses the same mapping.
		intent.putExtra("statusID", showArchived ? 0 : 1);
		intent.putExtra("search", chatsView.getSearchText());
		startActivity(intent);
	}

	@Override
	public void onChatsLoaded(ArrayList chats, String dateLastChatRead) {
		chatsView.setLoading(false);

		this.chats.clear();
		this.chats.addAll(chats);

		this.dateLastChatRead = dateLastChatRead;

		// The adapter now holds the presenter's list itself, while this.chats holds a copy. Both
		// have the same contents until one of them changes.
		adapter.setChats(chats);
		adapter.notifyDataSetChanged();

		chatsView.setChatCount(chats.size());

		hasLoaded = true;


		// Entering from a notification of screen type 6: the chat whose id equals the saved
		// notification id is opened directly. The pending-notification flag is cleared first so this only happens once.
		if (AppState.getInstance().isNotificationPending() && AppState.getInstance().getScreenType() == 6) {
			Log.v("Sophia", "DEntro Notificacao Fala Conosco 6");
			AppState.getInstance().setNotificationPending(false);
		    int notificationId = AppState.getInstance().getNotificationId();
			// The first chat whose id equals the notification id is opened with the same extras a
			// tap would send, and the method returns.
			for (Object chatO : chats) {
                ChatBeans chat = (ChatBeans) chatO;
                if(chat.getChat().getId() == notificationId){
                    Intent intent = new Intent(this, GetMessagesController.class);
                    intent.putExtra("chatID", chat.getChat().getId());
                    intent.putExtra("channelID", chat.getChat().getChannel().getId());
                    intent.putExtra("channelName", chat.getChat().getChannel().getName());
                    intent.putExtra("dateLastChatRead", dateLastChatRead);
                    intent.putExtra("statusID", showArchived ? 0 : 1);
                    intent.putExtra("search", chatsView.getSearchText());
                    startActivity(intent);
                    return;
                }
			}
			// Chat nao encontrado.
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(GetChatsController.this);
			builder.setMessage(GetChatsController.this.getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			final android.app.AlertDialog alert = builder.create();
			alert.show();
			return;
		}

		scheduleRefresh();
	}

	@Override
	public void onChatsUpdated(ArrayList chats, String dateLastChatRead) {
		// An empty update keeps the rows on screen, but the marker still advances and the next
		// poll is always scheduled, so the chain goes on.
		if (chats.size() > 0) {
			this.chats.clear();
			this.chats.addAll(chats);

			adapter.setChats(chats);
			adapter.notifyDataSetChanged();

			chatsView.setChatCount(chats.size());
		}

		this.dateLastChatRead = dateLastChatRead;

		scheduleRefresh();
	}

	@Override
	public void onRequestError(final int errorCode, String errorMessage) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(errorMessage);
		alertDialogBuilder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// On a 401, dismissing the dialog starts a fresh load; loadChats requests a new
				// token when the stored one is empty. Otherwise polling goes on.
				if (errorCode == 401) {
					loadChats();
				} else {
					scheduleRefresh();
				}
			}
		}).show();

		chatsView.setLoading(false);
	}

	@Override
	public void onChatsError(int errorCode, String errorMessage) {
		// On API 19 and lower, code -997 is retried at once without a dialog. Any other error
		// shows its message, and only a 401 reloads on dismissal; this handler schedules no poll
		// for other codes.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && errorCode == -997) {
			chatsView.setLoading(false);
			loadChats();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(errorMessage);
			alertDialogBuilder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (errorCode == 401) {
						loadChats();
					}
				}
			}).show();

			chatsView.setLoading(false);
		}
	}

	@Override
	public void onTokenLoaded() {
		// Called after requestToken succeeds; loadChats runs again to fetch the list.
		chatsView.setLoading(false);

		loadChats();
	}

    @Override
    public void onTokenError(String errorMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(errorMessage);
        alertDialogBuilder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();

        chatsView.setLoading(false);
    }

    @Override
	public void onClick(View v) {
		int selectedId = v.getId();

        switch (selectedId) {
            case R.id.bt_add:
                Intent intent = new Intent(this, GetChannelsController.class);
                intent.putExtra("dateLastChatRead", dateLastChatRead);
                intent.putExtra("statusID", showArchived ? 0 : 1);
                intent.putExtra("search", chatsView.getSearchText());
                startActivity(intent);
                break;
            case R.id.bt_menu:
                // The view is told the menu's state before the toggle, that is, the state the menu
                // is leaving.
                chatsView.setMenuOpen(slideMenu.isOpen());
                slideMenu.toggle();
                break;
            case R.id.llChangeStatus:
                // This flag makes onResume clear and reload the list when the user comes back.
                archivedRequested = true;
                intent = new Intent(this, GetChatsController.class);
                intent.putExtra("showArchivedChats", true);
                startActivity(intent);
                break;
        }
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				loadChats();
				break;
		}
	}

	private void loadChats() {
		chatsView.setLoading(true);

		// With no stored token, a token is requested first, and onTokenLoaded calls back into this
		// method to fetch the list.
		if (AppState.getInstance().getToken().equals("")) {
			chatsPresenter.requestToken();
		} else {
			boolean isLoading = chatsPresenter.loadChats(showArchived ? 0 : 1, chatsView.getSearchText());
			// When the presenter declines to start a load, the call is retried every 100 ms until
			// it starts or the screen stops. After two refusals, the third call, about 200 ms
			// later, loads.
			if (!isLoading) {
				chatsView.setLoading(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!destroyed) {
							loadChats();
						}
					}
				}, 100L);
			}
		}
	}

	private void scheduleRefresh() {
		// Cancelling first keeps at most one poll pending, even when several results schedule one
		// in a row.
		cancelRefresh();

		if(destroyed){
			return;
		}

		refreshHandler = new Handler();
		refreshHandler.postDelayed(new Runnable() {
			public void run() {
				// destroyed is checked again because the screen may stop during the delay. The
				// poll sends the marker, the status and the current search text.
				if(!destroyed) {
					Log.v(AppUtils.getAppName(), "Runnning Update");
					chatsPresenter.updateChats(dateLastChatRead, showArchived ? 0 : 1, chatsView.getSearchText());
				}
			}
		}, AppUtils.getTimeout());
	}

	private void cancelRefresh() {
		if (refreshHandler != null) {
			// A null token removes every callback and message posted to this handler.
			refreshHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onRefresh() {
		// The pending poll is dropped so it cannot overlap the reload. The swipe spinner stops at
		// once, and setLoading shows the progress.
		cancelRefresh();
		loadChats();

		chatsView.setRefreshing(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the polls and retries that onStop disabled.
		destroyed = false;
		if (archivedRequested) {
			chats.clear();
			adapter.setChats(chats);
			adapter.notifyDataSetChanged();
			loadChats();

			archivedRequested = false;
		} else if (hasLoaded) {
			// Coming back from another screen, the list and the marker are taken from AppState,
			// and that list replaces the one in the chats field. The first onResume after onCreate
			// takes neither branch, since no load has finished yet.
			chats = AppState.getInstance().getChatList();
			adapter.setChats(chats);
			dateLastChatRead = AppState.getInstance().getLastChatUpdate();
			adapter.notifyDataSetChanged();
			chatsView.setChatCount(chats.size());

			// With no token a full load runs, which requests a token first; otherwise polling
			// resumes.
			if (AppState.getInstance().getToken().equals("")) {
				loadChats();
			} else {
				scheduleRefresh();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops polling and blocks pending retries while the screen is hidden; onResume clears the
		// flag.
		cancelRefresh();
		destroyed = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Applies the same cleanup as onStop at final teardown.
		cancelRefresh();
		destroyed = true;
	}
}
