/*
 * Binds a list of Sockettimer records to list-view rows, each showing an open time, on and off
 * times, a length, a weekday label and an enable toggle. getView turns the record's week flag into
 * the label: it removes the 0x80 flag bit and matches the remaining seven-bit day mask against
 * string resources for single days and every day, and against hard-coded Chinese or English text
 * for combinations, picked by CrashHandler's isZh. A long press opens a confirmation dialog whose
 * success handler sends ZigbeeGW.RemoveScene through ZgwManage and drops the record from the list.
 * Flipping the toggle sends ZigbeeGW.EnableScene and stores the new state on the record. Both
 * messages go to the gateway given by the record's TEID.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.bean.Sockettimer;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.togglebutton.ToggleButton;

import java.util.List;

/**
 * Adapter over scene timer records; each row's data and listeners come from one record, fetched by
 * position on every bind.
 */
public class Intelligen_scene_adapetr extends BaseAdapter {
    /**
     * The caller's list itself, kept by reference in the constructor, so the removal in the
     * long-press handler also shrinks the caller's list.
     */
    private List<Sockettimer> Socket_timer;
    Context mContext;
    /**
     * Day mask of the row being bound; getView overwrites it on every call, so it holds a
     * meaningful value only during that call.
     */
    private int Flag;
    /**
     * High bit of a week flag; getView subtracts it rather than masking it off, so a flag without
     * this bit goes negative. For example, 0x03 becomes -125, which matches no case and lands in
     * the default branch.
     */
    private static final int Period_Sign=0x80;
    /**
     * One bit per weekday, Monday lowest; a mask ORs them, so Monday|Wednesday is 0x05 and arrives
     * in a week flag as 0x85.
     */
    private static final int Monday=0x01;
    private static final int Tuesday=0x02;
    private static final int Wednesday=0x04;
    private static final int Thursday=0x08;
    private static final int Friday=0x10;
    private static final int Saturday=0x20;
    private static final int Sunday=0x40;
    /**
     * All seven day bits, 0x01 through 0x40 ORed; it comes from a week flag of 0xFF.
     */
    private static final int Everyday=0x7f;
    /**
     * Static, so every adapter instance and every row shares it; each branch of the switch assigns
     * it before the label is set, so no earlier row's text carries over.
     */
    private static String weekText;

    /**
     * Takes the list as given; the adapter reads it at every getCount, getItem and getView call.
     */
    public Intelligen_scene_adapetr(Context mContext, List<Sockettimer> Socket_timer) {
        this.Socket_timer = Socket_timer;
        this.mContext=mContext;
    }

    @Override
    public int getCount() {
        // Drops by one after each confirmed delete, once notifyDataSetChanged makes the list view
        // ask again.
        return Socket_timer.size();
    }

    @Override
    public Object getItem(int position) {
        return Socket_timer.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids of later rows shift down by one after a removal.
        return position;
    }

