/*
 * Edits the temperature and humidity alarm limits of one sensor, picked by index, on the gateway
 * whose MAC Zigbee_Activity.getMac() returns. The screen starts from values in the launching
 * intent, then asks the gateway for the current ones on a background thread. The reply comes back
 * as a broadcast, is parsed into the int fields, and is drawn by a message to mHandler. Each
 * picker choice and each toggle change sends all four limits, multiplied by 100, plus an enabled
 * flag, and shows a progress dialog that the next parsed reply dismisses. The fields index, ti_up,
 * ti_low, hi_up, hi_low and ckvalid are read by every send and rewritten by the intent, by replies
 * and by the pickers.
 */
package com.garbeno.zigbee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.togglebutton.ToggleButton;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that holds the limits in whole degrees and percent, while the gateway messages carry them
 * in hundredths.
 */
public class THP_Seting_Activity extends SwipeBackActivity implements View.OnClickListener {

	//提示
	private TextView sencenname,textsencen;
	//返回按钮
	private ImageButton	back;
	//开关按钮
	private ToggleButton enble;
	//温度按钮
	private RelativeLayout t_up,t_low;
	//湿度按钮
	private RelativeLayout h_up,h_low;
	//主界面
	private RelativeLayout theme_table,set_layout;
	//右侧关键字
	private TextView text_t_up,text_t_low;
	/**
	 * Right-hand value labels; each shows NotSetting while its limit holds the unset value 125,
	 * -10, 100 or 0.
	 */
	private TextView text_h_up,text_h_low;
	//设置界面布局
	private LinearLayout showlinear;
	//CK值参数
	private int index,ti_up=125,ti_low=-10,hi_up=100,hi_low=0,ckvalid=0;
	private Context context;
	OptionsPickerView pvOptions;
	/**
	 * Created lazily by startProgressDialog and set back to null on dismiss, so each start after a
	 * stop builds a new dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * Message 1 redraws both summary lines, the four value labels and the toggle state from the
	 * fields that getthpsetting has just written, and closes the progress dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					stopProgressDialog();
					sencenname.setText(getResources().getString(R.string.Temperature)+"   "+"↑"+ti_up+"℃   ↓"+ti_low+"℃");
					textsencen.setText(getResources().getString(R.string.Humidity)+"   "+"↑"+hi_up+"%   ↓"+hi_low+"%");
					// The unset values are matched exactly here, unlike idata, which also clamps
					// values past them; for example, 125 shows NotSetting and 80 shows "80℃".
					if(ti_up==125){
						text_t_up.setText(getResources().getString(R.string.NotSetting));
					}else{
						text_t_up.setText(ti_up+"℃");
					}
					if(ti_low==-10){
						text_t_low.setText(getResources().getString(R.string.NotSetting));
					}else{
						text_t_low.setText(ti_low+"℃");
					}
					if(hi_up==100){
						text_h_up.setText(getResources().getString(R.string.NotSetting));
					}else{
						text_h_up.setText(hi_up+"%");
					}
					if(hi_low==0){
						text_h_low.setText(getResources().getString(R.string.NotSetting));
					}else{
						text_h_low.setText(hi_low+"%");
					}
					// A nonzero ckvalid means checking is on, and only then is the block of limit
					// rows visible.
					if(ckvalid!=0){
						enble.setToggleOn();
						showlinear.setVisibility(View.VISIBLE);
					}else{
						enble.setToggleOff();
						showlinear.setVisibility(View.GONE);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	private boolean isRegisterBroadcast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_thp);
		// Registers the screen in the shared list so it can be closed together with the other
		// listed activities.
		CloseActivityClass.activityList.add(this);
		// initView must run first, because idata and initEvent write to and attach listeners on
		// the views it looks up.
		initView();
        idata();
        initEvent();
        initTheme();
		startProgressDialog();
		// Sends the read request off the main thread; the answer arrives as a broadcast, not as a
		// return value.
		Thread getTHPThread = new Thread(new GetTHPThread());
		getTHPThread.start();
		regFilter();
	}

	private void startProgressDialog() {
		try {
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(THP_Seting_Activity.this);
				progressDialog.setMessage(getResources().getString(R.string.sending));
			}
			// Reuses the dialog if one is already open; any exception here is ignored.
			progressDialog.show();
		}catch (Exception e){

		}
	}

	private void stopProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}catch (Exception e){

		}
	}

	byte[] pipeData;
	@Override
	protected void onDestroy() {
		// Unregisters only when regFilter has run, then drops the screen from the shared list and
		// closes any open dialog.
		Log.e("test", "LifeCycleActivity1====onDestroy");
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
		CloseActivityClass.activityList.remove(this);
		stopProgressDialog();
		super.onDestroy();
	}

	private void regFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The normal and the sync pipe broadcasts are handled the same way in the receiver.
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			// A reply is parsed only when its "device-mac" extra equals the current gateway MAC,
			// so pipe traffic from other gateways is ignored. The UTF-8 charset is always present
			// on the platform, so the catch does not fire.
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				String res = null;
				try {
					res = new String(data, "UTF-8");
					if (Zigbee_Activity.getMac().equals(mac)) {
						getthpsetting(res);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The raw bytes are kept in pipeData whether or not the MAC matched.
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				String res = null;
				try {
					res = new String(data, "UTF-8");
					if (Zigbee_Activity.getMac().equals(mac)) {
						getthpsetting(res);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				pipeData = data;
			}
		}
	};

	private void getthpsetting(String res) {
		JLog.json(res);
		try {
			JSONObject PLjson = new JSONObject(res).getJSONObject("PL");
			// The sensor's entry sits under "PL" with the key "2.1.1.3.4.22." followed by index;
			// for example, index 3 reads "2.1.1.3.4.22.3".
			JSONObject OID = PLjson.getJSONObject("2.1.1.3.4.22." + index);
			String t = OID.getString("temperature");
			try {
				String h = OID.getString("humidity");
			} catch (Exception e) {
				int h = OID.getInt("humidity");
			}
			boolean batteryAlm = OID.getBoolean("batteryAlm");
			// Integer division turns the gateway's hundredths into whole units and truncates
			// toward zero, so 2550 becomes 25 and -550 becomes -5.
			ti_up = OID.getInt("t_ckup") / 100;
			ti_low = OID.getInt("t_cklow") / 100;
			hi_up = OID.getInt("h_ckup") / 100;
			hi_low = OID.getInt("h_cklow") / 100;
			// Fields are assigned in order, so if a later key is missing, the earlier limits stay
			// updated and the rest keep their old values.
			ckvalid = OID.getInt("ckvalid");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The redraw message is sent even after a JSONException, so the dialog still closes and
		// the screen shows whatever the fields hold.
		Message message= new Message();
		message.what = 1;
		mHandler.sendMessage(message);
	}
	//主界面数据
	private void idata(){

		Intent intent=this.getIntent();
        // Missing extras read as 0 through getInt, and that is also the unset value for hi_low.
        ti_up=intent.getExtras().getInt("t_ckup");
        ti_low=intent.getExtras().getInt("t_cklow");
        hi_up=intent.getExtras().getInt("h_ckup");
        hi_low=intent.getExtras().getInt("h_cklow");
		ckvalid=intent.getExtras().getInt("ckvalid");
		index=intent.getExtras().getInt("index");

		// The summary lines are built before the clamping below, so they show the raw intent
		// values.
		sencenname.setText(getResources().getString(R.string.Temperature)+"   "+"↑"+ti_up+"℃   ↓"+ti_low+"℃");
		textsencen.setText(getResources().getString(R.string.Humidity)+"   "+"↑"+hi_up+"%   ↓"+hi_low+"%");
		// Values at or past an unset value are clamped to it; for example, t_ckup 130 shows
		// NotSetting and is stored as 125, so the pickers treat it as unset.
		if(ti_up>=125){
			text_t_up.setText(getResources().getString(R.string.NotSetting));
			ti_up=125;
		}else{
			text_t_up.setText(ti_up+"℃");
		}
		if(ti_low<=-10){
			text_t_low.setText(getResources().getString(R.string.NotSetting));
			ti_low=-10;
		}else{
			text_t_low.setText(ti_low+"℃");
		}
		if(hi_up>=100){
			text_h_up.setText(getResources().getString(R.string.NotSetting));
			hi_up=100;
		}else{
			text_h_up.setText(hi_up+"%");
		}
		if(hi_low<=0){
			text_h_low.setText(getResources().getString(R.string.NotSetting));
			hi_low=0;
		}else{
			text_h_low.setText(hi_low+"%");
		}
		if(ckvalid!=0){
			enble.setToggleOn();
			showlinear.setVisibility(View.VISIBLE);
		}else{
			enble.setToggleOff();
			showlinear.setVisibility(View.GONE);
		}
	}
	//主题
	private void initTheme(){
		ThemeUtils.Theme currentTheme=ThemeUtils.getCurrentTheme(this);
		// The one theme colour is applied to both layouts, the toggle's on colour and the status
		// bar tint.
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		enble.setOnColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS exists only from API 19.
		if (Build.VERSION.SDK_INT >= 19){
			setTranslucentStatus(true);
		}
		context = this;
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft();//左侧阴影
		setOverrideExitAniamtion(false);
	}

	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets the translucent bit and AND with its complement clears it, leaving the other
			// window flags unchanged; setAttributes applies the change.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	//事件
	private void initEvent() {
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press swaps the icon and release closes the screen with a slide animation;
                // returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.top_back1);
                }
                return false;
            }
        });
		enble.setOnToggleChanged(
				new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						// The dialog stays up until a reply is parsed and mHandler runs message 1.
						startProgressDialog();
						if (on) {
							// The current limits are sent scaled by 100 with flag 1; for example,
							// ti_up 30 is sent as 3000.
							String Include = ZigbeeGW.Set_THP(index, ti_up * 100, ti_low * 100, hi_up * 100, hi_low * 100, 1);
							ZgwManage.getInstance().sendData(Include, null, Zigbee_Activity.getMac());
							showlinear.setVisibility(View.VISIBLE);
							ckvalid = 1;
						} else {
							// Turning off sends the same limits with flag 0, so they are kept on
							// the gateway while checking is off.
							String Include = ZigbeeGW.Set_THP(index, ti_up * 100, ti_low * 100, hi_up * 100, hi_low * 100, 0);
							ZgwManage.getInstance().sendData(Include, null, Zigbee_Activity.getMac());
							showlinear.setVisibility(View.GONE);
							ckvalid = 0;
						}
					}
				});
		t_up.setOnClickListener(this);
        t_low.setOnClickListener(this);
		h_up.setOnClickListener(this);
		h_low.setOnClickListener(this);
	}
	//初始化
	private void initView() {
		theme_table = (RelativeLayout)findViewById(R.id.theme_table);
		set_layout = (RelativeLayout)findViewById(R.id.set_layout);
		enble=(ToggleButton)findViewById(R.id.thp_enble);
		back = (ImageButton) findViewById(R.id.img_back_about);
		t_up=(RelativeLayout)findViewById(R.id.t_up);
		t_low=(RelativeLayout)findViewById(R.id.t_low);
		h_up=(RelativeLayout)findViewById(R.id.h_up);
		h_low=(RelativeLayout)findViewById(R.id.h_low);
		text_t_up=(TextView)findViewById(R.id.text_t_up);
		text_t_low=(TextView)findViewById(R.id.text_t_low);
		text_h_up=(TextView)findViewById(R.id.text_h_up);
		text_h_low=(TextView)findViewById(R.id.text_h_low);
		sencenname=(TextView)findViewById(R.id.sencenname);
		textsencen=(TextView)findViewById(R.id.textsencen);
		showlinear=(LinearLayout)findViewById(R.id.showlinear);
	}
	//显示温度选择框
	private void showT( final boolean isup,int up,final int low, final String title){
		pvOptions = new OptionsPickerView(THP_Seting_Activity.this);
		final ArrayList<String> options2Items_01=new ArrayList<String>();
		// With both limits unset the list is 0 to 80 (81 items). Otherwise an upper picker starts
		// one above the low limit and a lower picker ends one below the high limit, so the chosen
		// value cannot cross the other limit.
		if(low==-10&&up==125){
			for (int i = 0; i < 81; i++) {
				options2Items_01.add("" + i);
			}
		}
		else if(isup){
			for (int i = low+1; i < 81; i++) {
				options2Items_01.add("" + i);
			}
		}
		else{
			for (int i = -10; i < up; i++) {
				options2Items_01.add("" + i);
			}
		}
		pvOptions.setPicker(options2Items_01);
		pvOptions.setTitle("");
		pvOptions.setCyclic(true);
		pvOptions.setLabels("℃");
		if(isup){
		    // The upper index points at the current value, capped to the last item; for example,
		    // low 20 and up 30 lists 21..80 and selects index 9, which is "30", and an unset 125
		    // selects "80".
		    pvOptions.setSelectOptions(Math.min(up-low-1, options2Items_01.size()-1));
		}else{
			// The lower list starts at -10, so low+10 is the index of the current low value; for
			// example, low 5 selects index 15, which is "5".
			pvOptions.setSelectOptions(low+10);
		}
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 indexes the list built above, so the text is the chosen value itself
				// and parseInt cannot fail on it.
				String tx = "" + options2Items_01.get(options1);
					if (isup) {
					text_t_up.setText(tx + "℃");
					    ti_up = Integer.parseInt(tx);
					} else {
						text_t_low.setText(tx + "℃");
					ti_low = Integer.parseInt(tx);
					}
		          sencenname.setText(getResources().getString(R.string.Temperature)+"   "+"↑"+ti_up+"℃   ↓"+ti_low+"℃");
				textsencen.setText(getResources().getString(R.string.Humidity)+"   "+"↑"+hi_up+"%   ↓"+hi_low+"%");
                // Choosing a value always sends flag 1, because the rows are only visible while
                // checking is on.
                String Include=ZigbeeGW.Set_THP(index,ti_up*100,ti_low*100,hi_up*100,hi_low*100,1);
				ZgwManage.getInstance().sendData(Include, null,Zigbee_Activity.getMac());
				startProgressDialog();
			}
		});
		pvOptions.show();
	}
	//显示湿度选择框
	private void showH( final boolean isup,int up,final int low, final String title){
		pvOptions = new OptionsPickerView(THP_Seting_Activity.this);
		final ArrayList<String> options2Items_01=new ArrayList<String>();
		// Humidity lists never include 0 or 100, the unset values; with both unset the list is 1
		// to 99.
		if(low==0&&up==100){
			for (int i = 1; i < 100; i++) {
				options2Items_01.add("" + i);
			}
		}
		else if(isup){
			for (int i = low+1; i < 100; i++) {
				options2Items_01.add("" + i);
			}
		}
		else{
			for (int i = 1; i < up; i++) {
				options2Items_01.add("" + i);
			}
		}
		pvOptions.setPicker(options2Items_01);
		pvOptions.setLabels("%");
		pvOptions.setTitle("");
		pvOptions.setCyclic(true);
		if(isup){
		    // For example, low 30 and up 80 lists 31..99 and selects index 49, which is "80".
		    pvOptions.setSelectOptions(Math.min(up-low-1, options2Items_01.size()-1));
		}else{
			// The lower list starts at 1, so low-1 indexes the current value, and 0 is used when
			// low is unset; for example, low 30 selects "30".
			pvOptions.setSelectOptions(Math.max(low-1, 0));
		}
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				String tx = "" + options2Items_01.get(options1);
					if (isup) {
					text_h_up.setText(tx + "%");
					hi_up = Integer.parseInt(tx);
					} else {
						text_h_low.setText(tx + "%");
					hi_low = Integer.parseInt(tx);
                    }
		         sencenname.setText(getResources().getString(R.string.Temperature)+"   "+"↑"+ti_up+"℃   ↓"+ti_low+"℃");
				textsencen.setText(getResources().getString(R.string.Humidity)+"   "+"↑"+hi_up+"%   ↓"+hi_low+"%");
                String Include=ZigbeeGW.Set_THP(index,ti_up*100,ti_low*100,hi_up*100,hi_low*100,1);
				ZgwManage.getInstance().sendData(Include, null, Zigbee_Activity.getMac());
				startProgressDialog();
			}
		});
		pvOptions.show();
	}
	//事件响应
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			      case R.id.t_up:
					  // Each row opens its picker with the current pair of limits, so the limit
					  // not being edited bounds the list.
					  showT(true,ti_up,ti_low,getResources().getString(R.string.Choice)+getResources().getString(R.string.Temperature)+"↑");
			              break;
		   		  case R.id.t_low:
					  showT(false,ti_up,ti_low,getResources().getString(R.string.Choice)+getResources().getString(R.string.Temperature)+"↓");
				          break;
				  case R.id.h_up:
					  showH(true,hi_up,hi_low,getResources().getString(R.string.Choice)+getResources().getString(R.string.Humidity)+"↑");
					      break;
		   		  case R.id.h_low:
					  showH(false, hi_up, hi_low, getResources().getString(R.string.Choice) + getResources().getString(R.string.Humidity) + "↓");
					      break;
		            default:
				         break;
		}
	}

	/**
	 * Only sends the read request; the response is handled in mBroadcastReceiver.
	 */
	class GetTHPThread implements Runnable {
		@Override
		public void run() {
			String Include = ZigbeeGW.Get_THP(index);
			ZgwManage.getInstance().sendData(Include, null,Zigbee_Activity.getMac());
		}
	}

}
