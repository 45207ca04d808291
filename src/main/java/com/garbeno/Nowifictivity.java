/*
 * Keeps the user on a no-Wi-Fi prompt until Wi-Fi is connected. iswifi is re-read from
 * NetUtils.isWifiConnected on every onResume and onRestart. When Next is clicked, it either opens
 * the provisioning screen chosen by Nextactivity.getType() and closes this one, or shows a toast
 * and opens system settings.
 */
package com.garbeno;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.NetUtils;
import com.garbeno.remote.RSmartlinkActivity;
import com.garbeno.util.T;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Shown when Wi-Fi is off. Next moves on to the type's provisioning screen only once Wi-Fi is detected, and
 * otherwise sends the user to system settings.
 */
public class Nowifictivity extends SwipeBackActivity{
    private Button btn_next,back;
    /**
     * Starts false, but onResume runs before the screen takes input and again on return from
     * settings, so Next sees the state after the user's change.
     */
    private boolean iswifi=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nowifi);
		CloseActivityClass.activityList.add(this);
		initView();
		initEvent();
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.white);
		setEdgeFromLeft();
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}
	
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
	protected void onRestart() {
		// Checked here as well as in onResume, which follows it.
		iswifi=NetUtils.isWifiConnected(this);
		Log.i("onRestart",iswifi+"");
		super.onRestart();
	}
    @Override
	protected void onResume() {
		super.onResume();
		iswifi=NetUtils.isWifiConnected(this);
		Log.i("onResume",iswifi+"");
	}
	private void initEvent(){
    	btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(iswifi){
					 // Types 100 and 1044 go to RSmartlinkActivity and every other type to
					 // Smartlinkactivity; finish() takes this prompt off the back stack.
					 Intent intent=new Intent(Nowifictivity.this,Nextactivity.getType() == 100 || Nextactivity.getType() == 1044 ? RSmartlinkActivity.class : Smartlinkactivity.class);
						startActivity(intent);
						finish();
				 }else{
					 T.showToast(Nowifictivity.this, getResources().getString(R.string.PleasesetWIFI));
					 // Above API 10 the general settings screen opens, otherwise the wireless
					 // settings screen; coming back from either runs onRestart and onResume, which
					 // check Wi-Fi again.
					 if (android.os.Build.VERSION.SDK_INT > 10) {
						 startActivity(new Intent(
						 android.provider.Settings.ACTION_SETTINGS));
						 } else {
						 startActivity(new Intent(
						 android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						 }
					 
				 }
			}
		});
    	
    	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the slide transition before finishing; onKeyDown uses the same pair for the
				// back key.
				Nowifictivity.this.
				overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
				finish();
			}
		});
    
    }
    private void initView(){
    	btn_next=(Button)findViewById(R.id.btn_nextnowifi);
    	back=(Button)findViewById(R.id.btn_onwifi);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	finish();
        	overridePendingTransition(android.R.anim.slide_in_left,
        	android.R.anim.slide_out_right);
            return true;
        }
    	// Only back is consumed and closes the screen.
    	return super.onKeyDown(keyCode, event);
    }

}
