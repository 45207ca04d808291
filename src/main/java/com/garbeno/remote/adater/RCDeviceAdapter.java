/*
 * ListView adapter for the user's remote-control devices. Each row shows the device name and a
 * type icon; a tap opens RCControlActivity for that device, and a long press offers rename or
 * delete. Rows also carry a power button, hidden on every bind, whose handler flips the stored
 * power flag through RCDeviceManage and then calls sendRemote. sendRemote runs on a new thread and
 * uses getRemote to pull the key's source code out of the device's rcCommand JSON. It wraps that
 * code with RemoteJson.SetCode and sends the bytes through the static sender and device held by
 * RemoteListActivity.
 */
package com.garbeno.remote.adater;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.json.RemoteJson;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.modle.RemoteControl;
import com.garbeno.remote.RCControlActivity;
import com.garbeno.remote.RemoteListActivity;
import com.garbeno.remote.modle.OtherRemote;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.pop.PopChageDeviceName;
import com.evtera.MyApp;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 遥控设备列表适配器
 */
public class RCDeviceAdapter extends BaseAdapter {

	private String TEID = "999";
	private ArrayList<RemoteControl> apk_list;
	private Context context;

	public RCDeviceAdapter(Context context, ArrayList<RemoteControl> apk_list) {
		super();
		this.apk_list = apk_list;
		this.context = context;
	}

