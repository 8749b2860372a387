package chatsview;

import android.app.Activity;
import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solranor.sophiaPadrao.R;

/**
 * Views of the chat list screen. The activity is registered as the rows' click listener, the
 * pull-to-refresh listener and the click listener of bt_add, bt_menu and llChangeStatus.
 */
public class ChatsView {
	private final Activity activity;
	private final ListView listView;
	private final EditText searchField;
	private final SwipeRefreshLayout swipeRefresh;
	private final ProgressBar progressBar;
	private final LinearLayout noInfoLayout;
	private final LinearLayout changeStatus;

	public ChatsView(Activity activity) {
		this.activity = activity;
		// The layout must be set before the lookups below, or findViewById returns null.
		activity.setContentView(R.layout.chatsupport_get_chats);

		listView = (ListView) activity.findViewById(R.id.lv_chats);
		searchField = (EditText) activity.findViewById(R.id.et_pesquisa);
		swipeRefresh = (SwipeRefreshLayout) activity.findViewById(R.id.srl_chats);
		progressBar = (ProgressBar) activity.findViewById(R.id.pb_loading);
		noInfoLayout = (LinearLayout) activity.findViewById(R.id.ll_no_info);
		changeStatus = (LinearLayout) activity.findViewById(R.id.llChangeStatus);

		listView.setOnItemClickListener((AdapterView.OnItemClickListener) activity);
		swipeRefresh.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) activity);
		// The activity must implement OnClickListener as well; one listener serves all three
		// views, so the activity tells them apart from the clicked view.
		View.OnClickListener clickListener = (View.OnClickListener) activity;
		activity.findViewById(R.id.bt_add).setOnClickListener(clickListener);
		activity.findViewById(R.id.bt_menu).setOnClickListener(clickListener);
		changeStatus.setOnClickListener(clickListener);
	}

	/**
	 * The archived list offers no way to another archived list.
	 */
	public void setSearchWatcher(TextWatcher watcher, boolean showArchived) {
		searchField.addTextChangedListener(watcher);
		changeStatus.setVisibility(showArchived ? View.GONE : View.VISIBLE);
	}

	public LinearLayout getMenuContainer() {
		// Looked up on every call from the activity's current content rather than kept in a field.
		return (LinearLayout) activity.findViewById(R.id.ll_menu);
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public String getSearchText() {
		return searchField.getText().toString();
	}

	public void setLoading(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * With no chats, the "no chats" text is shown above the (empty) list.
	 */
	public void setChatCount(int count) {
		noInfoLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called with the slide menu's state before it toggles: the keyboard is hidden, and the search
	 * field and list are usable only while the menu is closed.
	 */
	public void setMenuOpen(boolean wasOpen) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard however it was shown.
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		// A true wasOpen means the menu is about to close, so the controls are enabled again;
		// false disables them while the menu opens.
		searchField.setEnabled(wasOpen);
		listView.setEnabled(wasOpen);
	}

	public void setRefreshing(boolean refreshing) {
		swipeRefresh.setRefreshing(refreshing);
	}
}
