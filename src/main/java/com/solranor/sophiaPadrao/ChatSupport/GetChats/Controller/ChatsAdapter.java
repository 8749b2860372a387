/*
 * Supplies the rows of the chat list from ChatBeans entries, each showing the channel name, the
 * last message, its date and an unread marker. An entry whose getChat() is null is drawn instead
 * as one centred line of prompt text. The adapter keeps the caller's list by reference, set at
 * construction or by setChats, and reads that list's size to decide which row is last.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.connection.AppUtils;
import app.connection.DeviceUtils;
import app.connection.LayoutLoader;

import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophiaPadrao.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class ChatsAdapter extends BaseAdapter {
	private ArrayList chats;
	private final Context context;
	private final LayoutInflater inflater;

	ChatsAdapter(Context context, ArrayList chats) {
		this.context = context;
		this.chats = chats;
		inflater = LayoutInflater.from(context);
	}

	void setChats(ArrayList chats) {
		this.chats = chats;
	}

	public int getCount() {
		return chats.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Any exception while building the row, such as a missing nested field or a date that cannot
	 * be parsed, is only logged, so the cell returned may be partly filled.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatBeans chat = (ChatBeans) chats.get(position);

		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chatsupport_get_chats_cell, parent, false);
			} else {
				convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.chatsupport_get_chats_cell, parent, false);
			}

			TextView tvChannelName = (TextView) convertView.findViewById(R.id.tvChannelName);
			ImageView ivUserRead = (ImageView) convertView.findViewById(R.id.ivUserRead);
			TextView tvLastMessage = (TextView) convertView.findViewById(R.id.tvLastMessage);
			TextView tvDateChat = (TextView) convertView.findViewById(R.id.tvDateChat);
			LinearLayout llSeparator = (LinearLayout) convertView.findViewById(R.id.llSeparator);

			tvChannelName.setTextColor(LayoutLoader.getColor(context, "chatsupportText"));
			tvLastMessage.setTextColor(LayoutLoader.getColor(context, "chatsupportText"));
			tvDateChat.setTextColor(LayoutLoader.getColor(context, "chatsupportText"));

			// For the prompt row, everything except the message text is hidden, and the text is
			// centred at wrap_content height.
			if (chat.getChat() == null) {
				tvChannelName.setVisibility(View.GONE);
				ivUserRead.setVisibility(View.GONE);
				tvDateChat.setVisibility(View.GONE);
				llSeparator.setVisibility(View.GONE);

				ViewGroup.LayoutParams lpLastMessage = tvLastMessage.getLayoutParams();
				lpLastMessage.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				tvLastMessage.setLayoutParams(lpLastMessage);
				tvLastMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				tvLastMessage.setText(context.getString(R.string.chatSupport_getChats_getMoreChats));
			} else {
				tvChannelName.setVisibility(View.VISIBLE);
				tvLastMessage.setVisibility(View.VISIBLE);
				tvDateChat.setVisibility(View.VISIBLE);

				// The last row hides its divider: with three entries, position 2 has none while
				// positions 0 and 1 show it.
				if(position == (chats.size() - 1)){
					llSeparator.setVisibility(View.GONE);
				} else {
					llSeparator.setVisibility(View.VISIBLE);
				}

				ViewGroup.LayoutParams lpLastMessage = tvLastMessage.getLayoutParams();
				// Chat rows fix the message area at 60 dp converted to pixels and rounded, unlike
				// the wrap_content height of the prompt row.
				lpLastMessage.height = Math.round(DeviceUtils.dpToPx(context, 60f));
				tvLastMessage.setLayoutParams(lpLastMessage);
				tvLastMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				tvChannelName.setText(chat.getChat().getChannel().getName());
				// A mobile_user_read value of 0 shows the unread marker; any other value hides it.
				if (chat.getLast_message().getMobile_user_read() == 0) {
					ivUserRead.setVisibility(View.VISIBLE);
				} else {
					ivUserRead.setVisibility(View.GONE);
				}
				// The message marks line breaks with "<br>", which TextView would show as plain
				// text, so each one is turned into a newline.
				tvLastMessage.setText(chat.getLast_message().getMessage().replace("<br>", "\n"));

				// created_at is parsed as yyyy-MM-dd HH:mm:ss and shown as dd/MM/yyyy HH:mm,
				// dropping the seconds. A string in any other shape makes parse throw, and the
				// date text stays unset.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				Date date = format.parse(chat.getLast_message().getCreated_at());
				format = new SimpleDateFormat("dd/MM/yyyy HH:mm");

				tvDateChat.setText(format.format(date));

				llSeparator.setBackgroundColor(LayoutLoader.getColor(context, "CorDivisorias"));
			}
		} catch (Exception exception) {
			Log.v(AppUtils.getAppName(), "Exception = " + exception.toString());
		}
		return convertView;
	}
}
