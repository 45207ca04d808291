/*
 * Applies the saved notice switches to each entry and lists them. onCreate binds the list to
 * FrdFragment.getDevices(). A worker thread then reads every entry in the NoticeSettings
 * preferences, shows or cancels a notification for it and stores the flag back through
 * FrdFragment.addDevice. It ends by posting message 1, so mHandler refreshes the adapter on the
 * main thread.
 */
package com.garbeno;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.adapter.NoticesettingAdapter;
import com.garbeno.bean.Device;
import com.garbeno.bean.FrdBean;
import com.garbeno.fragment.FrdFragment;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.util.Map;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class NoticeSettingsActivity extends SwipeBackActivity {
	
    private ListView m_listview;
    private NoticesettingAdapter madpter;
	private SharedPreferences splist;
    private LinearLayout Empty;
    private TextView pule_name;
    private ImageButton back,add;
    private RelativeLayout theme_table,set_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_timing);
		CloseActivityClass.activityList.add(this);
		splist=getSharedPreferences("NoticeSettings", MODE_PRIVATE);
		// initView must run first, because initEvent uses the views it finds and the worker
		// started by initData ends by notifying madpter, which initView creates.
		initView();
		initEvent();
		initData();	
		initTheme();
    }  

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}
	 private void initData() {
		 
		 new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, ?> allContent=splist.getAll();
				// Each key is handled on its own; any exception while handling one key skips only
				// that key and the loop goes on.
				for (String key : allContent.keySet()) {
					  String vavle = allContent.get(key).toString();
					  try {
						FrdBean frdBean=FrdFragment.getDevice(key);
						Device devices=DeviceManage.getInstance().getDevice(frdBean.getGW_mac());
						// The value is compared by its text, so a stored Boolean true matches,
						// while a stored false or any other value goes to the cancel branch.
						if(vavle.equals("true")){
							frdBean.setNotice(true);
							// Show and cancel build the id with the same expression, so turning a
							// key off removes the notification that turning it on created.
							Utils.ShowSceneNotification(frdBean.getGW_name() , frdBean.getName(), frdBean.getGW_mac(), frdBean.getSceneId(),devices.getDeviceId()+frdBean.getSceneId());
						}
						else{
							Utils.CeancleSceneNotification(devices.getDeviceId()+frdBean.getSceneId());							
							frdBean.setNotice(false);
						}
						FrdFragment.addDevice(frdBean);
					} catch (Exception e) {
										
					}
				}
				// Sent once after the loop, even when there are no keys, so the list is redrawn on
				// the main thread rather than from this worker.
				mHandler.sendEmptyMessage(1);
			}
		}).start();
		   
	       
		 
	}	
	 /**
	  * Created without a Looper argument while the activity is built on the main thread, so
	  * handleMessage runs there and may touch the adapter.
	  */
	 public Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					madpter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
		
     private void initEvent(){
    	 
    	 back.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Pressing swaps the back icon, and releasing closes the screen and restores
					// it; returning false leaves the button's own touch handling in place.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						
						back.setImageResource(
								R.drawable.top_back);
						
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						finish();
						
						back.setImageResource(
								R.drawable.top_back1);
					
	              }
					return false;
				}
			});
    	 // This screen hides the layout's add button and empty placeholder and sets its own title.
    	 add.setVisibility(View.GONE);
    	 Empty.setVisibility(View.GONE);
    	 pule_name.setText(getResources().getString(R.string.system_msg));  	    	 
    	 
     }
     private void initView(){
    	 back=(ImageButton)findViewById(R.id.timer_back);
    	 add=(ImageButton)findViewById(R.id.imgbtn_add);
    	 Empty=(LinearLayout)findViewById(R.id.Empty);
    	 pule_name=(TextView)findViewById(R.id.pule_name);
    	 m_listview=(ListView)findViewById(R.id.List_socket_control);
    	 FrdFragment.getDevices();
    	 madpter=new NoticesettingAdapter(this, FrdFragment.getDevices());
         m_listview.setAdapter(madpter);
    	 
     }
     private void initTheme(){
 		theme_table = (RelativeLayout)findViewById(R.id.theme_table);
 		set_layout = (RelativeLayout)findViewById(R.id.set_layout);
 		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
 		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
 		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so the status bar is made translucent only
        // there; the tint manager then colours it like the header views.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));

        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the window's other flags
        // unchanged.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
        
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Returning true after finish() keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	return true;
        }
    	// Only back is consumed; other keys get the default handling.
    	return super.onKeyDown(keyCode, event);
    }
}
