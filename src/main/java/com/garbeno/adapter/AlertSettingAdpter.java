/*
 * Binds a list of sensor alarm schedules to rows of the alert_setting_item layout, one
 * AlertSettingBean per row. For each row, getView writes the weekday mask into the Flag field,
 * calls changewl to turn it into a label held in the static WkFlag1, then reads WkFlag1 back.
 * Those steps must stay in that order and on one thread. A row also shows its start and end times,
 * its name, an enable toggle and a theme-tinted icon chosen by type. Flipping the toggle sends an
 * enable or disable command for that schedule through ZgwManage and records the new state on the
 * bean; tapping the row opens Zigbee_Enable_Alarm for the schedule's index.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.bean.AlertSettingBean;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.togglebutton.ToggleButton;
import com.garbeno.zigbee.Zigbee_Activity;
import com.garbeno.zigbee.Zigbee_Enable_Alarm;

import java.util.ArrayList;

/**
 * As a BaseAdapter it answers the list view through getCount, getItem, getItemId and getView. The
 * row count reads the caller's list directly, so after the caller changes that list the adapter
 * needs notifyDataSetChanged before the rows redraw.
 */
public class AlertSettingAdpter extends BaseAdapter {

    /**
     * The list is held by reference and never copied here, so additions or removals by the caller
     * show up in getCount and getView.
     */
    private ArrayList<AlertSettingBean> apk_list;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Scratch slot that carries the weekday mask from getView to changewl; between calls it holds
     * only the mask of the last row bound.
     */
    private int Flag;
    /**
     * Static, so one label slot is shared by every instance of this adapter; changewl writes it
     * and getView reads it right after.
     */
    private static String WkFlag1;

    /**
     * One bit per day, with Monday in the lowest bit. A schedule's days are the OR of these bits,
     * which here equals their sum. For example, Monday plus Friday is 0x01 + 0x10 = 0x11, which is
     * 17.
     */
    private static final int Monday = 0x01;
    private static final int Tuesday = 0x02;
    private static final int Wednesday = 0x04;
    private static final int Thursday = 0x08;
    private static final int Friday = 0x10;
    private static final int Saturday = 0x20;
    private static final int Sunday = 0x40;
    /**
     * All seven day bits set: 0x01 + 0x02 + 0x04 + 0x08 + 0x10 + 0x20 + 0x40 = 0x7F, which is 127.
     */
    private static final int Everyday = 0x7F;
    /**
     * High bit that sits above the day bits in the raw wkFlag value. getView subtracts it before
     * matching a mask, and the default branch of changewl adds it back.
     */
    private static final int Period_Sign = 0x80;

    public AlertSettingAdpter(Context context, ArrayList<AlertSettingBean> apk_list) {
        this.apk_list = apk_list;
        mContext = context;
        // The context is kept for inflating, resources, strings and the locale check. The inflater
        // is taken from it once and reused for every new row.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Read fresh on every call, so it always matches the current size of the shared list.
        return apk_list.size();
    }

