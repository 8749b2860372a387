/*
 * Runs a support chat screen that loads a chat's messages through ChatController, shows them
 * through MessagesAdapter, sends new ones and polls for updates on a Handler timer. ChatController
 * reports back through the ChatListener methods here, and each success or error path decides
 * whether scheduleRefresh runs again. The loading flag is the shared gate. While it is true,
 * scheduleRefresh does nothing and a pending poll returns early, so sends, error dialogs and
 * teardown pause polling. Paging of older messages uses lastMessageId and reachedEnd, which only
 * full, non-update loads set.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetMessages.Controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;

import com.solranor.sophia.beans.ChatSupport.ChatMessagesBeans;
import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.BaseActivity;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import app.chat.ChatController;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.DeviceUtils;
import app.connection.MenuController;
import views.ChatInputView;

public class GetMessagesController extends BaseActivity implements ChatController.ChatListener, View.OnClickListener,
		DialogInterface.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Passed to every ChatController call and to the adapter. It is cleared and refilled in place
	 * rather than reassigned, so all of them keep seeing the same list.
	 */
	private ArrayList messages;
	private MessagesAdapter adapter;
	/**
	 * Non-null only while a poll is pending. The runnable nulls it when it fires, and
	 * cancelRefresh checks it before removing callbacks.
	 */
	private Handler handler;
	private Runnable refreshRunnable;
	/**
	 * Sent to loadMessages to ask for the page before the current one; fetchMessages passes -1
	 * instead for the initial load.
	 */
	private int lastMessageId;
	private boolean reachedEnd;
	/**
	 * Gate for polling. It is true while a send, an error dialog or teardown is in progress, and
	 * makes scheduleRefresh and a pending runnable return without loading.
	 */
	private boolean loading;
	private boolean archiveButtonShown;
	/**
	 * Consecutive load failures. It is reset by any successful onMessagesLoaded and when the error
	 * dialog is shown.
	 */
	private int errorCount;
	private topbar.ActionBarHelper actionBarHelper;
	private ChatController messagesService;
	private String channelName;
	private int chatId;
	private int channelId;
	private String dateLastChatRead;
	private String search;
	private int statusId;
	private ChatInputView chatInput;

	/**
	 * A failure below the limit only reschedules the poll. On the fifth, loading is set so polling
	 * stops while the dialog shows; OK resumes it, and a 401 closes the screen.
	 */
	@Override
	public void onLoadError(final int errorCode, final String message) {
		// Retries silently until five consecutive failures, then reports the error
		if (this.errorCount >= 5) {
			// Cleared so that after the dialog the retry count starts over.
			this.errorCount = 0;

			this.loading = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setNegativeButton(this.getString(R.string.bt_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (errorCode == 401) {
								GetMessagesController.this.finish();
								return;
							}
							GetMessagesController.this.loading = false;
							GetMessagesController.this.scheduleRefresh();
						}
					}).show();
			// No poll is scheduled until the dialog is dismissed, so the progress indicator is
			// turned off here.
			this.chatInput.setLoading(false);
		} else {
			// Starting from 0, failures one to five raise this to 5 and just reschedule. The sixth
			// failure sees 5 and shows the dialog.
			this.errorCount++;
			this.loading = false;
			this.scheduleRefresh();
		}
	}

	private void showArchiveDialog() {
		// One listener serves both buttons and tells them apart by which. Only the positive button
		// starts archiving, and the result comes back in onArchived or onArchiveError.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					chatInput.setArchiving(true);
					messagesService.archiveChat(chatId);
					break;

				default:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				this.getString(R.string.chatSupport_archiveChat_Dialog))
				.setPositiveButton(
						this.getString(R.string.bt_sim),
						listener)
				.setNegativeButton(
						this.getString(R.string.bt_nao),
						listener).show();
	}

	private void cancelRefresh() {
		if (this.handler != null) {
			// Removing by the stored runnable drops only the poll that scheduleRefresh queued.
			this.handler.removeCallbacks(this.refreshRunnable);
		}
	}

	private void fetchMessages() {
		// -1 asks for the newest page. This is the full load used at start and when the list is
		// empty.
		this.messagesService.loadMessages(this.messages, this.chatId, -1);
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Older messages are requested only once scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE) {
			// reachedEnd stops requests once the last page has arrived, even if chatInput would
			// still allow loading.
			if (this.chatInput.canLoadMore()
					&& !this.reachedEnd) {
				this.messagesService.loadMessages(this.messages, this.chatId,
						this.lastMessageId);
			}
		}
	}

	@Override
	public void onArchived() {
		this.finish();
	}

	@Override
	public void onArchiveError(final int code, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNegativeButton(this.getString(R.string.bt_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (code == 401) {
							GetMessagesController.this.finish();
						}
					}
				}).show();
		// Both indicators are reset so the user can try again. Polling is not rescheduled on this
		// path.
		this.chatInput.setArchiving(false);
		this.chatInput.setLoading(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initBase(savedInstanceState, 6);

		this.messagesService = new ChatController(this);
		// The listener is set before any load so that every callback reaches this activity.
		this.messagesService.setListener(this);

		this.chatInput = new ChatInputView(this);

		FirebaseApp.initializeApp(this.getApplicationContext());
		Bundle extras = this.getIntent().getExtras();
		// Without extras chatId stays 0, so neither the archive button nor the initial fetch below
		// runs.
		if (extras != null) {
			this.chatId = extras.getInt("chatID");
			this.channelId = extras.getInt("channelID");
			this.channelName = extras.getString("channelName");
			this.dateLastChatRead = extras.getString("dateLastChatRead");
			this.statusId = extras.getInt("statusID");
			this.search = extras.getString("search");
		}
		this.chatInput.setChannelName(this.channelName);
		this.messages = new ArrayList();
		this.lastMessageId = -1;
		this.reachedEnd = false;
		this.loading = false;
		this.archiveButtonShown = false;
		this.errorCount = 0;
		// A chatId of -1 has no older pages, so paging is off from the start and the adapter shows
		// no paging spinner.
		if (this.chatId == -1) {
			this.reachedEnd = true;
		}
		int width = DeviceUtils.getWidth(this);
		// The adapter gets the same list instance that later loads refill.
		adapter = new MessagesAdapter(this, this.messages, width, this.reachedEnd);
		this.chatInput.setAdapter(adapter);
		actionBarHelper = new topbar.ActionBarHelper(this);
		if (AppUtils.isTablet(this)) {
			new MenuController(this.chatInput.getMenuContainer(), this);
		}
		// For status 1 with an existing chat the archive button is shown here, and archiveButtonShown stops
		// onMessageSent from setting it up again.
		if (this.statusId == 1 && this.chatId > 0) {
			this.actionBarHelper.setupArchiveButton();
			this.archiveButtonShown = true;
		}
		// Polling starts only after this first load answers, because onMessagesLoaded is what
		// schedules it.
		if (this.chatId > 0) {
			this.chatInput.setLoading(true);
			this.fetchMessages();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSendMessage:
			this.sendMessage();
			break;
		case R.id.bt_archive:
			this.showArchiveDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The positive button forces a full reload. Every other button only closes the dialog.
			this.fetchMessages();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		default:
			break;
		}
	}

	@Override
	public void onMessageSent(ArrayList list, String lastReadAt, int chatID) {
		this.dateLastChatRead = lastReadAt;
		// Takes the chat id returned with the send, so a chat that started as -1 now has an id for
		// polls and archiving.
		this.chatId = chatID;
		this.loading = false;
		if (!this.archiveButtonShown) {
			this.actionBarHelper.setupArchiveButton();
		}

		// The send result replaces the whole list in place.
		this.messages.clear();
		this.messages.addAll(list);
		this.chatInput.setLoading(false);
		adapter.notifyDataSetChanged();
		this.chatInput.scrollToLast(this.messages.size(), true);

		this.loading = false;
		this.scheduleRefresh();
	}

	@Override
	public void onSendError(final int code, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNegativeButton(this.getString(R.string.bt_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (code == 401) {
							GetMessagesController.this.finish();
							return;
						}
						// When chatId is -1, loading stays true from sendMessage, so polling stays
						// stopped.
						if (GetMessagesController.this.chatId != -1) {
							GetMessagesController.this.loading = false;
							GetMessagesController.this
									.scheduleRefresh();
						}
					}
				}).show();
		this.chatInput.setLoading(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.cancelRefresh();

		// With loading true, any scheduleRefresh call that does not clear it first returns at
		// once.
		this.loading = true;
	}

	/**
	 * Completes both paging and polling loads. When isUpdate is true the call was a poll, and
	 * dateLastChat becomes the new read mark for the next poll.
	 */
	@Override
	public void onMessagesLoaded(ArrayList list, boolean isFullLoad, int isLastPage,
			boolean isUpdate, String dateLastChat) {
		this.chatInput.setLoading(false);
		this.errorCount = 0;
		// A non-full result leaves the list as it is. An update only moves the read mark forward.
		if (!isFullLoad) {
			if (isUpdate) {
				this.dateLastChatRead = dateLastChat;
				AppState.getInstance().setLastChatUpdate(dateLastChat);
			}
		} else {
			// The old size is kept to work out where the previously shown rows end up after the
			// reload.
			int oldCount = this.messages.size();
			this.messages.clear();
			this.messages.addAll(list);
			this.adapter.setItems(this.messages);
			this.adapter.notifyDataSetChanged();
			if (!isUpdate) {
				if (this.messages.size() > 0) {
					this.lastMessageId = ((ChatMessagesBeans) this.messages
							.get(1)).getId();
				}
				// An isLastPage of 1 marks that no older page remains; the flag goes to both the adapter
				// and this screen so the spinner and scroll paging agree.
				this.adapter.setReachedEnd(isLastPage == 1);
				this.reachedEnd = isLastPage == 1;
				// On the first page the view jumps straight to the newest message, with no
				// animation.
				if (oldCount == 0) {
					this.chatInput.scrollToLast(this.messages.size(), false);
				} else {
					// Example: 20 rows before and 35 after gives row 14, the last of the 15 rows
					// added above the old ones, so the view stays near where the user was.
					int position = this.messages.size() - oldCount - 1;
					this.chatInput.scrollToRow(position, false);
				}
			} else {
				// A poll scrolls only when chatInput reports rows beyond the old count.
				if (this.chatInput.hasNewMessages(oldCount)) {
					this.chatInput.scrollToLast(this.messages.size(), true);
				}
				this.dateLastChatRead = dateLastChat;
				AppState.getInstance().setLastChatUpdate(dateLastChat);
			}
		}
		// Every completed load, whether paging or polling, restarts the timer.
		this.loading = false;
		this.scheduleRefresh();
	}

	private void scheduleRefresh() {
		// Cancelling first keeps at most one poll pending.
		this.cancelRefresh();
		if (this.loading) {
			return;
		}
		this.handler = new Handler();
		this.refreshRunnable = new Runnable() {

			@Override
			public void run() {
				// Cleared so cancelRefresh knows nothing is queued once this runs.
				GetMessagesController.this.handler = null;
				if (GetMessagesController.this.loading) {
					return;
				}
				// An empty list has nothing to update from, so it falls back to a full fetch.
				if (GetMessagesController.this.messages.size() == 0) {
					GetMessagesController.this.fetchMessages();
				} else {
					// The incremental update is keyed on dateLastChatRead, which onMessagesLoaded
					// advances after each poll.
					GetMessagesController.this.messagesService
							.updateMessages(
									GetMessagesController.this.messages,
									GetMessagesController.this.chatId,
									GetMessagesController.this.dateLastChatRead,
									GetMessagesController.this.statusId,
									GetMessagesController.this.search);
				}
			}
		};
		this.handler.postDelayed(this.refreshRunnable, AppUtils.getTimeout());
	}

	/**
	 * Sets loading and cancels the refresh first so a poll cannot overwrite the list while the
	 * send is in flight. On empty text loading stays true, so polling stays stopped until the
	 * dialog is dismissed.
	 */
	private void sendMessage() {
		this.loading = true;
		this.cancelRefresh();
		String text = this.chatInput.getText();
		// Text made only of whitespace counts as empty.
		if (text.trim().equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					this.getString(
							R.string.chatSupport_chatMessage_sendMessage_Empty))
					.setNegativeButton(
							this.getString(R.string.bt_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Polling resumes, as after a send error, only for an existing chat.
									if (GetMessagesController.this.chatId != -1) {
										GetMessagesController.this.loading = false;
										GetMessagesController.this.scheduleRefresh();
									}
								}
							}).show();
			return;
		}
		this.chatInput.setLoading(true);
		// The id of the last row goes with the send as the last one read. It is -1 when the list
		// is empty.
		int lastIdRead = -1;
		if (this.messages.size() > 0) {
			lastIdRead = ((ChatMessagesBeans) this.messages.get(this.messages
					.size() - 1)).getId();
		}
		this.messagesService
				.sendMessage(this.messages, this.chatId, this.channelId,
						text, lastIdRead, this.dateLastChatRead,
						this.statusId, this.search);
		// The input is cleared after the request is issued, since the text was already captured
		// above.
		this.chatInput.clearInput();
	}
}