	/**
	 * Swaps the list without notifying; use onDateChange when the view must redraw.
	 */
	public void setDevices(ArrayList<RemoteControl> apk_list) {
		this.apk_list = apk_list;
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
		final RemoteControl entity = apk_list.get(position);
		final ViewHolder holder;
		// Holder pattern: views are looked up once when a row is first inflated, then reused from
		// the tag on later binds.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_rcdevice, null);
			holder.device_name = (TextView) convertView
					.findViewById(R.id.device_name);
			holder.power = (Button) convertView.findViewById(R.id.btn_power);
			holder.img = (ImageView) convertView.findViewById(R.id.device_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.device_name.setText(entity.getVdevicename());
		// The power button is hidden on every bind even though its click handler is still attached
		// below.
		holder.power.setVisibility(View.GONE);
		
		// Same type-to-icon table as RCTypeAdapter. Types with no case here (for example 4, 9 or
		// 11) get no icon, so the image is cleared.
		switch (entity.gettId()) {
		case 1:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_stb);
			break;
		case 2:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_tv);
			break;
		case 3:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_dvd);
			break;
		case 5:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_projector);
			break;
		case 6:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_fan);
			break;
		case 7:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_air);
			break;
		case 8:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_light);
			break;
		case 10:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_internet_box);
			break;
		case 12:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_sweeper);
			break;
		case 13:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_type_audio);
			break;
		case 14:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_camera);
			break;
		case 15:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_air_purifier);
			break;
		case 99:
			holder.img.setImageResource(R.drawable.yk_ctrl_d_customize);
			break;
		default:
			holder.img.setImageDrawable(null);
			break;
		}
		
		
		if (apk_list.get(position) != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Utils.isFastDoubleClick()) {
						Intent intent = new Intent();
						// The extra keys device-mac, rc-objectid and vdevice-name are the contract
						// with RCControlActivity, so renaming one here means renaming it where it
						// is read.
						intent.putExtra("device-mac", entity.getDevicemac());
						intent.putExtra("rc-objectid", entity.getObjectId());
						intent.putExtra("vdevice-name", entity.getVdevicename());
						intent.setClass(v.getContext(), RCControlActivity.class);
						v.getContext().startActivity(intent);
					}
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					// Returning true below consumes the long press, so the row's click does not
					// also fire. The sheet is built with both cancel and outside-touch dismissal
					// turned off.
					new ActionSheetDialog(v.getContext()).builder()
							.setTitle(entity.getVdevicename()).setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.addSheetItem(context.getString(R.string.Modify_name), ActionSheetDialog.SheetItemColor.Blue,
									new ActionSheetDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											PopChageDeviceName popupWindow = new PopChageDeviceName(
													v.getContext(), entity.getObjectId(), 6666, entity.getVdevicename(),
													false);
											popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
										}
									})
							.addSheetItem(context.getString(R.string.Release_connection),
									ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											DialogTips dialog = new DialogTips(v.getContext(), entity.getVdevicename(),
													context.getString(R.string.Delete_device),
													context.getString(R.string.ok), true, true);
											dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int userId) {
													// On confirm, a starRC broadcast with 0 is sent
													// first, then the virtual device is removed by
													// object id through RCDeviceManage. This adapter's
													// list is left as is and is refreshed only through
													// setDevices or onDateChange.
													MyApp.getApp().sendBroad("starRC", 0);
													RCDeviceManage.getInstance().removeVDevice(entity.getObjectId());
												}
											});
											dialog.show();
										}
									})
							.show();
					return true;
				}
			});

			holder.power.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The key sent depends on type and state. Type 8 sends power when ispower is 1
					// and poweroff otherwise. Type 7 sends on/off for versions 1 and 3 and power
					// for version 4, and does nothing for any other version. Every other type
					// sends power.
					if (entity.gettId() == 8) {
						// Each branch flips the flag. With ispower 1, RCDeviceManage stores 0, the
						// code is sent with the old value 1, and the entity becomes 0; any other
						// value is treated as 0 and goes to 1. Because sendRemote receives the
						// value as a parameter, the order of setIspower and sendRemote does not
						// change what is sent.
						if (entity.getIspower() == 1) {
							String key = "power";
							RCDeviceManage.getInstance().setVDevicPower(0, entity.getObjectId());
							entity.setIspower(0);
							sendRemote(entity, key, 1);
						} else {
							String key = "poweroff";
							RCDeviceManage.getInstance().setVDevicPower(1, entity.getObjectId());
							sendRemote(entity, key, 0);
							entity.setIspower(1);
						}

					} else if (entity.gettId() == 7) {
						switch (entity.getVersion()) {
						case 1:
							if (entity.getIspower() == 1) {
								String key = "on";
								RCDeviceManage.getInstance().setVDevicPower(0, entity.getObjectId());
								sendRemote(entity, key, 1);
								entity.setIspower(0);
							} else {
								String key = "off";
								RCDeviceManage.getInstance().setVDevicPower(1, entity.getObjectId());
								sendRemote(entity, key, 0);
								entity.setIspower(1);
							}
							break;
						case 3:
							if (entity.getIspower() == 1) {
								String key = "on";
								RCDeviceManage.getInstance().setVDevicPower(0, entity.getObjectId());
								sendRemote(entity, key, 1);
								entity.setIspower(0);
							} else {
								String key = "off";
								RCDeviceManage.getInstance().setVDevicPower(1, entity.getObjectId());
								sendRemote(entity, key, 0);
								entity.setIspower(1);
							}
							break;
						case 4:
							if (entity.getIspower() == 1) {
								String key = "power";
								RCDeviceManage.getInstance().setVDevicPower(0, entity.getObjectId());
								sendRemote(entity, key, 1);
								entity.setIspower(0);
							} else {
								String key = "power";
								RCDeviceManage.getInstance().setVDevicPower(1, entity.getObjectId());
								sendRemote(entity, key, 0);
								entity.setIspower(1);
							}
							break;
						}
					} else {

						String key = "power";

						if (entity.getIspower() == 1) {
							RCDeviceManage.getInstance().setVDevicPower(0, entity.getObjectId());
							sendRemote(entity, key, 1);
							entity.setIspower(0);
						} else  {
							RCDeviceManage.getInstance().setVDevicPower(1, entity.getObjectId());
							sendRemote(entity, key, 0);
							entity.setIspower(1);
						}
					}
				}

			});
		}
		return convertView;
	}

	/**
	 * @param remoteControl 原遥控器
	 * @param key 按键
	 * @return 按键的原始编码, 找不到时返回"没有"
	 */
	private String getRemote(String remoteControl, String key) {
		// Parses rcCommand as a JSON object whose values are OtherRemote JSON, and returns the src
		// of the entry whose name equals key. For example, {"power":{"src":...}} with key power
		// returns that src. Each value is deserialized before its name is compared, so a malformed
		// value met before the match ends the search with the sentinel.
		try {
			JSONObject jsonObject = new JSONObject(remoteControl);
			Iterator<String> keyIter = jsonObject.keys();
			while (keyIter.hasNext()) {
				String ks = keyIter.next();
				Object value = jsonObject.get(ks);
				Gson gson=new Gson();
				OtherRemote mOtherRemote=gson.fromJson(value.toString(),OtherRemote.class);
				if (key.equals(ks))
					return mOtherRemote.getSrc();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "没有";
		}
		return "没有";
	}

	/**
	 * SendRemote
	 * @param remoteControl
	 * @param key 按下的key
	 */
	private void sendRemote(final RemoteControl remoteControl,
			final String key, final int ispower) {
		// Lookup and send run on a fresh thread per press, off the UI thread.
		// RemoteListActivity.devicesend and device are static and must already be set, or the
		// thread throws. The sentinel 没有 from getRemote means nothing is sent.
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String codes = getRemote(remoteControl.getRcCommand(), key);
				if (!codes.equals("没有")) {
					String  code=RemoteJson.SetCode(codes, ispower, remoteControl.getZip(), remoteControl.getObjectId());
					// getBytes uses the platform default charset.
					RemoteListActivity.devicesend.sendData(code.getBytes(), null,
							RemoteListActivity.device.getXDevice());
					JLog.i("发送:" + code);
				}
			}
		});
		mThread.start();
	}

	class ViewHolder {
		TextView device_name;
		ImageView img;
		Button power;
	}

	/**
	 * Swaps the list and asks the ListView to redraw; call it on the UI thread.
	 */
	public void onDateChange(ArrayList<RemoteControl> apk_list) {
		this.apk_list = apk_list;
		this.notifyDataSetChanged();
	}
}
