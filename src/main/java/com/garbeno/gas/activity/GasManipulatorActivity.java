/*
 * Shows and toggles the on/off state of one gas device's manipulator. The device is picked by the
 * "device-mac" intent extra. onCreate wires the views, applies the theme, registers a broadcast
 * receiver, then sends a state query on a background thread with a progress dialog showing.
 * Replies come back as pipe broadcasts and are parsed by getMpOnoff, which sets mpState and
 * redraws the icons and texts. Tapping the icon or button opens a confirm dialog for states 0 and
 * 1; confirming stores the opposite value in mpTarget and sends it on another thread.
 */
package com.garbeno.gas.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.GasJson;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.util.Utils;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONObject;

public class GasManipulatorActivity extends SwipeBackActivity implements View.OnClickListener{
	private ScrollView slGasbg;
	private ImageButton btnback;
	private RelativeLayout setLayout;
	private RelativeLayout themeTable;
	private ImageView imageManipulator; //机械手图标
	private ImageView imageManipulatorOnoff; //机械手开启或关闭后的蓝色内圈圈图标
	private Device device;
	/**
	 * Starts at the int default 0, so until a reply arrives a tap is treated as the manipulator
	 * being off and offers to open it.
	 */
	private int mpState;  //机械手打开关闭状态，1打开，0关闭，2未连接，3重连中
	/**
	 * Value sent by setMpOnoff; set only by the confirm button, to 0 when mpState is 1 and to 1
	 * when it is 0.
	 */
	private int mpTarget;
	private boolean isRegisterBroadcast=false;
	private CustomProgressDialog progressDialog = null;
	private FButton btnOnoff; //开启机械手按钮
	private TextView tvOnoff; //开启即机械手内容文字
	/**
	 * Holds the raw bytes of the last pipe broadcast, from any device, since it is assigned before
	 * the MAC check.
	 */
	byte[] pipeData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because initEven and initTheme use the views it finds. regFilter
		// runs before the query thread starts so that the reply broadcast is not missed.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gas_manipulator);
		initView();
		initEven();
		initTheme();
		regFilter();
		startProgressDialog();
		Thread getTHPThread = new Thread(new GetMpOnoffThread());
		getTHPThread.start();
	}
	
	@SuppressLint("HandlerLeak") 
	public Handler mHandler = new Handler() { 
        public void handleMessage(Message msg) { 
            switch (msg.what) { 
                case 1: { 
                	stopProgressDialog();
                	Bundle mbundle = msg.getData();
                	mpState = mbundle.getInt("Handonoff");
                	if(mpState==1){
						imageManipulator.setImageResource(R.drawable.gas_mechanics_hand_on);
						imageManipulatorOnoff.setImageResource(R.drawable.gas_self_check_on);
						btnOnoff.setText(getResources().getString(R.string.open));
						tvOnoff.setText(getResources().getString(R.string.Gas_Manipulator_on));
                	}else if(mpState==0){
                		imageManipulator.setImageResource(R.drawable.gas_mechanics_hand_off);
						btnOnoff.setText(getResources().getString(R.string.off));
						imageManipulatorOnoff.setImageResource(R.drawable.gas_self_check_off);
						tvOnoff.setText(getResources().getString(R.string.Gas_Manipulator_off));
                	}else if(mpState==2){ //未连接
                		imageManipulator.setImageResource(R.drawable.gas_mechanics_hand_off);
						btnOnoff.setText(getResources().getString(R.string.connected)); //未连接..且机械手换色，图标为未开启样式
						imageManipulatorOnoff.setImageResource(R.drawable.gas_self_check_off);
						tvOnoff.setText(getResources().getString(R.string.connected)); //未连接
                	}else if (mpState==3){  //机械手重连中
                		imageManipulator.setImageResource(R.drawable.gas_mechanics_hand_off);
						btnOnoff.setText(getResources().getString(R.string.Opening)); //机械手重连中
						imageManipulatorOnoff.setImageResource(R.drawable.gas_self_check_off);
						tvOnoff.setText(getResources().getString(R.string.Opening)); //机械手重连中
                	}
                    break; 
                } 
                default: { 
                    break; 
                } 
            } 
            super.handleMessage(msg); 
        } 
    }; 
	
	//获取机械手开关状态
	//	PL:{"2.1.1.9.248":1}
	private void getMpOnoff(String res) {
		// A reply with "RC" equal to 0 ends parsing with a tip. A missing "RC" key throws, and the
		// exception is ignored so that the PL parsing below still runs.
		try{
			JSONObject jsonObject = new JSONObject(res);
			int rc = jsonObject.getInt("RC");   //数据转发
			if (rc == 0) { 
				stopProgressDialog();
				XlinkUtils.shortTips(getString(R.string.Itswarmingup));
				return;
			}
		}catch(Exception e){
			}
		//直接返回pl
		try{
			// This parse reads the state as a plain int under the key, as in the sample above. For
			// {"PL":{"2.1.1.9.248":1}} it sets mpState to 1, and the next parse then throws on
			// getJSONObject and leaves it at 1.
			JSONObject jsonObject1 = new JSONObject(res);
			mpState=jsonObject1.getJSONObject("PL").getInt("2.1.1.9.248");
			stopProgressDialog();
		}catch(Exception e){}
		//data 转发 获取返回的pl
		try{
			// This parse reads the nested form, for example
			// {"PL":{"2.1.1.9.248":{"Handonoff":0}}}, which sets 0. The plain-int parse above
			// throws on this shape. If neither shape matches, mpState and the dialog stay as they
			// were.
			JSONObject jsonObject1 = new JSONObject(res);
			mpState=jsonObject1.getJSONObject("PL").getJSONObject("2.1.1.9.248").getInt("Handonoff");
			stopProgressDialog();
		}catch(Exception e){}
		
		// The redraw runs after every reply that gets past the RC check, so an unparsable reply
		// repaints the previous state.
		if(mpState==1){
			imageManipulator.setImageResource(R.drawable.gas_mechanics_hand_on);
			imageManipulatorOnoff.setImageResource(R.drawable.gas_self_check_on);
			btnOnoff.setText(getResources().getString(R.string.open));
			tvOnoff.setText(getResources().getString(R.string.Gas_Manipulator_on));
		}else if(mpState==0){
			imageManipulator.setImageResource(R.drawable.gas_mechanics_hand_off);
			btnOnoff.setText(getResources().getString(R.string.off));
			imageManipulatorOnoff.setImageResource(R.drawable.gas_self_check_off);
			tvOnoff.setText(getResources().getString(R.string.Gas_Manipulator_off));
		}else if(mpState==2){ //未连接
			imageManipulator.setImageResource(R.drawable.gas_mechanics_hand_off);
			btnOnoff.setText(getResources().getString(R.string.connected)); //未连接..且机械手换色，图标为未开启样式
			imageManipulatorOnoff.setImageResource(R.drawable.gas_self_check_off);
			tvOnoff.setText(getResources().getString(R.string.connected)); //未连接
		}else if(mpState==3){  //机械手重连中
			imageManipulator.setImageResource(R.drawable.gas_mechanics_hand_off);
			btnOnoff.setText(getResources().getString(R.string.Opening)); //机械手重连中
			imageManipulatorOnoff.setImageResource(R.drawable.gas_self_check_off);
			tvOnoff.setText(getResources().getString(R.string.Opening));//机械手重连中
		}
	}
	
	private void regFilter(){
		// The two pipe actions carry device data. The connect and timeout actions only close the
		// progress dialog and show tips.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
		myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);
		// The flag is set before registering so onDestroy knows to unregister.
		isRegisterBroadcast=true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The MAC extra filters pipe data, so replies from other devices are ignored.
			String macs = intent.getStringExtra("device-mac");
			// 转发到Device接收到的数据
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				pipeData = data;
				if (device.getMacAddress().equals(macs)) {
					String res;
					try {
						// Decodes the payload as UTF-8 JSON text. UnsupportedEncodingException
						// cannot occur for UTF-8, so the empty catch is never reached.
						res = new String(data, "UTF-8");
						getMpOnoff(res);
					} catch (UnsupportedEncodingException e) {
					}
				}

			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				pipeData = data;
				if (device.getMacAddress().equals(macs)) {
					String res;
					try {
						res = new String(data, "UTF-8");
						getMpOnoff(res);
					} catch (UnsupportedEncodingException e) {
					}
				}
			} else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
				stopProgressDialog();
			} else if (action.equals(Constants.BROADCAST_CONNENCT_FAIL)) {
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.conn_fail));
			} else if (action.equals(Constants.BROADCAST_SEND_OVERTIME)) {
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down so its window is not left
		// attached.
		stopProgressDialog();
		super.onDestroy();
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	/** 改变风格 */
	@SuppressLint("NewApi") 
	private void initTheme(){
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		// The one theme colour from ThemeUtils is applied to both bars, the inner-ring tint, the
		// button and the status-bar tint.
		setLayout.setBackgroundColor(this.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		themeTable.setBackgroundColor(this.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		imageManipulatorOnoff.setColorFilter(this.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		btnOnoff.setShadowEnabled(false);
		btnOnoff.setButtonColor(this.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// Translucent status is requested only on API 19 and later, where the flag exists, so the
		// tinted view can show behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		// Enables the swipe-back gesture from the left edge.
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
	
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and keeps the other window flags.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	private void initView() {
		slGasbg = (ScrollView) findViewById(R.id.sl_gasbg);
		themeTable=(RelativeLayout) findViewById(R.id.theme_table);
		setLayout=(RelativeLayout) findViewById(R.id.set_layout);
		btnback=(ImageButton) findViewById(R.id.img_back_about);
		imageManipulator=(ImageView) findViewById(R.id.image_manipulator);
		imageManipulatorOnoff=(ImageView) findViewById(R.id.image_manipulator_onoff);
		btnOnoff=(FButton) findViewById(R.id.btn_onoff);
		tvOnoff=(TextView) findViewById(R.id.tv_onoff);
		// Requires the launching intent to carry extras with a "device-mac" string. The device
		// found here is used by every send and by the broadcast MAC check.
		String mac = this.getIntent().getExtras().getString("device-mac");
		device = DeviceManage.getInstance().getDevice(mac);
	}
	
	private void initEven() {
		imageManipulator.setOnClickListener(this);
		btnOnoff.setOnClickListener(this);
		btnback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN shows the pressed image. ACTION_UP closes the screen with a
				// slide-out animation and restores the normal image.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					btnback.setImageResource(R.drawable.top_back1);
				}
				// Returning false leaves the touch event unconsumed.
				return false;
			}
		});
	}

	class GetMpOnoffThread implements Runnable {
		@Override
		public void run() {
			// Builds the query for the manipulator key and sends it through GasActivity's shared
			// sender. The answer comes back through the pipe broadcasts, not through this call.
			String TempAlarmMessage = GasJson.GetGasMessage("2.1.1.9.248");
			GasActivity.devicesend.sendData(TempAlarmMessage.getBytes(), null, device.getXDevice());
		}
	}
	
	//设置机械手开关状态
	private void setMpOnoff(){
		// mpTarget is copied before the thread starts, so a later change to the field cannot alter
		// the value being sent.
		final int target = mpTarget;
		new Thread(new Runnable() {
			@Override
			public void run() {
				GasActivity.devicesend.sendData(GasJson.SetGasManipulator(target).getBytes(), null, device.getXDevice());
			}
		}).start();
	}
	private void startProgressDialog() {
		try{
			// The dialog is created once and reused until stopProgressDialog clears it. Any
			// exception from creating or showing it is ignored.
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.sending)); 
			}
			progressDialog.show();
		}catch(Exception e){
		}
	}
	private void stopProgressDialog() {
		try{
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Clearing the reference makes the next start build a fresh dialog and makes
				// repeated stops harmless.
				progressDialog = null;
			}
		}catch(Exception e){}
	}
	@SuppressLint("InflateParams") public void onClick(View v) {
		// The icon and the button behave the same way: states 0 and 1 ask for confirmation, 2 and
		// 3 only show a tip, and any other value does nothing.
		switch (v.getId()) {
		
		case R.id.image_manipulator:
			if(mpState==1){
				NormalDialogCustomAttr(getResources().getString(R.string.Determine_closing_manipulator));
			}else if(mpState==0){
				NormalDialogCustomAttr(getResources().getString(R.string.Determine_manipulator));
			}else if(mpState==2){
				XlinkUtils.shortTips(getResources().getString(R.string.Gas_Manipulator_not_connected));
			}else if(mpState==3){
				XlinkUtils.shortTips(getResources().getString(R.string.Gas_Manipulator_connecting));
			}
			break;
			
		case R.id.btn_onoff:
			if(mpState==1){
				NormalDialogCustomAttr(getResources().getString(R.string.Determine_closing_manipulator));
			}else if(mpState==0){
				NormalDialogCustomAttr(getResources().getString(R.string.Determine_manipulator));
			}else if(mpState==2){
				XlinkUtils.shortTips(getResources().getString(R.string.Gas_Manipulator_not_connected));
			}else if(mpState==3){
				XlinkUtils.shortTips(getResources().getString(R.string.Gas_Manipulator_connecting));
			}
			break;
		}
	}
	
	//提示dialog
		private void NormalDialogCustomAttr(String content) { 
			 // Builds the cancel and confirm dialog with fixed colours and text sizes, at 85
			 // percent of the screen width.
			 final NormalDialog dialog = new NormalDialog(this);
			 dialog.isTitleShow(false)
					.bgColor(getResources().getColor(R.color.encode_view))
					.cornerRadius(8) 
					.content(content)
					.contentGravity(Gravity.CENTER) 
					.contentTextColor(Color.parseColor("#333333")) 
					.dividerColor(getResources().getColor(R.color.dialog_divider))
					.btnTextSize(15.5f, 15.5f) 
					.btnText(getResources().getString(R.string.cancel), getResources().getString(R.string.confirm)) 
					.btnTextColor(Color.parseColor("#037BFF"), Color.parseColor("#037BFF"))
					.btnPressColor(getResources().getColor(R.color.dialog_btnpress))
					.widthScale(0.85f)
					.show();				
					// The cancel button only closes the dialog; the confirm button sends the
					// toggled state.
					dialog.setOnBtnClickL(
							new OnBtnClickL() {
								@Override
								public void onBtnClick() {
									dialog.dismiss();
								}
							}, 
							new OnBtnClickL() { 
								@Override
								public void onBtnClick() {
										startProgressDialog();
										// If a broadcast has moved mpState to 2 or 3 while the
										// dialog was open, neither branch runs and the mpTarget
										// from an earlier toggle is sent.
										if(mpState==1){
											mpTarget=0;
										}else if(mpState==0){
											mpTarget=1;
										}
										// mpState keeps the shown state until the reply arrives;
										// the toggled value in mpTarget is what gets sent.
										setMpOnoff();
										dialog.dismiss();
								}
							});
		}
}
