/*
 * Wraps the views of the channel-picker layout, so the activity works through a few setters and
 * getters instead of view ids. The constructor installs the layout on the activity and looks up
 * the views once, so it must run before any other call. The activity must implement both
 * AdapterView.OnItemClickListener and SwipeRefreshLayout.OnRefreshListener, or the casts in the
 * constructor throw ClassCastException.
 */
package channelsview;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solranor.sophiaPadrao.R;

/**
 * Views of the channel picker. The activity is registered as the rows' click listener and the
 * pull-to-refresh listener.
 */
public class ChannelsView {
	private final Activity activity;
	private final ListView listView;
	private final EditText searchField;
	private final SwipeRefreshLayout swipeRefresh;
	private final ProgressBar progressBar;
	private final LinearLayout noInfoLayout;

	public ChannelsView(Activity activity) {
		this.activity = activity;
		// The layout must be set first; the findViewById lookups below search it.
		activity.setContentView(R.layout.chatsupport_get_channels);

		listView = (ListView) activity.findViewById(R.id.lv_channels);
		searchField = (EditText) activity.findViewById(R.id.et_pesquisa);
		swipeRefresh = (SwipeRefreshLayout) activity.findViewById(R.id.srl_channels);
		progressBar = (ProgressBar) activity.findViewById(R.id.pb_loading);
		noInfoLayout = (LinearLayout) activity.findViewById(R.id.ll_no_info);

		listView.setOnItemClickListener((AdapterView.OnItemClickListener) activity);
		swipeRefresh.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) activity);
	}

	public void setSearchWatcher(TextWatcher watcher) {
		// This adds a watcher rather than replacing one, so each call registers one more watcher.
		searchField.addTextChangedListener(watcher);
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public LinearLayout getMenuContainer() {
		// Looked up on each call rather than kept in a field.
		return (LinearLayout) activity.findViewById(R.id.ll_menu);
	}

	public void setLoading(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * With no channels, the "no channels" text is shown above the (empty) list.
	 */
	public void setChannelCount(int count) {
		noInfoLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
	}

	public void setRefreshing(boolean refreshing) {
		// Pass false once a refresh finishes, or the refresh spinner keeps showing.
		swipeRefresh.setRefreshing(refreshing);
	}

	public String getSearchText() {
		return searchField.getText().toString();
	}
}
