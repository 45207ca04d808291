/*
 * Binds addExecutedevice entries to item_execute rows, reusing recycled rows. Each row shows the
 * device name, the task name in the state field, and an icon chosen from the device type.
 * setDevices only swaps the list reference, so the owner must call notifyDataSetChanged for the
 * change to show.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.bean.addExecutedevice;
import com.garbeno.http.XlinkUtils;

import java.util.ArrayList;

public class Executedevice extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Backing list, held by reference and read by getCount, getItem and getView.
     */
    private ArrayList<addExecutedevice> devices;

    public Executedevice(Context fragmentActivity,
                                   ArrayList<com.garbeno.bean.addExecutedevice> devices) {
        mContext = fragmentActivity;
        inflater = LayoutInflater.from(mContext);
        this.devices = devices;
    }

    public void setDevices(ArrayList<com.garbeno.bean.addExecutedevice> devices) {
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
        if (convertView == null) {
            // Inflated only when no recycled row is offered, so every field below is rewritten on
            // each bind.
            convertView = inflater.inflate(R.layout.item_execute, parent, false);
        }
        TextView device_name = XlinkUtils.getAdapterView(convertView, R.id.device_name);
        TextView device_state = XlinkUtils.getAdapterView(convertView, R.id.device_state);
        TextView device_offline = XlinkUtils.getAdapterView(convertView, R.id.device_offline);

        ImageView img_new = XlinkUtils.getAdapterView(convertView, R.id.img_new);
        ImageView lowbattery = XlinkUtils.getAdapterView(convertView, R.id.lowbattery);
        ImageView img = XlinkUtils.getAdapterView(convertView, R.id.device_img);
        addExecutedevice device = devices.get(i);
        device_name.setText(device.getDevicename());

        // Types 1041 and 67 share the plugin icon. A type not listed clears the image, so a recycled
        // row does not keep the previous icon.
        if (device.getDevicetype()==1041||device.getDevicetype()==67){
            img.setImageResource(R.drawable.plugin);
        }else if (device.getDevicetype()==769){
            img.setImageResource(R.drawable.gateway);
        }else if (device.getDevicetype()==1){
            img.setImageResource(R.drawable.rgbb);
        }else if (device.getDevicetype()==17){
            img.setImageResource(R.drawable.doors);
        }else if (device.getDevicetype()==19){
            img.setImageResource(R.drawable.pir);
        }else if (device.getDevicetype()==68){
            img.setImageResource(R.drawable.m_plug_secane);
        }else {
            img.setImageDrawable(null);
        }

        // The state field shows the task name, not an online status.
        device_state.setText(device.getDevicetaskname());
        // Hidden on each bind, so a reused row never shows the low-battery icon.
        lowbattery.setVisibility(View.GONE);
        return convertView;
    }
}
