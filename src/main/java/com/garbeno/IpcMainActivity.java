/*
 * Hosts a three-tab screen whose fragments are created on first use and switched by hiding every
 * tab and then showing the chosen one. A broadcast receiver, registered in onCreate, handles
 * connectivity changes, user switching, session errors, message results and exit from access-point
 * mode. onCreate sets up the P2P handler, the views, the receiver, the listeners and the first
 * tab. It then calls isConnectWifi, which skips the login checks in access-point mode and
 * otherwise checks the stored account, starts GetAccountInfoTask or goes to LoginActivity. Static
 * state (mContext, isConnectApWifi, NpcCommon fields and the active account held by
 * AccountPersist) passes results between the receiver, the two AsyncTasks and other screens.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.jwkj.P2PListener;
import com.jwkj.SettingListener;
import com.jwkj.activity.AddContactActivity;
import com.jwkj.activity.RadarAddFirstActivity;
import com.jwkj.data.DataManager;
import com.jwkj.entity.Account;
import com.jwkj.fragment.APContactFrag;
import com.jwkj.fragment.ContactFrag;
import com.jwkj.fragment.KeyboardFrag;
import com.jwkj.fragment.UtilsFrag;
import com.jwkj.global.AccountPersist;
import com.jwkj.global.Constants.Action;
import com.jwkj.global.FList;
import com.jwkj.global.NpcCommon;
import com.jwkj.utils.T;
import com.jwkj.utils.Utils;
import com.jwkj.utils.WifiUtils;
import com.jwkj.widget.NormalDialog;
import com.p2p.core.P2PHandler;
import com.p2p.core.network.GetAccountInfoResult;
import com.p2p.core.network.NetManager;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.pop.ActionItem;
import com.garbeno.view.pop.TitlePopup;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONObject;

public class IpcMainActivity extends SwipeBackActivity implements View.OnClickListener {
	private LinearLayout mTabdevice;
	private LinearLayout mTabalarm;
	private RelativeLayout mTabimg ;
	private LinearLayout id_tab_alserts;
	private ImageButton mdeviceImg;
	private ImageButton malarmImg;
	private ImageButton mimgImg;
	private Fragment mTab01;
	private Fragment mTab02;
	private Fragment mTab03;
	private TextView textdevice;
	private TextView textalarm;
	private TextView textimg;
	private ImageButton img_btn_add;
	private RelativeLayout tatten_bg;
	private ImageButton back;
	private TextView Tabtle;
	private TitlePopup titlePopup;	
	/**
	 * Static, so it refers to the most recently created instance. It is assigned in onCreate and
	 * read by the receiver, both tasks and the dialog and popup handlers.
	 */
	public static Context mContext; 
	/**
	 * Starts from the intent extra in onCreate and is reset to false when a DISCONNECT broadcast
	 * arrives.
	 */
	public static boolean isConnectApWifi = false;
	boolean isApEnter = false;
	/**
	 * Disconnects whatever Wi-Fi network is current and then broadcasts ACTION_SWITCH_USER, which
	 * this activity's own receiver handles by clearing the active account and showing a loading
	 * dialog.
	 */
	private APContactFrag.ChangeMode Change = new APContactFrag.ChangeMode(){
		@Override
		public void OnChangeMode() {
			String wifi= WifiUtils.getInstance().getConnectWifiName();
			WifiUtils.getInstance().DisConnectWifi(wifi);
			
			Intent canel = new Intent();
			canel.setAction(Action.ACTION_SWITCH_USER);
			mContext.sendBroadcast(canel);
		}};
		/**
		 * Set only after registerReceiver succeeds, so onDestroy does not unregister a receiver
		 * that was never registered.
		 */
		private boolean isRegisterBroadcast = false;
		/**
		 * Branches on the intent action. Each action in regFilter that has no branch below, or an
		 * empty branch, is received and ignored.
		 */
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if( intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
					ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
					NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
					// Stays false unless the active network reports connected. The early returns
					// below skip both setNetWorkState and the network-type update, so those keep
					// their previous values.
					boolean isConnect = false;
					Log.e("connectwifi", "--------");
					if (activeNetInfo != null)   
					{   
						Log.e("connectwifi", "connect++++++");
						if( activeNetInfo.isConnected() ){
							Log.e("connectwifi", "connect++++++ok");
							
							isConnect = true;
							
							WifiManager wifimanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
							if (wifimanager == null){
			                    return;
			                }
			                WifiInfo wifiinfo = wifimanager.getConnectionInfo();
			                if (wifiinfo == null){
			                    return;
			                }
			                if (wifiinfo.getSSID().length() > 0)
			                {
			                	String wifiname = Utils.getWifiName(wifiinfo.getSSID());
			                	// Device access points are named with this prefix followed by the device id
			                    if (wifiname.startsWith("GW_IPC_"))
			                    {
			                    	// For example, an SSID named "GW_IPC_123" gives contactId
			                    	// "123", and that contact is marked as linked over its access
			                    	// point.
			                    	String contactId = wifiname.substring("GW_IPC_".length());
			                    	FList.getInstance().setIsConnectApWifi(contactId, true);
			                    }
			                    else{
			                    	// Joining any Wi-Fi network without the prefix clears the
			                    	// access-point link flag on every contact.
			                    	FList.getInstance().setAllApUnLink();
			                    }
			                    
			                }
			                
			                Log.e("leleapwifi", "connect wifi");
			                // Sent after FList has been updated, so listeners that react to
			                // NET_WORK_TYPE_CHANGE read the new link state.
			                Intent wifiChange = new Intent();
			                wifiChange.setAction(Action.NET_WORK_TYPE_CHANGE);
			                mContext.sendBroadcast(wifiChange);
			                Log.e("leleapwifi", "connect wifi---");
			                
			                WifiUtils.getInstance().isApDevice();
						}else{
							T.showShort(mContext, getString(R.string.network_error)+" "+activeNetInfo.getTypeName());
						}

						// Only TYPE_WIFI counts as Wi-Fi. Every other connection type is recorded
						// as NETWORK_2GOR3G.
						if(activeNetInfo.getType()==ConnectivityManager.TYPE_WIFI){
							NpcCommon.mNetWorkType = NpcCommon.NETWORK_TYPE.NETWORK_WIFI;
							Log.e("leleapwifi", "connect wifi---NETWORK_WIFI");
						}else{
							NpcCommon.mNetWorkType = NpcCommon.NETWORK_TYPE.NETWORK_2GOR3G;
							Log.e("leleapwifi", "connect wifi---NETWORK_2GOR3G");
						}

					}else{
						// A duration of 0 equals Toast.LENGTH_SHORT.
						Toast.makeText(mContext, getString(R.string.network_error), 0).show();
					}

					NpcCommon.setNetWorkState(isConnect);
				}
				
				else if( intent.getAction().equals(Action.ACTION_SWITCH_USER) ){
					// The server exit call is made only when an account exists and its
					// three_number differs from the fixed value. The loading dialog is kept in the
					// dialog field so that a later DISCONNECT broadcast can dismiss it.
					Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
					Log.e("leleTest", "account.three_number=" + (account == null ? null : account.three_number));
					if( account == null || account.three_number.equals("0517401") ){
						
					}else {
						// ExitTask holds the account read before it is replaced by an empty
						// Account on the next line, so the exit request still carries the old id
						// and session.
						new ExitTask(account).execute();
					}
					AccountPersist.getInstance().setActiveAccount(mContext, new Account());
					NpcCommon.mThreeNum = "";
					dialog = new NormalDialog(mContext);
					dialog.showLoadingDialog2();
				}else if( intent.getAction().equals(Action.SESSION_ID_ERROR) ){
					// Same logout sequence as user switching, but with no account check. The old
					// account is captured before it is cleared, then the login screen opens and
					// this activity finishes.
					Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
					
					new ExitTask(account).execute();
					
					AccountPersist.getInstance().setActiveAccount(mContext, new Account());
					Intent i = new Intent(mContext, LoginActivity.class);
					startActivity(i);
					finish();
				}else if( intent.getAction().equals(Action.ACTION_EXIT) ){
					isGoExit(true);
				}else if( intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED) ){
					
				}else if( intent.getAction().equals(Action.RECEIVE_MSG) ){
					// A missing extra gives -1. A result of 9997 sets the message state to 0, and
					// any other value (-1 included) sets it to 2.
					int result = intent.getIntExtra("result", -1);
					String msgFlag = intent.getStringExtra("msgFlag");
					if( result==9997 ){
						DataManager.updateMessageStateByFlag(mContext, msgFlag, 0);
					}else{
						DataManager.updateMessageStateByFlag(mContext, msgFlag, 2);
					}
				}else if( intent.getAction().equals(Action.RECEIVE_SYS_MSG) ){
				
				}else if( intent.getAction().equals(Action.EXITE_AP_MODE) ){
					Log.e("exite", "-------------");
					finish();
				}else if( intent.getAction().equals("DISCONNECT") ){
					// Ends the switch-user wait: dismisses the loading dialog if it is still
					// showing, leaves access-point mode and runs the normal login check path
					// again.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					
					isConnectApWifi = false;
					isConnectWifi(isConnectApWifi);
				}
		}};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.e("life", "IPCMainActivity" + "->>onCreate");
		
		setContentView(R.layout.activity_main);
		
		// Added to the shared activity list here and removed in onDestroy.
		CloseActivityClass.activityList.add(this);
		
		P2PHandler.getInstance().p2pInit(IpcMainActivity.this, new P2PListener(), new SettingListener());
		
		initView();
		regFilter();
		initEvent();
		// Must be assigned before setSelect and isConnectWifi, because both use mContext for
		// intents, dialogs and AccountPersist lookups.
		mContext=this;
		setSelect(0);
		initTheme();
		// Defaults to false, which sends startup through the login-verification path.
		isConnectApWifi = getIntent().getBooleanExtra("isConnectApWifi", false);

		isConnectWifi(isConnectApWifi);
	}

	/**
	 * In access-point mode this only constructs an FList. Otherwise, a stored account leads to a
	 * network check and, unless mThreeNum equals the fixed value, an account-info request. With no
	 * stored account it opens LoginActivity, finishes, and ignores any exception from starting it.
	 */
	private void isConnectWifi(boolean isConnectApWifi){
		if( isConnectApWifi ){
			 FList flist = new FList();
		}
		else{
			if( verifyLogin() ){
				 FList flist = new FList();
				 NpcCommon.verifyNetwork(mContext);
				 if( NpcCommon.mThreeNum.equals("0517401") == false ){
						new GetAccountInfoTask().execute();
					}
			}else{
				try {
	   				 Intent i = new Intent(mContext, LoginActivity.class);
							startActivity(i);
							finish();
						} catch (Exception e) {
						}
			}
		}
	}
	
	/**
	 * Returns true when AccountPersist has an active account. As a side effect it copies that
	 * account's three_number into NpcCommon.mThreeNum, which GetAccountInfoTask and the
	 * alarm-clearing dialog later read.
	 */
	private boolean verifyLogin(){
		boolean rslt = false;
		Account activeUser = AccountPersist.getInstance().getActiveAccountInfo(mContext);
		if( activeUser != null ){
			rslt = true;
			NpcCommon.mThreeNum = activeUser.three_number;
		}
		return rslt;
	}
		/**
		 * The three tab containers route clicks to onClick. The back button swaps its image on
		 * press and, on release, sets a slide transition before finishing. Returning false leaves
		 * the touch event unconsumed.
		 */
		private void initEvent()
		{

			mTabdevice.setOnClickListener(this);
			mTabalarm.setOnClickListener(this);
			mTabimg.setOnClickListener(this);
			back.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						back.setImageResource(R.drawable.top_back);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							overridePendingTransition(android.R.anim.slide_in_left,
						                android.R.anim.slide_out_right);
							back.setImageResource(R.drawable.top_back1);
							finish();
									}
					return false;
				}
			});
		
		}

		/**
		 * Every action listed here reaches mBroadcastReceiver. Adding an action requires a
		 * matching branch there, or the broadcast is silently ignored.
		 */
		private void regFilter(){
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(Action.ACTION_SWITCH_USER);
			filter.addAction(Action.ACTION_EXIT);
			filter.addAction(Action.RECEIVE_MSG);
			filter.addAction(Action.RECEIVE_SYS_MSG);
			filter.addAction(Intent.ACTION_LOCALE_CHANGED);
			filter.addAction(Action.ACTION_UPDATE);
			filter.addAction(Action.SESSION_ID_ERROR);
			filter.addAction(Action.EXITE_AP_MODE);
			filter.addAction("DISCONNECT");
			registerReceiver(mBroadcastReceiver, filter);
			isRegisterBroadcast = true;
		}

		@Override
		protected void onDestroy() {
			Log.e("test", "LifeCycleActivity1" + "====onDestroy");
			// Unregistering a receiver that was never registered would throw, hence the flag
			// check.
			if( isRegisterBroadcast ){
				unregisterReceiver(mBroadcastReceiver);
			}
			CloseActivityClass.activityList.remove(this);
			super.onDestroy();
		}

		/**
		 * Calls the server's exit endpoint off the UI thread. If the call throws, doInBackground
		 * returns 0.
		 */
		class ExitTask extends AsyncTask{
			Account account;
			int retryCount;
			public ExitTask(Account account){
				this.account = account;
			}
			@Override
			protected Object doInBackground(Object... params) {
				Integer error_code = 0;
				try {
					error_code = NetManager.getInstance(mContext).exit_application(account.three_number, account.sessionId);
				} catch (Exception e) {
					
				}
				return error_code;
			}

			@Override
			protected void onPostExecute(Object result) {
				switch( (Integer)result ){
				case 998:
					// A result of 998 starts a new task with retryCount plus one. Counts 0, 1 and
					// 2 retry, and 3 stops, so there are at most four calls in total.
					if (retryCount < 3) {
						ExitTask task = new ExitTask(account);
						task.retryCount = retryCount + 1;
						task.execute();
					}
					break;
				}
			}
		}
		/**
		 * Only records the flag that the ACTION_EXIT broadcast asks for.
		 */
		protected void isGoExit(boolean isGoExit) {
			this.isGoExit = isGoExit;
		}

		private boolean isGoExit = false;
		@Override
		protected void onResume() {
			super.onResume();
		}

		@Override
	protected void onPause() {
		super.onPause();
		
		Log.e("test", "LifeCycleActivity1" + "====onPause");
	}

	@Override
	protected void onRestart() {
		
		Log.e("test", "LifeCycleActivity1" + "====onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.e("test", "LifeCycleActivity1" + "====onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.e("test", "LifeCycleActivity1" + "====onStop");
		super.onStop();
	}

	private void initView(){
		tatten_bg=(RelativeLayout) findViewById(R.id.tattentable);

		mTabdevice = (LinearLayout) findViewById(R.id.id_tab_home);
		mTabalarm = (LinearLayout) findViewById(R.id.id_tab_mall);
		mTabimg = (RelativeLayout) findViewById(R.id.id_tab_set);
		id_tab_alserts=(LinearLayout) findViewById(R.id.id_tab_alserts);
		
		MaterialRippleLayout id_tab_alsertssb=(MaterialRippleLayout) findViewById(R.id.id_tab_alsertssb);
		
		// The alerts tab and its ripple wrapper are hidden, so only the three tabs handled in
		// onClick remain.
		id_tab_alserts.setVisibility(View.GONE);
		id_tab_alsertssb.setVisibility(View.GONE);
		img_btn_add = (ImageButton) findViewById(R.id.img_btn_add);
		mdeviceImg = (ImageButton) findViewById(R.id.id_tab_home_img);
		malarmImg = (ImageButton) findViewById(R.id.id_tab_mall_img);
		mimgImg = (ImageButton) findViewById(R.id.id_tab_set_img);
		back = (ImageButton) findViewById(R.id.menu);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.top_back1);
		// Initial icon states. setSelect(0) in onCreate then resets them and highlights tab 0.
		mdeviceImg.setImageResource(R.drawable.camera_yellow);
		malarmImg.setImageResource(R.drawable.gallery1_alerts_pre);
		mimgImg.setImageResource(R.drawable.gallery1_img_pre);
		textdevice=(TextView) findViewById(R.id.id_text_home);
		textalarm=(TextView) findViewById(R.id.id_text_mall);
		textimg=(TextView) findViewById(R.id.id_text_set);
		Tabtle=(TextView) findViewById(R.id.tabtlel);
		textdevice.setText(R.string.tab_device);
		textalarm.setText(R.string.Alerts);
		textimg.setText(R.string.tab_image);
		Tabtle.setText(R.string.tab_device);
	}

	/**
	 * Tints the title bar, the set_layout background and the status bar with the current theme
	 * colour. The status bar is made translucent first on API 19 and above.
	 */
	private void initTheme() {
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		tatten_bg.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		RelativeLayout set_layout=(RelativeLayout) findViewById(R.id.set_layout);
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));
	}

	/**
	 * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and keeps the other window flags.
	 */
	@TargetApi(19)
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

	private void setSelect(int i)
	{
		setTab(i);
	}

	/**
	 * Hides every tab fragment that already exists. Tabs not yet created are null and have not
	 * been added, so they are skipped.
	 */
	private void hideFragment(FragmentTransaction transaction){
		if(mTab01 != null)
		{
			transaction.hide(mTab01);
		}
		if(mTab02 != null)
		{
			transaction.hide(mTab02);
		}
		if(mTab03 != null)
		{
			transaction.hide(mTab03);
		}
		
		
	}

	/**
	 * Puts all three icons back to the grey, unselected look and shrinks them to 0.9 scale over
	 * 150 ms. setTab then enlarges the chosen one to 1.1.
	 */
	@SuppressWarnings("deprecation")
	private void resetImgs()
	{
		mdeviceImg.setImageResource(R.drawable.camera_graylight);
		malarmImg.setImageResource(R.drawable.gallery1_alerts_pre);
		mimgImg.setImageResource(R.drawable.gallery1_img_pre);
		mdeviceImg.setColorFilter(getResources().getColor(R.color.bottom_text));
		malarmImg.setColorFilter(getResources().getColor(R.color.bottom_text));
		mimgImg.setColorFilter(getResources().getColor(R.color.bottom_text));
		mdeviceImg.animate().setDuration(150).scaleX(0.9F).scaleY(0.9F).start();
		malarmImg.animate().setDuration(150).scaleX(0.9F).scaleY(0.9F).start();
		mimgImg.animate().setDuration(150).scaleX(0.9F).scaleY(0.9F).start();
	}
	
	/**
	 * Item order matters: radar add is position 0 and manual add is position 1, matching the
	 * switch in ipcclickpop.
	 */
	private void initipcData() {
		titlePopup.addAction(new ActionItem(this, R.string.radar_add, R.drawable.img_radar_add_1));
		titlePopup.addAction(new ActionItem(this, R.string.manually_add, R.drawable.img_manually_add_1));
	}
	private void ipcclickpop() {
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

				@Override
				public void onItemClick(ActionItem item, int position) {
					// Positions match the order of items added in initipcData. Any other position
					// does nothing.
					switch (position) {
					case 0:
						Toast.makeText(getApplicationContext(), R.string.radar_add,Toast.LENGTH_SHORT).show();
						Intent radar_add=new Intent(mContext,RadarAddFirstActivity.class);
						mContext.startActivity(radar_add);
						break;
					case 1:
						Toast.makeText(getApplicationContext(), R.string.manually_add,Toast.LENGTH_SHORT).show();
						Intent add_contact=new Intent(mContext,AddContactActivity.class);
						mContext.startActivity(add_contact);
						break;

					default:
						break;
					}
				}
			});
		}
	/**
	 * Each call hides all tabs, then adds the chosen fragment on first use or shows it otherwise,
	 * and restyles the icons, labels, title and top-right button for that tab. All of this happens
	 * in one transaction committed at the end.
	 */
	@SuppressWarnings("deprecation")
	private void setTab(int i)
	{
		resetImgs();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction  = fm.beginTransaction();
		hideFragment(transaction);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		switch(i)
		{		

		case 0:
			if(mTab01 == null)
			{
				mTab01 = new ContactFrag();
				transaction.add(R.id.id_viewpager, mTab01);
			}
			else
			{
				transaction.show(mTab01);
			}
			
			// A new popup is built each time tab 0 is selected, so initipcData adds its two items
			// to an empty popup instead of adding duplicates to the old one.
			titlePopup=new TitlePopup(this,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
			initipcData();
			ipcclickpop();
			mdeviceImg.setImageResource(R.drawable.camera_yellow);
			mdeviceImg.setColorFilter(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
			mdeviceImg.animate().setDuration(150).scaleX(1.1F).scaleY(1.1F).start();
			Tabtle.setText(R.string.tab_device);
			Tabtle.getText().toString();
			img_btn_add.setVisibility(View.VISIBLE);
			textdevice.setTextColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
			textalarm.setTextColor(getResources().getColor(R.color.bottom_text));
			textimg.setTextColor(getResources().getColor(R.color.bottom_text));
			
			textdevice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textalarm.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			textimg.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			
			img_btn_add.setImageResource(R.drawable.top_add_on);
			// Replaces any listener set by another tab. On release the popup is shown below the
			// button. Returning false leaves the event unconsumed.
			img_btn_add.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						img_btn_add.setImageResource(R.drawable.top_add);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							titlePopup.show(v);
								img_btn_add.setImageResource(R.drawable.top_add_on);
									}
					return false;
				}
			});
			break;
		case 1:
			if(mTab02 == null)
			{
				mTab02 = new KeyboardFrag();
				transaction.add(R.id.id_viewpager, mTab02);
			}
			else
			{
				transaction.show(mTab02);
			}
			
			malarmImg.setImageResource(R.drawable.gallery1_alerts);
			malarmImg.setColorFilter(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
			malarmImg.animate().setDuration(150).scaleX(1.1F).scaleY(1.1F).start();
			Tabtle.setText(R.string.Alerts);
			Tabtle.getText().toString();
			img_btn_add.setVisibility(View.VISIBLE);
			textdevice.setTextColor(getResources().getColor(R.color.bottom_text));
			textalarm.setTextColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
			textimg.setTextColor(getResources().getColor(R.color.bottom_text));
			
			textdevice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			textalarm.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textimg.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			
			img_btn_add.setImageResource(R.drawable.common_title_bar_clear_normal);
			// On this tab the same top-right button becomes a clear action. On release it asks for
			// confirmation before deleting the alarm records.
			img_btn_add.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						img_btn_add.setImageResource(R.drawable.common_title_bar_clear_pressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							img_btn_add.setImageResource(R.drawable.common_title_bar_clear_normal);
							NormalDialog dialog = new NormalDialog(mContext, mContext.getResources().getString(R.string.delete_alarm_records), mContext.getResources().getString(R.string.confirm_clear), mContext.getResources().getString(R.string.clear), mContext.getResources().getString(R.string.cancel));
							dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
								
								@Override
								public void onClick() {
									// Clears the records for the account number held in
									// NpcCommon.mThreeNum at the time of confirmation.
									DataManager.clearAlarmRecord(mContext, NpcCommon.mThreeNum);
								}
							});
							dialog.showDialog();
									}
					return false;
				}
			});
			
			break;
		case 2:
			if(mTab03 == null)
			{
				mTab03 = new UtilsFrag();
				transaction.add(R.id.id_viewpager,mTab03);
			}
			else
			{
				transaction.show(mTab03);
			}
			

			mimgImg.setImageResource(R.drawable.gallery1_img);
			mimgImg.setColorFilter(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
			mimgImg.animate().setDuration(150).scaleX(1.1F).scaleY(1.1F).start();
			Tabtle.setText(R.string.tab_image);
			Tabtle.getText().toString();
			// The image tab has no top-right action, so the button is hidden. The listener from
			// the previous tab stays attached but cannot be reached.
			img_btn_add.setVisibility(View.GONE);
			textdevice.setTextColor(getResources().getColor(R.color.bottom_text));
			textalarm.setTextColor(getResources().getColor(R.color.bottom_text));
			textimg.setTextColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
			
			textdevice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			textalarm.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			textimg.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			break;
		
		}
		transaction.commit();
	}
	@Override
	public void onClick(View v) {
		
		// Maps each tab container id to its tab index. Any other view id is ignored.
		switch (v.getId())
		{
		case R.id.id_tab_home:
			setSelect(0);
			break;
		case R.id.id_tab_mall:
			setSelect(1);
			break;
		case R.id.id_tab_set:
			setSelect(2);						break;		
		}

	}
	
	/**
	 * Holds the loading dialog created on user switching, so the DISCONNECT branch can dismiss it.
	 */
	private NormalDialog dialog;

	
	/**
	 * Fetches the active account's email and phone from the server and stores them locally,
	 * retrying itself at most three times on result 998.
	 */
	class GetAccountInfoTask extends AsyncTask{
		int retryCount;

		public GetAccountInfoTask(){
		}
		
		@Override
		protected Object doInBackground(Object... arg0) {
			Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
			// Cancelling the task means AsyncTask calls onCancelled instead of onPostExecute, so
			// the null result is never parsed.
			if (account == null) {
				cancel(false);
				return null;
			}
			JSONObject jsonObject = NetManager.getInstance(mContext).getAccountInfo(NpcCommon.mThreeNum, account.sessionId);
			return jsonObject;
		}

		@Override
		protected void onPostExecute(Object object) {
			GetAccountInfoResult result = NetManager.createGetAccountInfoResult((JSONObject)object);
			// Result 0 copies email and phone into the stored account, creating an empty Account
			// if none exists. Result 23 broadcasts SESSION_ID_ERROR, which this activity's
			// receiver handles by logging out. Result 998 retries. Other codes are ignored.
			switch( Integer.parseInt(result.error_code) ){
			case 0:
				try {
					String email = result.email;
					String phone = result.phone;
					Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
					if( account == null ){
						account = new Account();
					}
					account.email = email;
					account.phone = phone;
					AccountPersist.getInstance().setActiveAccount(mContext, account);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 23:
				Intent intent = new Intent();
				intent.setAction(Action.SESSION_ID_ERROR);
				// Sent through the application context held in MyApp.app, so it does not rely on
				// mContext.
				MyApp.app.sendBroadcast(intent);
				break;
			case 998:
				if (retryCount < 3) {
					GetAccountInfoTask task = new GetAccountInfoTask();
					task.retryCount = retryCount + 1;
					task.execute();
				}
				break;
			}
		}

	}
}
