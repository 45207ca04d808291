/*
 * Shows and changes a Zigbee gateway's voice language, sound level and a timer value in seconds.
 * onCreate finds the views and registers a broadcast receiver. It then sends a query to the
 * gateway whose MAC comes from Zigbee_Activity.getMac() and shows a loading dialog. Pipe and sync
 * broadcasts for that MAC are decoded as UTF-8 and passed to defence, which closes the dialog and
 * updates the language mark and timer label. Taps and the seek bar build command strings with
 * ZigbeeGW setters and send them through ZgwManage. "sendpipe" broadcasts carry a result code that
 * closes the dialog and may show a short tip.
 */
package com.garbeno.zigbee;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.seekbarindicated.SeekBarIndicated;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Zigbee_Volume extends SwipeBackActivity implements
		View.OnClickListener {
	private ImageButton imgback;
	private RelativeLayout US_re,CN_re,time_0,time_30,time_60,time_90,time_120;
	private ImageView img_US,img_CN;
	private TextView  Language,US,CN,time_volume;
	private SeekBarIndicated Sound_regulation;
	private String gwlanguage="CN";
	private CustomProgressDialog progressDialog = null;
	private Context context;
	/**
	 * Raw bytes of the latest pipe or sync broadcast, replaced on every one of them whatever its
	 * MAC.
	 */
	byte[] pipeData;
	/**
	 * Latest seek bar position, from 0 to the max of 160 set in initview; each change overwrites
	 * it so only the final value is sent.
	 */
	int progresse;
	private  SeekBar.OnSeekBarChangeListener mSeekChange = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		
			progresse=progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			
		}

		// Sends a single command when the drag ends, not one per step: dragging from 20 to 100
		// sends one command built from 100.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			  
			String sound_regulation=ZigbeeGW.SetZigbeeGW_Sound(progresse);
			    ZgwManage.getInstance().sendData(sound_regulation, null, Zigbee_Activity.getMac());
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbeegw_volume);
		// Joins the shared activity list; onDestroy removes it again.
		CloseActivityClass.activityList.add(this);
		context=this;
		// initview must run before ineven, because ineven attaches listeners to the views initview
		// finds.
		initview();
		ineven();
		// The receiver was registered in initview before this query goes out, so the gateway's
		// reply reaches defence.
		String GetV= ZigbeeGW.Get_ZigbeeGW(ZigbeeGW.ZIGBEE,"");
		ZgwManage.getInstance().sendData(GetV, null, Zigbee_Activity.getMac());
		 // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check.
		 if (Build.VERSION.SDK_INT >= 19) {  
			 setTranslucentStatus(true);  
         }  
		 // 创建状态栏的管理实例  
		 SystemBarTintManager tintManager = new SystemBarTintManager(this);  
         // 激活状态栏设置  
		 tintManager.setStatusBarTintEnabled(true);   
         // Apply the specified drawable or color resource to the system bars.  
		 tintManager.setStatusBarTintResource(R.color.white); 
	
		 setEdgeFromLeft();
		 setOverrideExitAniamtion(false);
	
		 // Stays visible until defence runs or a matching "sendpipe" result arrives.
		 startProgressDialog();
	}
	/**
	 * Creates the dialog only when none exists; stopProgressDialog nulls it, so the next call
	 * builds a new one.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog
					.setMessage(getResources().getString(R.string.loading));
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	private void ineven() {
		US_re.setOnClickListener(this);
		CN_re.setOnClickListener(this);
		time_0.setOnClickListener(this);
		time_30.setOnClickListener(this);
		time_60.setOnClickListener(this);
		time_90.setOnClickListener(this);
		time_120.setOnClickListener(this);
		Sound_regulation.setOnSeekBarChangeListener(mSeekChange);
		imgback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Down shows the pressed image and up closes the screen; returning false lets the
				 // view's own touch handling continue.
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 imgback.setImageResource(R.drawable.back_p);
				 }else if(event.getAction() == MotionEvent.ACTION_UP){
					 Zigbee_Volume.this.finish();
					 imgback.setImageResource(R.drawable.back);
				 }
				return false;
			}
		});
	}
	private void initview() {
		US_re = (RelativeLayout) this.findViewById(R.id.US_re);
		CN_re = (RelativeLayout) this.findViewById(R.id.CN_re);
		imgback=(ImageButton) this.findViewById(R.id.nigh_set_back_img);
		img_US = (ImageView) this.findViewById(R.id.img_US);
		img_CN = (ImageView) this.findViewById(R.id.img_CN);
		Language = (TextView) this.findViewById(R.id.Language);
		US = (TextView) this.findViewById(R.id.US);
		CN = (TextView) this.findViewById(R.id.CN);
		time_volume = (TextView) this.findViewById(R.id.time_volume);
		time_0 = (RelativeLayout) this.findViewById(R.id.time_0);
		time_30 = (RelativeLayout) this.findViewById(R.id.time_30);
		time_60 = (RelativeLayout) this.findViewById(R.id.time_60);
		time_90 = (RelativeLayout) this.findViewById(R.id.time_90);
		time_120 = (RelativeLayout) this.findViewById(R.id.time_120);
		Sound_regulation = (SeekBarIndicated) this.findViewById(R.id.Sound_regulation);
		 // The sound level range is 0 to 160, and that value goes unchanged to SetZigbeeGW_Sound.
		 Sound_regulation.setMax(160);
		 IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
			myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
			myIntentFilter.addAction(Constants.ACTION_NAME);
			myIntentFilter.addAction("sendpipe");
			// Set before registering, so onDestroy unregisters only a receiver that was
			// registered.
			isRegisterBroadcast = true;
			Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
			Intent intent = getIntent();
			intent.getStringExtra("device-mac");
			// Chooses the check mark shown before any reply arrives: "CN" shows the CN mark, and
			// any other value shows the US mark.
			gwlanguage= intent.getStringExtra("gwlanguage");
			if (gwlanguage.equals("CN")) {
				img_US.setVisibility(View.GONE);
				img_CN.setVisibility(View.VISIBLE);
			}else{
				img_US.setVisibility(View.VISIBLE);
				img_CN.setVisibility(View.GONE);
			}		 
		}
	 private boolean isRegisterBroadcast = false;
		@Override
		protected void onDestroy() {
			if (isRegisterBroadcast) {
				unregisterReceiver(mBroadcastReceiver);
			}
			CloseActivityClass.activityList.remove(this);
			super.onDestroy();
		}
		/**
		 * Reads two reply layouts in separate tries, each ignoring JSONException, so a missing key
		 * leaves that part of the screen as it was. The first needs PL."2.1.1.3.248" with
		 * gwlanguage and betimer; if betimer is missing, the language is still applied. The second
		 * needs a string at PL."2.1.1.3.247": for {"PL":{"2.1.1.3.247":"US"}} the first try fails
		 * and the second shows US.
		 */
		protected void defence(String res) {
			JSONObject demo2;
			stopProgressDialog();
	    JSONObject gwzibgee;
		try {
			demo2 = new JSONObject(res);
		    gwzibgee = demo2.getJSONObject("PL").getJSONObject("2.1.1.3.248");
            if ((gwzibgee.getString("gwlanguage")).equals("CN")) {
					Language.setText(R.string.CN);
					img_US.setVisibility(View.GONE);
					img_CN.setVisibility(View.VISIBLE);
				}else{
					Language.setText(R.string.US);
					img_US.setVisibility(View.VISIBLE);
					img_CN.setVisibility(View.GONE);
				}
            // Shows the integer followed by the Second string, so betimer 30 gives "30" and then
            // that unit.
            time_volume.setText(gwzibgee.getInt("betimer")+getResources().getString(R.string.Second));	
		} catch (JSONException e) {
		}
		
		try {
			demo2 = new JSONObject(res);
		    gwzibgee = demo2.getJSONObject("PL");
			 if ((gwzibgee.getString("2.1.1.3.247")).equals("CN")) {
					Language.setText(R.string.CN);
					img_US.setVisibility(View.GONE);
					img_CN.setVisibility(View.VISIBLE);
				}else{
					Language.setText(R.string.US);
					img_US.setVisibility(View.VISIBLE);
					img_CN.setVisibility(View.GONE);
				}
		} catch (JSONException e) {
		}

	   }
		/**
		 * Listens for four actions, but ACTION_NAME matches none of the branches below, so those
		 * broadcasts do nothing.
		 */
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				String mac = intent.getStringExtra("device-mac");
				// Pipe and sync data are handled the same way: decoded and passed to defence only
				// when the broadcast's device-mac equals the current gateway MAC.
				if (action.equals(Constants.BROADCAST_RECVPIPE)) {
					byte[] pipeData = intent.getByteArrayExtra("data");
	               
					try {
						String res=new String(pipeData,"UTF-8");
						if (Zigbee_Activity.getMac().equals(mac)) {
							defence(res);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Zigbee_Volume.this.pipeData = pipeData;
				}else if(action.equals(Constants.BROADCAST_RECVPIPE_SYNC)){
					byte[] syncData = intent.getByteArrayExtra("data");
				
					try {
						String res=new String(syncData,"UTF-8");
					if (Zigbee_Activity.getMac().equals(mac)) {
						     defence(res);
					}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Zigbee_Volume.this.pipeData = syncData;
				}else if(action.equals("sendpipe")){
					// A missing code reads as 0. A matching MAC always closes the dialog; 5 and
					// -100 show tips, 10 only logs, and other codes do nothing more.
					int code = intent.getIntExtra("data", 0);
					if (Zigbee_Activity.getMac().equals(mac)) {
						stopProgressDialog();
						switch (code) {
						case 5:
							XlinkUtils.shortTips(getResources().getString(
									R.string.Controllingdevicefailed));

							break;
						case -100:
							XlinkUtils.shortTips(getResources().getString(
									R.string.SendTimeout));
							break;
						case 10:
							JLog.e("设备不在线");
							
						default:
							break;
						}
					}
				}
			}
		};
		@TargetApi(Build.VERSION_CODES.KITKAT)  
	    private void setTranslucentStatus(boolean on) {  
	        Window win = getWindow();  
	        WindowManager.LayoutParams winParams = win.getAttributes();  
	        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
	        if (on) {  
	            winParams.flags |= bits;  
	        } else {  
	            winParams.flags &= ~bits;  
	        }  
	        win.setAttributes(winParams);  
	    } 
		@Override
		public void onClick(View v) {
			String time0;
			String time30;
			String time60;
			String time90;
			String time120;
			String CN;
			String US;
			// Each timer option sends its seconds through SetZigbeeGW_Sound_time and updates the
			// label at once, without waiting for the gateway to confirm.
			switch (v.getId()) {
			case R.id.time_0:
				time0 = ZigbeeGW.SetZigbeeGW_Sound_time(0);
				 ZgwManage.getInstance().sendData(time0, null, Zigbee_Activity.getMac());
				 time_volume.setText("0"+getResources().getString(R.string.Second));
				break;
			case R.id.time_30:
				time30= ZigbeeGW.SetZigbeeGW_Sound_time(30);
				 ZgwManage.getInstance().sendData(time30, null, Zigbee_Activity.getMac());
				 time_volume.setText("30"+getResources().getString(R.string.Second));
				break;
			case R.id.time_60:
				time60= ZigbeeGW.SetZigbeeGW_Sound_time(60);
				 ZgwManage.getInstance().sendData(time60, null, Zigbee_Activity.getMac());
				 time_volume.setText("60"+getResources().getString(R.string.Second));
				break;
			case R.id.time_90:
				time90= ZigbeeGW.SetZigbeeGW_Sound_time(90);
				 ZgwManage.getInstance().sendData(time90, null, Zigbee_Activity.getMac());
				 time_volume.setText("90"+getResources().getString(R.string.Second));
				break;
			case R.id.time_120:
				time120= ZigbeeGW.SetZigbeeGW_Sound_time(120);
				 ZgwManage.getInstance().sendData(time120, null, Zigbee_Activity.getMac());
				 time_volume.setText("120"+getResources().getString(R.string.Second));
				break;
			case R.id.CN_re:
				
				// The local CN hides the field of the same name, so this.CN reaches the TextView
				// whose text becomes the label.
				Language.setText(this.CN.getText().toString());
			    CN=ZigbeeGW.SetZigbeeGW_language("CN");
				ZgwManage.getInstance().sendData(CN, null, Zigbee_Activity.getMac());
				break;
			case R.id.US_re:
				Language.setText(this.US.getText().toString());
			    US=ZigbeeGW.SetZigbeeGW_language("US");
				ZgwManage.getInstance().sendData(US, null, Zigbee_Activity.getMac());
				break;
			default:
				break;
			}
		}

}
