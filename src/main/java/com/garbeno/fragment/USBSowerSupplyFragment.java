/*
 * Controls and monitors the USB output of a smart plug through its host activity, which must be a
 * SocketControl because every command goes through its sendData. On creation it sends a request
 * built by Json.MibGet_SmartPlug_PVC. The receiver registered in onAttach passes each pipe reply
 * whose device-mac matches SocketControl.getmMac() to Changestate, which sets the switch state and
 * buttons, and to getPVC, which shows power readings. User toggles update the view at once, send a
 * JSON command and show a sending dialog that Changestate dismisses when a reply arrives, with
 * isopen carrying the state between these paths.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbeno.PlugCustomTime;
import com.garbeno.R;
import com.garbeno.SocketControl;
import com.garbeno.USBPlugTimerTiming;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.util.Utils;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class USBSowerSupplyFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "USBSowerSupplyFragment";
	private ImageButton img_btn_conteol_on;
	private ImageButton img_btn_conteol_off;
	private LinearLayout add_delay;
	private LinearLayout add_period;
	private LinearLayout openoroff;
	private TextView text_socket;
	/**
	 * Set on taps before the device answers, then overwritten from each reply's PL object.
	 */
	private boolean isopen;
	private View view;
	private TextView showpvn;
	/**
	 * Lets onDestroy unregister only after onAttach has registered the receiver.
	 */
	private boolean isRegisterBroadcast = false;
	private CustomProgressDialog progressDialog = null;

	/**
	 * Raw bytes of the last pipe broadcast, stored even when its mac did not match.
	 */
	byte[] pipeData;
	/**
	 * The isopen value set here is replaced in initEvent by SocketControl.isUsbSwitch(), so the
	 * buttons start from the shared state.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.usbsowersupplyfragment, container,
				false);
		isopen = true;
		initView();
		initEvent();
		String pvd=Json.MibGet_SmartPlug_PVC();
		byte[] pvds=pvd.getBytes();
		((SocketControl)getActivity()).sendData(pvds, null);
		return view;
	}


	/**
	 * onAttach runs before onCreateView, so the receiver is already listening when the readings
	 * request goes out.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		/***
		 * 接收数据广播
		 */
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_EXIT);
		isRegisterBroadcast = true;
		Utils.registerReceiver(activity, mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Also closes any sending dialog still open because no reply arrived.
	 */
	@Override
	public void onDestroy() {
		if (isRegisterBroadcast) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		stopProgressDialog();
		super.onDestroy();
	}
	/**
	 * The message is applied only when the dialog is first created; a call while one exists shows
	 * it again with its old text.
	 */
	private void startProgressDialog(String progress) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(progress);
		}
		progressDialog.show();
	}
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Shows one of the two buttons to match the shared USB state; ACTION_DOWN then swaps in the
	 * pressed image and ACTION_UP sends the opposite state.
	 */
	private void initEvent() {
		if (SocketControl.isUsbSwitch()) {
			img_btn_conteol_off.setVisibility(View.GONE);
			img_btn_conteol_on.setVisibility(View.VISIBLE);
			text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_opened));
			isopen=SocketControl.isUsbSwitch();
		} else {
			img_btn_conteol_off.setVisibility(View.VISIBLE);
			img_btn_conteol_on.setVisibility(View.GONE);
			text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_closed));
			isopen=SocketControl.isUsbSwitch();
		}
		img_btn_conteol_on.setOnTouchListener(new View.OnTouchListener() {
			// The visible on button sends false to turn USB off, using the fixed value 123 where
			// onClick uses Json.mgetSN(); returning false leaves the button's own touch handling
			// in place.
			public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						img_btn_conteol_on
								.setImageResource(R.drawable.plug_ic_usb_on_n);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
							String s=Json.SmartPlugUSBONOFF(123, "999", false);
							byte[] b=s.getBytes();
							((SocketControl)getActivity()).sendData(b,null);
						isopen = false;
						startProgressDialog(getResources().getString(
								R.string.sending));
					}
				return false;
			}
		});
		img_btn_conteol_off.setOnTouchListener(new View.OnTouchListener() {
			// The off button sends true and also sets SocketControl's USB flag at once, which the
			// on button's handler does not do.
			public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						img_btn_conteol_off
								.setImageResource(R.drawable.plug_ic_usb_off_n);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
							String s=Json.SmartPlugUSBONOFF(123, "999", true);
							byte[] b=s.getBytes();
							((SocketControl)getActivity()).sendData(b,null);
						isopen = true;
						SocketControl.setUsbSwitch(true);
						startProgressDialog(getResources().getString(
								R.string.sending));
					}
				return false;
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Only the on button gets the theme colour filter; the off button keeps its drawable
		// colours.
		img_btn_conteol_on = (ImageButton) view
				.findViewById(R.id.img_btn_conteol_on);
		img_btn_conteol_off = (ImageButton) view
				.findViewById(R.id.img_btn_conteol_off);
		add_delay = (LinearLayout) view.findViewById(R.id.add_delay);
		add_period = (LinearLayout) view.findViewById(R.id.add_period);
		openoroff=(LinearLayout)view.findViewById(R.id.open_plug);
		text_socket = (TextView) view.findViewById(R.id.text_socket);
		showpvn=(TextView)view.findViewById(R.id.showpvn);
		add_delay.setOnClickListener(this);
		add_period.setOnClickListener(this);
		openoroff.setOnClickListener(this);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(getActivity());
		img_btn_conteol_on.setColorFilter(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
	}

	/**
	 * Tapping open_plug flips isopen, updates the view before any reply, sends the new state and
	 * records it in SocketControl.device; Changestate later sets the state from the reply.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_plug:
			if (isopen) {
				text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_closed));
				img_btn_conteol_off.setVisibility(View.VISIBLE);
				img_btn_conteol_on.setVisibility(View.GONE);
				isopen = false;
					String s=Json.SmartPlugUSBONOFF(Json.mgetSN(), "999", false);
					byte[] b=s.getBytes();
						((SocketControl)getActivity()).sendData(b,null);
						SocketControl.device.setUsb_switch(isopen);
			} else {
				text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_opened));
				img_btn_conteol_off.setVisibility(View.GONE);
				img_btn_conteol_on.setVisibility(View.VISIBLE);
				isopen = true;
					String s=Json.SmartPlugUSBONOFF(Json.mgetSN(), "999", true);
					byte[] b=s.getBytes();
						((SocketControl)getActivity()).sendData(b,null);
						SocketControl.device.setUsb_switch(isopen);
			}
			startProgressDialog(getResources().getString(R.string.sending));
			break;
		// The timer screens receive the USB output as string extras: add_period passes only
		// plug-usbpower, while add_delay also passes the socket type and the device mac.
		case R.id.add_period:
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("plug-usbpower", "USBPower");
			Intent intper = new Intent();
			intper.putExtras(bundle1);
			intper.setClass(v.getContext(), USBPlugTimerTiming.class);
			v.getContext().startActivity(intper);
			break;
		case R.id.add_delay:
			Bundle bundle = new Bundle();
			bundle.putSerializable("plug-power", "USBPower");
			bundle.putSerializable(Constants.Metering_Socket, "Socket");
			bundle.putSerializable("device-mac", SocketControl.getmMac());
			Intent intent = new Intent();
			intent.setClass(v.getContext(), PlugCustomTime.class);
			intent.putExtras(bundle);
			v.getContext().startActivity(intent);
			break;

		default:
			break;
		}
	}
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			String mac=intent.getStringExtra("device-mac");
			// RECVPIPE and RECVPIPE_SYNC are handled the same way; a JSONException from
			// Changestate is swallowed so getPVC still reads the same reply.
			if(action.equals(Constants.BROADCAST_RECVPIPE)){
				byte[] data = intent.getByteArrayExtra("data");
				try {
					if(SocketControl.getmMac().equals(mac)){
						String res=new String(data,"UTF-8");
						Log.i(TAG,"收到SYNC数据："+res);
							try {
								Changestate(res,mac);
							} catch (JSONException e) {
								
							}
							getPVC(res);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				pipeData = data;
			}else if(action.equals(Constants.BROADCAST_RECVPIPE_SYNC)){
				byte[] data = intent.getByteArrayExtra("data");
				try {
					if(SocketControl.getmMac().equals(mac)){
						String res=new String(data,"UTF-8");
						Log.i(TAG,"收到SYNC数据："+res);
							try {
								Changestate(res,mac);
							} catch (JSONException e) {
								
							}
							getPVC(res);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				pipeData = data;
			}else if(action.equals(Constants.BROADCAST_DEVICE_CHANGED)){
				// -1 is also the default when the extra is missing, so a broadcast without a
				// status logs as reconnecting.
				int status = intent.getIntExtra("status", -1);
				if (status == -1) {
					Log.i(TAG, "正在重连设备...");
				} else if (status == -3) {
					Log.i(TAG, "连接设备成功");
				} else if (status == -2) {
					Log.i(TAG, "连接设备失败");
				}
			}else if(action.equals(Constants.BROADCAST_DEVICE_SYNC)){

			}else if(action.equals(Constants.BROADCAST_EXIT)){

			}
		}
	};

	/**
	 * Takes the boolean at key 2.1.1.4.5 of PL as the USB state; if PL or that key is missing, the
	 * JSONException comes before stopProgressDialog, so the sending dialog stays up.
	 */
	protected void Changestate(String res,String mac) throws JSONException {
		JSONObject json=new JSONObject(res);
		JSONObject PLjson=json.getJSONObject("PL");
		isopen = PLjson.getBoolean("2.1.1.4.5");
		SocketControl.device.setUsb_switch(isopen);
		stopProgressDialog();
		if (PLjson.getBoolean("2.1.1.4.5")) {
			// View updates are wrapped so a failure such as getResources() after detaching still
			// lets the broadcast below go out.
			try {
				img_btn_conteol_off.setVisibility(View.GONE);
				img_btn_conteol_on.setVisibility(View.VISIBLE);
				text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_opened));
			} catch (Exception e) {
	
			}
		}else{
			try {
			img_btn_conteol_off.setVisibility(View.VISIBLE);
			img_btn_conteol_on.setVisibility(View.GONE);
			text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_closed));
			} catch (Exception e) {
	
			}
	}
		// Sent after every reply whose state was parsed, carrying the value 1 under
		// Constants.ACTION_NAME.
		MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
	}
	/**
	 * A missing PL or any of the four keys throws before setText and leaves the previous readings
	 * shown; the text puts power on line one, current and voltage on line two, and the 2.1.1.4.7
	 * value on line three.
	 */
	public void getPVC(String res){
		JSONObject json;
		try {
			json = new JSONObject(res);
			JSONObject PLjson=json.getJSONObject("PL");
			String power=PLjson.getString("2.1.1.4.2");
			String current=PLjson.getString("2.1.1.4.3");
			String voltage=PLjson.getString("2.1.1.4.4");
			String Electricity=PLjson.getString("2.1.1.4.7");
			showpvn.setText(getResources().getString(R.string.power)+power+"\n"+getResources().getString(R.string.current)+current+"   "+getResources().getString(R.string.voltage)+voltage+"\n"+getResources().getString(R.string.u_v_l)+": "+Electricity);
		} catch (JSONException e) {
			
		}
				
	}
}
