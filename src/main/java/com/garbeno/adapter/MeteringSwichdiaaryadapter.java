/*
 * Renders a day-grouped timeline of switch power records (Zigbee_Alarm_modle), one row per record.
 * getView inflates a new row on each call and shows a date header with day, month and weekday
 * whenever a record starts a new date. It then sets the time text, an on/off label and the
 * timeline colours and icon from the record's loc_key. getWeek turns a yyyy-MM-dd string into a
 * weekday label, in Chinese or from string resources, and onDateChange replaces the list and
 * redraws.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alorma.timeline.RoundTimelineView;
import com.bumptech.glide.Glide;
import com.garbeno.R;
import com.garbeno.modle.Zigbee_Alarm_modle;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.TimeFormat;
import com.garbeno.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MeteringSwichdiaaryadapter extends BaseAdapter {
	/**
	 * Records of the same date need to be adjacent, because getView compares each row's date only
	 * with the row above.
	 */
	private ArrayList<Zigbee_Alarm_modle> apk_list;
	private Context context;

	public MeteringSwichdiaaryadapter(Context context, ArrayList<Zigbee_Alarm_modle> apk_list) {
		this.apk_list = apk_list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return apk_list.size();
	}

	@Override
	public Object getItem(int position) {
		return apk_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(context);
		// No convertView reuse: a fresh holder and layout are created on every call, so nothing
		// from an earlier row carries over.
		MeteringSwichdiaaryadapter.ViewHolder holder = new MeteringSwichdiaaryadapter.ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_diaary_line, parent, false);
		holder.date = ((TextView) view.findViewById(R.id.txt_date_time));
		holder.MMdate = ((TextView) view.findViewById(R.id.MMdate));
		holder.pdate = ((TextView) view.findViewById(R.id.txt_date_pTime));
		holder.content = ((TextView) view.findViewById(R.id.txt_date_content));

		holder.title = (RelativeLayout) view.findViewById(R.id.rl_title);
		holder.item_relative = (RelativeLayout) view.findViewById(R.id.item_relative);
		holder.contents = (TextView) view.findViewById(R.id.contents);
		holder.timeline = (RoundTimelineView) view.findViewById(R.id.timeline3_align_bottom);
		view.setTag(holder);
		// Any exception while filling the row is swallowed by the outer catch, and the row is
		// returned with whatever was set up to that point.
		try {
			// Position 0 always gets the header; a later row gets it only if its date string
			// differs from the row above. For dates A, A, B the header shows on rows 0 and 2.
			if (position == 0) {
				holder.title.setVisibility(View.VISIBLE);
				holder.date.setText(TimeFormat.format("dd", apk_list.get(position).getDate()));
				String getWeek = getWeek(TimeFormat.format("yyyy-MM-dd", apk_list.get(position).getDate()));
				holder.pdate.setText(getWeek);
				// getDate is a yyyyMMdd string; %tb formats the parsed date as the abbreviated
				// month name in the default locale.
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
				Date date = null;
				try {
					date = df.parse(apk_list.get(position).getDate());
					String month = String.format("%tb", date);
					holder.MMdate.setText(month);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				holder.content.setTextColor(context.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
				holder.contents.setTextColor(context.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
				holder.timeline.setTimelineType(0);
				Glide.with(context).load(R.drawable.poweron).into(holder.timeline);
			} else {
				// A row continuing the same date hides the header and uses the normal grey text
				// and internal colour.
				if (apk_list.get(position).getDate().equals(apk_list.get(position - 1).getDate())) {
					holder.title.setVisibility(View.GONE);
					holder.content.setTextColor(context.getResources().getColor(R.color.done_text_color_normal));

					holder.timeline.setInternalColor(context.getResources().getColor(R.color.done_text_color_normal));
					Glide.with(context).load(R.drawable.poweroff).into(holder.timeline);
				} else {
					holder.title.setVisibility(View.VISIBLE);
					holder.date.setText(TimeFormat.format("dd", apk_list.get(position).getDate()));
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
					Date date = null;
					try {
						date = df.parse(apk_list.get(position).getDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					String month = String.format("%tb", date);
					holder.MMdate.setText(month);
					String getWeek = getWeek(TimeFormat.format("yyyy-MM-dd", apk_list.get(position).getDate()));
					holder.pdate.setText(getWeek);
					holder.timeline.setTimelineType(0);
					Glide.with(context).load(R.drawable.poweroff).into(holder.timeline);
				}
			}
			// A loc_key of "true" or "false" picks the power-on or power-off label, colours and
			// icon; these take over from the icon chosen above, since the last Glide load into a
			// view replaces earlier ones.
			String tempalarm = "";
			if (apk_list.get(position).getLoc_key().equals("true")) {
				tempalarm = context.getResources().getString(R.string.poweron);
				
				holder.timeline.setInternalColor(context.getResources().getColor(R.color.poweron));
				holder.timeline.setIndicatorColor(context.getResources().getColor(R.color.poweron));
				Glide.with(context).load(R.drawable.poweron).into(holder.timeline);
			} else if (apk_list.get(position).getLoc_key().equals("false")) {
				tempalarm = context.getResources().getString(R.string.poweroff);
				
				holder.timeline.setInternalColor(context.getResources().getColor(R.color.poweroff));
				holder.timeline.setIndicatorColor(context.getResources().getColor(R.color.poweroff));
				Glide.with(context).load(R.drawable.poweroff).into(holder.timeline);
			} else {
				// Other keys are split on underscores as source_status, e.g. "Timing_false"
				// becomes the poweroff text followed by " (Timing)", with Manually and Timing
				// swapped for Chinese labels in a Chinese locale. A key without an underscore
				// throws on loc_keya[1], which is caught, leaving the label empty and the colours
				// unchanged.
				String loc_key = apk_list.get(position).getLoc_key();
				String alarm = "";
				String[] loc_keya = loc_key.split("_");
				
				try {
					alarm = loc_keya[0];
					String status = loc_keya[1];
					if (Utils.isZh(context)) {
						if(alarm.equals("Manually")){
							alarm = "手动操作";
						}else if(alarm.equals("Timing")){
							alarm = "定时操作";
						}
					}
					if (status.equals("true")) {
						tempalarm = context.getResources().getString(R.string.poweron) + " (" + alarm + ")";
						holder.timeline.setInternalColor(context.getResources().getColor(R.color.poweron));
						holder.timeline.setIndicatorColor(context.getResources().getColor(R.color.poweron));
						Glide.with(context).load(R.drawable.poweron).into(holder.timeline);
					} else if (status.equals("false")) {
						tempalarm = context.getResources().getString(R.string.poweroff) + " (" + alarm + ")";
						
						holder.timeline.setInternalColor(context.getResources().getColor(R.color.poweroff));
						holder.timeline.setIndicatorColor(context.getResources().getColor(R.color.poweroff));
						Glide.with(context).load(R.drawable.poweroff).into(holder.timeline);
					}
				} catch (Exception e) {

				}

			}
			// getTime is passed to Time.TimeStamp2Date as a string and shown as HH:mm.
			String time = Time.TimeStamp2Date(apk_list.get(position).getTime() + "", "HH:mm");
			holder.content.setText(time);
			holder.contents.setText(tempalarm);
		} catch (Exception e) {

		}

		return view;
	}
	
	/**
	 * Parses pTime as yyyy-MM-dd and maps Calendar.DAY_OF_WEEK (1 Sunday through 7 Saturday) to a
	 * label: in Chinese the day character is appended to the prefix, otherwise the prefix is
	 * replaced by the matching string resource. If parsing fails the Calendar keeps the current
	 * time, so today's weekday is returned.
	 */
	private String getWeek(String pTime) {

		String Week = "周";

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();

		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			if (CrashHandler.init(context).isZh(context)) {
				Week += "日";
			} else {
				Week =context.getResources().getString(R.string.Sunday);
			}
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			if (CrashHandler.init(context).isZh(context)) {
				Week += "一";
			} else {
				Week =context.getResources().getString(R.string.Monday);
			}
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			if (CrashHandler.init(context).isZh(context)) {
				Week += "二";
			} else {
				Week =context.getResources().getString(R.string.Tuesday);
			}
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			if (CrashHandler.init(context).isZh(context)) {
				Week += "三";
			} else {
				Week =context.getResources().getString(R.string.Wednesday);
			}
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			if (CrashHandler.init(context).isZh(context)) {
				Week += "四";
			} else {
				Week =context.getResources().getString(R.string.Thursday);
			}
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			if (CrashHandler.init(context).isZh(context)) {
				Week += "五";
			} else {
				Week =context.getResources().getString(R.string.Friday);
			}
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			if (CrashHandler.init(context).isZh(context)) {
				Week += "六";
			} else {
				Week =context.getResources().getString(R.string.Saturday);
			}
		}
		return Week;

	}
	/**
	 * Replaces the backing list and redraws at once.
	 */
	public void onDateChange(ArrayList<Zigbee_Alarm_modle> apk_list) {
		this.apk_list = apk_list;
		notifyDataSetChanged();
	}

	/**
	 * Holds the views looked up for one row; getView attaches it as the row's tag.
	 */
	public static class ViewHolder {
		TextView date;
		TextView MMdate;
		TextView pdate;
		TextView content;
		TextView contents;
		RelativeLayout title;
		RelativeLayout item_relative;
		RoundTimelineView timeline;
	}
}
