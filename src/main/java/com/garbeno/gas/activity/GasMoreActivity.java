/*
 * Shows the extra-functions menu for one gas device and opens the matching screen for each tapped
 * row. onCreate binds the views and looks the device up from the "device-mac" extra. It then wires
 * the click and touch handlers, applies the theme and registers a pipe-broadcast receiver. Last,
 * it starts a background thread that asks for settings object "2.1.1.9.24" through
 * GasActivity.devicesend. Replies for this device go through the receiver into JsonAnalysis, which
 * stores t_ckup and t_ckvalid_up in fields; the alarm-setting row later passes those values to
 * GasTempAlarmActivity.
 */
package com.garbeno.gas.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.Air2Activity;
import com.garbeno.AirChartActivity;
import com.garbeno.OnLineDiaryActivity;
import com.garbeno.R;
import com.garbeno.SocketControl;
import com.garbeno.TestFirmwareVersionActivity;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.json.GasJson;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.pop.PopChageDeviceName;
import com.garbeno.zigbee.Zigbee_Controldiary;
import com.garbeno.util.Utils;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick switches on the view id of each of the twelve rows that
 * initEven registers.
 */
public class GasMoreActivity extends SwipeBackActivity implements View.OnClickListener{
    private TextView textClientName ;
    /**
     * Each of these rows is registered in initEven and has its own case in onClick, so adding a
     * row needs a change in both places.
     */
    private RelativeLayout  alertDiary ,rlGasDiagram,irChangeName,temphumalarmset, rlDiagram,rlIsonlie,
    							releaseConnection,  checkFirmwareUpdate,rlSelfchek,rlMechanicalonoff,btnDeviceLanguage,rlInstructions
                                ;
    /**
     * imgNewz is the update badge, shown in initView only when the device reports an update
     * through isIsupdevice.
     */
    private ImageView imageSb ,imgNewz;
    private ImageButton btnback;
    private ImageButton btnok;
    private TextView title;
    private RelativeLayout themetable;
    private RelativeLayout setLayout;
    /**
     * Resolved once in initView from DeviceManage; every click handler, the receiver and the query
     * thread read it, so it must be set before any of them runs.
     */
    private Device device;
    
    /**
     * Taken from the launching screen's "stGas" extra and passed on unchanged as "air-data" by the
     * gas chart row.
     */
    private String stGas;
    
    /**
     * Keeps its default of 50 until a reply is parsed, so tapping the alarm row before any reply
     * arrives sends t_ckup 50 and t_ckvalid_up 0.
     */
    private int  t_ckup=50;
    private int ist_ckvalid_up=0;
    /**
     * Holds the last payload of either pipe action; it is stored before the MAC check, so it can
     * belong to a different device.
     */
    byte[] pipeData;
	/**
	 * Set when the receiver is registered, so onDestroy unregisters only a receiver that was
	 * actually registered.
	 */
	private boolean isRegisterBroadcast=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there depends on it.
        setContentView(R.layout.activity_rcmore);

        //初始化控件
        initView();
        //绑定事件
        initEven();
        //设置主题
        initTheme();
        
        // The receiver is registered before the query thread starts, so a fast reply broadcast
        // cannot arrive before anything is listening for it.
        regFilter();
        
