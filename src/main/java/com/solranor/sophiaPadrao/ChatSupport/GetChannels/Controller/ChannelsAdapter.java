/*
 * Supplies the rows of a channel list, one per ChannelBeans entry, showing its name in the
 * "chatsupportText" colour above a divider in the "CorDivisorias" colour, both taken from
 * LayoutLoader. The adapter keeps the caller's list by reference, whether given at construction or
 * through setChannels, so the caller must call notifyDataSetChanged after it changes or replaces
 * that list.
 */
package com.solranor.sophiaPadrao.ChatSupport.GetChannels.Controller;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.connection.AppUtils;
import app.connection.LayoutLoader;

import com.solranor.sophia.beans.ChatSupport.ChannelBeans;
import com.solranor.sophiaPadrao.R;

import java.util.ArrayList;

class ChannelsAdapter extends BaseAdapter {
	private ArrayList channels;
	private final Context context;
	private final LayoutInflater inflater;

	public ChannelsAdapter(Context context, ArrayList channels) {
		this.context = context;
		this.channels = channels;
		inflater = LayoutInflater.from(context);
	}

	public void setChannels(ArrayList channels) {
		this.channels = channels;
	}

	public int getCount() {
		return channels.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each call inflates a new cell from chatsupport_get_channels_cell and then fills in the name
	 * and the divider colour. An exception while inflating or filling is only logged, so the view
	 * returned may be the passed-in one or a partly filled cell.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast happens outside the try, so an element that is not a ChannelBeans, or a
		// position past the end of the list, throws to the caller.
		ChannelBeans channel = (ChannelBeans) channels.get(position);

		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chatsupport_get_channels_cell, parent, false);
			} else {
				convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.chatsupport_get_channels_cell, parent, false);
			}

			TextView tvChannelName = (TextView) convertView.findViewById(R.id.tvChannelName);
			tvChannelName.setTextColor(LayoutLoader.getColor(context, "chatsupportText"));
			tvChannelName.setText(channel.getName());

			LinearLayout llSeparator = (LinearLayout) convertView.findViewById(R.id.llSeparator);
			llSeparator.setBackgroundColor(LayoutLoader.getColor(context, "CorDivisorias"));
		} catch (Exception exception) {
			Log.v(AppUtils.getAppName(), "Exception = " + exception.toString());
		}
		return convertView;
	}
}
