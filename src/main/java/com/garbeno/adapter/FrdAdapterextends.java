/*
 * Binds Zigbee scene entries (FrdBean) to item_frd rows and groups them by gateway: a row shows
 * the gateway header only when its gateway name differs from the row above it. Each row offers
 * three actions. The button sends an enable-scene command for that scene to its gateway's MAC
 * through ZgwManage. A tap opens New_intelligent_scene with the scene's fields as extras. A long
 * press asks for confirmation before sending a remove-scene command. Both commands first broadcast
 * "startProgressDialog" through MyApp.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.bean.FrdBean;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.zigbee.New_intelligent_scene;
import com.evtera.MyApp;

import java.util.ArrayList;

/**
 * Zigbee场景列表Adapter
 */
public class FrdAdapterextends extends BaseAdapter {

	private   Context mContext;
	/**
	 * Backing list; it must be non-null, since getCount and getView dereference it.
	 */
	private   ArrayList<FrdBean> devices;
    private   LayoutInflater inflater;

	/**
	 * Swaps the list without notifying; callers must call notifyDataSetChanged for the ListView to
	 * redraw.
	 */
	public void setDevices(ArrayList<FrdBean> devices) {
		this.devices = devices;
	}

	public FrdAdapterextends(FragmentActivity Activity,
							 ArrayList<FrdBean> device) {
		mContext = Activity;
		this.inflater = LayoutInflater.from(mContext);
		this.devices = device;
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
		// 把点击的 item 的 索引值 给 adapter自带的 getitemid()方法，并把此索引值的 id和item返回出去
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int p = position;
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.item_frd, parent, false);

		TextView device_name = (TextView) XlinkUtils.getAdapterView(view,
				R.id.device_name);
        TextView sencenname = (TextView) XlinkUtils.getAdapterView(view,
                R.id.sencenname);
        TextView textsencen = (TextView) XlinkUtils.getAdapterView(view,
                R.id.textsencen);
		FButton primary_button = (FButton) XlinkUtils.getAdapterView(view,
				R.id.primary_button);

		FButton Accept = (FButton) XlinkUtils.getAdapterView(view,
				R.id.Accept);
		FButton Refuse = (FButton) XlinkUtils.getAdapterView(view,
				R.id.Refuse);
		RelativeLayout gwlayout = (RelativeLayout) XlinkUtils.getAdapterView(view,
				R.id.gwlayout);
		RelativeLayout heng_layout_name = (RelativeLayout) XlinkUtils.getAdapterView(view,
				R.id.heng_layout_name);
        TextView Textmessaging = (TextView) XlinkUtils.getAdapterView(view,
                R.id.textmessaging);

		// These three views are hidden on every bind and nothing in this adapter shows them again.
		Accept.setVisibility(View.GONE);
		Refuse.setVisibility(View.GONE);
		Textmessaging.setVisibility(View.GONE);

		primary_button.setShadowEnabled(false);

		// The button colour follows the current theme and is read again on each bind, so a theme
		// change takes effect when rows are rebound.
		ThemeUtils.Theme currentTheme = ThemeUtils
				.getCurrentTheme(mContext);
		primary_button.setButtonColor(mContext.getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));

		final FrdBean device = (FrdBean) this.devices.get(p);

		device_name.setText(mContext.getResources().getString(R.string.Devicename)
				+ device.getGW_name());
        sencenname.setText(mContext.getResources().getString(R.string.Scenename) + device.getName());
        textsencen.setText(device.getListtext());

		// The header is shown on the first row and wherever the gateway name changes; with names
		// [A, A, B], rows 0 and 2 show it and row 1 hides it. Entries of the same gateway must be
		// adjacent, or the header repeats.
		if (position == 0) {
			gwlayout.setVisibility(View.VISIBLE);
			heng_layout_name.setVisibility(View.VISIBLE);
		} else {
			if (!device.getGW_name().equals(
					((FrdBean) this.devices.get(p - 1)).getGW_name())) {
				gwlayout.setVisibility(View.VISIBLE);
				heng_layout_name.setVisibility(View.VISIBLE);
			} else {
				gwlayout.setVisibility(View.GONE);
				heng_layout_name.setVisibility(View.GONE);
			}
		}
		
		

		if (device != null) {

			primary_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The progress broadcast goes out before the command, and the command is
					// addressed to the scene's own gateway MAC.
					MyApp.getApp().sendBroad("startProgressDialog", 0);
					String str = ZigbeeGW.EnableScene(device.getSceneId(), 2);// 调用场景
					ZgwManage.getInstance().sendData(str, null,
							device.getGW_mac());

				}
			});

			// A tap passes the scene's data to the editor as Bundle extras under the "device-" and
			// "scene-" keys; getLoad() must be non-null because it is converted with toString().
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("convertView", "点击事件");
					Bundle b = new Bundle();
					b.putSerializable("device-mac", device.getGW_mac());
					b.putSerializable("device-name", device.getName());
					b.putSerializable("scene-sceneID", device.getSceneId());
					b.putSerializable("scene-Listtext", device.getListtext());
					b.putSerializable("scene-Load", device.getLoad().toString());
					b.putSerializable("scene-Hour", device.getHour());
					b.putSerializable("scene-Min", device.getMin());
					b.putSerializable("scene-Wk", device.getWk());
					b.putSerializable("scene-TimeEnable",
							device.getTimeEnable());
					b.putSerializable("scene-countTime",
							device.getCountTime());
					Intent intent = new Intent(v.getContext(), New_intelligent_scene
							.class);
					intent.putExtras(b);
					intent.setClass(v.getContext(),
							New_intelligent_scene.class);
					mContext.startActivity(intent);

				}
			});

			// Removal is sent only from the dialog's success listener. Returning true consumes the
			// long press, so the tap listener does not also fire.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					final DialogTips dialog = new DialogTips(view.getContext(), device.getName(), mContext.getString(R.string.Delete_scene), mContext.getString(R.string.ok), true, true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int userId) {
							MyApp.getApp().sendBroad("startProgressDialog", 0);
							String str = ZigbeeGW.RemoveScene(device.getSceneId(), true);// 删除场景
							ZgwManage.getInstance().sendData(str, null,
									device.getGW_mac());
						}
					});

					dialog.show();
					Log.e("convertView", "长按");
					return true;
				}
			});
		}
		return view;
	}

}
