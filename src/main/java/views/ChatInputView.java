package views;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solranor.sophiaPadrao.R;

/**
 * Views of the chat messages screen: the channel title, the message list and the input line. The
 * activity is registered as the click listener of btSendMessage and bt_archive and as the list's
 * scroll listener.
 */
public class ChatInputView {
	private final Activity activity;
	private final ListView listView;
	private final EditText messageField;
	private final TextView channelName;
	private final ProgressBar progressBar;
	private final View archiveButton;

	public ChatInputView(Activity activity) {
		this.activity = activity;
		// The layout must be set before any findViewById below, or every lookup returns null.
		activity.setContentView(R.layout.chatsupport_get_messages);

		listView = (ListView) activity.findViewById(R.id.lv_messages);
		messageField = (EditText) activity.findViewById(R.id.et_message);
		channelName = (TextView) activity.findViewById(R.id.tv_channel_name);
		progressBar = (ProgressBar) activity.findViewById(R.id.pb_loading);
		archiveButton = activity.findViewById(R.id.bt_archive);

		// The activity must implement View.OnClickListener and AbsListView.OnScrollListener, or
		// these casts throw while the screen is built.
		View.OnClickListener clickListener = (View.OnClickListener) activity;
		activity.findViewById(R.id.btSendMessage).setOnClickListener(clickListener);
		archiveButton.setOnClickListener(clickListener);
		listView.setOnScrollListener((AbsListView.OnScrollListener) activity);
	}

	public void setChannelName(String name) {
		channelName.setText(name);
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * The container the tablet menu is built in.
	 */
	public LinearLayout getMenuContainer() {
		// Looked up on each call; null when the current layout has no ll_menu.
		return (LinearLayout) activity.findViewById(R.id.ll_menu);
	}

	public void setLoading(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * While the chat is being archived the progress shows and the archive button is disabled.
	 */
	public void setArchiving(boolean archiving) {
		setLoading(archiving);
		archiveButton.setEnabled(!archiving);
	}

	/**
	 * True when the top row (the first date separator, holding the paging spinner) is visible.
	 */
	public boolean canLoadMore() {
		// The count check keeps an empty list from reporting its top row as visible.
		return listView.getCount() > 0 && listView.getFirstVisiblePosition() == 0;
	}

	/**
	 * Scrolls to the last of count rows.
	 */
	public void scrollToLast(int count, boolean smooth) {
		scrollTo(count - 1, smooth);
	}

	/**
	 * After older rows were put on top, shows position (the last of them) so the rows that were
	 * visible stay in place.
	 */
	public void scrollToRow(int position, boolean smooth) {
		scrollTo(position, smooth);
	}

	/**
	 * True when the list now holds more rows than oldCount.
	 */
	public boolean hasNewMessages(int oldCount) {
		// Reads the adapter's count, not the drawn rows; false while no adapter is set.
		return listView.getAdapter() != null && listView.getAdapter().getCount() > oldCount;
	}

	public String getText() {
		return messageField.getText().toString();
	}

	public void clearInput() {
		messageField.setText("");
	}

	private void scrollTo(int position, boolean smooth) {
		// scrollToLast with a count of 0 asks for row -1, which is skipped here.
		if (position < 0) {
			return;
		}
		if (smooth) {
			listView.smoothScrollToPosition(position);
		} else {
			// Jumps straight to the row, with no animation.
			listView.setSelection(position);
		}
	}
}