    @Override
    public View getView(final int position,  View outerContentView, ViewGroup parent) {
        // Final so the click, long-press and toggle listeners below can capture this row's record.
        final Sockettimer alarmre = Socket_timer.get(position);
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; a recycled one already
        // carries its ViewHolder as its tag, so the view lookups run once per inflated row.
        if (outerContentView == null) {
            outerContentView = LayoutInflater.from(mContext).inflate(R.layout.socket_item, null);
            holder = new ViewHolder();
            holder.open_time=(TextView) outerContentView.findViewById(R.id.open_time_new);
            holder.today=(TextView) outerContentView.findViewById(R.id.today_new);
            holder.timer_on=(TextView) outerContentView.findViewById(R.id.timer_on);
            holder.timer_off=(TextView) outerContentView.findViewById(R.id.timer_off);
            holder.timer_leng=(TextView) outerContentView.findViewById(R.id.timer_leng);
            holder.toggleButton=(ToggleButton) outerContentView.findViewById(R.id.ToggleButton_sw);
            // Stores the holder so the else branch can get the same child views back when this row
            // view is reused.
            outerContentView.setTag(holder);
        }else {

            holder = (ViewHolder) outerContentView.getTag();
        }
        // weekday bit mask without the period flag
        Flag=alarmre.getWkFlag()-Period_Sign;
        // Each case label is a constant OR of day bits, and Java rejects duplicate labels, so
        // every mask has at most one case. For example, a week flag of 0x83 gives 3, which is
        // Monday|Tuesday, shown as Mon Tue in English.
        switch (Flag)
        {
            // Single days and the full week come from string resources, so the resource system
            // chooses their language; the other cases choose it through isZh.
            case  Monday:
                weekText = mContext.getString(R.string.Monday);
                break;
            case Tuesday:
                weekText = mContext.getString(R.string.Tuesday);
                break;
            case Monday|Tuesday:
                // A true isZh result gives the Chinese text; anything else gives English day
                // abbreviations in Monday-first order.
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二";
                } else {
                    weekText = "Mon Tue";
                }
                break;
            case Wednesday:
                weekText = mContext.getString(R.string.Wednesday);
                break;
            case Monday|Wednesday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周三";
                } else {
                    weekText = "Mon Wed";
                }
                break;
            case Tuesday|Wednesday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周三";
                } else {
                    weekText = "Tue Wed";
                }
                break;
            case Monday|Tuesday|Wednesday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二 周三";
                } else {
                    weekText = "Mon Tue Wed";
                }
                break;
            case Thursday:
                weekText = mContext.getString(R.string.Thursday);
                break;
            // Monday|Thursday is 0x09, reached from a week flag of 0x89.
            case Monday|Thursday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周四";
                } else {
                    weekText = "Mon Thu";
                }
                break;
            case Tuesday|Thursday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周四";
                } else {
                    weekText = "Tue Thu";
                }
                break;
            case Monday|Tuesday|Thursday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二 周四";
                } else {
                    weekText = "Mon Tue Thu";
                }
                break;
            case Wednesday|Thursday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周三 周四";
                } else {
                    weekText = "Wed Thu";
                }
                break;
            case  Tuesday|Wednesday|Thursday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周三 周四";
                } else {
                    weekText = "Tue Wed Thu";
                }
                break;
            case Monday|Tuesday|Wednesday|Thursday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二 周三 周四";
                } else {
                    weekText = "Mon Tue Wed Thu";
                }
                break;
            case Friday:
                weekText = mContext.getString(R.string.Friday);
                break;
            case Monday|Friday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周五";
                } else {
                    weekText = "Mon Fri";
                }
                break;
            case Tuesday|Friday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周五";
                } else {
                    weekText = "Tue Fri";
                }
                break;
            case Monday|Tuesday|Friday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二 周五";
                } else {
                    weekText = "Mon Tue Fri";
                }
                break;
            case Wednesday|Friday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周三 周五";
                } else {
                    weekText = "Wed Fri";
                }
                break;
            case Tuesday|Wednesday|Friday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周三 周五";
                } else {
                    weekText = "Tue Wed Fri";
                }
                break;
            case Monday|Tuesday|Wednesday|Friday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二  周三 周五";
                } else {
                    weekText = "Mon Tue Wed Fri";
                }
                break;
            case Thursday|Friday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周四 周五";
                } else {
                    weekText = "Thu Fri";
                }
                break;
            case Wednesday|Thursday|Friday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周三 周四 周五";
                } else {
                    weekText = "Wed Thu Fri";
                }
                break;
            case Tuesday|Wednesday|Thursday|Friday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二  周三 周四 周五";
                } else {
                    weekText = "Tue Wed Thu Fri";
                }
                break;
            // All five workdays, 0x1F from a week flag of 0x9F; the Chinese text is the single
            // word for workdays, while the English lists all five days.
            case Monday|Tuesday|Wednesday|Thursday|Friday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "工作日";
                } else {
                    weekText = "Mon Tue Wed Thu Fri";
                }
                break;
            case Saturday:
                weekText = mContext.getString(R.string.Saturday);
                break;
            case Monday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周六";
                } else {
                    weekText = "Mon Sat";
                }
                break;
            case Tuesday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周六";
                } else {
                    weekText = "Tue Sat";
                }
                break;
            case Monday|Tuesday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二 周六";
                } else {
                    weekText = "Mon Tue Sat";
                }
                break;
            case Wednesday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周三 周六";
                } else {
                    weekText = "Wed Sat";
                }
                break;
            case Tuesday|Wednesday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周三 周六";
                } else {
                    weekText = "Tue Wed Sat";
                }
                break;
            case Monday|Tuesday|Wednesday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二 周三 周六";
                } else {
                    weekText = "Mon Tue Wed Sat";
                }
                break;
            case Thursday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周四 周六";
                } else {
                    weekText = "Thu Sat";
                }
                break;
            case Wednesday|Thursday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周三 周四 周六";
                } else {
                    weekText = "Wed Thu Sat";
                }
                break;
            case Tuesday|Wednesday|Thursday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周三 周四 周六";
                } else {
                    weekText = "Tue Wed Thu Sat";
                }
                break;
            case Monday|Tuesday|Wednesday|Thursday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二 周三 周四 周六";
                } else {
                    weekText = "Mon Tue Wed Thu Sat";
                }
                break;
            case Friday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周五 周六";
                } else {
                    weekText = "Fri Sat";
                }
                break;
            case Thursday|Friday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周四 周五 周六";
                } else {
                    weekText = "Thu Fri Sat";
                }
                break;
            case Wednesday|Thursday|Friday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周三 周四 周五 周六";
                } else {
                    weekText = "Wed Thu Fri Sat";
                }
                break;
            case Tuesday|Wednesday|Thursday|Friday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二  周三 周四 周五  周六";
                } else {
                    weekText = "Tue Wed Thu Fri Sat";
                }
                break;
            case Monday|Tuesday|Wednesday|Thursday|Friday|Saturday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    // Every day but Sunday is 0x3F, so only the 0x40 bit is clear.
                    weekText  = "周一 周二  周三 周四 周五 周六";
                } else {
                    weekText = "Mon Tue Wed Thu Fri Sat";
                }
                break;
            case Sunday:
                weekText = mContext.getString(R.string.Sunday);
                break;
            case Monday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周日";
                } else {
                    weekText = "Mon Sun";
                }
                break;
            case Tuesday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周日";
                } else {
                    weekText = "Tue Sun";
                }
                break;
            case Monday|Tuesday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二 周日";
                } else {
                    weekText = "Mon Tue Sun";
                }
                break;
            case Wednesday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周三 周天";
                } else {
                    weekText = "Wed Sun";
                }
                break;
            case Tuesday|Wednesday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周三 周日";
                } else {
                    weekText = "Tue Wed Sun";
                }
                break;
            case Monday|Tuesday|Wednesday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二 周三  周日";
                } else {
                    weekText = "Mon Tue Wed Sun";
                }
                break;
            case Thursday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周四 周天";
                } else {
                    weekText = "Thu Sun";
                }
                break;
            case Wednesday|Thursday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周三 周四 周日";
                } else {
                    weekText = "Wed Thu Sun";
                }
                break;
            case Tuesday|Wednesday|Thursday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周三 周四 周日";
                } else {
                    weekText = "Tue Wed Thu Sun";
                }
                break;
            case Monday|Tuesday|Wednesday|Thursday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二 周三 周四  周日";
                } else {
                    weekText = "Mon Tue Wed Thu Sun";
                }
                break;
            case Friday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周五 周日";
                } else {
                    weekText = "Fri Sun";
                }
                break;
            case Thursday|Friday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周四 周五 周日";
                } else {
                    weekText = "Thu Fri Sun";
                }
                break;
            case Wednesday|Thursday|Friday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周三 周四 周五 周日";
                } else {
                    weekText = "Wed Thu Fri Sun";
                }
                break;
            case Tuesday|Wednesday|Thursday|Friday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二 周三 周四 周五 周日";
                } else {
                    weekText = "Tue Wed Thu Fri Sun";
                }
                break;
            case Monday|Tuesday|Wednesday|Thursday|Friday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周一 周二 周三 周四 周五 周日";
                } else {
                    weekText = "Mon Tue Wed Thu Fri Sun";
                }
                break;
            // Weekend only, 0x60 from a week flag of 0xE0; again the Chinese text is one word and
            // the English names both days.
            case Saturday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周末";
                } else {
                    weekText = "Sat Sun";
                }
                break;
            case Friday | Saturday | Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周五 周六 周日";
                } else {
                    weekText = "Fri Sat Sun";
                }
                break;
            case Thursday|Friday|Saturday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周四 周五 周六 周日";
                } else {
                    weekText = "Thu Fri Sat Sun";
                }
                break;
            case Wednesday|Thursday|Friday|Saturday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周三 周四 周五 周六 周日";
                } else {
                    weekText = "Wed Thu Fri Sat Sun";
                }
                break;
            case Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    weekText  = "周二  周三 周四 周五  周六 周日";
                } else {
                    weekText = "Tue Wed Thu Fri Sat Sun";
                }
                break;
            // 0x7F, every day bit set, comes only from a week flag of 0xFF.
            case Everyday:
                weekText = mContext.getString(R.string.everyday);
                break;
            // Any other mask between 1 and 0x7e lists its days. 0, negative values and values
            // above 0x7f show the perform-once text.
            default:
                // Adding the flag bit back passes the record's original week flag. For example,
                // Monday|Wednesday|Thursday is 0x0D and has no case, so a week flag of 0x8D
                // reaches here and 0x8D is what Utils.getwk receives.
                weekText = Utils.getwk(mContext, Flag + Period_Sign);
                break;
        }
        // The label and the record's four text fields are written on every bind, whether the view
        // is new or recycled; an exception thrown here is caught and ignored, and the row is still
        // returned.
        try {
            holder.open_time.setText(alarmre.getOpen_time());
            holder.today.setText(weekText);
            holder.timer_on.setText(alarmre.getTimer_on());
            holder.timer_off.setText(alarmre.getTimer_off());
            holder.timer_leng.setText(alarmre.getTimer_leng());
        } catch (Exception e) {

        }
        // Listeners are attached again on every bind, so a recycled row view acts on the record
        // now at this position and not on the one it showed before.
        if (Socket_timer.get(position)!=null) {
            // A tap runs an empty handler; only the long press and the toggle change anything.
            outerContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            try {
                // The toggle is set from the record's enable state on each bind, so a recycled row
                // does not keep the previous record's position.
                if (alarmre.isEnable()==false) {
                    holder.toggleButton.setToggleOff();
                } else {
                    holder.toggleButton.setToggleOn();

                }
            } catch (Exception e) {

            }
            // The long press only opens the dialog; nothing is sent or removed until the dialog's
            // success listener runs.
            outerContentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog shows the record's open time; the remaining constructor arguments
                    // are fixed for every row.
                    final DialogTips dialog = new DialogTips(mContext,alarmre.getOpen_time(),"删除时间","确定",true,true);
                    // Delete work runs only here: first the remove message to the gateway, then
                    // the list removal, then the refresh. The list change does not wait for any
                    // reply from the gateway.
                    dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Removes by the position captured when this row was bound.
                            // notifyDataSetChanged then rebinds every visible row, so each
                            // listener captures its updated position.
                            // a scene's row (Intelligent_scene): timerId the scene, TEID its gateway
                            ZgwManage.getInstance().sendData(ZigbeeGW.RemoveScene(alarmre.getTimerId(), true), null, alarmre.getTEID());
                            Socket_timer.remove(position);
                            Intelligen_scene_adapetr.this.notifyDataSetChanged();
                        }
                    });
                    // show returns at once; the removal happens later, when the success listener
                    // fires.
                    dialog.show();

                    // Returning true marks the long press as consumed, so the framework does not
                    // also deliver a click for it.
                    return true;

                }
            });
            try {
                // The captured record is the one this listener updates; the position is not read
                // again when the toggle changes.
                holder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        // The boolean becomes 1 for on and 0 for off in the enable message,
                        // addressed by the record's timer id and TEID; the record's state is set
                        // right after, with no result from sendData checked here.
                        ZgwManage.getInstance().sendData(ZigbeeGW.EnableScene(alarmre.getTimerId(), on ? 1 : 0), null, alarmre.getTEID());
                        alarmre.setEnable(on);
                    }
                });
            } catch (Exception e) {
            }
        }
        // Returns the bound row, either freshly inflated or the recycled view passed in.
        return outerContentView;
    }


    /**
     * Holds the six child views found once at inflation, so rebinding a recycled row needs no
     * findViewById calls.
     */
    public class ViewHolder{
        TextView open_time;
        TextView today;
        TextView timer_on;
        TextView timer_off;
        TextView timer_leng;
        ToggleButton toggleButton;
    }

}
