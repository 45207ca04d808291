/*
 * Binds a list of Device beans to device_listview_item rows, reusing a recycled row when the list
 * view offers one. For each row it writes the name, id, time text and new-badge, and rewrites the
 * bean's mac field as colon-separated hex. It then chooses the status text and icon from the
 * device type and its online flag. Online rows tint the icon with the current theme color and
 * offline rows with silver. setDevices swaps the list without notifying, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.XlinkUtils;
import com.garbeno.util.ThemeUtils;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Backing list, held by reference and read directly by getCount, getItem and getView.
     */
    private ArrayList<Device> devices;

    public DeviceListAdapter(FragmentActivity fragmentActivity,
                            ArrayList<Device> devices) {
        mContext = fragmentActivity;
        inflater = LayoutInflater.from(mContext);
        this.devices = devices;
    }

    /**
     * Only replaces the reference. The rows change once notifyDataSetChanged is called.
     */
    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int i = position;
        // A row is inflated only when no recycled view is given. A reused row keeps its old state,
        // so the badge visibility, color filter and low-battery visibility are set on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_listview_item, parent, false);
        }
        TextView device_name = XlinkUtils.getAdapterView(convertView, R.id.device_name);
        TextView device_state = XlinkUtils.getAdapterView(convertView, R.id.device_state);
        TextView device_offline = XlinkUtils.getAdapterView(convertView, R.id.device_offline);

        TextView device_id = XlinkUtils.getAdapterView(convertView, R.id.device_id);

        ImageView img_new = XlinkUtils.getAdapterView(convertView, R.id.img_new);
        ImageView lowbattery = XlinkUtils.getAdapterView(convertView, R.id.lowbattery);
        ImageView img = XlinkUtils.getAdapterView(convertView, R.id.device_img);
        Device device = devices.get(i);
        // The MAC string is converted to bytes and written back to device.mac as hex joined by
        // colons. This changes the bean itself on each bind.
        byte[] bsmac = XlinkUtils.stringToByteArray(device.getMacAddress());
        device.mac = XlinkUtils.getHexBinString(bsmac, ":");
        String name = device.getDevicename();
        device_id.setText(device.getDeviceId()+"");
        device_name.setText(name);
        if (device.isIsupdevice()){
            img_new.setVisibility(View.VISIBLE);
        }else {
            img_new.setVisibility(View.GONE);
        }
        device_offline.setText(device.getTime());
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(mContext);
        // The theme tint is applied first, and the offline branch replaces it with silver.
        img.setColorFilter(mContext.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        if (device.isDevicestate()) {
            // Type 1041 has two flags. switch_ alone picks the on or off icon, and together with
            // usb_switch it picks one of four status strings; for example, switch_ on with
            // usb_switch off gives PNUF.
            if (device.getDevicetype() == 1041) {
                String msg;
                if (device.isSwitch_()) {
                    if (device.isUsb_switch()) {
                        msg = mContext.getString(R.string.PNUN);
                        img.setImageResource(R.drawable.device_list_intelligent_plugin);
                    } else {
                        msg = mContext.getString(R.string.PNUF);
                        img.setImageResource(R.drawable.device_list_intelligent_plugin);
                    }
                } else {
                    if (device.isUsb_switch()) {
                        msg = mContext.getString(R.string.PFUN);
                        img.setImageResource(R.drawable.device_list_intelligent_plugin_off);
                    } else {
                        msg = mContext.getString(R.string.PFUF);
                        img.setImageResource(R.drawable.device_list_intelligent_plugin_off);
                    }
                }
                device_state.setText(msg);
            } else if (device.getDevicetype() == 769) {
                // Type 769 shows its NUMBER when that is present and non-empty, and otherwise the
                // online string.
                if (device.getNUMBER() != null && !device.getNUMBER().isEmpty()) {
                    device_state.setText(device.getNUMBER());
                } else {
                    String msg;
                    msg = mContext.getString(R.string.Gateway_Online);
                    device_state.setText(msg);
                }
                img.setImageResource(R.drawable.device_list_router_mini);
            } else if (device.getDevicetype() == 1042) {
                String msg;
                // Type 1042 uses switch_ alone for both the text and the icon.
                if (device.isSwitch_()) {
                    msg = mContext.getString(R.string.PWN);
                    img.setImageResource(R.drawable.device_list_intelligent_m_plugin);
                } else {
                    msg = mContext.getString(R.string.PWF);
                    img.setImageResource(R.drawable.device_list_intelligent_m_plugin_off);
                }
                device_state.setText(msg);
            } else if (device.getDevicetype() == 1043) {
                // Types 1043, 100 and 1044 show the same online string and differ only in their
                // icon.
                String msg;
                msg = mContext.getString(R.string.Gateway_Online);
                device_state.setText(msg);
                img.setImageResource(R.drawable.device_list_intelligent_air);
            } else if (device.getDevicetype() == 100) {
                String msg;
                msg = mContext.getString(R.string.Gateway_Online);
                device_state.setText(msg);
                img.setImageResource(R.drawable.device_list_rc);
            } else if (device.getDevicetype() == 1044) {
                String msg;
                msg = mContext.getString(R.string.Gateway_Online);
                device_state.setText(msg);
                img.setImageResource(R.drawable.device_list_router_gas);
            }
        } else {
            // Offline rows show the offline string and the type's icon. For 1041 and 1042 this is
            // the on icon, and the silver tint marks the state instead.
            img.setColorFilter(mContext.getResources().getColor(R.color.fbutton_color_silver));
            String msg;
            msg = mContext.getString(R.string.Deviceoffline);
            device_state.setText(msg);
            if (device.getDevicetype() == 1041) {
                img.setImageResource(R.drawable.device_list_intelligent_plugin);
            } else if (device.getDevicetype() == 769) {
                img.setImageResource(R.drawable.device_list_router_mini);
            } else if (device.getDevicetype() == 1042) {
                img.setImageResource(R.drawable.device_list_intelligent_m_plugin);
            } else if (device.getDevicetype() == 1043) {
                img.setImageResource(R.drawable.device_list_intelligent_air);
            } else if (device.getDevicetype() == 100) {
                img.setImageResource(R.drawable.device_list_rc);
            } else if (device.getDevicetype() == 1044) {
                img.setImageResource(R.drawable.device_list_router_gas);
            }
        }
        // The low-battery icon is hidden on every row.
        lowbattery.setVisibility(View.GONE);
        return convertView;
    }

}
