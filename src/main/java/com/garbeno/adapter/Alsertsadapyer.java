/*
 * Binds Alarmbean items to item_acct_row rows, reusing a recycled row when the list offers one.
 * The item id is the position, so ids shift whenever the caller's list changes.
 */
package com.garbeno.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.bean.Alarmbean;
import com.garbeno.http.XlinkUtils;
import com.garbeno.util.Utils;

import java.util.ArrayList;

/**
 * 告警列表: one row per alarm with the device's icon, name, alarm text and time; unread alarms
 * are in bold. The list is the caller's own (AlsertsFrag refills it, then notifies).
 */
public class Alsertsadapyer extends BaseAdapter {
	private Activity context;
	private ArrayList<Alarmbean> list;

	public Alsertsadapyer(Activity context, ArrayList<Alarmbean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field is set again on each call. The typeface is reset too,
		// so a row that was bold turns normal when it shows a read alarm.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_acct_row, parent, false);
		}
		Alarmbean alarm = list.get(position);
		ImageView img = XlinkUtils.getAdapterView(convertView, R.id.row_img);
		TextView name = XlinkUtils.getAdapterView(convertView, R.id.row_title);
		TextView type = XlinkUtils.getAdapterView(convertView, R.id.row_text);
		TextView time = XlinkUtils.getAdapterView(convertView, R.id.row_time);
		// The icon is chosen by Utils.setIamgDevice from both the alarm type and the zigbee type.
		img.setImageResource(Utils.setIamgDevice(context, alarm.getAlarmType(), alarm.getZigbeetype()));
		name.setText(alarm.getZigbeename());
		name.setTypeface(null, alarm.isIs_read() ? Typeface.NORMAL : Typeface.BOLD);
		type.setText(alarm.getAlarmType());
		time.setText(alarm.getAlarmTime());
		return convertView;
	}
}
