/*
 * Drives a gas-detector self-check screen: it shows the detector's alarm level and hand-unit
 * state, rotates safety tips, and lets the user start a self-check on the device. Device replies
 * arrive as broadcasts carrying JSON bytes. The receiver filters them by MAC address, parseJSON
 * decodes them into Bundles posted to mHandler, and the handler recolours and relabels the views.
 * Commands (a data request on every resume, a self-check on confirm) are sent on short-lived
 * threads through GasActivity.devicesend. The flicker animation on the red gas image starts when a
 * self-check is requested and stops when the device reports a check result.
 */
package com.garbeno.gas.activity;

import android.annotation.SuppressLint;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.gas.modle.GasData;
import com.garbeno.gas.modle.GasDatabean;
import com.garbeno.gas.modle.GasmData;
import com.garbeno.gas.widget.AutoTextView;
import com.garbeno.gas.widget.BlurBehind;
import com.garbeno.gas.widget.OnBlurCompleteListener;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.GasJson;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONObject;

/**
 * Relies on the caller's intent carrying a "device-mac" extra; the device looked up from it is
 * used by the receiver and by both send methods.
 */
public class GasSelfCheckActivity extends SwipeBackActivity {
	private ScrollView slGasbg;
	private TextView hdTitle;
	private ImageButton btnback;
	private ImageView imageGas;
	private ImageView imageManipulator;
	private TextView tvManipulatorOnoff;
	private ImageView imageManipulatorConnect;
	private ImageView imageGastip;
	/**
	 * Tip strings cycled by runnable; filled once by getData.
	 */
	private List<String> arrList = new ArrayList<String>();
	private AutoTextView autoTextView;
	private Handler handler = new Handler();
	/**
	 * Ever-growing index into arrList, reduced modulo the list size on each use.
	 */
	private int count = 0;
	private boolean isanimation = false;
	private ImageView imageGasRed;
	private TextView tvCheck;
	private Device device;
	private boolean isRegisterBroadcast;
	/**
	 * Last raw payload from either pipe broadcast, kept as it arrived before decoding.
	 */
	byte[] pipeData;
	/**
	 * The order matters: initView resolves device and the views, getData fills the tips before
	 * initEven starts the rotating runnable, and regFilter comes last so a broadcast never reaches
	 * the receiver before device is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gas_self_check);
		initView();
		getData();
		initEven();
		initTheme();
		regFilter();
	}
	/**
	 * Stops the tip rotation so the runnable no longer reposts itself, and unregisters the
	 * receiver only if regFilter ran.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}
	/**
	 * Subscribes to the two pipe-data actions and the connection success, failure and send-timeout
	 * actions that the receiver handles.
	 */
	private void regFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
		myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}
	/**
	 * Both pipe actions are handled the same way; the three connection actions only close the
	 * progress dialog, and failure and timeout also show a short tip.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each intent is expected to carry an action, because action.equals is called on it
			// directly.
			String action = intent.getAction();
			String macs = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				pipeData = data;
				String res;
				try {
					res = new String(data, "UTF-8");
					// Payloads from other devices are decoded but ignored, so only this screen's
					// device updates the views.
					if (device.getMacAddress().equals(macs)) {
						parseJSON(res);
					}
				} catch (UnsupportedEncodingException e) {
				}
			}else if(action.equals(Constants.BROADCAST_RECVPIPE_SYNC)){
				byte[] data = intent.getByteArrayExtra("data");
				pipeData = data;
				String res;
				try {
					res = new String(data, "UTF-8");
					if (device.getMacAddress().equals(macs)) {
						parseJSON(res);
					}
				} catch (UnsupportedEncodingException e) {
				}
			}else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
				// Connection success ends the wait without any message.
				stopProgressDialog();
			}else if (action.equals(Constants.BROADCAST_CONNENCT_FAIL)) {
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.conn_fail));
			}else if (action.equals(Constants.BROADCAST_SEND_OVERTIME)) {
				stopProgressDialog();
				XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
			} 
		}

	};
	// 解析数据
	public Handler mHandler = new Handler() {
		// In case 1, the alarm colours are applied only when temp is non-zero, and the hand-unit
		// state only when language is non-empty, so a partial payload updates only its own group
		// of views.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int temp = msg.getData().getInt("temp");
				// A Bundle returns 0 for a missing "temp" key, so messages without temperature
				// data skip the recolouring.
				if (temp != 0) {
					int gas = msg.getData().getInt("gas");
					int gasAlarm = msg.getData().getInt("gasAlarm");
					// gasAlarm 0, 1 and 2 select the _g, _o and _r colour resources for the
					// background and two labels; any other value leaves the colours as they were.
					switch (gasAlarm) {
					case 0:
						slGasbg.setBackgroundColor(getResources().getColor(R.color.gas_bg_color_g));
						tvCheck.setTextColor(getResources().getColor(R.color.gas_bg_color_g));
						tvManipulatorOnoff.setTextColor(getResources().getColor(R.color.gas_bg_color_g));
						break;
					case 1:
						slGasbg.setBackgroundColor(getResources().getColor(R.color.gas_bg_color_o));
						tvCheck.setTextColor(getResources().getColor(R.color.gas_bg_color_o));
						tvManipulatorOnoff.setTextColor(getResources().getColor(R.color.gas_bg_color_o));
						break;
					case 2:
						slGasbg.setBackgroundColor(getResources().getColor(R.color.gas_bg_color_r));
						tvCheck.setTextColor(getResources().getColor(R.color.gas_bg_color_r));
						tvManipulatorOnoff.setTextColor(getResources().getColor(R.color.gas_bg_color_r));
						break;
					}
				}
				// The "language" string acts as the marker that the payload carried the MData
				// section.
				String language = msg.getData().getString("language");
				if(!Utils.isEmptyString(language)){
					int handonoff = msg.getData().getInt("Handonoff");
					int beepsounlevel = msg.getData().getInt("beepsounlevel");
					// Values 0 and 1 show the off or open label with the _on connect icon; 2 and 3
					// show connected or connecting with the _off connect icon. Other values change
					// nothing.
					switch (handonoff) {
					case 0:
						tvManipulatorOnoff.setText(getResources().getString(R.string.off));
						imageManipulatorConnect.setImageResource(R.drawable.gas_self_check_on);
						imageManipulator.setImageResource(R.drawable.gas_self_check_hand_off);
						break;
					case 1:
						tvManipulatorOnoff.setText(getResources().getString(R.string.open));
						imageManipulatorConnect.setImageResource(R.drawable.gas_self_check_on);
						imageManipulator.setImageResource(R.drawable.gas_self_check_hand_on);
						break;
					case 2:
						tvManipulatorOnoff.setText(getResources().getString(R.string.connected));
						imageManipulatorConnect.setImageResource(R.drawable.gas_self_check_off);
						imageManipulator.setImageResource(R.drawable.gas_self_check_hand_on);
						break;
					case 3:
						tvManipulatorOnoff.setText(getResources().getString(R.string.connecting));
						imageManipulatorConnect.setImageResource(R.drawable.gas_self_check_off);
						imageManipulator.setImageResource(R.drawable.gas_self_check_hand_on);
						break;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Tries four independent decodings of the same JSON, each in its own try block. A payload that
	 * lacks a shape's fields throws and is silently skipped, so one reply can yield several
	 * handler messages plus a self-check result.
	 */
	private void parseJSON(String res) {
		Gson gson = new Gson();
		try {
			GasData gasDate = gson.fromJson(res, GasData.class);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("gas", gasDate.getPL().getData().getGAS());
			bundle.putInt("gasAlarm", gasDate.getPL().getData().getGASAlarm());
			bundle.putInt("temp", gasDate.getPL().getData().getTemp());
			bundle.putInt("beepsounlevel",gasDate.getPL().getMData().getBeepsoundlevel());
			bundle.putInt("Handonoff", gasDate.getPL().getMData().getHandonoff());
			bundle.putString("language", gasDate.getPL().getMData().getLanguage());
			message.setData(bundle);
			mHandler.sendMessage(message);
			message.what = 1;
		} catch (Exception e) {
		}
		
		// Second shape: only the MData block (beep level, hand on/off, language); "temp" is stored
		// as a null String, not an int.
		try {
			GasmData gasDate=gson.fromJson(res, GasmData.class);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("beepsounlevel",gasDate.getPL().getMData().getBeepsoundlevel());
			bundle.putInt("Handonoff", gasDate.getPL().getMData().getHandonoff());
			bundle.putString("language", gasDate.getPL().getMData().getLanguage());
			bundle.putString("temp", null);
			message.setData(bundle);
			mHandler.sendMessage(message);
			message.what = 1;
		} catch (Exception e) {
		}

		// Third shape: only the Data block (gas, alarm level, temperature).
		try {
			GasDatabean gasDatebean = gson.fromJson(res, GasDatabean.class);
			Message message1 = new Message();
			Bundle bundle1 = new Bundle();
			bundle1.putInt("gas", gasDatebean.getPL().getData().getGAS());
			bundle1.putInt("gasAlarm", gasDatebean.getPL().getData().getGASAlarm());
			bundle1.putInt("temp", gasDatebean.getPL().getData().getTemp());
			message1.setData(bundle1);
			mHandler.sendMessage(message1);
			message1.what = 1;
		} catch (Exception e2) {
		}
		
		// Fourth shape: a self-check result inside the PL object. Reaching this point means the
		// check finished, so the red image is hidden and the flicker stopped before the result tip
		// is shown.
		try {
			JSONObject myjParent = new JSONObject(res);
			JSONObject PL = myjParent.getJSONObject("PL");
			// A value of 0 shows the normal tip; any other integer shows the fault tip.
			int check = PL.getInt("2.1.1.9.245");
			imageGasRed.setVisibility(View.GONE);
			stopFlickerAnimation();
			if (check == 0) {
				XlinkUtils.shortTips(getResources().getString(R.string.Gas_Normals));
			} else {
				XlinkUtils.shortTips(getResources().getString(R.string.Gas_Fault));
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Null whenever no flicker is running; starFlickerAnimation and stopFlickerAnimation use it as
	 * the on/off flag.
	 */
	Animation animation = null;
	/**
	 * Builds a fade from fully opaque to transparent over 500 ms that reverses forever, so one
	 * visible blink takes 1 s. The animation is built only while none exists, so repeated confirms
	 * do not stack animations.
	 */
	private void starFlickerAnimation(ImageView iv_chat_head) {
		if (animation == null) {
			animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(500);// 闪烁时间间隔
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(Animation.INFINITE);// 无数次
			animation.setRepeatMode(Animation.REVERSE);
			iv_chat_head.setAnimation(animation);
		}
	}
	/**
	 * Cancels and clears the flicker so the next starFlickerAnimation builds a fresh one.
	 */
	private void stopFlickerAnimation() {
		if (animation != null) {
			animation.cancel();
			animation = null;
		}
	}

	/**
	 * Shows the next tip every 3000 ms by reposting itself before doing the work, so the cycle
	 * continues even if the text update throws.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				handler.postDelayed(this, 3000);
				autoTextView.next();
				// With the 6 tips from getData, a count of 7 shows index 7 % 6 = 1, the second
				// tip.
				autoTextView.setText(arrList.get(count % arrList.size()));
				count++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Created lazily by startProgressDialog and cleared by stopProgressDialog.
	 */
	private CustomProgressDialog progressDialog = null;
	private void initEven() {
		// A delay of 0 shows the first tip as soon as the looper runs the post; onDestroy removes
		// it again.
		handler.postDelayed(runnable, 0);
		hdTitle.setText(getResources().getString(R.string.Gas_Self_check));
		// On press, the icon switches to top_back; on release, the activity finishes with a
		// slide-out animation. Returning false leaves the event unconsumed.
		btnback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					btnback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		imageGastip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blurs the current screen first and opens the tip activity without a transition
				// only once the blur completes.
				BlurBehind.getInstance().execute(GasSelfCheckActivity.this, new OnBlurCompleteListener() {
					@Override
					public void onBlurComplete() {
						Intent intent = new Intent(GasSelfCheckActivity.this, GasTipActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					}
				});
			}
		});
		// The gas image and the hand-unit label both open the same self-check confirmation.
		imageGas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalDialogCustomAttr(getResources().getString(R.string.Whether_mode));
			}
		});
		tvManipulatorOnoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalDialogCustomAttr(getResources().getString(R.string.Whether_mode));
			}
		});
	}

	/**
	 * Shows a titleless two-button dialog. The left button (cancel) only dismisses it; the right
	 * button (confirm) starts the self-check.
	 */
	private void NormalDialogCustomAttr(String content) {
		final NormalDialog dialog = new NormalDialog(GasSelfCheckActivity.this);
		dialog.isTitleShow(false)
				.bgColor(getResources().getColor(R.color.encode_view))
				.cornerRadius(8)
				.content(content)
				.contentGravity(Gravity.CENTER)
				.contentTextColor(Color.parseColor("#333333"))
				.dividerColor(getResources().getColor(R.color.dialog_divider))
				.btnTextSize(15.5f, 15.5f)
				.btnText(getResources().getString(R.string.cancel),getResources().getString(R.string.confirm))
				.btnTextColor(Color.parseColor("#037BFF"), Color.parseColor("#037BFF"))
				.btnPressColor(getResources().getColor(R.color.dialog_btnpress))
				.widthScale(0.85f);
		dialog.show();

		// The listeners are attached after show(), so they map in order to the cancel and confirm
		// buttons.
		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				// The red image is shown and starts blinking before the command is sent; the
				// fourth branch of parseJSON hides it when a result arrives.
				imageGasRed.setVisibility(View.VISIBLE);
				starFlickerAnimation(imageGasRed);
				isanimation = true;
				setSelfCheck();//发送自检
				dialog.dismiss();
			}
		});
	}
	// 自检
	private void setSelfCheck() {
		// The send runs on a new thread rather than the UI thread; each confirm starts its own
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GasActivity.devicesend.sendData(GasJson.SetGasCheck(1).getBytes(),null,device.getXDevice());
			}
		}).start();
	}

	/**
	 * Asks the device for its current gas data every time the screen returns to the foreground, so
	 * the views refresh through the receiver.
	 */
	@Override
	public void onResume() {
		super.onResume();
		upDateTemp();
	}
	/**
	 * Sends the data-request command off the UI thread; the reply arrives later as a pipe
	 * broadcast.
	 */
	private void upDateTemp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GasActivity.devicesend.sendData(GasJson.GetDeviceGasDate().getBytes(),null,device.getXDevice());
			}
		}).start();
	}
	private void initTheme() {
		// The translucent status bar flag is applied only on API 19 and above; the tint manager
		// then colours the bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(getResources().getColor(R.color.transparency));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	/**
	 * Set status bar transparency
	 */
	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and leaves the other window flags
		// unchanged.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Loads the six tip strings that runnable cycles through; the list must not be empty, or the
	 * modulo in runnable divides by zero.
	 */
	private void getData() {
		arrList.add(getResources().getString(R.string.Gas_tips1));
		arrList.add(getResources().getString(R.string.Gas_tips2));
		arrList.add(getResources().getString(R.string.Gas_tips3));
		arrList.add(getResources().getString(R.string.Gas_tips4));
		arrList.add(getResources().getString(R.string.Gas_tips5));
		arrList.add(getResources().getString(R.string.Gas_tips6));
	}

	/**
	 * Binds every view the handler and listeners touch, then resolves the device from the
	 * launching intent.
	 */
	private void initView() {
		slGasbg = (ScrollView) findViewById(R.id.sl_gasbg);
		hdTitle = (TextView) findViewById(R.id.hd_title);
		btnback = (ImageButton) findViewById(R.id.zigbee_back);
		imageGas = (ImageView) findViewById(R.id.image_gas);
		imageManipulator = (ImageView) findViewById(R.id.image_manipulator);
		imageManipulatorConnect = (ImageView) findViewById(R.id.image_manipulator_connect);
		tvManipulatorOnoff = (TextView) findViewById(R.id.tv_manipulator_onoff);
		imageGastip = (ImageView) findViewById(R.id.image_gastip);
		autoTextView = (AutoTextView) findViewById(R.id.autoTextView);
		imageGasRed = (ImageView) findViewById(R.id.image_gas_red);
		tvCheck = (TextView) findViewById(R.id.tv_check);
		// getExtras() is read without a null check, so the screen must be started with extras that
		// include "device-mac".
		String mac = getIntent().getExtras().getString("device-mac");
		device = DeviceManage.getInstance().getDevice(mac);
	}
	/**
	 * The message is applied only when the dialog is first created; a later call while a dialog
	 * exists just shows it again.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}
	/**
	 * Called from every connection broadcast; does nothing if no dialog is open.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
