/*
 * Shows a list of Zigbee device entries, giving each row an icon, a tint and a status line chosen
 * by device type and online state, and handles taps and long presses on rows. getView reuses row
 * views through a ViewHolder stored as the view tag, then fills the status in a switch on the
 * device type; sensor types start the status with a time formatted by TimeStamp2Date. A tap opens
 * a detail screen for the entry's type, or a log screen for other types, passing the entry's
 * fields as extras. A long press offers rename or removal; removal sends a request through
 * ZgwManage, drops the entry from Zigbee_Activity and deletes its saved preference. The list is
 * replaced by setDevices, or by onDateChange, which also refreshes the view.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.modle.ZigbeeModle;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.pop.PopChageDeviceName;
import com.garbeno.zigbee.Zigbee_Activity;
import com.garbeno.zigbee.Zigbee_Controldiary;
import com.garbeno.zigbee.Zigbee_MPlug_Activity;
import com.garbeno.zigbee.Zigbee_RGB;
import com.garbeno.zigbee.Zigbee_ZPlug;
import com.garbeno.zigbee.Zigbee_thp;
import com.evtera.MyApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Zigbee_Equipment_adapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the list reference exactly as the caller passed it, and getCount, getItem and getView
	 * read it directly, so a null list, or a position past its end, throws from those methods.
	 */
	private ArrayList<ZigbeeModle> apk_list = null;
	/**
	 * Passed unchanged as the second argument to both remove requests built in the long-press
	 * dialog.
	 */
	private String TEID = "999";

	public Zigbee_Equipment_adapter(Context context,
			ArrayList<ZigbeeModle> apk_list) {
		this.apk_list = apk_list;
		this.context = context;
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged; onDateChange does both.
	 */
	public void setDevices(ArrayList<ZigbeeModle> apk_list) {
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
		// The row position serves as the id, so an id follows the position and not the device when
		// the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The entry is read once and captured by the listeners set below, so taps act on the entry
		// bound here; when the view is bound again, new listeners replace these.
		final ZigbeeModle entity = apk_list.get(position);
		ViewHolder holder = null;
		// The first time a row is built, the layout is inflated and its child views are looked up
		// once and kept in the holder stored as the tag; a reused view gets them back from the tag
		// instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.device_listview_item, null);
			holder.device_name = (TextView) convertView
					.findViewById(R.id.device_name);
			holder.device_state = (TextView) convertView
					.findViewById(R.id.device_state);
			holder.device_id = (TextView) convertView
					.findViewById(R.id.device_id);
			holder.img = (ImageView) convertView.findViewById(R.id.device_img);
			holder.lowbattery = (ImageView) convertView.findViewById(R.id.lowbattery);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception here stops binding partway. The catch below resets the fields that could
		// otherwise keep the values of whichever row last used this view.
		try {
			
			holder.device_name.setText(entity.getName());

			holder.device_state.setText(entity.getDevice_state());
			ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(context);
			// The badge is hidden explicitly when there is no battery alarm, so a reused row does
			// not keep the previous entry's badge.
			holder.lowbattery.setVisibility( entity.isBatteryAlm() ? View.VISIBLE : View.GONE);
			// Online rows are tinted with the current theme's colour from ThemeUtils and offline
			// rows in silver. The filter stays on the image view while the cases below swap only
			// the drawable.
			holder.img.setColorFilter(entity.isOnlineStatus() ? context.getResources().getColor(
							ThemeUtils.changeTheme(theme))
					: context.getResources().getColor(R.color.fbutton_color_silver));
			// Month/day hour:minute followed by two spaces, which separate the time from the
			// status text appended after it.
			String timerp = "MM/dd HH:mm  ";
			// Each known type sets its icon, and the offline branch keeps the same icon but
			// replaces the status with the offline text. For a type not listed here, no image is
			// set and the status stays at getDevice_state.
			switch (entity.getDeviceType()) {
			case 1: // RGB light bulb
				if (entity.isOnlineStatus() == true) {
					// For the bulb, onoff 1 or 5 shows the lit icon and any other value the unlit
					// one; the status text is left as getDevice_state.
					if (entity.getOnoff() == 1 || entity.getOnoff() == 5) {
						holder.img.setImageResource(R.drawable.smartlight_on);
					} else {
						holder.img.setImageResource(R.drawable.smartlight_off);
					}

				} else {
					holder.img.setImageResource(R.drawable.smartlight_on);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			// Online, only the icon is set, and the status keeps the getDevice_state text set
			// above.
			case 21:
				if (entity.isOnlineStatus() == true) {
					holder.img.setImageResource(R.drawable.device_list_intelligent_temperature);
				} else {
					holder.img.setImageResource(R.drawable.device_list_intelligent_temperature);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			// Onoff 1 means immersion, 5 immersion with tamper, 4 recovery with tamper, and
			// anything else recovery. The two tamper branches ignore the new-alarm flag; the
			// others append Newalarm or Noalarm.
			case 18:
				if (entity.isOnlineStatus() == true) {
					holder.img.setImageResource(R.drawable.device_list_intelligent_water);
					if (entity.getOnoff() == 1) {
						if(entity.isNewActAlm()){
							// getTime is turned into a decimal string and parsed back inside
							// TimeStamp2Date, which reads it as seconds; for example a time of 60
							// gives 60000 ms, one minute after the epoch in the default time zone.
							holder.device_state.setText( TimeStamp2Date(entity.getTime() + "", timerp)
									+ context
											.getString(R.string.Water_immersion)
									+ context.getString(R.string.Newalarm));
						}else
							holder.device_state.setText( TimeStamp2Date(entity.getTime() + "", timerp)
									+ context
											.getString(R.string.Water_immersion)
									+ context
											.getString(R.string.Noalarm));
					} else if (entity.getOnoff() == 5) {
						holder.device_state
								.setText( TimeStamp2Date(entity.getTime() + "", timerp)
										+ context
												.getString(R.string.Water_immersion)
										+ "("
										+ context.getString(R.string.Tamper)
										+ ")");
					} else if (entity.getOnoff() == 4) {
						holder.device_state
								.setText( TimeStamp2Date(entity.getTime() + "",timerp)
										+ context
												.getString(R.string.Water_level_recovery)
										+ "("
										+ context.getString(R.string.Tamper)
										+ ")");
					} else {
						if(entity.isNewActAlm()){
							holder.device_state
								.setText( TimeStamp2Date(entity.getTime() + "", timerp)
										+ context
												.getString(R.string.Water_level_recovery)
												+ context.getString(R.string.Newalarm));
						}else
							holder.device_state
								.setText( TimeStamp2Date(entity.getTime() + "", timerp)
										+ context
												.getString(R.string.Water_level_recovery)
										+ context.getString(R.string.Noalarm));
					}
				} else {
					holder.img.setImageResource(R.drawable.device_list_intelligent_water);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			// Smoke splits only on onoff 1 against any other value, with no tamper variants, and
			// each side appends Newalarm or Noalarm from the new-alarm flag.
			case 20:
				if (entity.isOnlineStatus() == true) {
					holder.img.setImageResource(R.drawable.device_list_intelligent_smoke);
					if (entity.getOnoff() == 1) {
						if(entity.isNewActAlm()){
							holder.device_state
								.setText( TimeStamp2Date(entity.getTime() + "", timerp)
										+ context.getString(R.string.Smoke)
												+ context.getString(R.string.Newalarm));			
						}else
							
							holder.device_state
							.setText( TimeStamp2Date(entity.getTime() + "", timerp)
								    + context.getString(R.string.Smoke)
									+ context.getString(R.string.Noalarm));

					} else { 
						if(entity.isNewActAlm()){
							holder.device_state
								.setText( TimeStamp2Date(entity.getTime() + "",timerp)
										+ context.getString(R.string.No_smoke)
												+ context.getString(R.string.Newalarm));
						}else
							holder.device_state
							.setText( TimeStamp2Date(entity.getTime() + "",timerp)
								    + context.getString(R.string.No_smoke)
										+ context.getString(R.string.Noalarm));	
					}
				} else {
					holder.img.setImageResource(R.drawable.device_list_intelligent_smoke);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			// The gas sensor follows the smoke pattern: onoff 1 is the alarm text and any other
			// value is the normal text.
			case 22:
				if (entity.isOnlineStatus() == true) {
					holder.img.setImageResource(R.drawable.device_list_intelligent_qiti);
					if (entity.getOnoff() == 1) {
						if(entity.isNewActAlm()){
							holder.device_state
							.setText( TimeStamp2Date(entity.getTime() + "",timerp)
									+ context.getString(R.string.Gas_sensing_alarm)
											+ context.getString(R.string.Newalarm));	
						}else
							holder.device_state
							.setText( TimeStamp2Date(entity.getTime() + "",timerp)
								    + context.getString(R.string.Gas_sensing_alarm)
									+ context.getString(R.string.Noalarm));
					} else {
						if(entity.isNewActAlm()){
							holder.device_state
							.setText( TimeStamp2Date(entity.getTime() + "",timerp)
									+ context.getString(R.string.Gas_sensing_normal)
											+ context.getString(R.string.Newalarm));	
						}else
							holder.device_state
							.setText( TimeStamp2Date(entity.getTime() + "",timerp)
								    + context.getString(R.string.Gas_sensing_normal)
									+ context.getString(R.string.Noalarm));
					}
				} else {
					holder.img.setImageResource(R.drawable.device_list_intelligent_qiti);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			// The CO sensor uses the same two-way split on onoff 1 as smoke and gas.
			case 24:
				if (entity.isOnlineStatus() == true) {
					holder.img.setImageResource(R.drawable.device_list_intelligent_co);
					if (entity.getOnoff() == 1) {
						if(entity.isNewActAlm()){
							holder.device_state
							.setText( TimeStamp2Date(entity.getTime() + "",timerp)
									+ context.getString(R.string.co_alarm)
											+ context.getString(R.string.Newalarm));
						}else
							holder.device_state
							.setText( TimeStamp2Date(entity.getTime() + "",timerp)
								    + context.getString(R.string.co_alarm)
									+ context.getString(R.string.Noalarm));
					} else {
						if(entity.isNewActAlm()){
							holder.device_state
							.setText( TimeStamp2Date(entity.getTime() + "",timerp)
									+ context.getString(R.string.co_normal)
											+ context.getString(R.string.Newalarm));	
						}else
							holder.device_state
							.setText( TimeStamp2Date(entity.getTime() + "",timerp)
								    + context.getString(R.string.co_normal)
									+ context.getString(R.string.Noalarm));	
					}
				} else {
					holder.img.setImageResource(R.drawable.device_list_intelligent_co);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			// The same four-way split on onoff as type 18 applies: 1 is open, 5 is open with
			// tamper, 4 is closed with tamper, and anything else is closed.
			case 17:
				if (entity.isOnlineStatus() == true) {
					holder.img.setImageResource(R.drawable.zigbeemagnetometer);
					if (entity.getOnoff() == 1) {
						if(entity.isNewActAlm()){
							holder.device_state.setText( TimeStamp2Date(entity.getTime() + "", timerp)
									+ context
											.getString(R.string.Doors_or_windows_open)
									+ context.getString(R.string.Newalarm));
						}else
							holder.device_state.setText( TimeStamp2Date(entity.getTime() + "", timerp)
									+ context
											.getString(R.string.Doors_or_windows_open)
									+ context.getString(R.string.Noalarm));
					} else if (entity.getOnoff() == 5) {
						holder.device_state
								.setText( TimeStamp2Date(entity.getTime() + "", timerp)
										+ context
												.getString(R.string.Doors_or_windows_open)
										+ "("
										+ context.getString(R.string.Tamper)
										+ ")");
					} else if (entity.getOnoff() == 4) {
						holder.device_state.setText( TimeStamp2Date(entity.getTime() + "",timerp)
									+ context.getString(R.string.Doors_or_windows_closed)
									+ "("+
									context.getString(R.string.Tamper)
									+ ")");
					} else {
						if(entity.isNewActAlm()){
							holder.device_state.setText( TimeStamp2Date(entity.getTime() + "",timerp)
									+ context
											.getString(R.string.Doors_or_windows_closed)
									+ context.getString(R.string.Newalarm));
						}else
							holder.device_state.setText( TimeStamp2Date(entity.getTime() + "",timerp)
									+ context
											.getString(R.string.Doors_or_windows_closed)
									+ context.getString(R.string.Noalarm));
					}
				} else {
					holder.img.setImageResource(R.drawable.zigbeemagnetometer);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			// The same four-way split as types 17 and 18 applies, with the passing and no-one
			// texts.
			case 19:
				if (entity.isOnlineStatus() == true) {
					holder.img.setImageResource(R.drawable.zigbee_infra);
					if (entity.getOnoff() == 1) {
						if(entity.isNewActAlm()){
							holder.device_state.setText( TimeStamp2Date(entity.getTime() + "",timerp)
									+ context
											.getString(R.string.Someone_passing_by)
									+ context.getString(R.string.Newalarm));	
						}else
							holder.device_state.setText( TimeStamp2Date(entity.getTime() + "",timerp)
								+ context
										.getString(R.string.Someone_passing_by)
								+ context.getString(R.string.Noalarm));
					} else if (entity.getOnoff() == 5) {
						holder.device_state
								.setText( TimeStamp2Date(entity.getTime() + "",timerp)
										+ context
												.getString(R.string.Someone_passing_by)
										+ "("
										+ context.getString(R.string.Tamper)
										+ ")");
					} else if (entity.getOnoff() == 4) {
						holder.device_state.setText( TimeStamp2Date(entity.getTime() + "",timerp)
								+ context.getString(R.string.No_one_passes)
								+ "("
								+ context.getString(R.string.Tamper)
								+ ")");
					} else {
						if(entity.isNewActAlm()){
							holder.device_state.setText( TimeStamp2Date(entity.getTime() + "",timerp)
								+ context.getString(R.string.No_one_passes)
								+ context.getString(R.string.Newalarm));
						}else
							holder.device_state.setText( TimeStamp2Date(entity.getTime() + "",timerp)
									+ context.getString(R.string.No_one_passes)
									+ context.getString(R.string.Noalarm));
					}
				} else {
					holder.img.setImageResource(R.drawable.zigbee_infra);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			// Onoff is not read here; the text is always the SOS alarm, and only the suffix
			// changes with the new-alarm flag.
			case 49: // sos
				if (entity.isOnlineStatus() == true) {
					holder.img.setImageResource(R.drawable.device_list_intelligent_sos);
					if(entity.isNewActAlm()){
						holder.device_state
								.setText( TimeStamp2Date(
										entity.getTime() + "", timerp)
										+ context.getString(R.string.Sos_alarm)
										+ context.getString(R.string.Newalarm));
					}else
						holder.device_state
								.setText( TimeStamp2Date(
										entity.getTime() + "", timerp)
										+ context.getString(R.string.Sos_alarm)
										+ context.getString(R.string.Noalarm));
				} else {
					holder.img.setImageResource(R.drawable.device_list_intelligent_sos);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			case 50: // sw
				if (entity.isOnlineStatus() == true) {
					holder.img.setImageResource(R.drawable.device_list_intelligent_sw);
					// Starts empty, so an onoff outside 0 to 3 leaves the status blank.
					String sw = "";
					// Onoff here means a mode: 0 disarmed, 1 away alert, 2 at home, and 3 an SOS
					// with the new-alarm suffix.
					switch (entity.getOnoff()) {
					case 0:
						sw = TimeStamp2Date(entity.getTime() + "",
								timerp)
								+ context.getString(R.string.DeviceDisarm);
						break;
					case 1:
						sw = TimeStamp2Date(entity.getTime() + "",
								timerp)
								+ context.getString(R.string.Out_alert);
						break;
					case 2:
						sw = TimeStamp2Date(entity.getTime() + "",
								timerp)
								+ context.getString(R.string.At_home);
						break;
					case 3:
						sw = TimeStamp2Date(entity.getTime() + "",timerp)
								+ context.getString(R.string.Sos_alarm)
								+ context.getString(R.string.Newalarm);
						break;
					}
					holder.device_state.setText(sw);
				} else {
					holder.img.setImageResource(R.drawable.device_list_intelligent_sw);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			// The relay and USB flags give four status strings, but the icon depends only on the
			// relay flag, and the offline state uses the "on" icon.
			case 67: // zigbee plug
				if ( entity.isOnlineStatus() == true) {
					String sw = "";
					if (entity.isRelayonoff() == true) {
						if (entity.isUsbonoff() == true) {
							sw =  context.getString(R.string.PNUN);
							holder.img.setImageResource(R.drawable.device_list_intelligent_plugin);
						} else {
							sw =  context.getString(R.string.PNUF);
							holder.img.setImageResource(R.drawable.device_list_intelligent_plugin);
						}
					} else {
						if (entity.isUsbonoff() == true) {
							sw =  context.getString(R.string.PFUN);
							holder.img.setImageResource(R.drawable.device_list_intelligent_plugin_off);
						} else {
							sw =  context.getString(R.string.PFUF);
							holder.img.setImageResource(R.drawable.device_list_intelligent_plugin_off);
						}

					}
					holder.device_state.setText(sw);
				} else {
					holder.img.setImageResource(R.drawable.device_list_intelligent_plugin);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			case 68: // m plug
				if ( entity.isOnlineStatus() == true) {
					String sw = "";
					if (entity.isRelayonoff() == true) {
						 // The power figure comes from getTemperature and gets a W suffix; with
						 // the relay off, a fixed 0.0 W is shown whatever the reading.
						 sw = context.getString(R.string.PWN) +" | "+context.getString(R.string.power)+": "+entity.getTemperature()+" W";
						 holder.img.setImageResource(R.drawable.device_list_intelligent_m_plugin);
					} else {
						 sw = context.getString(R.string.PWF)+" | "+context.getString(R.string.power)+": " + "0.0 W";
						 holder.img.setImageResource(R.drawable.device_list_intelligent_m_plugin_off);
					}
					holder.device_state.setText(sw);
				} else {
					holder.img.setImageResource(R.drawable.device_list_intelligent_m_plugin);
					holder.device_state.setText(context
							.getString(R.string.Equipment_offline));
				}
				break;
			}
			// This runs after the switch for every type except 1, 21, 67 and 68. When isactAlm is
			// false it replaces whatever status was set, including the offline text, with
			// Noalarmr. The flag it reads, isactAlm, is separate from the isNewActAlm used for the
			// suffixes.
			if ((!entity.isactAlm() && entity.getDeviceType() != 1 && entity.getDeviceType() != 21
					&& entity.getDeviceType() != 67 && entity.getDeviceType() != 68)) {
				holder.device_state
						.setText(context.getString(R.string.Noalarmr));
			}

		} catch (Exception e) {
			// entity comes from apk_list.get, so it is null only when the list holds a null
			// element; then the name, icon and badge are blanked as well as the status.
			holder.device_state.setText(entity != null ? entity.getDevice_state() : "");
			if (entity == null) {
				holder.device_name.setText("");
				holder.img.setImageDrawable(null);
				holder.lowbattery.setVisibility(View.GONE);
			}
		}
		// Click and long-click listeners are attached only when the entry at this position is
		// non-null.
		if (apk_list.get(position) != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap is ignored whenever Utils.isFastDoubleClick returns true.
					if (!Utils.isFastDoubleClick()) {
						// Types 1, 21, 67 and 68 open their own control screens with the entry's
						// fields as extras; every other type goes to the log screen in the final
						// branch.
						if (entity.getDeviceType() == 1) {
							Intent intent = new Intent(v.getContext(),
									Zigbee_RGB.class);
							intent.putExtra("Name", entity.getName());
							intent.putExtra("Index", entity.getIndex());
							intent.putExtra("Type", entity.getDeviceType());
							intent.putExtra("level", entity.getLevel());
							intent.putExtra("onoff", entity.getOnoff());
							intent.putExtra("R", entity.getColorRed());
							intent.putExtra("G", entity.getColorGreen());
							intent.putExtra("B", entity.getColorBlue());
							intent.putExtra("zigbeeMac", entity.getZigbeeMac());
							intent.putExtra("GatewayMac", entity.getGW_Mac());
							intent.setClass(v.getContext(), Zigbee_RGB.class);
							v.getContext().startActivity(intent);
						} else if (entity.getDeviceType() == 21) {
							Intent intent = new Intent(v.getContext(),
									Zigbee_thp.class);
							intent.putExtra("Name", entity.getName());
							intent.putExtra("Index", entity.getIndex());
							intent.putExtra("Type", entity.getDeviceType());
							intent.putExtra("temperature",
									entity.getTemperature());
							intent.putExtra("humidity", entity.getHumidity());
							intent.putExtra("pressure", entity.getPressure());
							intent.putExtra("zigbeeMac", entity.getZigbeeMac());
							intent.putExtra("GatewayMac", entity.getGW_Mac());
							intent.putExtra("batteryPercent", entity.getBatteryPercent());
							
							intent.putExtra("t_ckup", entity.getT_up());
							intent.putExtra("t_cklow", entity.getT_low());
							intent.putExtra("h_ckup", entity.getH_up());
							intent.putExtra("h_cklow", entity.getH_low());
							intent.putExtra("ckvalid", entity.getCkvalid());
							// Two MACs are sent here: GatewayMac from the entry and device-mac
							// from the static Zigbee_Activity.getMac.
							intent.putExtra("device-mac", Zigbee_Activity.getMac());
							intent.setClass(v.getContext(), Zigbee_thp.class);
							v.getContext().startActivity(intent);
						} else if (entity.getDeviceType() == 67) {
							Intent intent = new Intent(v.getContext(),
									Zigbee_ZPlug.class);
							intent.putExtra("Name", entity.getName());
							intent.putExtra("Index", entity.getIndex());
							intent.putExtra("Type", entity.getDeviceType());
							intent.putExtra("Relayonoff",
									entity.isRelayonoff());
							intent.putExtra("Usbonoff", entity.isUsbonoff());
							intent.putExtra("zigbeeMac", entity.getZigbeeMac());
							intent.putExtra("GatewayMac", entity.getGW_Mac());
							intent.setClass(v.getContext(), Zigbee_ZPlug.class);
							v.getContext().startActivity(intent);
						} else if (entity.getDeviceType() ==68) {
							// This screen reads different keys: device-name, device-switch and
							// device-mac. power_w is filled from getTemperature and power_kwh from
							// getHumidity, so those fields carry power readings for this type.
							Intent intent = new Intent(v.getContext(),
									Zigbee_MPlug_Activity.class);
							intent.putExtra("device-name", entity.getName());
							intent.putExtra("Index", entity.getIndex());
							intent.putExtra("Type", entity.getDeviceType());
							intent.putExtra("device-switch",entity.isRelayonoff());
							intent.putExtra("power_w",entity.getTemperature());
							intent.putExtra("power_kwh",entity.getHumidity());
							intent.putExtra("zigbeeMac", entity.getZigbeeMac());
							intent.putExtra("device-mac", entity.getGW_Mac());
							intent.setClass(v.getContext(), Zigbee_MPlug_Activity.class);
							v.getContext().startActivity(intent);
						} else {
							// The key is a fixed prefix plus the numeric type. For example, type
							// 18 with onoff 1 gives "ALRMING_18", and with onoff 4 gives
							// "TAMPER_RESUME_18". Any onoff other than 1, 4 or 5 falls to
							// ALRM_RESUME_.
							String Body_loc_key;
							if (entity.getOnoff() == 1) {
								Body_loc_key = "ALRMING_" + entity.getDeviceType();
							} else if (entity.getOnoff() == 5) {
								Body_loc_key = "TAMPER_ALARM_" + entity.getDeviceType();
							} else if (entity.getOnoff() == 4) {
								Body_loc_key = "TAMPER_RESUME_" + entity.getDeviceType();
							} else {
								Body_loc_key = "ALRM_RESUME_" + entity.getDeviceType();
							}

							// Values are passed through putSerializable. The gateway MAC comes
							// from Zigbee_Activity, and Date is the raw getTime value in the same
							// seconds unit that TimeStamp2Date expects.
							Bundle c = new Bundle();
							c.putSerializable("gateway-mac", Zigbee_Activity.getMac());
							c.putSerializable("device-name", entity.getName());
							c.putSerializable("device-type",entity.getDeviceType());
							c.putSerializable("zigbeeMac", entity.getZigbeeMac());
							c.putSerializable("batteryPercent", entity.getBatteryPercent());
							c.putSerializable("Date", entity.getTime());
							c.putSerializable("Body_loc_key", Body_loc_key);
							JLog.i("listDev.get(0).getTimer():"
									+ entity.getTime() + "Body_loc_key:"
									+ Body_loc_key);
							Intent inten = new Intent();
							inten.putExtras(c);
							inten.setClass(v.getContext(),Zigbee_Controldiary.class);
							v.getContext().startActivity(inten);
						}
					}
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The sheet cannot be dismissed by touching outside it; its two items open the
					// rename popup or the removal confirmation.
					new ActionSheetDialog(v.getContext())
							.builder()
							.setTitle(entity.getName())
							.setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.addSheetItem(context.getString(R.string.Modify_name),ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
											@Override
											public void onClick(int which) {
												// Any exception while building or showing the rename
												// popup is caught and ignored, so the long press
												// does nothing visible in that case.
												try {
													PopChageDeviceName popupWindow = new PopChageDeviceName(
															v.getContext(),
															entity.getZigbeeMac(), entity.getIndex(), entity.getName(), true);
													popupWindow.showAtLocation(v,
															Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
												} catch (Exception e) {
												}
											}
										})
							.addSheetItem(context.getString(R.string.Release_connection),ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// The confirmation is titled with the device name; the
										// removal below runs only from its success listener.
										DialogTips dialog = new DialogTips(
												v.getContext(),
												entity.getName(),
												context.getString(R.string.Delete_device),
												context.getString(R.string.ok),true, true);
										dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialogInterface,
																	int i) {
																String RGBRmove;
																// Types 1, 67 and 68 use the RGB remove request and
																// every other type uses the sensor remove request.
																// Both are built from Json.mgetSN, TEID and the
																// entry index, and sent to the gateway MAC held by
																// Zigbee_Activity.
																if (entity.getDeviceType() == 1 || entity.getDeviceType() == 67 || entity.getDeviceType() == 68){
																	RGBRmove = ZigbeeGW
																			.MibGet_ZigbeeGW_RGB_rmove(
																					Json.mgetSN(),
																					TEID,
																					entity.getIndex());
																	ZgwManage.getInstance().sendData(RGBRmove,null,Zigbee_Activity.getMac());
																}else{
																	RGBRmove = ZigbeeGW
																	.MibGet_ZigbeeGW_Sensor_remove(
																			Json.mgetSN(),
																			TEID,
																			entity.getIndex());
																ZgwManage.getInstance().sendData(RGBRmove,null, Zigbee_Activity.getMac());
																}
																// The entry is removed locally right after the
																// request is handed to sendData, without waiting for
																// any reply; the index is passed as a decimal
																// string.
																Zigbee_Activity.removeDevice(entity.getIndex()+"");
																// The preference file is named by the gateway MAC,
																// and this device's entry in it is keyed by its
																// Zigbee MAC; commit writes the change
																// synchronously.
																SharedPreferences splist = MyApp.getApp().getSharedPreferences(Zigbee_Activity.getMac(), Context.MODE_PRIVATE);
																SharedPreferences.Editor editor = splist.edit();
																editor.remove(entity.getZigbeeMac());
																editor.commit();
															}
														});
										dialog.show();

									}
								}).show();
						// Returning true consumes the long press, so the click listener does not
						// also fire on release.
						return true;
					}
			});
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so reused rows skip findViewById; getView fills the name, state,
	 * image and battery badge fields.
	 */
	class ViewHolder {
		TextView device_id;
		TextView device_name;
		TextView device_state;
		TextView device_offline;
		ImageView img;
		ImageView lowbattery;
	}

	/**
	 * Swaps the list and calls notifyDataSetChanged, so the list view asks getCount and getView
	 * again for the new entries.
	 */
	public void onDateChange(ArrayList<ZigbeeModle> list) {
		this.apk_list = list;
		notifyDataSetChanged();
	}
	 /**
	  * Parses a decimal count of seconds and multiplies by 1000 to get milliseconds, then formats
	  * it in the default locale and time zone; for example "3600" with "HH:mm" gives one hour past
	  * the epoch in local time. A non-numeric string throws NumberFormatException, which the catch
	  * in getView handles, and values above Long.MAX_VALUE / 1000 wrap when multiplied.
	  */
	 public static String TimeStamp2Date(String timestampString,String formats){
		 Long timestamp = Long.parseLong(timestampString)*1000;
		 String date = new SimpleDateFormat(formats).format(new Date(timestamp));
		 return date;
	 }
}
