package com.garbeno.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.PeriodActivity;
import com.garbeno.PlugTimerTiming;
import com.garbeno.R;
import com.garbeno.bean.Sockettimer;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.togglebutton.ToggleButton;

import java.util.ArrayList;

/**
 * Timer rows of PlugTimerTiming: times, days and an enable toggle. A tap edits the timer in
 * PeriodActivity, a long press removes it, the toggle enables or disables it; each change asks the
 * plug for its timers again. Commands go through the plug and sender of the PlugTimerTiming shown.
 */
public class Socket_timer_adpter extends BaseAdapter {
	/** Bit 7 of wkFlag marks a weekly timer; bits 0..6 are Monday..Sunday. */
	private static final int Period_Sign = 0x80;
	private static final int[] DAYS = { R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday,
			R.string.Friday, R.string.Saturday, R.string.Sunday };
	private ArrayList<Sockettimer> Socket_timer;
	private PlugTimerTiming mContext;
	private LayoutInflater inflater;

	public Socket_timer_adpter(Context context, ArrayList<Sockettimer> apk_list) {
		this.Socket_timer = apk_list;
		this.mContext = (PlugTimerTiming) context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Socket_timer.size();
	}

	@Override
	public Object getItem(int position) {
		return Socket_timer.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The days of a week mask; no day (a single timer) reads as once, all seven as every day. */
	private String days(int mask) {
		if (mask == 0x7F) {
			return mContext.getString(R.string.everyday);
		}
		if (mask <= 0 || mask > 0x7F) {
			return mContext.getString(R.string.PerformOnce);
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < DAYS.length; i++) {
			if ((mask & (1 << i)) != 0) {
				s.append(s.length() > 0 ? " " : "").append(mContext.getString(DAYS[i]));
			}
		}
		return s.toString();
	}

	/** Sends one command to the plug while it is connected. */
	private void send(String cmd) {
		if (mContext.device.isConnect()) {
			mContext.devicesend.sendData(cmd.getBytes(), null, mContext.device.getXDevice());
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.socket_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.open_time = (TextView) convertView.findViewById(R.id.open_time_new);
			viewHolder.today = (TextView) convertView.findViewById(R.id.today_new);
			viewHolder.timer_on = (TextView) convertView.findViewById(R.id.timer_on);
			viewHolder.timer_off = (TextView) convertView.findViewById(R.id.timer_off);
			viewHolder.timer_leng = (TextView) convertView.findViewById(R.id.timer_leng);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.ToggleButton_sw);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Sockettimer socket_timer = Socket_timer.get(position);
		viewHolder.open_time.setText(socket_timer.getOpen_time());
		viewHolder.today.setText(days(socket_timer.getWkFlag() - Period_Sign));
		viewHolder.timer_on.setText(socket_timer.getTimer_on());
		viewHolder.timer_off.setText(socket_timer.getTimer_off());
		viewHolder.timer_leng.setText(socket_timer.getTimer_leng());
		if (socket_timer.isEnable()) {
			viewHolder.toggleButton.setToggleOn();
		} else {
			viewHolder.toggleButton.setToggleOff();
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, PeriodActivity.class);
				intent.putExtra(Constants.Metering_Socket, PlugTimerTiming.MeteringSocket);
				intent.putExtra("device-mac", PlugTimerTiming.MAC);
				intent.putExtra("timerId", socket_timer.getTimerId());
				intent.putExtra("Hour1", socket_timer.getHour1());
				intent.putExtra("Hour2", socket_timer.getHour2());
				intent.putExtra("Min1", socket_timer.getMin1());
				intent.putExtra("Min2", socket_timer.getMin2());
				intent.putExtra("WkFlag", socket_timer.getWkFlag() - Period_Sign);
				intent.putExtra("ChangeTime", 3);
				mContext.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DialogTips dialog = new DialogTips(mContext, "" + (position + 1),
						mContext.getString(R.string.Deletetime), mContext.getString(R.string.ok), true, true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						send(Json.SmartPlug_Remove_Timer(Json.mgetSN(), "999", socket_timer.getTimerId()));
						Socket_timer.remove(socket_timer);
						notifyDataSetChanged();
						send(Json.SmartPlug_Get_Timer(Json.mgetSN(), "999"));
					}
				});
				dialog.show();
				return true;
			}
		});
		viewHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				send(Json.SmartPlug_Enable(Json.mgetSN(), "999", socket_timer.getTimerId(), on));
				send(Json.SmartPlug_Get_Timer(Json.mgetSN(), "999"));
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView open_time, today, timer_on, timer_off, timer_leng;
		ToggleButton toggleButton;
	}
}
