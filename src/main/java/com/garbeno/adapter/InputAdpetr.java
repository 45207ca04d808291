/*
 * Lists input devices (InputBase) for Conditional_choice, choosing a row icon by numeric device
 * type. Tapping a row hands the device's name, current state text, on/off flag, type and index
 * back as a RESULT_OK result and finishes the static Conditional_choice.instance, which must be
 * set when a row is tapped. A long press opens an action sheet whose two items set the entity's
 * on/off flag and write a type-specific state text into the row. onDateChange swaps in a new list
 * and redraws it.
 */
package com.garbeno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.bean.InputBase;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.zigbee.Conditional_choice;

import java.util.ArrayList;

/**
 * 输入设备列表适配器
 */
public class InputAdpetr extends BaseAdapter {
    /**
     * Row data; it must be non-null, since getCount and getView dereference it.
     */
    private ArrayList<InputBase> apk_list;
    private Context context;
    public InputAdpetr(Context context, ArrayList<InputBase> apk_list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The entity is read once and captured by the listeners below, so each listener acts on
        // the item bound at the time of this call.
        final InputBase entity = apk_list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_listview_item, null);
            holder.device_name = (TextView) convertView.findViewById(R.id.device_name);
            holder.device_state = (TextView) convertView.findViewById(R.id.device_state);
            holder.img = (ImageView) convertView.findViewById(R.id.device_img);
            holder.lowbattery = (ImageView) convertView.findViewById(R.id.lowbattery);
            // The holder is stored as the view's tag so a recycled row reuses its looked-up views
            // instead of searching again.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            holder.device_name.setText(entity.getName());
            // The state text is cleared on every bind, so text set from the action sheet is lost
            // when the row scrolls away and is rebound. The on/off flag stays on the entity, but a
            // later tap then returns an empty "text".
            holder.device_state.setText("");
            // The low-battery icon is hidden on every bind and nothing here shows it.
            holder.lowbattery.setVisibility(View.GONE);
            // Device types not listed here have the image cleared, so a recycled row shows no
            // image for them.
            switch (entity.getDeviceType()) {
                case 1:// 彩灯
                    holder.img.setImageResource(R.drawable.zigbee_coloured_lights);
                    break;
                case 17:// 门磁
                    holder.img.setImageResource(R.drawable.zigbeemagnetometer);
                    break;
                case 18:// 水浸传感器
                    holder.img.setImageResource(R.drawable.device_list_intelligent_water);
                    break;
                case 19:// 红外传感器
                    holder.img.setImageResource(R.drawable.zigbee_infra);
                    break;
                case 20:// 烟雾传感器
                    holder.img.setImageResource(R.drawable.device_list_intelligent_smoke);
                    break;
                case 21:// 温湿度传感器
                    holder.img.setImageResource(R.drawable.device_list_intelligent_temperature);
                    break;
                case 22:// 气体传感器
                    holder.img.setImageResource(R.drawable.device_list_intelligent_qiti);
                    break;
                case 24:// CO传感器
                    holder.img.setImageResource(R.drawable.device_list_intelligent_co);
                    break;
                default:
                    holder.img.setImageDrawable(null);
                    break;
            }
        } catch (Exception e) {
        }
        // Listeners are set again on each bind, replacing those left on a recycled view by the
        // item it showed before.
        if (apk_list.get(position) != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent();
                    in.putExtra("name", entity.getName());
                    // The text is read from the holder when the row is tapped, so it carries
                    // whatever state the action sheet last wrote while the row stayed bound.
                    in.putExtra("text", holder.device_state.getText());
                    in.putExtra("onoff", entity.isOnoff());
                    in.putExtra("deviceType", entity.getDeviceType());
                    in.putExtra("index", entity.getIndex());
                    // The result is delivered to whichever activity started Conditional_choice,
                    // and finish() closes the chooser right after.
                    Conditional_choice.instance.setResult(Activity.RESULT_OK, in);
                    Conditional_choice.instance.finish();
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The sheet cannot be dismissed by back or by touching outside; it closes when
                    // one of its two items is chosen.
                    new ActionSheetDialog(view.getContext())
                            .builder()
                            .setTitle(entity.getName())
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem(context.getString(R.string.open_), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // The flag is set first for every type. Types without a case
                                    // below, such as 23, change the flag but keep their current
                                    // state text.
                                    entity.setOnoff(true);
                                    switch (entity.getDeviceType()) {
                                        case 1:// 彩灯
                                            holder.device_state.setText("彩灯打开");
                                            break;
                                        case 17:// 门磁
                                            holder.device_state.setText("门磁打开");
                                            break;
                                        case 18:// 水浸传感器
                                            holder.device_state.setText("有水浸入");
                                            break;
                                        case 19:// 红外传感器
                                            holder.device_state.setText("有人进入");
                                            break;
                                        case 20:// 烟雾传感器
                                            holder.device_state.setText("烟雾报警");
                                            break;
                                        case 21:// 温湿度传感器
                                            holder.device_state.setText("温湿度报警");
                                            break;
                                        case 22:// 气体传感器
                                            holder.device_state.setText("气体感应报警");
                                            break;
                                        case 24:// CO传感器
                                            holder.device_state.setText("一氧化碳报警");
                                            break;
                                    }
                                }
                            }).addSheetItem(context.getString(R.string.closed), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // This mirrors the open item: the flag becomes false and the listed
                            // types get their recovery or closed text.
                            entity.setOnoff(false);
                            switch (entity.getDeviceType()) {
                                case 1:// 彩灯
                                    holder.device_state.setText("彩灯关闭");
                                    break;
                                case 17:// 门磁
                                    holder.device_state.setText("门磁关闭");
                                    break;
                                case 18:// 水浸传感器
                                    holder.device_state.setText("水位恢复");
                                    break;
                                case 19:// 红外传感器
                                    holder.device_state.setText("无人状态");
                                    break;
                                case 20:// 烟雾传感器
                                    holder.device_state.setText("烟雾报警恢复");
                                    break;
                                case 21:// 温湿度传感器
                                    holder.device_state.setText("温湿度报警恢复");
                                    break;
                                case 22:// 气体传感器
                                    holder.device_state.setText("气体感应报警恢复");
                                    break;
                                case 24:// CO传感器
                                    holder.device_state.setText("一氧化碳报警恢复");
                                    break;
                            }
                        }
                    }).show();
                    // Returning true consumes the long press, so the tap listener does not also
                    // run and finish the chooser.
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views; device_offline is never assigned or read in this adapter.
     */
    class ViewHolder {
        TextView device_name;
        TextView device_state;
        TextView device_offline;
        ImageView img;
        ImageView lowbattery;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged so the ListView rebinds every visible row
     * against the new data.
     */
    public void onDateChange(ArrayList<InputBase> apk_list) {
        this.apk_list = apk_list;
        this.notifyDataSetChanged();
    }
}
