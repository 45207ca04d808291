/*
 * Binds a list of device-share invitations (ShareModle) to ListView rows. Each row shows who
 * shared a device with whom, the expiry time and the device id, plus either a status text or
 * Accept/Refuse buttons, chosen from the invitation state and the saved user name. Button clicks
 * and a long press send accept, deny or delete requests through HttpAgent2. Their success
 * callbacks change the row's model or the activity's list and call notifyDataSetChanged to redraw.
 * After an accept, Getnewdevice fetches the subscription list and the device properties, registers
 * the device with DeviceManage and broadcasts so listeners can reload; failed requests leave the
 * rows unchanged.
 */
package com.garbeno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.MessagingActivity;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.ShareModle;
import com.garbeno.util.SharePreferenceUtil;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.DialogTips;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")

public class MessagingAdpter extends BaseAdapter {
	/**
	 * Held by reference: the success callbacks change items of this list in place, and getCount,
	 * getItem and getView all read it directly.
	 */
	private ArrayList<ShareModle> shareModle;
	private LayoutInflater inflater;
	private Context mContext;
	
	/**
	 * The Activity is kept as the Context for inflating rows, reading resources and the saved user
	 * name, and showing the delete dialog.
	 */
	public MessagingAdpter(Activity context, ArrayList<ShareModle> device) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.shareModle = device;
	}
	
	/**
	 * Swaps the backing list without redrawing; rows change only on the next notifyDataSetChanged.
	 */
	public void setDevices(ArrayList<ShareModle> devices){
		this.shareModle = devices;
	}
	
	@Override
	public int getCount() {
		return shareModle.size();
	}

	@Override
	public Object getItem(int position) {
		return shareModle.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when an item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a layout is inflated and its views cached in a ViewHolder tag only
		// when convertView is null, otherwise the cached views are reused, which is why texts and
		// visibilities are set again on each bind.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_frd, parent, false);
			holder = new ViewHolder();
			holder.setMessaging((TextView) convertView.findViewById(R.id.sencenname));
			holder.setDevicename((TextView) convertView.findViewById(R.id.device_name));
			holder.setTv_time((TextView) convertView.findViewById(R.id.textsencen));
			holder.setHeng_layout_name((RelativeLayout) convertView.findViewById(R.id.heng_layout_name));
			holder.setGwlayout((RelativeLayout) convertView.findViewById(R.id.gwlayout));
			holder.setPrimary_button((FButton) convertView.findViewById(R.id.primary_button));
			holder.setAccept((FButton) convertView.findViewById(R.id.Accept));
			holder.setRefuse((FButton) convertView.findViewById(R.id.Refuse));
			holder.setTextmessaging((TextView) convertView.findViewById(R.id.textmessaging));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Button colours are reapplied on every bind: the primary button follows the current theme
		// colour, Accept is blue and Refuse red.
		holder.getPrimary_button().setShadowEnabled(false);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(mContext);
		holder.getPrimary_button().setButtonColor(mContext.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		holder.getAccept().setShadowEnabled(false);
		holder.getRefuse().setShadowEnabled(false);
		holder.getAccept().setButtonColor(mContext.getResources().getColor(R.color.accent_blue));
		holder.getRefuse().setButtonColor(mContext.getResources().getColor(R.color.red));
		
		final ShareModle mshareModle = shareModle.get(position);
		// Both layouts are hidden on every row of this list.
		holder.getGwlayout().setVisibility(View.GONE);
		holder.getHeng_layout_name().setVisibility(View.GONE);
		// The headline depends on the user's role: as sender it reads the fromtouser text plus the
		// recipient, as recipient the sender plus usertofrom, and for anyone else sender,
		// usertofroms and recipient.
		if (SharePreferenceUtil.getUserName(mContext).equals(mshareModle.getFrom_user())) {
			holder.getMessaging().setText(mContext.getResources().getString(R.string.fromtouser) + mshareModle.getTo_user());
		} else if (SharePreferenceUtil.getUserName(mContext).equals(mshareModle.getTo_user())) {
			holder.getMessaging().setText(mshareModle.getFrom_user() + mContext.getResources().getString(R.string.usertofrom));
		}else{
			holder.getMessaging().setText(mshareModle.getFrom_user() + mContext.getResources().getString(R.string.usertofroms)+mshareModle.getTo_user());
		}
		
		// The second line joins the expiry date formatted as MM/dd/yyyy HH:mm, a run of spaces,
		// the device id label and the id; if Time.longToString throws ParseException the stack
		// trace is printed and this text is not set.
		try {
			holder.getTv_time().setText(Time.longToString(mshareModle.getExpire_date(), "MM/dd/yyyy HH:mm")+"        "+mContext.getResources().getString(R.string.deviceid)+":"+mshareModle.getDevice_id());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		JLog.i("State:!"+mshareModle.getState());

		// A null or empty state shows the acceptshare text without Accept or Refuse, and is the
		// only case that does not hide the primary button.
		if(mshareModle.getState() == null||mshareModle.getState().equals("")){
			holder.getAccept().setVisibility(View.GONE);
			holder.getRefuse().setVisibility(View.GONE);
			holder.getTextmessaging().setVisibility(View.VISIBLE);
			holder.getTextmessaging().setText(mContext.getResources().getString(R.string.acceptshare));
		}else{
			holder.getPrimary_button().setVisibility(View.GONE);
			// For a pending invitation the sender sees only the pending text, while the recipient,
			// and any other user, gets the Accept and Refuse buttons.
			if (mshareModle.getState().equals("pending")) {
				if(SharePreferenceUtil.getUserName(mContext).equals(mshareModle.getFrom_user()))
				{
					holder.getAccept().setVisibility(View.GONE);
					holder.getRefuse().setVisibility(View.GONE);
					holder.getTextmessaging().setVisibility(View.VISIBLE);
					holder.getTextmessaging().setText(mContext.getResources().getString(R.string.pending));
				}else if(SharePreferenceUtil.getUserName(mContext).equals(mshareModle.getTo_user()))
				{
					holder.getAccept().setVisibility(View.VISIBLE);
					holder.getRefuse().setVisibility(View.VISIBLE);
					holder.getTextmessaging().setVisibility(View.GONE);
				}else {
					holder.getAccept().setVisibility(View.VISIBLE);
					holder.getRefuse().setVisibility(View.VISIBLE);
					holder.getTextmessaging().setVisibility(View.GONE);
				}
				
			} else if (mshareModle.getState().equals("accept")) {
					// The settled states accept, deny, cancel and overtime each hide both buttons
					// and show their own status text.
					holder.getAccept().setVisibility(View.GONE);
				holder.getRefuse().setVisibility(View.GONE);
				holder.getTextmessaging().setVisibility(View.VISIBLE);
				holder.getTextmessaging().setText(mContext.getResources().getString(R.string.acceptshare));
			} else if (mshareModle.getState().equals("deny")) {
					holder.getAccept().setVisibility(View.GONE);
				holder.getRefuse().setVisibility(View.GONE);
				holder.getTextmessaging().setVisibility(View.VISIBLE);
				holder.getTextmessaging().setText(mContext.getResources().getString(R.string.deny));
			} else if (mshareModle.getState().equals("cancel")) {
				holder.getAccept().setVisibility(View.GONE);
				holder.getRefuse().setVisibility(View.GONE);
				holder.getTextmessaging().setVisibility(View.VISIBLE);
				holder.getTextmessaging().setText(mContext.getResources().getString(R.string.cancelshare));
			} else if (mshareModle.getState().equals("overtime")) {
					holder.getAccept().setVisibility(View.GONE);
				holder.getRefuse().setVisibility(View.GONE);
				holder.getTextmessaging().setVisibility(View.VISIBLE);
				holder.getTextmessaging().setText(mContext.getResources().getString(R.string.overtime));
			}
		}
		if (shareModle != null) {
			// Accept sends the invite code; on success the model is marked accepted in place, the
			// list is redrawn, and Getnewdevice loads the newly shared device. The failure handler
			// is empty, so the row keeps its buttons.
			holder.getAccept().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpAgent2.getInstance().AcceptSharedevice(mshareModle.getInvite_code(),new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							mshareModle.setState("accept");
							notifyDataSetChanged();
							Getnewdevice(mshareModle);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							
						}
					});
				}
			});
			// Refuse mirrors Accept with DenySharedevice, setting the state to deny without
			// loading any device.
			holder.getRefuse().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpAgent2.getInstance().DenySharedevice(mshareModle.getInvite_code(),new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
								mshareModle.setState("deny");
								notifyDataSetChanged();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							
						}
					});
				}
				});
			
			
			//short Click
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				
				}
			});

			//long Click
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press opens a confirmation dialog; only its confirm button sends
					// DeleteSharedevice. On success MessagingActivity.removeScene drops the
					// invitation by invite code, the list is redrawn and a changedata broadcast is
					// sent.
					DialogTips dialog = new DialogTips(mContext, mContext.getString(R.string.tips), mContext.getString(R.string.confirm_delete), mContext.getString(R.string.ok), true, true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							HttpAgent2.getInstance().DeleteSharedevice(mshareModle.getInvite_code(),new TextHttpResponseHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										String responseString) {
									MessagingActivity.removeScene(mshareModle.getInvite_code());
									notifyDataSetChanged();
									MyApp.getApp().sendBroad("changedata",1);
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
									
								}
							});
						}
					});

					dialog.show();
					// Returning true consumes the long press so the empty short-click handler does
					// not also run.
					return true;
				}
			});
		}
		return convertView;
	}
	/**
	 * Runs after an accepted share: requests the subscription list with argument "0" and, for each
	 * entry whose id equals the share's device_id, requests that device's properties using the
	 * entry's product_id. A JSON error in the list reply stops the loop and is only printed.
	 */
	private void Getnewdevice(final ShareModle mshareModle){
		HttpAgent2.getInstance().Getsubscribe("0", new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				JLog.json(responseString);
				try {
					JSONObject getDevices = new JSONObject(responseString);
					JSONArray list = getDevices.getJSONArray("list");
					int iSize = list.length();
					for (int i = 0; i < iSize; i++) {
						JSONObject jsonObj   = list.getJSONObject(i);
						int deviceidsh = jsonObj.getInt("id");
						String product_id = jsonObj.getString("product_id");
						if(deviceidsh ==mshareModle.getDevice_id()){
							HttpAgent2.getInstance().GetdeviceProperty(product_id,deviceidsh, new TextHttpResponseHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										String responseString) {
									if(statusCode !=0)
								{
										try {
											// The property reply holds a JSON string under
											// "device"; parsed, it carries the inner device
											// object, protocol, devicetype and devicename.
											JSONObject localObject4 = new JSONObject(responseString);
											String data = localObject4.getString("device");
											JSONObject getdevice2 = new JSONObject(data);
											JSONObject str = getdevice2.getJSONObject("device");
											int protocol = getdevice2.getInt("protocol");
											// XlinkAgent.JsonToDevice receives an object rebuilt
											// with only the device and protocol keys from that
											// inner reply.
											JSONObject object = new JSONObject();
											object.put("device", str);
											object.put("protocol", protocol);
											// create device from json
											XDevice xDevice = XlinkAgent.JsonToDevice(object);
											DeviceManage.getInstance().addDevice(xDevice);
											// The Device stored under the new XDevice's MAC
											// address is fetched back, given the type and name
											// from the reply and stored again; any exception here
											// is swallowed so the broadcast below still runs.
											try {
												Device device = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
												device.setDevicetype(getdevice2.getInt("devicetype"));
												device.setDevicename(getdevice2.getString("devicename"));
												// store the device name and type
												DeviceManage.getInstance().addDevice(device);
											} catch (Exception e) {
											}
											// Broadcasting Constants.ACTION_NAME lets listeners
											// refresh their device lists once the device is added.
											MyApp.getInstance().sendBroad(Constants.ACTION_NAME,1);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									
									}
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
									
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
		});
	}
	/**
	 * Caches a row's views so recycled rows skip findViewById; getView never fills the device
	 * image field.
	 */
	class ViewHolder {
		
		private RelativeLayout gwlayout;
		private RelativeLayout heng_layout_name;
		private FButton primary_button;
		private FButton Accept;
		private FButton Refuse;
		
		public TextView getTextmessaging() {
			return textmessaging;
		}

		public void setTextmessaging(TextView textmessaging) {
			this.textmessaging = textmessaging;
		}

		private TextView textmessaging;
		private ImageView deviceimg;
		private TextView devicename;
		private TextView messaging;
		private TextView tv_time;
		
		public FButton getAccept() {
			return Accept;
		}

		public void setAccept(FButton accept) {
			Accept = accept;
		}

		public FButton getRefuse() {
			return Refuse;
		}

		public void setRefuse(FButton refuse) {
			Refuse = refuse;
		}

		public FButton getPrimary_button() {
			return primary_button;
		}

		public void setPrimary_button(FButton primary_button) {
			this.primary_button = primary_button;
		}

		public RelativeLayout getGwlayout() {
			return gwlayout;
		}

		public void setGwlayout(RelativeLayout gwlayout) {
			this.gwlayout = gwlayout;
		}
		
		public RelativeLayout getHeng_layout_name() {
			return heng_layout_name;
		}

		public void setHeng_layout_name(RelativeLayout heng_layout_name) {
			this.heng_layout_name = heng_layout_name;
		}
		
		public TextView getMessaging() {
			return messaging;
		}
		public void setMessaging(TextView messaging) {
			this.messaging = messaging;
		}
		public TextView getDevicename() {
			return devicename;
		}
		public void setDevicename(TextView devicename) {
			this.devicename = devicename;
		}

		public TextView getTv_time() {
			return tv_time;
		}

		public void setTv_time(TextView tv_time) {
			this.tv_time = tv_time;
		}

		public ImageView getDeviceimg() {
			return deviceimg;
		}

		public void setDeviceimg(ImageView deviceimg) {
			this.deviceimg = deviceimg;
		}
		
		
	}

	
	
}
