/*
 * Shows the local output devices that can be chosen as an action, each row with the device name, a
 * type-specific icon and a state line that starts empty. A long press opens an action sheet whose
 * open and close items set the entity's on/off flag and write a type-specific state text into the
 * row. A tap returns the device's name, its shown state text, on/off flag, type and index to the
 * Execution_condition activity as result code 1, then finishes that activity. The state text is
 * therefore non-empty only if a long-press choice was made since the row was last bound.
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
import com.garbeno.bean.OutputBase;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.zigbee.Execution_condition;

import java.util.ArrayList;

/**
 * @Description:本地输出设备
 */
public class OutputAdpetr extends BaseAdapter {

    /**
     * Backing list held by reference; onDateChange replaces it and triggers a redraw.
     */
    private ArrayList<OutputBase> apk_list;
    private Context context;

    public OutputAdpetr(Context context, ArrayList<OutputBase> apk_list) {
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
        // entity is final so the click and sheet listeners can read and update the item at this
        // position.
        final OutputBase entity = apk_list.get(position);
        ViewHolder holder = null;
        // Rows are inflated and their child views cached in a ViewHolder only when no recycled
        // view is given; later binds read the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.device_listview_item, null);
            holder.device_name = (TextView) convertView
                    .findViewById(R.id.device_name);
            holder.device_state = (TextView) convertView
                    .findViewById(R.id.device_state);
            holder.img = (ImageView) convertView.findViewById(R.id.device_img);
            holder.lowbattery = (ImageView) convertView
                    .findViewById(R.id.lowbattery);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            holder.device_name.setText(entity.getName());
            // State text and the low-battery icon are reset on every bind. Text set through the
            // long-press sheet therefore lasts only until the row is bound again, while the
            // entity's on/off flag persists.
            holder.device_state.setText("");
            holder.lowbattery.setVisibility(View.GONE);
            // The icon is chosen by the numeric device type. Types with no case here show no
            // icon.
            switch (entity.getDeviceType()) {
                case 1:
                    holder.img.setImageResource(R.drawable.zigbee_coloured_lights);
                    break;
                case 17:
                    holder.img.setImageResource(R.drawable.zigbeemagnetometer);
                    break;
                case 19:
                    holder.img.setImageResource(R.drawable.zigbee_infra);
                    break;
                case 18:
                    holder.img.setImageResource(R.drawable.device_list_intelligent_water);
                    break;
                case 20://烟雾
                    holder.img.setImageResource(R.drawable.device_list_intelligent_smoke);
                    break;
                case 21://温湿度
                    holder.img.setImageResource(R.drawable.device_list_intelligent_temperature);
                    break;
                case 22:
                    holder.img.setImageResource(R.drawable.device_list_intelligent_qiti);
                    break;
                case 24:
                    holder.img.setImageResource(R.drawable.device_list_intelligent_co);
                    break;
                default:
                    holder.img.setImageDrawable(null);
                    break;
            }
        } catch (Exception e) {

        }

        // Both listeners are reattached on every bind so a recycled row acts on the entity at its
        // current position; holder1 is a final copy that the anonymous classes can capture.
        if (apk_list.get(position) != null) {
            final ViewHolder holder1 = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state extra is read from the row's TextView at click time, so it carries
                    // whatever the last sheet choice wrote, or an empty string.
                    Intent in = new Intent();
                    in.putExtra("name", entity.getName());
                    in.putExtra("text", holder1.device_state.getText());
                    in.putExtra("onoff", entity.isOnoff());
                    in.putExtra("deviceType", entity.getDeviceType());
                    in.putExtra("index", entity.getIndex());
                    // Execution_condition.instance has to refer to a live activity here; the
                    // result is delivered with code 1 and that activity is then closed.
                    Execution_condition.instance.setResult(1, in);
                    Execution_condition.instance.finish();
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The sheet is built with cancelable and outside-touch dismissal both switched
                    // off. Each item has its own listener, so the which index is not read.
                    new ActionSheetDialog(v.getContext()).builder()
                            .setTitle(entity.getName()).setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem(context.getString(R.string.open_), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Open sets the flag to true before the text switch,
                                            // so a type with no case here still flips on/off but
                                            // keeps its old state text. Type 1041 has a text case
                                            // here but no icon case above, so it shows text with
                                            // no icon.
                                            entity.setOnoff(true);
                                            switch (entity.getDeviceType()) {
                                                case 1://彩灯
                                                    holder1.device_state.setText("彩灯打开");
                                                    break;
                                                case 17://门磁
                                                    holder1.device_state.setText("门磁打开");
                                                    break;
                                                case 19://人体
                                                    holder1.device_state.setText("有人进入");
                                                    break;
                                                case 20://烟雾
                                                    holder1.device_state.setText("烟雾报警");
                                                    break;
                                                case 21://温湿度
                                                    holder1.device_state.setText("温湿度报警");
                                                    break;
                                                case 18:
                                                    holder1.device_state.setText("有水浸入");
                                                    break;
                                                case 22:
                                                    holder1.device_state.setText("气体感应报警");
                                                    break;
                                                case 24:
                                                    holder1.device_state.setText("一氧化碳报警");
                                                    break;
                                                case 1041:
                                                    holder1.device_state.setText("插座打开");
                                                    break;
                                            }
                                        }
                                    }).addSheetItem(context.getString(R.string.closed), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Close mirrors open: it clears the flag and writes
                                            // the matching reverse state text for the same set of
                                            // types.
                                            entity.setOnoff(false);
                                            switch (entity.getDeviceType()) {
                                                case 1:
                                                    holder1.device_state.setText("彩灯关闭");
                                                    break;
                                                case 17:
                                                    holder1.device_state.setText("门磁关闭");
                                                    break;
                                                case 19:
                                                    holder1.device_state.setText("无人状态");
                                                    break;
                                                case 20://烟雾
                                                    holder1.device_state.setText("烟雾报警恢复");
                                                    break;
                                                case 21://温湿度
                                                    holder1.device_state.setText("温湿度报警恢复");
                                                    break;
                                                case 18:
                                                    holder1.device_state.setText("水位恢复");
                                                    break;
                                                case 22:
                                                    holder1.device_state.setText("气体感应报警恢复");
                                                    break;
                                                case 24:
                                                    holder1.device_state.setText("一氧化碳报警恢复");
                                                    break;
                                                case 1041:
                                                    holder1.device_state.setText("插座关闭");
                                                    break;
                                            }
                                        }
                                    }).show();

                    // Returning true consumes the long press, so a plain click is not also fired.
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Per-row cache of child views, stored in the row's tag.
     */
    class ViewHolder {
        TextView device_name, device_offline, device_state;
        ImageView img, lowbattery;
    }

    /**
     * 页面刷新
     */
    public void onDateChange(ArrayList<OutputBase> apk_list) {
        // Swaps in a new list reference and notifies observers; visible rows rebind and their
        // state text resets to empty.
        this.apk_list = apk_list;
        notifyDataSetChanged();
    }
}
