/*
 * Shows a smart plug's on/off control and its power readings, and sends commands through the
 * hosting SocketControl activity, which every cast here assumes the host is. On creation it asks
 * the device for readings. The receiver registered in onAttach takes pipe payloads for the current
 * device MAC, decodes them as UTF-8 JSON and passes them to Changestate for switch state and to
 * getPVC for readings. Touches and clicks send on or off commands, update isopen and the static
 * switch state on SocketControl, and show a progress dialog that Changestate dismisses when a
 * state reply arrives.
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
import com.garbeno.PlugTimerTiming;
import com.garbeno.R;
import com.garbeno.SocketControl;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.util.Utils;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 总电源开关
 */
public class SowerSupplyFragment extends Fragment implements View.OnClickListener{
	/**
	 * Holds the most recent raw payload taken from either pipe action.
	 */
	byte[] pipeData;
	/**
	 * Set when onAttach registers the receiver, so onDestroy unregisters it only in that case.
	 */
	private boolean isRegisterBroadcast = false;
	private static final String TAG = "SowerSupplyFragment";
	private CustomProgressDialog progressDialog = null;

	private LinearLayout add_delay;
	private LinearLayout add_period;
	private LinearLayout openoroff;
	private TextView showpvn, text_socket;
	private View view;
	private ImageButton img_btn_conteol_on, img_btn_conteol_off;
	/**
	 * Local copy of the plug state, flipped by open_plug clicks, set by the touch handlers and
	 * overwritten by every state reply that parses.
	 */
	private boolean isopen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sowersupplyfragment, container, false);
		// Only a default; initEvent replaces it with SocketControl.isSwitch(), and initView must
		// run first because initEvent uses the buttons it looks up.
		isopen = true;
		initView();
		initEvent();

		// Asks the device for its readings; the reply comes back as a pipe broadcast and is shown
		// by getPVC.
		String pvd = Json.MibGet_SmartPlug_PVC();
		byte[] pvds = pvd.getBytes();
		((SocketControl) getActivity()).sendData(pvds, null);
		return view;
	}
	/**
	 * A dialog is created and given its message only when none exists, so a second call before
	 * stopProgressDialog shows the first message again.
	 */
	private void startProgressDialog(String str) {

		if(progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(getActivity());
			progressDialog.setMessage(str);
		}

		progressDialog.show();
	}
	private void stopProgressDialog() {

		if(progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next start builds a new dialog with the new message.
			progressDialog = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered against the activity, which is also the context that onDestroy unregisters
		// from.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_EXIT);
		isRegisterBroadcast = true;
		Utils.registerReceiver(activity, mBroadcastReceiver, myIntentFilter);
	}


	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			Log.i(TAG,"广播mac"+mac);
			if (action.equals(Constants.BROADCAST_RECVPIPE)) { // 透传消息
				byte[] data = intent.getByteArrayExtra("data");
				// Payloads for any MAC other than the one SocketControl is controlling are
				// ignored.
				if(SocketControl.getmMac().equals(mac)){
					Log.i(TAG, "收到数据：" + XlinkUtils.getHexBinString(data));
					pipeData = data;
					String res;
					try {
						res = new String(data,"UTF-8");

						// A failed state parse is swallowed so getPVC still runs; a payload with
						// only the reading keys updates the readings and leaves the switch state
						// alone.
						try {
							Changestate(res,mac);
						} catch (JSONException e) {
						}
						getPVC(res);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) { // 透传消息
				byte[] data;
				data = intent.getByteArrayExtra("data");
				try {
					if(SocketControl.getmMac().equals(mac)){
						String res = new String(data,"UTF-8");
						Log.i(TAG, "收到SYNC数据："+ res);
						try {
							Changestate(res,mac);
						} catch (JSONException e) {
						}
						getPVC(res);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Unlike the plain pipe action, this stores the payload even when the MAC does not
				// match.
				pipeData = data;

			}else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) { // 设备状态变化
				// A missing status extra defaults to -1 and is logged as reconnecting; -3 and -2
				// are only logged.
				int status = intent.getIntExtra("status", -1);
				if (status == -1) {
					Log.i(TAG, "正在重连设备...");
				} else if (status == -3) {

					Log.i(TAG, "连接设备成功");
				} else if (status == -2) {

					Log.i(TAG, "连接设备失败");
				}
			}else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) { // 同步子设备返回
			} else if (action.equals(Constants.BROADCAST_EXIT)) { // 退出
			}

		}
	};

	@Override
	public void onDestroy() {
		if (isRegisterBroadcast) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		stopProgressDialog();
		super.onDestroy();
	}
	private void initEvent() {
		// Both branches give isopen the same value, SocketControl.isSwitch(), and show only the
		// button for the current state.
		if(SocketControl.isSwitch()){
			img_btn_conteol_off.setVisibility(View.GONE);
			img_btn_conteol_on.setVisibility(View.VISIBLE);
			text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
			isopen=SocketControl.isSwitch();
		}else{
			img_btn_conteol_off.setVisibility(View.VISIBLE);
			img_btn_conteol_on.setVisibility(View.GONE);
			text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
			isopen=SocketControl.isSwitch();
		}


		// The on button is visible while the plug is on, so releasing it sends the off command.
		img_btn_conteol_on.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Swaps the image while the button is pressed, before the release sends the
					// command.
					img_btn_conteol_on.setImageResource(R.drawable.mini_poweron);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					String s = Json.SmartPlug_Off(123, "999");
					byte[] b = s.getBytes();
					((SocketControl) getActivity()).sendData(b, null);

					// The state is set before any reply; a later state reply from Changestate
					// either confirms it or corrects it.
					isopen = false;
					SocketControl.setSwitch(false);
					startProgressDialog(getResources().getString(
							R.string.sending));

				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}

		});
		img_btn_conteol_off.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					img_btn_conteol_off.setImageResource(R.drawable.mini_poweroff);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					String a = Json.SmartPlug_On(123, "999");
					byte[] b = a.getBytes();
					((SocketControl) getActivity()).sendData(b, null);
					isopen = true;
					SocketControl.setSwitch(true);
					startProgressDialog(getResources().getString(
							R.string.sending));
				}
				return false;
			}

		});
	}
	private void initView() {
		img_btn_conteol_on = (ImageButton) view.findViewById(R.id.img_btn_conteol_on);
		img_btn_conteol_off = (ImageButton) view.findViewById(R.id.img_btn_conteol_off);
		add_delay = (LinearLayout) view.findViewById(R.id.add_delay);
		add_period = (LinearLayout) view.findViewById(R.id.add_period);
		openoroff = (LinearLayout) view.findViewById(R.id.open_plug);
		text_socket = (TextView) view.findViewById(R.id.text_socket);
		showpvn = (TextView) view.findViewById(R.id.showpvn);
		add_delay.setOnClickListener(this);
		add_period.setOnClickListener(this);
		openoroff.setOnClickListener(this);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(getActivity());
		// Only the on button is tinted with the current theme colour.
		img_btn_conteol_on.setColorFilter(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.open_plug:
				// Chooses the command from isopen before flipping it; this path records the state
				// on SocketControl.device, not through setSwitch as the touch handlers do.
				if(isopen){
					isopen = false;

					String s = Json.SmartPlug_Off(123, "999");
					byte[] b = s.getBytes();
					((SocketControl) getActivity()).sendData(b, null);
					SocketControl.device.setSwitch_(isopen);

				}else{
					isopen = true;

					String s = Json.SmartPlug_On(123, "999");
					byte[] b = s.getBytes();
					((SocketControl) getActivity()).sendData(b, null);
					SocketControl.device.setSwitch_(isopen);

				}
				// Shown for both commands and dismissed only when a state reply is parsed or the
				// fragment is destroyed.
				startProgressDialog(getResources().getString(
						R.string.sending));
			break;
			case R.id.add_period:
				Bundle bundle1 = new Bundle();
				// This extra key is "plug-usbpower", while the delay screen gets "plug-power".
				bundle1.putSerializable("plug-usbpower", "Power");
				bundle1.putSerializable(Constants.Metering_Socket, "Socket");
				bundle1.putSerializable("device-mac", SocketControl.getmMac());
				Intent intper = new Intent();
				intper.putExtras(bundle1);
				intper.setClass(v.getContext(), PlugTimerTiming.class);
				v.getContext().startActivity(intper);
				break;
			case R.id.add_delay:
				Bundle bundle = new Bundle();
				bundle.putSerializable("plug-power", "Power");
				bundle.putSerializable(Constants.Metering_Socket, "Socket");
				bundle.putSerializable("device-mac", SocketControl.getmMac());
				Intent intent = new Intent();
				intent.setClass(v.getContext(),
						PlugCustomTime.class);
				intent.putExtras(bundle);
				v.getContext().startActivity(intent);
				break;
		}
	}
	/**
	 * Payload {"PL":{"2.1.1.4.1":true}} records the plug as on, shows the on button and the opened
	 * text. If "PL" or the key is missing, the exception comes before any state changes, so the
	 * dialog stays open.
	 */
	protected void Changestate(String res,String mac) throws JSONException {
		//{"PL":{"2.1.1.4.1":""}}
		JSONObject json = new JSONObject(res);
		JSONObject PLjson = json.getJSONObject("PL");
		SocketControl.device.setSwitch_(PLjson.getBoolean("2.1.1.4.1"));
		isopen = PLjson.getBoolean("2.1.1.4.1");
		stopProgressDialog();
		if (PLjson.getBoolean("2.1.1.4.1")) {
			try{
				// View updates are wrapped so that a failure to set the views is ignored and the
				// broadcast below is still sent.
				img_btn_conteol_off.setVisibility(View.GONE);
				img_btn_conteol_on.setVisibility(View.VISIBLE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
			}catch(Exception e){

			}

		}else{
			try{
				img_btn_conteol_off.setVisibility(View.VISIBLE);
				img_btn_conteol_on.setVisibility(View.GONE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
			}catch(Exception e){

			}
		}
		// Tells other listeners that the plug state changed, after local state and views are
		// updated.
		MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
	}
	public void getPVC(String res){
		// {"PL":{"2.1.1.4.2": "","2.1.1.4.3": "","2.1.1.4.4": "","2.1.1.4.7": "" }}
		try {
			// All four keys must be present; if any is missing the JSONException is swallowed and
			// the reading text keeps its previous value.
			JSONObject json = new JSONObject(res);
			JSONObject PLjson = json.getJSONObject("PL");
			String power = PLjson.getString("2.1.1.4.2");
			String current = PLjson.getString("2.1.1.4.3");
			String voltage = PLjson.getString("2.1.1.4.4");
			String Electricity = PLjson.getString("2.1.1.4.7");
			// Builds three lines: power, then current and voltage separated by spaces, then the
			// key "2.1.1.4.7" value after a colon.
			showpvn.setText(getResources().getString(R.string.power)+ power + "\n"
					+getResources().getString(R.string.current)+ current + "   "+getResources().getString(R.string.voltage)+voltage+"\n"+getResources().getString(R.string.u_v_l)+": "+Electricity);
			
		} catch (JSONException e) {
		}
	}

}
