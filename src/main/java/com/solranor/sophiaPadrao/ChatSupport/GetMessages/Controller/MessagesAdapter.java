/*
 * Builds one row view per chat entry. Rows with id -1 become centered, bold separators; all others
 * become message bubbles placed left or right by getIsMobile, with a side margin that is a share
 * of listWidth. The activity shares its message list with this adapter and passes reachedEnd in
 * through setReachedEnd, so the top separator shows a paging spinner until no older page remains.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetMessages.Controller;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solranor.sophia.beans.ChatSupport.ChatMessagesBeans;
import com.solranor.sophiaPadrao.R;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.connection.AppUtils;
import app.connection.LayoutLoader;

class MessagesAdapter extends BaseAdapter {
	/**
	 * Holds the activity's list itself. getCount reads its live size, so notifyDataSetChanged
	 * after an in-place refill is enough.
	 */
	private ArrayList items;
	private final Context context;
	private final LayoutInflater inflater;
	private final int listWidth;
	/**
	 * Decides whether the separator at position 0 shows the paging spinner.
	 */
	private boolean reachedEnd;

	MessagesAdapter(Context context, ArrayList items, int listWidth, boolean reachedEnd) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
		this.listWidth = listWidth;
		this.reachedEnd = reachedEnd;
	}

	void setReachedEnd(boolean reachedEnd) {
		this.reachedEnd = reachedEnd;
	}

	void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the message bean. The bean has to be read from the shared list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int marginPercent;
		View cell = convertView;
		ChatMessagesBeans item = (ChatMessagesBeans) this.items.get(position);

		// Any exception is logged, and the cell is returned as far as it was filled in.
		try {
			// Both branches inflate a new cell, so every view below is set from scratch for each
			// row.
			if (convertView == null) {
				cell = this.inflater.inflate(
						R.layout.chatsupport_get_messages_cell,
						parent, false);
			} else {
				cell = LayoutInflater.from(this.context.getApplicationContext())
						.inflate(
								R.layout.chatsupport_get_messages_cell,
								parent, false);
			}
			final ProgressBar pbPaginating = (ProgressBar) cell
					.findViewById(R.id.pbPaginating);
			final TextView tvUser = (TextView) cell.findViewById(R.id.tvChatMessageUser);
			final TextView tvMessage = (TextView) cell.findViewById(R.id.tvChatMessage);
			final TextView tvDate = (TextView) cell.findViewById(R.id.tvChatMessageDate);
			LinearLayout llCell = (LinearLayout) cell.findViewById(R.id.llChatMessage);
			// The text color is looked up by name through LayoutLoader for each row.
			tvUser.setTextColor(LayoutLoader.getColor(this.context, "chatsupportText"));
			tvMessage.setTextColor(LayoutLoader.getColor(this.context, "chatsupportText"));
			tvDate.setTextColor(LayoutLoader.getColor(this.context, "chatsupportText"));
			ViewGroup.MarginLayoutParams cellParams = (ViewGroup.MarginLayoutParams) llCell
					.getLayoutParams();
			Drawable background = null;
			// Side margin as a percentage of the list width
			if (AppUtils.isTablet(this.context)) {
				marginPercent = 25;
			} else {
				marginPercent = 30;
			}
			// Rows with id -1 are date separators
			if (item.getId() == -1) {
				// The spinner appears only on the top separator, and only while older pages
				// remain.
				if ((position == 0) && !this.reachedEnd) {
					pbPaginating.setVisibility(View.VISIBLE);
				} else {
					pbPaginating.setVisibility(View.GONE);
				}

				// Example: a listWidth of 1080 on a phone gives 324 on each side, which centers
				// the separator.
				cellParams.leftMargin = this.listWidth * marginPercent / 100;
				cellParams.rightMargin = this.listWidth * marginPercent / 100;
				ViewGroup.MarginLayoutParams messageParams = (ViewGroup.MarginLayoutParams) tvMessage.getLayoutParams();
				// Makes the space below the separator text equal to the space above it.
				messageParams.bottomMargin = messageParams.topMargin;
				messageParams.leftMargin = 0;
				tvUser.setVisibility(View.GONE);
				tvDate.setVisibility(View.GONE);
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setGravity(Gravity.CENTER);
				tvMessage.setTypeface(Typeface.DEFAULT_BOLD);
				tvMessage.setText(item.getMessage());
				llCell.setBackground(ContextCompat.getDrawable(
						this.context, R.drawable.chatsupport_message_background_date));
				return cell;
			}

			// When getIsMobile is 1, the bubble is pushed right by the left margin and has no
			// sender name. Otherwise it sits left and shows the name.
			if (item.getIsMobile() == 1) {
				cellParams.leftMargin = this.listWidth * marginPercent / 100;
				cellParams.rightMargin = 0;
				tvUser.setVisibility(View.GONE);
				background = ContextCompat.getDrawable(
						this.context, R.drawable.chatsupport_message_background_user);
			} else {
				cellParams.rightMargin = this.listWidth * marginPercent / 100;
				cellParams.leftMargin = 0;
				tvUser.setVisibility(View.VISIBLE);
				background = ContextCompat.getDrawable(
						this.context, R.drawable.chatsupport_message_background);
			}
			cellParams.bottomMargin = 0;
			tvDate.setVisibility(View.VISIBLE);
			tvMessage.setGravity(Gravity.LEFT);
			tvMessage.setTypeface(Typeface.DEFAULT);
			pbPaginating.setVisibility(View.GONE);
			llCell.setBackground(background);
			// Line breaks arrive as <br> and are turned into newlines for the TextView.
			String text = item.getMessage().replace("<br>",
					"\n");
			// A message without a user gets a blank name rather than stale text.
			if (item.getUser() != null) {
				tvUser.setText(item.getUser().getName());
			} else {
				tvUser.setText("");
			}
			tvMessage.setText(text);
			// created_at is parsed with the full date-time pattern and only hours and minutes are
			// shown. Text that does not parse lands in the catch below.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getCreated_at());
			tvDate.setText(
					new SimpleDateFormat("HH:mm").format(date));
			return cell;
		} catch (Exception e) {
			Log.v(AppUtils.getAppName(),
					"Exception = " + e.toString());
			return cell;
		}

	}
}
