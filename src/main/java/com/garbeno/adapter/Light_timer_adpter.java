/*
 * Feeds a list of plug timers into a list view, turning each timer's weekday mask into a day label
 * and tying each row to the plug that PlugTimerTiming.MAC names. getView fills a recycled row
 * through its ViewHolder and picks the day text from the mask. It then sets three actions on the
 * row: a click that opens PeriodActivity with the timer's fields, a long click that asks before
 * deleting the timer, and a toggle that enables or disables it. Delete and toggle each send a JSON
 * command only while the plug reports a connection, then ask the plug for its timer list again.
 * Flag and the static WkFlag1 are scratch values that one getView call writes and then reads.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.PeriodActivity;
import com.garbeno.R;
import com.garbeno.PlugTimerTiming;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.bean.Sockettimer;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.togglebutton.ToggleButton;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from the list handed to the constructor. Deleting a row removes the entry from that
 * same list, so the caller sees the change too.
 */
public class Light_timer_adpter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, with no copy. getCount, getItem and getView all read
     * it, and the delete dialog removes from it.
     */
    private List<Sockettimer> Socket_timer;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Public and overwritten on every getView call with the plug looked up by PlugTimerTiming.MAC,
     * so it holds only the most recent lookup.
     */
    public Device device;
    /**
     * Recreated on every getView call. The row listeners send their commands through whichever
     * instance was stored last.
     */
    public Devicesetmanage devicesend;
    /**
     * Static, so every adapter instance shares this label. getView assigns it in the switch and
     * reads it right after, within the same call.
     */
    private static String WkFlag1;
    /**
     * Bit 0x80 (128) sits above the seven day bits. A timer's WkFlag carries it, and getView
     * subtracts it to get the day mask; for example, 128 + 5 = 133 gives Flag 5, shown as Mon Wed.
     */
    private static final int Period_Sign = 0X0080;
    /**
     * All seven day bits together, 1+2+4+...+64 = 127, the value that the switch shows as the
     * every-day string.
     */
    private static final int Everyday = 0X007F;
    /**
     * Monday is the lowest bit. Each later day doubles the value, up to Sunday at 0x40 (64), so a
     * mask is the sum of its days.
     */
    private static final int Monday = 0X0001;
    private static final int Tuesday = 0X0002;
    private static final int Wednesday = 0X0004;
    private static final int Thursday = 0X0008;
    private static final int Friday = 0X0010;
    private static final int Saturday = 0X0020;
    private static final int Sunday = 0X0040;
    /**
     * A field rather than a local. It only carries the current row's day mask from the subtraction
     * into the switch and the default branch.
     */
    private int Flag;

    /**
     * The context provides the inflater, the string resources and the dialog's parent. The list is
     * kept as given, so a null list makes getCount throw.
     */
    public Light_timer_adpter(Context context, ArrayList<Sockettimer> apk_list) {
        this.Socket_timer = apk_list;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Counts every entry, including null ones; a null entry still reaches getView.
        return Socket_timer.size();
    }

    @Override
    public Object getItem(int position) {
        return Socket_timer.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so after a delete every later row's id moves down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The long-click dialog uses this copy of the position both for its title and for the list
        // removal.
        final int index = position;

        Sockettimer socket_timer = Socket_timer.get(position);

        // Android passes null when there is no view to recycle. Only then are the child views
        // looked up once and cached in the tag; later calls reuse the cached holder.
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
        // weekday bitmask without the period flag bit
        Flag = socket_timer.getWkFlag() - Period_Sign;
        // Each case matches one exact mask. For example, 31 = 1+2+4+8+16 (Monday to Friday) and 96
        // = 32+64 (Saturday and Sunday).
        switch (Flag) {
            case 1:
                // Single days use string resources, so their text follows the app's locale without
                // the isZh check.
                WkFlag1 = mContext.getString(R.string.Monday);
                break;
            case 2:
                WkFlag1 = mContext.getString(R.string.Tuesday);
                break;
            case 4:
                WkFlag1 = mContext.getString(R.string.Wednesday);
                break;
            case 8:
                WkFlag1 = mContext.getString(R.string.Thursday);
                break;
            case 16:
                WkFlag1 = mContext.getString(R.string.Friday);
                break;
            case 32:
                WkFlag1 = mContext.getString(R.string.Saturday);
                break;
            case 64:
                WkFlag1 = mContext.getString(R.string.Sunday);
                break;
            case 124:
                // Combinations without a string resource pick a hard-coded Chinese or English
                // label, depending on CrashHandler's language check for this context.
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周三 周四 周五 周六 周日";
                } else {
                    WkFlag1 = "Wed Thu Fri Sat Sun";
                }
                break;
            case 126:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二  周三 周四 周五  周六 周日";

                } else {
                    WkFlag1 = "Tue Wed Thu Fri Sat Sun";
                }
                break;
            case 127:
                // 127 means all seven bits are set.
                WkFlag1 = mContext.getString(R.string.everyday);
                break;
            case 3:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二";
                } else {
                    WkFlag1 = "Mon Tue";
                }
                break;
            case 5:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周三";
                } else {
                    WkFlag1 = "Mon Wed";
                }
                break;
            case 6:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周三";
                } else {
                    WkFlag1 = "Tue Wed";
                }
                break;
            case 7:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二 周三";
                } else {
                    WkFlag1 = "Mon Tue Wed";
                }
                break;
            case 12:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周三 周四";
                } else {
                    WkFlag1 = "Wed Thu";
                }
                break;
            case 9:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周四";
                } else {
                    WkFlag1 = "Mon Thu";
                }
                break;
            case 10:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周四";
                } else {
                    WkFlag1 = "Tue Thu";
                }
                break;
            case 11:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二 周四";
                } else {
                    WkFlag1 = "Mon Tue Thu";
                }
                break;
            case 14:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周三 周四";
                } else {
                    WkFlag1 = "Tue Wed Thu";
                }
                break;
            case 15:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二 周三 周四";
                } else {
                    WkFlag1 = "Mon Tue Wed Thu";
                }
                break;
            case 17:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周五";
                } else {
                    WkFlag1 = "Mon Fri";
                }
                break;
            case 18:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周五";
                } else {
                    WkFlag1 = "Tue Fri";
                }
                break;
            case 20:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周三 周五";
                } else {
                    WkFlag1 = "Wed Fri";
                }
                break;
            case 23:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二  周三 周五";
                } else {
                    WkFlag1 = "Mon Tue Wed Fri";
                }
                break;
            case 19:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二 周五";
                } else {
                    WkFlag1 = "Mon Tue Fri";
                }
                break;
            case 22:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周三 周五";
                } else {
                    WkFlag1 = "Tue Wed Fri";
                }
                break;
            case 24:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周四 周五";
                } else {
                    WkFlag1 = "Thu Fri";
                }
                break;
            case 28:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周三 周四 周五";
                } else {
                    WkFlag1 = "Wed Thu Fri";
                }
                break;
            case 30:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二  周三 周四 周五";
                } else {
                    WkFlag1 = "Tue Wed Thu Fri";
                }
                break;
            case 31:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    // Mask 31 gets a single word in Chinese, while the English side lists all five
                    // days.
                    WkFlag1 = "工作日";
                } else {
                    WkFlag1 = "Mon Tue Wed Thu Fri";
                }
                break;
            case 33:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周六";
                } else {
                    WkFlag1 = "Mon Sat";
                }
                break;
            case 34:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周六";
                } else {
                    WkFlag1 = "Tue Sat";
                }
                break;
            case 36:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周三 周六";
                } else {
                    WkFlag1 = "Wed Sat";
                }
                break;
            case 39:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二 周三 周六";
                } else {
                    WkFlag1 = "Mon Tue Wed Sat";
                }
                break;
            case 35:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二 周六";
                } else {
                    WkFlag1 = "Mon Tue Sat";
                }
                break;
            case 38:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周三 周六";
                } else {
                    WkFlag1 = "Tue Wed Sat";
                }
                break;
            case 40:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周四 周六";
                } else {
                    WkFlag1 = "Thu Sat";
                }
                break;
            case 44:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周三 周四 周六";
                } else {
                    WkFlag1 = "Wed Thu Sat";
                }
                break;
            case 46:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周三 周四 周六";
                } else {
                    WkFlag1 = "Tue Wed Thu Sat";
                }
                break;
            case 47:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二 周三 周四 周六";
                } else {
                    WkFlag1 = "Mon Tue Wed Thu Sat";
                }
                break;

            case 48:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周五 周六";
                } else {
                    WkFlag1 = "Fri Sat";
                }
                break;
            case 56:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周四 周五 周六";
                } else {
                    WkFlag1 = "Thu Fri Sat";
                }
                break;
            case 60:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周三 周四 周五 周六";
                } else {
                    WkFlag1 = "Wed Thu Fri Sat";
                }
                break;
            case 62:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二  周三 周四 周五  周六";
                } else {
                    WkFlag1 = "Tue Wed Thu Fri Sat";
                }
                break;
            case 63:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二  周三 周四 周五 周六";
                } else {
                    WkFlag1 = "Mon Tue Wed Thu Fri Sat";
                }
                break;
            case 65:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周日";
                } else {
                    WkFlag1 = "Mon Sun";
                }
                break;
            case 66:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周日";
                } else {
                    WkFlag1 = "Tue Sun";
                }
                break;
            case 68:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周三 周天";
                } else {
                    WkFlag1 = "Wed Sun";
                }
                break;
            case 71:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二 周三  周日";
                } else {
                    WkFlag1 = "Mon Tue Wed Sun";
                }
                break;
            case 67:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二 周日";
                } else {
                    WkFlag1 = "Mon Tue Sun";
                }
                break;
            case 70:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周三 周日";
                } else {
                    WkFlag1 = "Tue Wed Sun";
                }
                break;
            case 72:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周四 周天";
                } else {
                    WkFlag1 = "Thu Sun";
                }
                break;
            case 76:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周三 周四 周日";
                } else {
                    WkFlag1 = "Wed Thu Sun";
                }
                break;
            case 78:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周三 周四 周日";
                } else {
                    WkFlag1 = "Tue Wed Thu Sun";
                }
                break;
            case 79:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二 周三 周四  周日";
                } else {
                    WkFlag1 = "Mon Tue Wed Thu Sun";
                }
                break;
            case 80:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周五 周日";
                } else {
                    WkFlag1 = "Fri Sun";
                }
                break;
            case 88:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周四 周五 周日";
                } else {
                    WkFlag1 = "Thu Fri Sun";
                }
                break;
            case 92:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周三 周四 周五 周日";
                } else {
                    WkFlag1 = "Wed Thu Fri Sun";
                }
                break;
            case 94:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周二 周三 周四 周五 周日";
                } else {
                    WkFlag1 = "Tue Wed Thu Fri Sun";
                }
                break;
            case 95:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周一 周二 周三 周四 周五 周日";
                } else {
                    WkFlag1 = "Mon Tue Wed Thu Fri Sun";
                }
                break;
            case 112:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周五 周六 周日";
                } else {
                    WkFlag1 = "Fri Sat Sun";
                }
                break;
            case 120:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    WkFlag1 = "周四 周五 周六 周日";
                } else {
                    WkFlag1 = "Thu Fri Sat Sun";
                }
                break;
            case 96:
                if (CrashHandler.init(mContext).isZh(mContext)) {
                    // Mask 96, Saturday plus Sunday, likewise gets one Chinese word but two
                    // English day names.
                    WkFlag1 = "周末";
                } else {
                    WkFlag1 = "Sat Sun";
                }
                break;
            // Covers every mask without a case of its own: its days are listed, and the negative
            // values left when the period bit was missing show the once-only text.
            default:
                // Adding Period_Sign back gives Utils.getwk the same value getWkFlag returned.
                WkFlag1 = Utils.getwk(mContext, Flag + Period_Sign);
                break;
        }
        // If any getter or setText throws, the remaining fields are skipped silently. A recycled
        // row then keeps the old text in those views.
        try {
            viewHolder.open_time.setText(socket_timer.getOpen_time());
            viewHolder.today.setText(WkFlag1);
            viewHolder.timer_on.setText(socket_timer.getTimer_on());
            viewHolder.timer_off.setText(socket_timer.getTimer_off());
            viewHolder.timer_leng.setText(socket_timer.getTimer_leng());
        } catch (Exception e) {
        }

        // Click, long-click and toggle handlers are attached only for a non-null entry. A recycled
        // view for a null entry keeps its former handlers.
        if (Socket_timer.get(position) != null) {
            devicesend = new Devicesetmanage();
            // device and devicesend are fields that every getView call overwrites. The listeners
            // read them when they fire, so all rows act on the plug PlugTimerTiming shows.
            device = DeviceManage.getInstance().getDevice(PlugTimerTiming.MAC);
            // Registers the looked-up plug's XDevice with the XlinkAgent on every row draw. A
            // lookup that returns null fails here, before any listener is set.
            XlinkAgent.getInstance().initDevice(device.getXDevice());
            // Opens PeriodActivity for editing. It passes the plug's MAC and metering flag, the
            // timer id, both hour and minute pairs, the day mask with Period_Sign removed, and the
            // constant 3 as ChangeTime.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), PeriodActivity.class);
                    intent.putExtra(Constants.Metering_Socket, PlugTimerTiming.MeteringSocket);
                    intent.putExtra("device-mac", PlugTimerTiming.MAC);
                    intent.putExtra("timerId", socket_timer.getTimerId());
                    intent.putExtra("Hour1", socket_timer.getHour1());
                    intent.putExtra("Hour2", socket_timer.getHour2());
                    intent.putExtra("Min1", socket_timer.getMin1());
                    intent.putExtra("Min2", socket_timer.getMin2());
                    // The period bit is stripped here just as in the display switch, so for WkFlag
                    // 133 PeriodActivity receives 5.
                    intent.putExtra("WkFlag", socket_timer.getWkFlag() - Period_Sign);
                    intent.putExtra("ChangeTime", 3);
                    intent.setClass(view.getContext(), com.garbeno.PeriodActivity.class);
                    view.getContext().startActivity(intent);

                }
            });
            try {
                // Sets the toggle from the timer's enabled state before the listener below is
                // attached, because a recycled view's toggle may still show another timer's state.
                if (!socket_timer.isEnable()) {
                    viewHolder.toggleButton.setToggleOff();
                } else {
                    viewHolder.toggleButton.setToggleOn();
                }
            } catch (Exception e) {
            }

            // Returning true from onLongClick consumes the gesture, so a long press shows only the
            // delete dialog and does not also open PeriodActivity.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog's first text is the row's 1-based number, for example "3" for
                    // position 2, followed by the delete prompt and the OK label.
                    final DialogTips dialog = new DialogTips(mContext, "" + (index + 1), mContext.getString(R.string.Deletetime), mContext.getString(R.string.ok), true, true);
                    dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int userId) {
                            // Sends the remove command only while the plug reports a connection.
                            // The local list entry is deleted either way, so when the plug is
                            // offline the row disappears from the screen but not from the device.
                            if (device.isConnect()) {
                                devicesend.sendData(Json.SmartPlug_Remove_Timer(Json.getSNn(), "999", socket_timer.getTimerId()).getBytes(), null, device.getXDevice());
                            }
                            // Removes by the position captured when the row was drawn, in the
                            // caller's list as well, since the list is shared.
                            Socket_timer.remove(index);
                            if (device.isConnect()) {
                                // Asks the plug for its timer list again after the delete so the
                                // list can be refreshed from the device's answer. This request is
                                // also skipped when the plug is offline.
                                devicesend.sendData(Json.SmartPlug_Get_Timer(Json.getSNn(), "999").getBytes(), null, device.getXDevice());
                            }
                            // Redraws the list right away from the locally shortened list, without
                            // waiting for the plug's reply.
                            notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                    return true;
                }
            });
            try {
                // Wrapped in try so a failure while attaching the listener does not stop the row
                // from being returned.
                viewHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        // Both branches send SmartPlug_Enable for this timer's id and differ only
                        // in the final flag, true to enable and false to disable. Each also logs
                        // the command, built again for the log.
                        if (on) {
                            if (device.isConnect()) {
                                devicesend.sendData(Json.SmartPlug_Enable(Json.getSNn(), "999", socket_timer.getTimerId(), true).getBytes(), null, device.getXDevice());
                                Log.d("getView", Json.SmartPlug_Enable(Json.getSNn(), "999", socket_timer.getTimerId(), true));
                            }
                        } else {
                            if (device.isConnect()) {
                                devicesend.sendData(Json.SmartPlug_Enable(Json.getSNn(), "999", socket_timer.getTimerId(), false).getBytes(), null, device.getXDevice());
                                Log.d("getView", Json.SmartPlug_Enable(Json.getSNn(), "999", socket_timer.getTimerId(), false));
                            }
                        }
                        // Runs after either branch and asks for the timer list again, but only
                        // while the plug reports a connection. When offline, the toggle changes on
                        // screen while nothing is sent.
                        if (device.isConnect()) {
                            devicesend.sendData(Json.SmartPlug_Get_Timer(Json.getSNn(), "999").getBytes(), null, device.getXDevice());
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
        return convertView;
    }

    /**
     * Cached in the row's tag the first time it is inflated, so recycled rows skip the
     * findViewById lookups.
     */
    public class ViewHolder {
        TextView open_time;
        TextView today;
        TextView timer_on, timer_off, timer_leng;
        ToggleButton toggleButton;
    }
}