    @Override
    public Object getItem(int position) {
        return apk_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    /**
     * Builds or recycles one row and binds it to the bean at position. A recycled view arrives
     * with its previous row's texts and listeners, so each value set here replaces the old row's
     * value.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        final AlertSettingBean entity = apk_list.get(position);
        ViewHolder viewHolder = null;
        // Only a fresh inflate pays for the findViewById lookups. Their results ride along in the
        // view's tag and are read back when the list hands this view over for reuse.
        if (view == null) {

            view = inflater.inflate(R.layout.alert_setting_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.open_time = (TextView) view.findViewById(R.id.open_time_new);
            viewHolder.today = (TextView) view.findViewById(R.id.today_new);
            viewHolder.timer_on = (TextView) view.findViewById(R.id.timer_on);
            viewHolder.timer_off = (TextView) view.findViewById(R.id.timer_off);
            viewHolder.timer_leng = (TextView) view.findViewById(R.id.timer_leng);
            viewHolder.name = (TextView) view.findViewById(R.id.device_name);
            viewHolder.device_img = (ImageView) view.findViewById(R.id.device_img);
            viewHolder.toggleButton = (ToggleButton) view.findViewById(R.id.ToggleButton_sw);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Strip the period bit to get the weekday mask
        Flag = entity.getWkFlag();
        // For a raw value of 0x85 this gives 0x85 - 0x80 = 5, the Monday plus Wednesday mask that
        // changewl then matches.
        Flag = Flag - Period_Sign;
        // Must run before the setText below, because it leaves its result in the shared WkFlag1
        // rather than returning it.
        changewl();
        // Any exception while binding is caught and ignored. The fields after the failing call
        // keep whatever the view already showed, and the listeners below are still attached.
        try {
            viewHolder.today.setText(WkFlag1);
            // Hour and minute are joined with a colon exactly as the bean returns them; no zero
            // padding is added here.
            viewHolder.timer_on.setText(entity.getHour1() + ":" + entity.getMin1());
            viewHolder.timer_off.setText(entity.getHour2() + ":" + entity.getMin2());

            // When isHeng is true, timer_leng shows a dash, otherwise a single space. Both
            // branches write a value, so a recycled row never keeps the previous row's dash.
            if (entity.isHeng()) {
                viewHolder.timer_leng.setText("-");

            } else {

                viewHolder.timer_leng.setText(" ");
            }
            // Shows the stored enable state, which onToggle below keeps current after each flip.
            if (!entity.isEnable()) {
                viewHolder.toggleButton.setToggleOff();
            } else {
                viewHolder.toggleButton.setToggleOn();
            }
            viewHolder.name.setText(entity.getName());

            // The icon is tinted with the color for the current theme, looked up on every bind so
            // a theme change shows on the next redraw.
            ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(mContext);
            viewHolder.device_img.setColorFilter(mContext.getResources().getColor(ThemeUtils.changeTheme(theme)));
            // Type 17 selects the zigbeemagnetometer drawable and type 19 the zigbee_infra
            // drawable; no other type sets an image here.
            switch (entity.getType()) {
                case 17:
                    viewHolder.device_img.setImageResource(R.drawable.zigbeemagnetometer);
                    break;
                case 19:
                    viewHolder.device_img.setImageResource(R.drawable.zigbee_infra);
                    break;
            }
        } catch (Exception e) {
        }


        // Both listeners are replaced on each bind, so a recycled row acts on its current bean,
        // captured as the final entity.
        if (apk_list.get(position) != null) {
            viewHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

                @Override
                public void onToggle(boolean on) {
                    String SetEnable;
                    if (on == true) {
                        // The command carries the serial from Json.mgetSN, the schedule index, the
                        // new enable flag and both times. It also carries the full raw wkFlag with
                        // the period bit included, not the stripped Flag.
                        SetEnable = ZigbeeGW.MibGet_ZigbeeGW_Sensor_SetActAlmEn(Json.mgetSN(), "999", entity.getIndex(), true, entity.getHour1(), entity.getMin1(),
                                entity.getHour2(), entity.getMin2(), entity.getWkFlag());
                        // Sent to the gateway whose address Zigbee_Activity.getMac returns. The
                        // bean is updated right after the send call returns, so the toggle comes
                        // back in its new state when the row is rebound.
                        ZgwManage.getInstance().sendData(SetEnable, null, Zigbee_Activity.getMac());
                        entity.setEnable(true);
                    } else {
                        // Same command as the branch above, with the enable flag set to false.
                        SetEnable = ZigbeeGW.MibGet_ZigbeeGW_Sensor_SetActAlmEn(Json.mgetSN(), "999", entity.getIndex(), false, entity.getHour1(), entity.getMin1(),
                                entity.getHour2(), entity.getMin2(), entity.getWkFlag());
                        ZgwManage.getInstance().sendData(SetEnable, null, Zigbee_Activity.getMac());
                        entity.setEnable(false);
                    }
                }
            });

            // Only the schedule index travels to the opened screen through the "index" extra;
            // nothing else from this row is passed.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), Zigbee_Enable_Alarm.class);
                    intent.putExtra("index", entity.getIndex());
                    intent.setClass(v.getContext(), Zigbee_Enable_Alarm.class);
                    v.getContext().startActivity(intent);
                }
            });
        }
        return view;
    }

    // Builds the display text for the weekday mask in Flag
    private void changewl() {
        // Each case is a sum of the day bits above. For example, 5 = Monday 0x01 + Wednesday 0x04,
        // and 96 = Saturday 0x20 + Sunday 0x40. Any mask not listed here, such as 13 (Mon, Wed,
        // Thu), falls to default and lists its days; 0 shows PerformOnce.
        switch (Flag) {
            // Single days and Everyday take their text from string resources, so it follows the
            // app's localized resources. The numbered cases below choose between two literal
            // strings instead.
            case Monday:
                WkFlag1 = mContext.getString(R.string.Monday);
                break;
            case Tuesday:
                WkFlag1 = mContext.getString(R.string.Tuesday);
                break;
            case Wednesday:
                WkFlag1 = mContext.getString(R.string.Wednesday);
                break;
            case Thursday:
                WkFlag1 = mContext.getString(R.string.Thursday);
                break;
            case Friday:
                WkFlag1 = mContext.getString(R.string.Friday);
                break;
            case Saturday:
                WkFlag1 = mContext.getString(R.string.Saturday);
                break;
            case Sunday:
                WkFlag1 = mContext.getString(R.string.Sunday);
                break;
            case Everyday:
                WkFlag1 = mContext.getString(R.string.everyday);
                break;
            // Chinese text is picked when the isZh check from CrashHandler on this context returns
            // true, English otherwise. Each numbered case repeats this same check.
            case 3:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二";
                else
                    WkFlag1 = "Mon Tue";
                break;
            case 5:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周三";
                else
                    WkFlag1 = "Mon Wed";
                break;
            case 6:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周三";
                else
                    WkFlag1 = "Tue Wed";
                break;
            case 7:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二 周三";
                else
                    WkFlag1 = "Mon Tue Wed";
                break;
            case 9:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周四";
                else
                    WkFlag1 = "Mon Thu";
                break;
            case 10:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周四";
                else
                    WkFlag1 = "Tue Thu";
                break;
            case 11:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二 周四";
                else
                    WkFlag1 = "Mon Tue Thu";
                break;
            case 12:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周三 周四";
                else
                    WkFlag1 = "Wed Thu";
                break;
            case 14:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周三 周四";
                else
                    WkFlag1 = "Tue Wed Thu";
                break;
            case 15:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二 周三 周四";
                else
                    WkFlag1 = "Mon Tue Wed Thu";
                break;
            case 17:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周五";
                else
                    WkFlag1 = "Mon Fri";
                break;
            case 18:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周五";
                else
                    WkFlag1 = "Tue Fri";
                break;
            case 19:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二 周五";
                else
                    WkFlag1 = "Mon Tue Fri";
                break;
            case 20:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周三 周五";
                else
                    WkFlag1 = "Wed Fri";
                break;
            case 22:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周三 周五";
                else
                    WkFlag1 = "Tue Wed Fri";
                break;
            case 23:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二  周三 周五";
                else
                    WkFlag1 = "Mon Tue Wed Fri";
                break;
            case 24:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周四 周五";
                else
                    WkFlag1 = "Thu Fri";
                break;
            case 28:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周三 周四 周五";
                else
                    WkFlag1 = "Wed Thu Fri";
                break;
            case 30:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二  周三 周四 周五";
                else
                    WkFlag1 = "Tue Wed Thu Fri";
                break;
            // 31 is 0x1F, Monday through Friday. The Chinese branch here uses a single label
            // rather than listing the five days.
            case 31:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "工作日";
                else
                    WkFlag1 = "Mon Tue Wed Thu Fri";
                break;
            case 33:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周六";
                else
                    WkFlag1 = "Mon Sat";
                break;
            case 34:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周六";
                else
                    WkFlag1 = "Tue Sat";
                break;
            case 35:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二 周六";
                else
                    WkFlag1 = "Mon Tue Sat";
                break;
            case 36:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周三 周六";
                else
                    WkFlag1 = "Wed Sat";
                break;
            case 38:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周三 周六";
                else
                    WkFlag1 = "Tue Wed Sat";
                break;
            case 39:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二 周三 周六";
                else
                    WkFlag1 = "Mon Tue Wed Sat";
                break;
            case 40:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周四 周六";
                else
                    WkFlag1 = "Thu Sat";
                break;
            case 44:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周三 周四 周六";
                else
                    WkFlag1 = "Wed Thu Sat";
                break;
            case 46:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周三 周四 周六";
                else
                    WkFlag1 = "Tue Wed Thu Sat";
                break;
            case 47:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二 周三 周四 周六";
                else
                    WkFlag1 = "Mon Tue Wed Thu Sat";
                break;
            case 48:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周五 周六";
                else
                    WkFlag1 = "Fri Sat";
                break;
            case 56:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周四 周五 周六";
                else
                    WkFlag1 = "Thu Fri Sat";
                break;
            case 60:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周三 周四 周五 周六";
                else
                    WkFlag1 = "Wed Thu Fri Sat";
                break;
            case 62:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二  周三 周四 周五  周六";
                else
                    WkFlag1 = "Tue Wed Thu Fri Sat";
                break;
            // 63 is 0x3F, Monday through Saturday, which is every day except Sunday.
            case 63:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二  周三 周四 周五 周六";
                else
                    WkFlag1 = "Mon Tue Wed Thu Fri Sat";
                break;
            case 65:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周日";
                else
                    WkFlag1 = "Mon Sun";
                break;
            case 66:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周日";
                else
                    WkFlag1 = "Tue Sun";
                break;
            case 67:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二 周日";
                else
                    WkFlag1 = "Mon Tue Sun";
                break;
            case 68:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周三 周天";
                else
                    WkFlag1 = "Wed Sun";
                break;
            case 70:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周三 周日";
                else
                    WkFlag1 = "Tue Wed Sun";
                break;
            case 71:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二 周三  周日";
                else
                    WkFlag1 = "Mon Tue Wed Sun";
                break;
            case 72:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周四 周天";
                else
                    WkFlag1 = "Thu Sun";
                break;
            case 76:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周三 周四 周日";
                else
                    WkFlag1 = "Wed Thu Sun";
                break;
            case 78:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周三 周四 周日";
                else
                    WkFlag1 = "Tue Wed Thu Sun";
                break;
            case 79:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二 周三 周四  周日";
                else
                    WkFlag1 = "Mon Tue Wed Thu Sun";
                break;
            case 80:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周五 周日";
                else
                    WkFlag1 = "Fri Sun";
                break;
            case 88:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周四 周五 周日";
                else
                    WkFlag1 = "Thu Fri Sun";
                break;
            case 92:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周三 周四 周五 周日";
                else
                    WkFlag1 = "Wed Thu Fri Sun";
                break;
            case 94:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二 周三 周四 周五 周日";
                else
                    WkFlag1 = "Tue Wed Thu Fri Sun";
                break;
            case 95:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周一 周二 周三 周四 周五 周日";
                else
                    WkFlag1 = "Mon Tue Wed Thu Fri Sun";
                break;
            // 96 is 0x60, Saturday plus Sunday, and it also gets a single label in the Chinese
            // branch.
            case 96:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周末";
                else
                    WkFlag1 = "Sat Sun";
                break;
            case 112:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周五 周六 周日";
                else
                    WkFlag1 = "Fri Sat Sun";
                break;
            case 120:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周四 周五 周六 周日";
                else
                    WkFlag1 = "Thu Fri Sat Sun";
                break;
            case 124:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周三 周四 周五 周六 周日";
                else
                    WkFlag1 = "Wed Thu Fri Sat Sun";
                break;
            // 126 is every day except Monday: 0x7F - 0x01 = 0x7E.
            case 126:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "周二  周三 周四 周五  周六 周日";
                else
                    WkFlag1 = "Tue Wed Thu Fri Sat Sun";
                break;
            // Adds the period bit back, so Utils.getwk receives the raw value getView started
            // from. For example, a raw 141 was stripped to 13, and 13 + 0x80 gives 141 again.
            default:
                WkFlag1 = Utils.getwk(mContext, Flag + Period_Sign);
        }
    }

    /**
     * Holds the views looked up once per inflated row. It lives in the row's tag, so getView can
     * reuse those views for whichever bean the row shows later.
     */
    public class ViewHolder {
        TextView today;
        TextView open_time;
        TextView timer_on;
        TextView timer_off;
        TextView timer_leng;
        TextView name;
        ImageView device_img;
        ToggleButton toggleButton;

    }
}
