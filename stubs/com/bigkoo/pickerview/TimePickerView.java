// Stand-in for Android-PickerView's TimePickerView (library not served): hour and minute wheels handing back a Date.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
	public enum Type {
		HOURS_MINS
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final Calendar time = Calendar.getInstance();
	private boolean cyclic;
	private NumberPicker hours, minutes;
	private OnTimeSelectListener listener;

	/** Only HOURS_MINS exists, so type picks nothing. */
	public TimePickerView(Context context, Type type) {
		super(context);
	}

	public void setTime(Date date) {
		time.setTime(date);
	}

	/** Starts the wheels at hour:minute on the day of date. */
	public void setminute(Date date, int hour, int minute) {
		time.setTime(date);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected View wheels(Context c) {
		hours = wheel(c, 23, time.get(Calendar.HOUR_OF_DAY), cyclic);
		minutes = wheel(c, 59, time.get(Calendar.MINUTE), cyclic);
		NumberPicker.Formatter twoDigits = v -> String.format("%02d", v);
		hours.setFormatter(twoDigits);
		minutes.setFormatter(twoDigits);
		LinearLayout row = new LinearLayout(c);
		row.setGravity(Gravity.CENTER);
		row.addView(hours);
		TextView colon = new TextView(c);
		colon.setText(":");
		row.addView(colon);
		row.addView(minutes);
		return row;
	}

	/** The date set before show(), at the picked hour and minute, seconds cleared. */
	@Override
	protected void submit() {
		time.set(Calendar.HOUR_OF_DAY, hours.getValue());
		time.set(Calendar.MINUTE, minutes.getValue());
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		if (listener != null) {
			listener.onTimeSelect(time.getTime());
		}
	}
}
