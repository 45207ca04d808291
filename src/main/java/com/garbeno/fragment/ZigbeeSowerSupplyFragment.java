/*
 * Shows a plug's on/off state and lets the user switch it, keeping the screen and the shared
 * switch flag read through Zigbee_ZPlug in step with replies from the gateway. Taps build a
 * command string with ZigbeeGW.SetZigbeeGW_Plug for the plug index and send it through ZgwManage
 * to the MAC from Zigbee_Activity, then show a progress dialog. A broadcast receiver, registered
 * in onAttach and removed in onDestroy, passes incoming pipe data to Changestate, which redraws
 * the buttons and closes the dialog. Connection and timeout broadcasts also close the dialog and
 * show a short tip. initView must run before initEvent, because initEvent uses the views that
 * initView looks up.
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
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.zigbee.Zigbee_Activity;
import com.garbeno.zigbee.Zigbee_ZPlug;
import com.garbeno.util.Utils;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZigbeeSowerSupplyFragment extends Fragment implements View.OnClickListener{
	private View view;
	private LinearLayout add_delay; //添加延时
	private LinearLayout add_period; //添加周期
	private static final String TAG = "SowerSupplyFragment";
	private ImageButton img_btn_conteol_on,img_btn_conteol_off;
	/**
	 * Holds the most recent raw pipe payload, from either the normal or the sync broadcast.
	 */
	byte[] pipeData;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Local copy of the plug state; onClick flips it to pick the command to send, so it must match
	 * the button that is showing.
	 */
	private boolean isopen;
	private TextView 	text_socket;
	private boolean isRegisterBroadcast = false;
	private LinearLayout openoroff;
	private TextView showpvn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.sowersupplyfragment, container, false);
		// This value is at once replaced in initEvent by Zigbee_ZPlug.isSwitch().
		isopen = true;
		initView();
		initEvent();
		return view;
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			final String mac = intent.getStringExtra("device-mac");
			final int status;//状态
			Log.i(TAG, "广播mac" + mac);
			// Both pipe actions decode the bytes as UTF-8 JSON and hand them to Changestate. A
			// JSONException is swallowed, so a payload that does not parse leaves the screen
			// unchanged and the dialog open.
			if(action.equals(Constants.BROADCAST_RECVPIPE)){
				//接收自定义数据
				byte[] data = intent.getByteArrayExtra("data");
				Log.i(TAG, "收到数据：" + XlinkUtils.getHexBinString(data));
				pipeData = data ;
				String res = null;
				try {
					res = new String(data,"UTF-8");
					try {
						Changestate(res,mac);
					} catch (JSONException e) {
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if(action.equals(Constants.BROADCAST_RECVPIPE_SYNC)){
				//接收同步自定义数据
				byte[] data = intent.getByteArrayExtra("data");
				String res = null;
				try {
					res = new String(data,"UTF-8");
					Log.i(TAG, "收到SYNC数据：" + res);
					try {
						Changestate(res,mac);
					} catch (JSONException e) {
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data ;
			}else if(action.equals(Constants.BROADCAST_DEVICE_CHANGED)){
				 // getIntExtra falls back to -1, so a broadcast with no status extra is logged as
				 // reconnecting.
				 status = intent.getIntExtra("status", -1);
				if(status == -1){
					Log.i(TAG, "正在重连设备...");
				}else if(status == -3){
					Log.i(TAG, "连接设备成功");

				}else if(status == -2){
					Log.i(TAG, "连接设备失败");
				}
			}else if(action.equals(Constants.BROADCAST_DEVICE_SYNC) || action.equals(Constants.BROADCAST_EXIT)){
				//设备同步和退出不做处理
			}else if(action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)){
				//连接http服务器成功
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.conn_success));
			}else if(action.equals(Constants.BROADCAST_CONNENCT_FAIL)){
				//连接http服务器失败
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.conn_fail));
			}else if(action.equals(Constants.BROADCAST_SEND_OVERTIME)){
				//命令发送超时
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
			}

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_EXIT);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
		myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);
		// The flag is set before registering, so onDestroy unregisters whenever onAttach has run.
		isRegisterBroadcast = true;
		//注册广播接收器
		Utils.registerReceiver(activity, mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		if(isRegisterBroadcast)
			getActivity().unregisterReceiver(mBroadcastReceiver);
		stopProgressDialog();
		super.onDestroy();
	}
	/**
	 * 显示对话框
	 */
	private void startProgressDialog(String prompt){
		// An existing dialog is reused and its message is set only when it is created. A later
		// call with a different prompt keeps the old text until stopProgressDialog has cleared the
		// field.
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(prompt);
		}
		progressDialog.show();
	}
	/**
	 * 关闭对话框
	 */
	private void stopProgressDialog(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			// Clearing the field makes the next startProgressDialog build a new dialog, and makes
			// repeat calls do nothing.
			progressDialog = null;
		}
	}
	/**
	 * 开关控件注册事件
	 */
	private void initEvent() {
		// The visible button mirrors the shared flag: the "on" image shows while the plug is on,
		// the "off" image while it is off.
		if(Zigbee_ZPlug.isSwitch()){
			img_btn_conteol_off.setVisibility(View.GONE);
			img_btn_conteol_on.setVisibility(View.VISIBLE);
			text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
			isopen = Zigbee_ZPlug.isSwitch();
		}else{
			img_btn_conteol_off.setVisibility(View.VISIBLE);
			img_btn_conteol_on.setVisibility(View.GONE);
			text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
			isopen = Zigbee_ZPlug.isSwitch();
		}
		img_btn_conteol_on.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 img_btn_conteol_on.setImageResource(R.drawable.mini_poweron);
				 } else if (event.getAction() == MotionEvent.ACTION_UP) {
					 // Releasing the visible "on" button asks for the plug to turn off. The flags
					 // are set to off before any reply comes, and Changestate later corrects them
					 // from the device's answer.
					 String s = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(),1,false);
					 isopen = false;
					 Zigbee_ZPlug.setSwitch(false);
					 ZgwManage.getInstance().sendData(s, null, Zigbee_Activity.getMac());
					 startProgressDialog(getResources().getString(R.string.sending));
				 }
				 // Returning false leaves the touch unconsumed, so the button's own press handling
				 // still runs.
				 return false;
			}
		});
		
		img_btn_conteol_off.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 img_btn_conteol_off.setImageResource(R.drawable.mini_poweroff);
				 } else if (event.getAction() == MotionEvent.ACTION_UP) {
					 // Mirror of the "on" button: releasing "off" sends true and marks the plug on
					 // at once.
					 String s = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(),1,true);
					 ZgwManage.getInstance().sendData(s, null, Zigbee_Activity.getMac());
					 isopen = true;
					 Zigbee_ZPlug.setSwitch(true);
					 startProgressDialog(getResources().getString(R.string.sending));
				 }
				 return false;
			}
		});
		
	}
	/**
	 * 初始化
	 */
	private void initView() {
		img_btn_conteol_on = (ImageButton) view.findViewById(R.id.img_btn_conteol_on);
		img_btn_conteol_off = (ImageButton) view.findViewById(R.id.img_btn_conteol_off);
		add_delay = (LinearLayout) view.findViewById(R.id.add_delay);
		add_period = (LinearLayout) view.findViewById(R.id.add_period);
		openoroff  = (LinearLayout) view.findViewById(R.id.open_plug);
		text_socket = (TextView) view.findViewById(R.id.text_socket) ;
		showpvn=(TextView)view.findViewById(R.id.showpvn);
		// showpvn, add_delay and add_period are hidden here, even though listeners are attached to
		// the last two.
		showpvn.setVisibility(View.GONE);
		add_delay.setOnClickListener(this);
		add_period.setOnClickListener(this);
		openoroff.setOnClickListener(this);

		add_delay.setVisibility(View.GONE);
		add_period.setVisibility(View.GONE);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(getActivity());
		// Only the "on" image is tinted with the current theme colour.
		img_btn_conteol_on.setColorFilter(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
	}
	/**
	 * 点击事件监听接口回调
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.open_plug:
				// Toggles from isopen, not from the shared flag. If the plug is on (true), false
				// is sent and both flags become false; the dialog stays up until a reply or a
				// timeout broadcast.
				if (isopen) {
					isopen = false;
					String s = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(), 1, false);
					ZgwManage.getInstance().sendData(s, null, Zigbee_Activity.getMac());
					Zigbee_ZPlug.setSwitch(isopen);
				} else {
					isopen = true;
					String s = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(), 1, true);
					ZgwManage.getInstance().sendData(s, null, Zigbee_Activity.getMac());
					Zigbee_ZPlug.setSwitch(isopen);
				}
				startProgressDialog(getResources().getString(R.string.sending));
				break;
			case R.id.add_delay:
				// Starts PlugCustomTime with the extra "plug-power" set to "Power". Clicks on
				// add_period reach default and do nothing here.
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("plug-power", "Power");
				Intent intent = new Intent();
				intent.setClass(v.getContext(), PlugCustomTime.class);
				intent.putExtras(bundle1);
				v.getContext().startActivity(intent);
				break;
			default:
				break;
		}
	}

	protected void Changestate(String res,String mac) throws JSONException {
		// A reply without a "PL" object throws JSONException to the caller, which drops it.
		JSONObject PLjson = new JSONObject(res).getJSONObject("PL");
		try {
			// The first format keys the state by plug index: with index 3 the key is
			// "2.1.1.3.1.30.3.1". A value of 1 means on and 0 means off. Any other value changes
			// nothing but still reaches the dialog dismissal below.
			if(PLjson.getInt("2.1.1.3.1.30." + Zigbee_ZPlug.getIndex() + ".1")==1) {
				isopen = true;
				img_btn_conteol_off.setVisibility(View.GONE);
				img_btn_conteol_on.setVisibility(View.VISIBLE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
				Zigbee_ZPlug.setSwitch(true);
			}else if(PLjson.getInt("2.1.1.3.1.30." + Zigbee_ZPlug.getIndex() + ".1")==0) {
				isopen = false;
				img_btn_conteol_off.setVisibility(View.VISIBLE);
				img_btn_conteol_on.setVisibility(View.GONE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
				Zigbee_ZPlug.setSwitch(false);
				}
		} catch (Exception e) {
			JSONObject plug = PLjson.getJSONObject("2.1.1.3.1.0." + Zigbee_ZPlug.getIndex());
			Boolean relayonoff = plug.getBoolean("relayonoff");
			// 读取以校验字段存在，缺失时抛出JSONException
			plug.getBoolean("usbonoff");

			if(relayonoff){
				isopen = true;
				img_btn_conteol_off.setVisibility(View.GONE);
				img_btn_conteol_on.setVisibility(View.VISIBLE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
				Zigbee_ZPlug.setSwitch(true);
			}else{
				isopen = false;
				img_btn_conteol_off.setVisibility(View.VISIBLE);
				img_btn_conteol_on.setVisibility(View.GONE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
				Zigbee_ZPlug.setSwitch(false);
			}
		}
		// Reached only after one of the two formats was read, so the dialog closes only on a reply
		// that parsed. A broadcast with action ACTION_NAME and value 1 is then sent through MyApp.
		stopProgressDialog();
		MyApp.getInstance().sendBroad(Constants.ACTION_NAME,1);
		
	}
}
