/*
 * Turns a list of Zigbee_Alarm_modle records into timeline rows for a list view. Each getView call
 * inflates a new item_time_lines row and decides whether to show a date header by comparing the
 * record's date string with the previous record's. It then builds one description line from the
 * record's loc_key, text and name through the Utils helpers, picking labels and units by the type
 * code Utils.Gettype returns. The list is held by reference and swapped through onDateChange.
 * Headers only compare neighbours, so records of one day share a header only when they are
 * adjacent.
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

import com.alorma.timeline.RoundTimelineView;
import com.bumptech.glide.Glide;
import com.garbeno.Air2Activity;
import com.garbeno.R;
import com.garbeno.modle.Zigbee_Alarm_modle;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.TimeFormat;
import com.garbeno.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Controldiaryadapter extends BaseAdapter {
    /**
     * Rows in display order. Each row's header depends on the entry just before it, so the order
     * of this list decides where date headers appear. It is held by reference, not copied.
     */
    private ArrayList<Zigbee_Alarm_modle> apk_list;

    /**
     * Used to inflate rows, read the theme and resources, and give Glide its load context.
     */
    private Context context;

    public Controldiaryadapter(Context context,ArrayList<Zigbee_Alarm_modle> apk_list) {
        this.apk_list =apk_list;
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
        // The position doubles as the row id, so an id names a slot, not a particular record, once
        // the list is replaced.
        return position;
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent) {
        // The theme is read on each bind, so the first row's text color follows the current theme.
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(context);
        Zigbee_Alarm_modle st = apk_list.get(position);
        ViewHolder holder;
        holder = new ViewHolder();
        // A fresh row is inflated for every position and the passed convertView is not reused, so
        // each field below starts from the layout's defaults rather than from an earlier item.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_time_lines, parent,false);
        holder.date = (TextView) convertView.findViewById(R.id.txt_date_time);
        holder.MMdate = (TextView) convertView.findViewById(R.id.MMdate);
        holder.pdate = (TextView) convertView.findViewById(R.id.txt_date_pTime);
        holder.content = (TextView) convertView.findViewById(R.id.txt_date_content);
        holder.title=(RelativeLayout) convertView.findViewById(R.id.rl_title);
        holder.item_relative=(RelativeLayout) convertView.findViewById(R.id.item_relative);
        holder.contents=(TextView) convertView.findViewById(R.id.contents);
        holder.timeline=(RoundTimelineView) convertView.findViewById(R.id.timeline3_align_bottom);
        holder.img=(ImageView) convertView.findViewById(R.id.img_time_axis);
        holder.line= convertView.findViewById(R.id.v_line);
        convertView.setTag(holder);
        // Any exception in this block, such as a date string that does not parse as yyyyMMdd,
        // stops filling the row at that point. The row is still returned with whatever was set so
        // far.
        try {
            // The first row has no predecessor, so it always shows the header with day, weekday
            // and month, and both of its texts take the theme color.
            if (position == 0) {
                holder.title.setVisibility(View.VISIBLE);
                holder.date.setText(TimeFormat.format("dd", apk_list.get(position).getDate()));
                // The date string is reformatted to yyyy-MM-dd because getWeek parses only that
                // pattern.
                holder.pdate.setText(getWeek(TimeFormat.format("yyyy-MM-dd", apk_list.get(position).getDate())));
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                Date date = df.parse(apk_list.get(position).getDate());
                // %tb gives the abbreviated month name in the default locale.
                String month = String.format("%tb", date);
                holder.MMdate.setText(month);
                holder.content.setTextColor(context.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
                holder.contents.setTextColor(context.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
                // Timeline type -1 and a hidden connector line are set on every row that shows a
                // header.
                holder.timeline.setTimelineType(-1);
                holder.line.setVisibility(View.GONE);

            }else {
                // Dates are compared as raw strings, so two records count as the same day only
                // when their date strings match exactly.
                if (apk_list.get(position).getDate().equals(apk_list.get(position-1).getDate())){
                    holder.title.setVisibility(View.GONE);
                    // Rows that continue a day hide the header and use the normal done color
                    // instead of the theme color.
                    holder.content.setTextColor(context.getResources().getColor(R.color.done_text_color_normal));
                    holder.timeline.setInternalColor(context.getResources().getColor(R.color.done_text_color_normal));
                }else {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.date.setText(TimeFormat.format("dd", apk_list.get(position).getDate()));
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                    Date date = df.parse(apk_list.get(position).getDate());
                    String month = String.format("%tb", date);
                    Date olddate=df.parse(apk_list.get(position-1).getDate());
                    // %tY yields the four-digit year of each date. The year is appended as
                    // month/year only when it differs from the previous row's year, so the first
                    // row after a change of year carries it.
                    String newyyy=String.format("%tY", date);
                    String oldyyy=String.format("%tY", olddate);
                    if (newyyy.equals(oldyyy)){
                        holder.MMdate.setText(month);
                        holder.pdate.setText(getWeek(TimeFormat.format("yyyy-MM-dd", apk_list.get(position).getDate())));
                        holder.timeline.setTimelineType(-1);
                        holder.line.setVisibility(View.GONE);
                    }else {
                        holder.MMdate.setText(month+"/" +newyyy);
                        holder.pdate.setText(getWeek(TimeFormat.format("yyyy-MM-dd", apk_list.get(position).getDate())));
                        holder.timeline.setTimelineType(-1);
                        holder.line.setVisibility(View.GONE);
                    }
                }
            }



            // aa holds the description line. Each branch below starts it from Utils.Alarm, using
            // the alarm code and the type code both derived from loc_key, and then adds detail for
            // that type.
            String aa;
            // Type 0 appends the record's name in parentheses after the alarm label.
            if (Utils.Gettype(apk_list.get(position).getLoc_key()) == 0) {
                aa = Utils.Alarm(context, Utils.GetAlarm(apk_list.get(position).getLoc_key()), Utils.Gettype(apk_list.get(position).getLoc_key())) + " (" + apk_list.get(position).getName() + ")";
            } else if (Utils.Gettype(apk_list.get(position).getLoc_key()) == 68) {
                aa = Utils.Alarm(context, Utils.GetAlarm(apk_list.get(position).getLoc_key()), Utils.Gettype(apk_list.get(position).getLoc_key()));
                if (apk_list.get(position).getText().equals("OVER_1")) {
                    aa = aa + "(" + context.getResources().getString(
                            R.string.Voltage_Over) + ")";
                } else if (apk_list.get(position).getText().equals("OVER_2")) {
                    aa = aa + "(" + context.getResources().getString(
                            R.string.Current_Over) + ")";
                } else if (apk_list.get(position).getText().equals("OVER_3")) {
                    aa = aa + "(" + context.getResources().getString(
                            R.string.Power_Over) + ")";
                } else if(apk_list.get(position).getLoc_key().equals("true")){
                    aa = context.getResources().getString(
                            R.string.poweron);
                } else if(apk_list.get(position).getLoc_key().equals("false")){
                    aa = context.getResources().getString(
                            R.string.poweroff);
                } else {
                    //  Timing_{ "true", "false" }
                    String[] loc_keya = apk_list.get(position).getLoc_key().split("_");
                    // A loc_key with no underscore yields one part, so loc_keya[1] throws and the
                    // catch leaves aa as the Utils.Alarm label. A state other than true or false
                    // leaves that label too.
                    try {
                        String name = loc_keya[0];
                        String onoff = loc_keya[1];
                        if (Utils.isZh(context)) {
                            if (name.equals("Manually")) {
                                name = "手动操作";
                            } else if (name.equals("Timing")) {
                                name = "定时操作";
                            }
                        }
                        if (onoff.equals("true")) {
                            aa = context.getResources().getString(
                                    R.string.poweron) + " (" + name + ")";
                        } else if (onoff.equals("false")) {
                            aa = context.getResources().getString(
                                    R.string.poweroff) + " (" + name + ")";
                        }
                    }catch (Exception e){

                    }
                }
            } else if (Utils.Gettype(apk_list.get(position).getLoc_key()) == 1043) {
                // For type 1043, the loc_key picks the unit. The three keys tested first, and any
                // key not matched below, keep the bare label.
                aa = Utils.Alarm(context, Utils.GetAlarm(apk_list.get(position).getLoc_key()), Utils.Gettype(apk_list.get(position).getLoc_key()));
                if (apk_list.get(position).getLoc_key().equals("TOVC_H_1043")||apk_list.get(position).getLoc_key().equals("TOVC_S_1043")||
                        apk_list.get(position).getLoc_key().equals("LowPower_1043")) {

                }else if (apk_list.get(position).getLoc_key().equals("PM25_1043")){
                    aa = aa + ": " + apk_list.get(position).getText() +context.getResources().getString(
                            R.string.uCompany);
                }else if (apk_list.get(position).getLoc_key().equals("PM10_1043")){
                    aa = aa + ": " + apk_list.get(position).getText() +context.getResources().getString(
                            R.string.uCompany);
                }else if (apk_list.get(position).getLoc_key().equals("CHCO_1043")){
                    // The text is divided by 1000 before the mCompany unit is added, so a text of
                    // 1500 shows as 1.5.
                    aa = aa + ": " + (float)Stringtotype.stringToFloat(apk_list.get(position).getText())/1000 +context.getResources().getString(
                            R.string.mCompany);
                }else if (apk_list.get(position).getLoc_key().equals("tempup_1043")){
                    // Air2Activity.istmpec is a shared static flag. When it is 0, the stored value
                    // is shown as is with the cCompany unit. Any other value converts it as 32 +
                    // value * 1.8, so 25 becomes 77.0 with the fCompany unit.
                    if (Air2Activity.istmpec==0){
                        aa = aa + ": " + apk_list.get(position).getText() +context.getResources().getString(
                                R.string.cCompany);
                    }else {
                        aa = aa + ": " + (32+(Stringtotype.stringToFloat(apk_list.get(position).getText())*1.8)) +context.getResources().getString(
                                R.string.fCompany);
                    }
                }else if (apk_list.get(position).getLoc_key().equals("templow_1043")){
                    // Same unit choice and conversion as the upper temperature key above.
                    if (Air2Activity.istmpec==0){
                        aa = aa + ": " + apk_list.get(position).getText() +context.getResources().getString(
                                R.string.cCompany);
                    }else {
                        aa = aa + ": " + (32+(Stringtotype.stringToFloat(apk_list.get(position).getText())*1.8)) +context.getResources().getString(
                                R.string.fCompany);
                    }
                }else if (apk_list.get(position).getLoc_key().equals("humup_1043")){
                    aa = aa + ": " + apk_list.get(position).getText() +context.getResources().getString(
                            R.string.hCompany);
                }else if (apk_list.get(position).getLoc_key().equals("humlow_1043")){
                    aa = aa + ": " + apk_list.get(position).getText() +context.getResources().getString(
                            R.string.hCompany);
                }
            }else if (Utils.Gettype(apk_list.get(position).getLoc_key()) == 100) {
                aa = Utils.Alarm(context, Utils.GetAlarm(apk_list.get(position).getLoc_key()), Utils.Gettype(apk_list.get(position).getLoc_key()));
                if (apk_list.get(position).getLoc_key().equals("tempup_100") ) {
                    aa = aa + ": " + apk_list.get(position).getText()+context.getResources().getString(
                            R.string.cCompany);
                }else if(apk_list.get(position).getLoc_key().equals("templow_100")){
                    aa = aa + ": " + apk_list.get(position).getText()+context.getResources().getString(
                            R.string.cCompany);
                }
            }else if (Utils.Gettype(apk_list.get(position).getLoc_key()) == 1044) {
                aa = Utils.Alarm(context, Utils.GetAlarm(apk_list.get(position).getLoc_key()), Utils.Gettype(apk_list.get(position).getLoc_key()));
                if (apk_list.get(position).getLoc_key().equals("tempup_1044") ) {
                    aa = aa + ": " + apk_list.get(position).getText()+context.getResources().getString(
                            R.string.cCompany);
                }else if(apk_list.get(position).getLoc_key().equals("templow_1044")){
                    aa = aa + ": " + apk_list.get(position).getText()+context.getResources().getString(
                            R.string.cCompany);
                }else if(apk_list.get(position).getLoc_key().equals("GAS_H_1044")){
                    // All three gas keys share the ppm unit.
                    aa = aa + ": " + apk_list.get(position).getText()+context.getResources().getString(
                            R.string.ppm);
                }else if(apk_list.get(position).getLoc_key().equals("GAS_S_1044")){
                    aa = aa + ": " + apk_list.get(position).getText()+context.getResources().getString(
                            R.string.ppm);
                }else if(apk_list.get(position).getLoc_key().equals("GAS_N_1044")){
                    aa = aa + ": " + apk_list.get(position).getText()+context.getResources().getString(
                            R.string.ppm);
                }
            } else {
                // Any other type shows only the label, indented by two spaces.
                aa = "  "+Utils.Alarm(context, Utils.GetAlarm(apk_list.get(position).getLoc_key()), Utils.Gettype(apk_list.get(position).getLoc_key()));
            }
            // The timeline circle is made transparent and Glide loads the device icon into it, but
            // the view is hidden below. The icon the user sees is the one set on img.
            holder.timeline.setInternalColor(context.getResources().getColor(R.color.transparent));
            holder.timeline.setIndicatorColor(context.getResources().getColor(R.color.transparent));
            // Utils.setIamgDevice returns a drawable resource id chosen from the alarm code and
            // type. The same id feeds both img and the Glide load.
            holder.img.setImageResource(Utils.setIamgDevice(context,Utils.GetAlarm(apk_list.get(position).getLoc_key()), Utils.Gettype(apk_list.get(position).getLoc_key())));
            Glide.with(context).load(Utils.setIamgDevice(context,Utils.GetAlarm(apk_list.get(position).getLoc_key()), Utils.Gettype(apk_list.get(position).getLoc_key()))).into(holder.timeline);

            // getTime is turned into a string and formatted by Time.TimeStamp2Date as hour:minute.
            // This time goes to content, while the description goes to contents.
            String a =Time.TimeStamp2Date(apk_list.get(position).getTime() + "","HH:mm");
            holder.timeline.setVisibility(View.GONE);
            holder.content.setText(a);
            holder.contents.setText(aa);
        }catch (Exception e){

        }
        return convertView;
    }
    /**
     * Maps a yyyy-MM-dd string to a localized weekday name using Calendar.DAY_OF_WEEK, where 1 is
     * Sunday and 7 is Saturday. Exactly one check matches, so a single name is returned. If
     * parsing fails, the Calendar keeps the current time and today's weekday is returned.
     */
    private String getWeek(String pTime) {

        String Week = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            Week += context.getString(R.string.Sunday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            Week += context.getString(R.string.Monday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            Week += context.getString(R.string.Tuesday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            Week += context.getString(R.string.Wednesday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            Week += context.getString(R.string.Thursday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            Week += context.getString(R.string.Friday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            Week += context.getString(R.string.Saturday);
        }
        return Week;
    }


    /**
     * Replaces the backing list and calls notifyDataSetChanged, so the list redraws from the new
     * records with headers recomputed.
     */
    public  void onDateChange(ArrayList<Zigbee_Alarm_modle> apk_list) {
        this.apk_list = apk_list;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views found by id. It is stored as the row's tag.
     */
    public static class ViewHolder {
        TextView date;
        TextView MMdate;
        TextView pdate;
        TextView content;
        RelativeLayout title;
        RelativeLayout item_relative;
        TextView contents;
        RoundTimelineView timeline;
        ImageView img;
        View line;
    }

}