        // The query is sent off the main thread; its answer comes back later as a broadcast, not
        // as a return value.
        Thread getTHPThread=new Thread(new GetGasMess());
        getTHPThread.start();
	    	    	
    }
    
    /**
     * Both the normal and the sync pipe actions go to the same receiver; the flag is set just
     * before the register call.
     */
    private void regFilter(){
        IntentFilter myIntentFilter = new IntentFilter();       
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);   
    	myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
    	isRegisterBroadcast=true;
        Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
    }
    
    /**
     * Both actions are handled the same way: keep the raw bytes and, for this device's MAC only,
     * decode them as UTF-8 and parse them.
     */
    private BroadcastReceiver mBroadcastReceiver =new BroadcastReceiver() {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action=intent.getAction();
			// If the extra is missing, macs is null, equals returns false, and the payload is
			// ignored.
			String macs = intent.getStringExtra("device-mac");
			
			if(action.equals(Constants.BROADCAST_RECVPIPE)){
				byte data[]= intent.getByteArrayExtra("data");
				pipeData = data;
				// Pipe broadcasts carry data for every device, so only a payload whose MAC matches
				// this screen's device is parsed.
				if( device.getMacAddress().equals(macs)){//监控Mac与通道Mac一致
	    			 try {
	    				 // UTF-8 is supported on every Java platform, so the empty catch for
	    				 // UnsupportedEncodingException is not reached in practice.
	    				 String res = new String(data, "UTF-8");
	    				 JsonAnalysis(res,macs);
	    			 } catch (UnsupportedEncodingException e) {

	    			 }
				} 
			}else if(action.equals(Constants.BROADCAST_RECVPIPE_SYNC)){
				// Same handling as the normal pipe action above.
				byte data[]= intent.getByteArrayExtra("data");
				pipeData = data;
				// As above, a payload for another device's MAC is kept in pipeData but not parsed.
				if( device.getMacAddress().equals(macs)){//监控Mac与通道Mac一致
	    			 try {
	    				 String res = new String(data, "UTF-8");
	    				 JsonAnalysis(res,macs);
	    			 } catch (UnsupportedEncodingException e) {

	    			 }
				} 
			}			
			
    	}
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded by the flag so that unregistering a receiver that was never registered is not
        // attempted.
        if(isRegisterBroadcast){
        	unregisterReceiver(mBroadcastReceiver); 
        }
    }
    
    /**
     * Reads the threshold values from the reply. For example,
     * {"PL":{"2.1.1.9.24":{"t_ckup":60,"t_ckvalid_up":1}}} sets t_ckup to 60 and ist_ckvalid_up to
     * 1. Text that is not JSON, or has no "PL" object, ends in the outer catch and changes
     * nothing.
     */
    private void JsonAnalysis(String res,String macs){
    	try {
			JSONObject jsonObject = new JSONObject(res).getJSONObject("PL");
			try{
				// The inner catch absorbs a missing object or key. Since t_ckup is assigned first,
				// a reply with "t_ckup" but no "t_ckvalid_up" updates t_ckup and leaves
				// ist_ckvalid_up at its previous value.
				JSONObject gasOid = jsonObject.getJSONObject("2.1.1.9.24");
				t_ckup = gasOid.getInt("t_ckup");
				ist_ckvalid_up = gasOid.getInt("t_ckvalid_up");
			}catch(Exception e){
			}
			
			
			
		} catch (JSONException e) {

		}
    	
    	
    }
    
    
    /**
     * Must run after initView, because it dereferences the row fields that initView fills in.
     */
    private void initEven(){
        irChangeName.setOnClickListener(this);
        temphumalarmset.setOnClickListener(this);
        alertDiary.setOnClickListener(this);
        checkFirmwareUpdate.setOnClickListener(this);
        releaseConnection.setOnClickListener(this);
        rlIsonlie.setOnClickListener(this);
        rlSelfchek.setOnClickListener(this);
        rlMechanicalonoff.setOnClickListener(this);
        rlDiagram.setOnClickListener(this);
        btnDeviceLanguage.setOnClickListener(this);
        rlInstructions.setOnClickListener(this);
        rlGasDiagram.setOnClickListener(this);
        
        // On press, the button shows the top_back image; on release, it finishes with a slide
        // animation and switches to top_back1. Returning false leaves the button's own touch
        // handling in place, and a cancelled gesture keeps the pressed image.
        btnback.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					btnback.setImageResource(R.drawable.top_back);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					GasMoreActivity.this.finish();
					overridePendingTransition(android.R.anim.slide_in_left    , android.R.anim.slide_out_right);
					btnback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
        // The header's confirm button is hidden because this menu has nothing to confirm.
        btnok.setVisibility(View.GONE);
    	
    }

    /**
     * Needs launch extras that hold a "device-mac" already known to DeviceManage, because the
     * device is looked up here and used without a null check.
     */
    private void initView() {

    	irChangeName = (RelativeLayout) findViewById(R.id.irChangeName);
        temphumalarmset = (RelativeLayout) findViewById(R.id.Temphumalarmset);
        //说明书
        rlInstructions = (RelativeLayout) findViewById(R.id.rl_Instructions);
        rlGasDiagram = (RelativeLayout) findViewById(R.id.rl_Gas_Diagram);
        rlDiagram = (RelativeLayout) findViewById(R.id.rl_Diagram);
        alertDiary = (RelativeLayout) findViewById(R.id.AlertDiary);
        rlIsonlie =  (RelativeLayout) findViewById(R.id.rl_isonlie);
        checkFirmwareUpdate = (RelativeLayout) findViewById(R.id.Check_firmware_update);

        imgNewz = (ImageView) findViewById(R.id.img_newz);
        textClientName = (TextView) findViewById(R.id.text_ClientName);

        imageSb = (ImageView) findViewById(R.id.image_sb);
        releaseConnection = (RelativeLayout) findViewById(R.id.Release_connection);


        btnback=(ImageButton) findViewById(R.id.zigbee_back);

        btnok=(ImageButton) findViewById(R.id.zigbee_ok);

        title=(TextView) findViewById(R.id.zigbee_title);
        
        rlSelfchek = (RelativeLayout) findViewById(R.id.rl_Selfchek);
        rlMechanicalonoff = (RelativeLayout) findViewById(R.id.rl_Mechanical_onoff);
        btnDeviceLanguage=(RelativeLayout)findViewById(R.id.btn_device_language);
        
        // These two rows are forced visible regardless of the layout's own setting.
        rlMechanicalonoff.setVisibility(View.VISIBLE);
        btnDeviceLanguage.setVisibility(View.VISIBLE);
        
        title.setText(getResources().getString(R.string.More_functions));

        Bundle b=getIntent().getExtras();
        String mac=b.getString("device-mac");
        stGas=b.getString("stGas");
        device= DeviceManage.getInstance().getDevice(mac);

        
        // The update badge follows the same flag that the firmware row uses to choose its branch
        // in onClick.
        if(device.isIsupdevice()){
            imgNewz.setVisibility(View.VISIBLE);
        }else{
            imgNewz.setVisibility(View.GONE);
        }
    }

    /**
     * One theme colour from ThemeUtils is applied to the header, the settings layout and the
     * status bar tint, so all three stay the same.
     */
    private void initTheme(){
        themetable =(RelativeLayout) findViewById(R.id.theme_table);
        setLayout =(RelativeLayout) findViewById(R.id.set_layout);
        ThemeUtils.Theme currentTheme=ThemeUtils.getCurrentTheme(this);
        themetable.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        //设置背景颜色
        setLayout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        //判断当前手机是否是Android 4.4以上
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            // FLAG_TRANSLUCENT_STATUS exists only from API 19, so it is set only on those
            // versions.
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        //设置顶部状态栏显示
        tintManager.setStatusBarTintEnabled(true);
        //设置状态栏颜色
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);

    }

    /**
     * Reads the current window attributes, then sets or clears only the translucent-status bit,
     * keeping every other flag, and writes them back with setAttributes.
     */
    @SuppressLint("InlinedApi")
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
    public void onClick(View view) {

        switch (view.getId()) {
        
           case R.id.irChangeName:
                // The rename popup gets the device's MAC, type and current name, and is anchored
                // at the bottom centre of the screen.
                PopChageDeviceName popupWindow= new PopChageDeviceName(
                        view.getContext(), device.getMacAddress(), device.getDevicetype(), device.getDevicename(), false);
                popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.Temphumalarmset:
                // Only the upper threshold and its valid flag come from the parsed reply; the
                // other six extras are always sent as 0.
                Intent intent4 = new Intent();
         		intent4.putExtra("device-mac", device.getMacAddress());
         		intent4.putExtra("t_ckvalid_up", ist_ckvalid_up);
         		intent4.putExtra("t_ckvalid_low", 0);
         		intent4.putExtra("h_ckvalid_up", 0);
         		intent4.putExtra("h_ckvalid_low", 0);
         		
         		intent4.putExtra("t_ckup", t_ckup);
         		intent4.putExtra("t_cklow", 0);
         		intent4.putExtra("h_ckup", 0);
         		intent4.putExtra("h_cklow", 0);
         		
         		intent4.setClass(GasMoreActivity.this, GasTempAlarmActivity.class);
         		startActivity(intent4);
                break;
         	   //说明书
            case R.id.rl_Instructions:
                Intent intentInstructions = new Intent();
                intentInstructions.putExtra("device-mac", device.getMacAddress());
                intentInstructions.putExtra("TChoice", 0);
                intentInstructions.setClass(GasMoreActivity.this, GasInstructionsActity.class);
                startActivity(intentInstructions);
                break;
            case R.id.rl_Gas_Diagram:
                // Opens the chart with air-type 6 and the stGas data received at launch; the
                // rl_Diagram case below opens the same chart with empty "air-data".
                Intent intentgasb = new Intent();
                intentgasb.putExtra("device-mac", device.getMacAddress());
                intentgasb.putExtra("air-type", 6);
                
                intentgasb.putExtra("air-data", stGas);
                
                intentgasb.setClass(GasMoreActivity.this, AirChartActivity.class);
                startActivity(intentgasb);
                break;
            case R.id.rl_Diagram:
                Intent intentgas = new Intent();
                intentgas.putExtra("device-mac", device.getMacAddress());
                intentgas.putExtra("air-type", 6);
                intentgas.putExtra("air-data", "");
                intentgas.setClass(GasMoreActivity.this, AirChartActivity.class);
                startActivity(intentgas);
                break;
            case R.id.rl_isonlie:
                // The device's own MAC is passed as both "gateway-mac" and "device-mac".
                Bundle cline = new Bundle();
                cline.putSerializable("gateway-mac", device.getMacAddress());
                cline.putSerializable("device-name", device.getDevicename());
                cline.putSerializable("device-type", device.getDevicetype());
                cline.putSerializable("device-mac", device.getMacAddress());
                Intent intens = new Intent();
                intens.putExtras(cline);
                intens.setClass(GasMoreActivity.this, OnLineDiaryActivity.class);
                startActivity(intens);
                
                break;
            case R.id.rl_Selfchek:
                Intent intentsc = new Intent();
                intentsc.putExtra("device-mac", device.getMacAddress());
                intentsc.setClass(GasMoreActivity.this, GasSelfCheckActivity.class);
                startActivity(intentsc);
                break;
            case R.id.rl_Mechanical_onoff:
                Intent intentmo = new Intent();
                intentmo.putExtra("device-mac", device.getMacAddress());
                intentmo.setClass(GasMoreActivity.this, GasManipulatorActivity.class);
                startActivity(intentmo);
                break;
            case R.id.AlertDiary:
                // As with the online diary, one MAC fills "device-mac", "zigbeeMac" and
                // "gateway-mac".
                Intent intent1 = new Intent();
                
                intent1.putExtra("device-mac", device.getMacAddress());
                intent1.putExtra("device-name", device.getDevicename());
                intent1.putExtra("device-type", device.getDevicetype());
                intent1.putExtra("zigbeeMac", device.getMacAddress());
                intent1.putExtra("gateway-mac", device.getMacAddress());
                intent1.setClass(GasMoreActivity.this,Zigbee_Controldiary.class);
                startActivity(intent1);
                break;
            //检测固件更新
            case R.id.Check_firmware_update:

                // When an update is flagged, the firmware screen gets mode 2 with the current
                // software version, MAC and type in its bundle. Otherwise it gets mode 1.
                if (device.isIsupdevice()) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("more", 2);

                    bundle2.putSerializable("softwareVerr", device.getSoftwareVer());
                    bundle2.putSerializable("Mac", device.getMacAddress());
                    bundle2.putSerializable("Type", device.getDevicetype());
                
                    Intent i = new Intent();
                    i.putExtras(bundle2);
                    i.setClass(GasMoreActivity.this, TestFirmwareVersionActivity.class);
                    startActivity(i);
                } else {
                    // In mode 1 the MAC is not put in the bundle; it is set through the static
                    // SocketControl.setmMac before the screen starts.
                    Bundle bundle2 =new Bundle();
                    bundle2.putSerializable("more",1);
                    Intent i = new Intent();
                    i.putExtras(bundle2);
                    SocketControl.setmMac(device.getMacAddress());
                    i.setClass(GasMoreActivity.this, TestFirmwareVersionActivity.class);
                    startActivity(i);
                }


                break;
            //释放连接
            case R.id.Release_connection:

                // The device is unsubscribed only after the user confirms the delete dialog.
                final DialogTips dialog = new DialogTips(view.getContext(), device.getDevicename(),
                getResources().getString(R.string.Delete_device), getResources().getString(R.string.ok), true, true);
                dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The numeric device id is turned into a string by concatenation before
                        // the request is sent.
                        HttpAgent2.getInstance().Cancelsubscribe("" + device.getXDevice().getDeviceId(),
                                new TextHttpResponseHandler() {

                                    @Override
                                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                                        // On failure, the status code and body are logged and
                                        // passed to HttpAgent2.Login.
                                        JLog.i("取消订阅失败" + s);
                                        HttpAgent2.getInstance().Login(GasMoreActivity.this, i, s);
                                    }

                                    @Override
                                    public void onSuccess(int i, Header[] headers, String s) {

                                        JLog.i("取消订阅成功" + s);
                                        // On success, the device is removed from DeviceManage and
                                        // ACTION_NAME is broadcast with 1. This can run after this
                                        // screen has already finished.
                                        DeviceManage.getInstance().removeDevice(device.getMacAddress());
                                        MyApp.getInstance().sendBroad(Constants.ACTION_NAME,1);
                                    }
                                });
                        // The screen closes right after the request is queued, without waiting for
                        // the answer. Any exception from finishing GasActivity, such as no
                        // instance being set, is ignored so that this screen still finishes.
                        try {
                            GasActivity.instance.finish();
                        } catch (Exception e) {
                        }
                        finish();
                    }
                });
                dialog.show();


                break;
                
           case R.id.btn_device_language:
                   // Opens the language screen for this device with TChoice 0, the same extras
                   // that the instructions row sends.
                   Intent intent3 = new Intent();
                   intent3.putExtra("device-mac", device.getMacAddress());
                   intent3.putExtra("TChoice", 0);
                   intent3.setClass(GasMoreActivity.this, GasLanguageActiviy.class);
                   startActivity(intent3);
                   break; 
           
            default:
                break;
        }
    }
    
  //获取各种设定
    class GetGasMess implements Runnable{
		@Override
		public void run() {
			// Builds the query for object "2.1.1.9.24" and sends its bytes to the device through
			// the static GasActivity.devicesend, so GasActivity must have set that field first.
			// getBytes uses the platform default charset.
			String TempAlarmMessage=GasJson.GetGasMessage("2.1.1.9.24");
			GasActivity.devicesend.sendData(TempAlarmMessage.getBytes(), null,device.getXDevice());
		}
    	
    }
    
    
    
}
