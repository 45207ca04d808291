/*
 * Lists ChoiceAddDevice entries in item_acct_row rows with an icon and a name. Each row gets a
 * click listener bound to the item at its position.
 */
package com.garbeno.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.Nextactivity;
import com.garbeno.R;
import com.garbeno.bean.ChoiceAddDevice;
import com.garbeno.http.XlinkUtils;
import com.garbeno.util.Utils;

import java.util.ArrayList;

/**
 * 添加设备类型: one row per kind of device; a WiFi kind opens the first step of adding it
 * (Nextactivity with "device-type"). Zigbee kinds are joined through their gateway instead.
 */
public class ChoiceAddDeviceAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<ChoiceAddDevice> list;

	public ChoiceAddDeviceAdapter(Activity context, ArrayList<ChoiceAddDevice> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
		final ChoiceAddDevice item = list.get(position);
		ImageView img = XlinkUtils.getAdapterView(convertView, R.id.row_img);
		TextView name = XlinkUtils.getAdapterView(convertView, R.id.row_title);
		// Type 0x301 gets the gateway drawable; every other type is resolved by
		// Utils.setIamgDevice with empty alarm text.
		img.setImageResource(item.getType() == 0x301 ? R.drawable.gateway : Utils.setIamgDevice(context, "", item.getType()));
		name.setText(item.getName());
		// The listener is replaced on each bind, so a recycled row opens the kind now at its
		// position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows whose kind is not WiFi ignore the click.
				if (item.isWifi()) {
					Intent intent = new Intent(context, Nextactivity.class);
					intent.putExtra("device-type", item.getType());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
