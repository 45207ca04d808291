/*
 * Keeps a filtered copy, gateways, of the caller's device list and serves every adapter call from
 * it, so positions count gateways only. pick rebuilds the copy in the constructor and on each
 * notifyDataSetChanged. Example: devices [gateway, plug, gateway] give two rows, at positions 0
 * and 1.
 */
package com.garbeno.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.XlinkUtils;

import java.util.ArrayList;

/**
 * 网关选择: the zigbee gateways (type 769) among the devices, with their state; a new scene is
 * made on one of them. The device list is the caller's own; notifyDataSetChanged picks the
 * gateways anew.
 */
public class GatewaySceneAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<Device> devices;
	/**
	 * Final and only cleared and refilled, so the adapter never swaps in a new list.
	 */
	private final ArrayList<Device> gateways = new ArrayList<Device>();

	public GatewaySceneAdapter(Activity context, ArrayList<Device> devices) {
		this.context = context;
		this.devices = devices;
		pick();
	}

	private void pick() {
		gateways.clear();
		for (Device device : devices) {
			if (device.getDevicetype() == 769) {
				gateways.add(device);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Filtering runs before super, so the views that refresh read the new count and items.
		pick();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return gateways.size();
	}

	@Override
	public Object getItem(int position) {
		return gateways.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_acct_row, parent, false);
		}
		Device device = gateways.get(position);
		ImageView img = XlinkUtils.getAdapterView(convertView, R.id.row_img);
		TextView name = XlinkUtils.getAdapterView(convertView, R.id.row_title);
		TextView mac = XlinkUtils.getAdapterView(convertView, R.id.row_text);
		TextView state = XlinkUtils.getAdapterView(convertView, R.id.row_time);
		img.setImageResource(R.drawable.gateway);
		name.setText(device.getDevicename());
		mac.setText(context.getString(R.string.mac_address) + device.getMacAddress());
		// The label shows Gateway_Online when isDevicestate is true and Equipment_offline
		// otherwise.
		state.setText(device.isDevicestate() ? R.string.Gateway_Online : R.string.Equipment_offline);
		return convertView;
	}
}
