/*
 * Binds a list of diary entries to rows laid out as a date timeline, grouping consecutive entries
 * that share a date string under one header. getView reuses inflated rows through a ViewHolder
 * kept in the view's tag. For each position it decides whether to show a header by comparing that
 * entry's date with the previous entry's. Header text comes from parsing the date as yyyyMMdd for
 * the month name and from getWeek for the weekday label. onDateChange swaps the backing list and
 * triggers a redraw; because only neighbours are compared, entries with equal dates are grouped
 * only when they sit next to each other.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.modle.Moblie_travel_diaary_base;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.TimeFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description: 移动端旅游日记
 */
public class Moblie_travel_diaary_adapter extends BaseAdapter {
    /**
     * Backing list held by reference; getCount, getItem and getView all read it directly, so a
     * changed list needs onDateChange or notifyDataSetChanged to redraw.
     */
    private ArrayList<Moblie_travel_diaary_base> apk_list;
    private Context context;

    public Moblie_travel_diaary_adapter(Context context, ArrayList<Moblie_travel_diaary_base> apk_list) {
        super();
        this.apk_list = apk_list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return apk_list.size();
    }

    @Override
    public Object getItem(int i) {
        return apk_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parents) {
        final Moblie_travel_diaary_base moblie_travel_diaary_base = apk_list.get(position);
        ViewHolder holder = null;
        // A new row is inflated and its child views cached in a ViewHolder only when no recycled
        // view is offered; otherwise the cached holder is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_line, parents, false);
            holder.date = (TextView) convertView.findViewById(R.id.txt_date_time);
            holder.MMdate = (TextView) convertView.findViewById(R.id.MMdate);
            holder.pdate= (TextView) convertView.findViewById(R.id.txt_date_pTime);
            holder.content= (TextView) convertView.findViewById(R.id.txt_date_content);
            holder.line= convertView.findViewById(R.id.v_liner);
            holder.title= (RelativeLayout) convertView.findViewById(R.id.rl_titler);
            holder.img= (ImageView) convertView.findViewById(R.id.img_time_axis);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        RelativeLayout.LayoutParams params = null;
        try {
            params = (RelativeLayout.LayoutParams)holder.line.getLayoutParams();
            // Three cases. The first row always gets a header. A row whose date string equals the
            // previous row's hides the header and shows the connecting line. Any other row starts
            // a new header. For dates A, A, B, rows 0 and 2 get headers and row 1 shows the line.
            if(position==0)
            {
                holder.title.setVisibility(View.VISIBLE);
                holder.date.setText(TimeFormat.format("dd",apk_list.get(position).getDate()));
                holder.pdate.setText(getWeek(TimeFormat.format("yyyy-MM-dd",apk_list.get(position).getDate())));

                // The raw date is parsed as yyyyMMdd, and %tb renders its abbreviated month name
                // in the default locale.
                SimpleDateFormat  df = new SimpleDateFormat("yyyyMMdd");
                java.util.Date dater;
                dater = df.parse(apk_list.get(position).getDate());
                String month = String.format("%tb", dater);
                holder.MMdate.setText(month);
                // Only the first row uses this content color; the other branches set their own
                // color so a recycled first row does not carry it over.
                holder.content.setTextColor(0xFFF39C11);
                holder.line.setVisibility(View.GONE);
            }
            else if(apk_list.get(position).getDate().equals(apk_list.get(position-1).getDate()))
            {
                holder.title.setVisibility(View.GONE);
                holder.content.setTextColor(0xFF333333);
                holder.line.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.img_time_axis);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.txt_date_content);
            }
            else  {
                holder.title.setVisibility(View.VISIBLE);
                holder.content.setTextColor(0xFF333333);
                holder.date.setText(TimeFormat.format("dd",apk_list.get(position).getDate()));

                SimpleDateFormat  df = new SimpleDateFormat("yyyyMMdd");
                java.util.Date dater;
                dater = df.parse(apk_list.get(position).getDate());
                String month = String.format("%tb", dater);
                holder.MMdate.setText(month);

                holder.pdate.setText(getWeek(TimeFormat.format("yyyy-MM-dd",apk_list.get(position).getDate())));

                params.addRule(RelativeLayout.ALIGN_TOP, R.id.img_time_axis);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.txt_date_content);
                holder.line.setVisibility(View.GONE);
            }
            // params is the line's own layout params object, edited in place and set back so the
            // rule changes apply to the view.
            holder.line.setLayoutParams(params);
            holder.content.setText(apk_list.get(position).getText());
            // The entry's boolean picks between the two timeline icons, set on each successful
            // bind so a recycled row does not keep the previous icon.
            if (apk_list.get(position).isHome_Or_office()) {
                holder.img.setImageResource(R.drawable.condition_come_home);
            } else {
                holder.img.setImageResource(R.drawable.at_office);
            }
        }catch (Exception e){

        }


      // Any exception during binding is caught above, so a row view is returned even if its date
      // fails to parse.
      return convertView;
    }


    public static class ViewHolder{
        TextView MMdate,date,pdate,content;
        View line;
        RelativeLayout title;
        ImageView img;
    }
    /**
     * Maps a yyyy-MM-dd string to a weekday label through Calendar.DAY_OF_WEEK, where 1 is Sunday
     * through 7 Saturday. When CrashHandler reports Chinese, it appends one character to 周;
     * otherwise it replaces the text with a string resource. So DAY_OF_WEEK 1 gives 周日 or
     * R.string.Sunday.
     */
    private String getWeek(String pTime)  {
        String Week = "周";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps the current time, so the current weekday is
            // returned.
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "日";
            } else {
                Week = context.getResources().getString(R.string.Sunday);
            }
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "一";
            } else {
                Week = context.getResources().getString(R.string.Monday);
            }
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "二";
            } else {
                Week = context.getResources().getString(R.string.Tuesday);
            }
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "三";
            } else {
                Week = context.getResources().getString(R.string.Wednesday);
            }
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "四";
            } else {
                Week = context.getResources().getString(R.string.Thursday);
            }
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "五";
            } else {
                Week = context.getResources().getString(R.string.Friday);
            }
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "六";
            } else {
                Week = context.getResources().getString(R.string.Saturday);
            }
        }
        return Week;
    }
    /**
     * 页面刷新
     */
    public void onDateChange(ArrayList<Moblie_travel_diaary_base> apk_list) {
        // Replaces the reference rather than copying the list, then notifies observers so rows
        // rebind with the new grouping.
        this.apk_list = apk_list;
        notifyDataSetChanged();
    }
}
