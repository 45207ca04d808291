/*
 * Hosts the app's main screen: a five-tab bottom bar that swaps fragments inside one container, a
 * side drawer, and a title bar whose add and scene buttons change meaning with the selected tab.
 * Alongside the UI it runs a periodic message sync: a Timer posts to mHandler every three seconds,
 * getMessage pages messages from the server, and a worker thread turns each JSON item into
 * MessageModle rows saved through LitePal, with isRefreshMessage keeping a tick from starting a
 * request while one is running. It also drives XlinkAgent device links, where connectDevice,
 * connectDeviceListener, setDevicePassword and SUCCEED form a loop that sets an access key and
 * reconnects, and sendData pushes pipe data only to devices already marked online. A broadcast
 * receiver reacts to device-state, network, theme, session and message events, and onCreate fixes
 * the startup order of update check, login, view setup and services.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jiongbull.jlog.JLog;
import com.jwkj.P2PListener;
import com.jwkj.SettingListener;
import com.jwkj.activity.AddContactActivity;
import com.jwkj.activity.RadarAddFirstActivity;
import com.jwkj.data.DataManager;
import com.jwkj.entity.Account;
import com.jwkj.fragment.ContactFrag;
import com.jwkj.global.AccountPersist;
import com.jwkj.global.FList;
import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.P2PHandler;
import com.p2p.core.network.GetAccountInfoResult;
import com.p2p.core.network.NetManager;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.umeng.analytics.MobclickAgent;
import com.garbeno.back.MyCallInterface;
import com.garbeno.bean.Device;
import com.garbeno.fragment.AddressFragment;
import com.garbeno.fragment.AlsertsFrag;
import com.garbeno.fragment.FrdFragment;
import com.garbeno.fragment.SettingFragment;
import com.garbeno.global.NpcCommon;
import com.garbeno.global.NpcCommon.NETWORK_TYPE;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.AirDetector;
import com.garbeno.json.GasJson;
import com.garbeno.json.Json;
import com.garbeno.json.RemoteJson;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.SharedPreferencesUtil;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.ThemeUtils.Theme;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.pop.ActionItem;
import com.garbeno.view.pop.TitlePopup;
import com.evtera.CloseActivityClass;
import com.evtera.HeimanServer;
import com.evtera.MyApp;
import com.evtera.RegistrationIntentService;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MainActivity extends FragmentActivity implements OnClickListener,
		MyCallInterface {
	private static final String TAG = "MainActivity";
	/**
	 * Request code passed with the Play services error dialog that checkPlayServices shows.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/** 双击间隔(毫秒) */
	private static final int DOUBLE_CLICK_TIME = 350;
	/**
	 * Static reference set to this activity in onCreate; the receiver, tasks and popups use it as
	 * their Context, so it points at the most recently created MainActivity.
	 */
	public static Context mContext;

	/**
	 * Message code the timer task posts; mHandler handles it as case 5, the tick that may start a
	 * new message download.
	 */
	private static final int GET_MESSAGE = 0x5;

	public static boolean isAuthConnctDevice;

	/**
	 * Enter and exit animations for the update dialog built in notNewVersionDlgShow; both are
	 * created in onCreate, before the update check can call back.
	 */
	private BaseAnimatorSet bas_in;

	private BaseAnimatorSet bas_out;

	/**
	 * Popup under the add button; a fresh instance is built each time the camera or alerts tab is
	 * selected, so its entries do not pile up across tab switches.
	 */
	private TitlePopup titlePopup;

	private RelativeLayout tatten_bg;

	private Dialog progressDialog;

	private AlertDialog dialog_update;

	/**
	 * True while no first click is pending. The title bar listeners set it false on a first click
	 * and a sleeper thread sets it back after DOUBLE_CLICK_TIME, so a second click that finds it
	 * false counts as a double click.
	 */
	private boolean waitDouble = true;

	/**
	 * Set to this activity in onCreate so other classes can reach the live main screen.
	 */
	public static MainActivity instance = null;

	public static boolean isForeground = false;

	private TextView Tabtle;

	private ImageButton img_btn_add;

	/**
	 * Read from the launching intent's isConnectApWifi extra; when true, isConnectWifi skips the
	 * login check.
	 */
	public static boolean isConnectApWifi = false;

	private ImageButton img_btn_scene;
	
	private TextView texzigbeeLight;

	private TextView texzigbeeHome;

	private TextView texzigbeeOut;
	
	private TextView texzigbeeipc;
	
	private TextView texzigbeealserts;
	
	private ImageButton mhomeImg;

	private ImageButton mmallImg;

	private ImageButton msetImg;
	
	private ImageButton mipcImg;
	
	private ImageButton malsertsImg;

	private LinearLayout mTabhome;

	private LinearLayout mTabmall;

	private RelativeLayout mTabset;
	private LinearLayout mTabipc;
	private LinearLayout mTabalserts;

	private ImageView img_new;

	private ImageView img_new_top;

	// fragment对象
	private Fragment mTab01;

	private Fragment mTab02;

	private Fragment mTab03;

	private Fragment mTab04;

	private Fragment mTab05;
	/**
	 * Value of USER_NAME from the userInfo preferences, stamped on every MessageModle the sync
	 * builds.
	 */
	private String Username;
	/**
	 * Set true in onResume and false in onPause.
	 */
	private boolean isRun;
	/**
	 * Last known coordinates filled in by getLocation; they stay at 0.0 when no provider or cached
	 * location is available.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Static holders read and written only through getWeather/setWeather and
	 * getWeatherurl/setWeatherurl.
	 */
	private static String weather;
	private static String weatherurl;
	/**
	 * Local receiver for the registrationComplete action, created in Gcminit, registered in
	 * onResume and unregistered in onPause.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * The userInfo preferences, read once in onCreate for the user name.
	 */
	private SharedPreferences sp ;
	byte[] pipeData;
	/**
	 * Set false by openDevicePassword when access-key setup begins.
	 */
	public boolean isAuthConnect = true;
	/** 是否注册成功 */
	private boolean isRegFilter = false;
	/** 链接AP连接 */
	private boolean isApEnter = false;
	/** 判断是否是留言模式 */
	private boolean ismessaging = false;
	/** 选中的哪个fragment */
	private int mfram = 0;

	/** 闪烁动画 */
	private Animation mAnimation = null;
	/** 判断是否取消dialog */
	public boolean isopen = true;
	/**
	 * 第一次开启时判断线程是否在进行请求message
	 */

	private Thread updateRefreshMessage = null;
	/** 控制message线程 */
	private boolean isRefreshMessageThread = true;
	/** 定时器 */
	private Timer timethread = null;
	/** 定时任务 */
	TimerTask tack = new TimerTask() {
		// Runs on the Timer's background thread, so it only posts GET_MESSAGE and leaves the
		// database query and network request to mHandler on the main thread.
		@Override
		public void run() {
			mHandler.sendEmptyMessage(GET_MESSAGE);
		}
	};

	/*
	 * *mHandler实现按照周期更新*/
	Handler mHandler = new Handler() {
		// Case 5 is the timer tick and case 2 the follow-up page request posted by the sync
		// worker. The tick acts only when isRefreshMessage is true and then clears it, so later
		// ticks wait until the running download reopens the gate.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				// The startmain flag in the main preferences stays "false" until a download
				// returns an empty list; until then ticks use the bulk path with 3000-item first
				// pages and isstartmain true, afterwards 100-item first pages with isstartmain
				// false.
				SharedPreferences sp =getSharedPreferences("main", Context.MODE_PRIVATE);
				final String startmain = sp.getString("startmain", "false");
				if(startmain.equals("false")){
					if (isRefreshMessage) {
						// Paging restarts at offset 0 with the first page size; onSuccess advances
						// both fields after each page.
						MAX_Refresh = 3000;
						MAX_LIMIT = 0;
						// The newest stored create_date becomes the cut-off: the worker stops when
						// it meets an item with exactly this value. LitePal's max over a string
						// column compares text, which follows time order only while every stored
						// value has the same timestamp layout. An empty table falls back to a
						// fixed timestamp.
						String create_date = DataSupport.select("create_date", "date")
								.max(MessageModle.class,
										"create_date", String.class);
						if (create_date == null ||create_date.equals("")) {
							create_date = "2014-10-09T08:15:40.843Z";
						}
						getMessage(create_date,true);
						isRefreshMessage = false;
					}
				}else{
				
				if (isRefreshMessage) {
					MAX_Refresh = 100;
					MAX_LIMIT = 0;
					String create_date = DataSupport.select("create_date", "date")
							.max(MessageModle.class,
									"create_date", String.class);
					if (create_date == null ||create_date.equals("")) {
						create_date = "2014-10-09T08:15:40.843Z";
					}
					getMessage(create_date,false);
					isRefreshMessage = false;
				}
				}

				break;
			case 2:
				// Case 2 reuses the cut-off and mode carried in the bundle, so every page of one
				// run compares against the same create_date while MAX_LIMIT and MAX_Refresh carry
				// the paging position.
				String Create_dates = msg.getData().getString("Create_date");
				boolean isstartmains = msg.getData().getBoolean("isstartmain");
				getMessage(Create_dates,isstartmains);
				JLog.i("正在运行获取函数");
				break;
			}
		}
	};
	/** 0------10代表一次 */
	int MAX_LIMIT = 0;
	/** 每一次条数 */
	int MAX_Refresh = 100;
	/** 是否去获取message */
	public boolean isRefreshMessage = true;
	/** 存放数据*/
	List<MessageModle> messageModls = new ArrayList<MessageModle>();
	/**
	 * Set in regFilter and checked in onDestroy before unregistering mBroadcastReceiver.
	 */
	private boolean isRegisterBroadcast = false;
	/**
	 * Startup order matters: the version-check progress dialog opens before the check so its
	 * callbacks can dismiss it, initView must run before initEvent, setSelect and initTheme
	 * because they use the fields it fills, and the message timer starts before the login branch
	 * decides whether to leave for LoginActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		isopen = true;
		DeviceManage.getInstance().clearAllDevice();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Username = sp.getString("USER_NAME", "");
		// Registered in CloseActivityClass.activityList; onDestroy removes it again.
		CloseActivityClass.activityList.add(this);
		isConnectApWifi = getIntent().getBooleanExtra("isConnectApWifi", false);
		mContext = this;
		// Fills latitude and longitude as a side effect; the returned string is dropped here.
		getLocation(mContext);
		bas_in = new BounceTopEnter();
		bas_out = new SlideBottomExit();
		MyApp.getApp().auth = true;
		// 升级
		startProgressDialog();
		// The update check registers a listener whose callbacks close the progress dialog opened
		// just before; any exception from registering is swallowed so startup continues.
		try {
			notNewVersionDlgShow();
		} catch (Exception e1) {

		}

		// The local XlinkAgent side is started only when not already connected locally, and the
		// outer-network login with MyApp's app id and auth key runs only when not connected there,
		// so re-creating the activity does not repeat either step.
		if (!XlinkAgent.getInstance().isConnectedLocal()) {
			XlinkAgent.getInstance().start();
		}
		if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
			XlinkAgent.getInstance().login(MyApp.getApp().getAppid(),
					MyApp.getApp().getAuth());
		}
		instance = this;
		initView();
		initMenu();
		regFilter();
		initEvent();
		// 设置默认
		setSelect(0);
		startCustomService();
		initTheme();
		// GCM registration runs only when CrashHandler's isZh check returns false.
		if (!CrashHandler.init(mContext).isZh(mContext)) {
			Gcminit();
		}
		// Fire-and-forget request; both callbacks are empty, so its outcome never affects startup.
		HttpAgent2.getInstance().onDeleteAPN(new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
			}
		});
		// 定时获取消息
		gethttpMessageModle();
		isConnectApWifi = getIntent().getBooleanExtra("isConnectApWifi", false);
		// Initialises the P2P layer with fresh listeners before isConnectWifi, whose login branch
		// may start account work that relies on it.
		P2PHandler.getInstance().p2pInit(this, new P2PListener(), new SettingListener());
		isConnectWifi(isConnectApWifi);
	}
    /** 无法连接网络获取设备表*/
	private void isConnectWifi(boolean is){
		// When the AP Wi-Fi flag is set, the login check is skipped and only FList is built.
		// Otherwise a missing active account sends the user to LoginActivity and finishes this
		// activity; with an account, the friend list is loaded, the network is checked and
		// GetAccountInfoTask starts unless the three-number equals one fixed value.
		if (is) {
			new FList();
		} else {
			// 验证是否登录
			if (!verifyLogin()) {
				try {
					Intent login = new Intent(mContext, LoginActivity.class);
					startActivity(login);
					finish();
				} catch (Exception e) {
				}
			}else {
				// 加载好友的顺序
				new FList();
				// 判断网络是否有变化
				com.jwkj.global.NpcCommon.verifyNetwork(mContext);
				// This reads com.jwkj.global.NpcCommon.mThreeNum, a separate field from the
				// imported NpcCommon.mThreeNum that verifyLogin sets.
				if (!com.jwkj.global.NpcCommon.mThreeNum.equals("0517401")) {
					new GetAccountInfoTask().execute();
				}
		
			}
		}
	}
	/**
	 * Creates the Timer and schedules tack to fire after 500 ms and then every 3000 ms. tack is a
	 * single TimerTask instance, and a TimerTask can be scheduled only once, so this must be
	 * called once per activity; onDestroy cancels the Timer.
	 */
	private void gethttpMessageModle() {
		updateRefreshMessage = new Thread() {
			@Override
			public void run() {
				timethread = new Timer();
				if (isRefreshMessageThread) {
					timethread.schedule(tack, 500, 3000);
				}
			}
		};
		updateRefreshMessage.start();

	}

	/***
	 * 
	 * @param Create_date
	 *            上一次结束最大值
	 */
	private void getMessage( final String Create_date, final boolean isstartmain) {
		// Requests one page with MAX_LIMIT as offset and MAX_Refresh as size for this device id
		// and the given cut-off. onSuccess advances the paging fields and hands the list to a
		// worker thread; onFailure reopens the gate so the next tick retries.
		try {
			HttpAgent2.getInstance().GetMessagesID(MAX_LIMIT + "",
					MAX_Refresh + "",  Utils.getdeviceid(), Create_date,
					new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// On failure the status and body go to HttpAgent2.Login, the gate
							// reopens so the next tick restarts from offset 0, and messageModls,
							// the last finished batch, is saved once more.
							HttpAgent2.getInstance().Login(MainActivity.this,
									statusCode, responseString);
							isRefreshMessage = true;
							DataSupport.saveAll(messageModls);
							JLog.json(responseString);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try {
								JSONObject object = new JSONObject(
										responseString);
								final JSONArray list = object.getJSONArray("list");
								// count is the response's count field; only the bulk path uses it.
								int count = object.getInt("count");

								// 返回条数
								if (isstartmain) {
									// The offset grows by the page size just requested, then the
									// next size is chosen. Bulk mode caps it at 10000: offset 0
									// size 3000 with count 4500 gives offset 3000 size 4500, and
									// count 12000 gives size 10000. Incremental mode continues
									// with 30-item pages: 0/100 becomes 100/30, then 130/30.
									MAX_LIMIT += MAX_Refresh;
									if (count > 10000) {
										MAX_Refresh = 10000;
									} else {
										MAX_Refresh = count;
									}
								} else {
									MAX_LIMIT += MAX_Refresh;
									MAX_Refresh = 30;
								}

								final List<MessageModle> messageModles = new ArrayList<MessageModle>();
								final int iSize = list.length();
								// An empty page ends the run: the gate reopens and startmain
								// becomes "true", so later ticks switch from bulk to incremental
								// downloads. No follow-up page is posted.
								if (list == null || iSize == 0) {

									isRefreshMessage = true;
									SharedPreferences sp =getSharedPreferences("main", Context.MODE_PRIVATE);
									Editor editor = sp.edit();
									editor.putString("startmain", "true");
									editor.commit();
									JLog.i("保存所有数据");
								} else {
									// Item parsing and LitePal saves run off the main thread; the
									// thread reports back only by posting to mHandler.
									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {

											// Each item goes through several independent try
											// blocks, one per payload shape. Every block whose
											// lookups all succeed adds its own MessageModle, so an
											// item matching several shapes yields several rows and
											// one matching none yields nothing.
											for (int i = 0; i < iSize; i++) {
												String is_push;
												String from;
												String id;
												String create_date;
												JSONObject contentobject;
												// Fields shared by every shape; if any is missing or
												// content is not JSON text, the item is skipped.
												try {
													JSONObject jsonObj = list
															.getJSONObject(i);
													String contents = jsonObj
															.getString("content");
													from = jsonObj
															.getString("from");
													id = jsonObj
															.getString("id");
													is_push = jsonObj
															.getString("is_push");
													create_date = jsonObj
															.getString("create_date");
													contentobject = new JSONObject(
															contents);
												} catch (JSONException e) {
													continue;
												}
												// 在线状态
												try {
													// Online-state shape: content holds an integer
													// isonline; 1 is stored as body "true" and any other
													// value as "false", under the name isonline.
													int isonline = contentobject
															.getInt("isonline");
													MessageModle messageModle = new MessageModle();
													messageModle
															.setIs_push(is_push);
													if (isonline == 1) {
														messageModle
																.setBody_loc_key("true");
													} else {
														messageModle
																.setBody_loc_key("false");
													}
													// create_date is made parseable by replacing T with
													// a space and cutting at the last dot, so a value
													// laid out as yyyy-MM-ddTHH:mm:ss.SSSZ becomes
													// yyyy-MM-dd HH:mm:ss. A value without a dot throws
													// here and the outer catch drops the row.
													String timr = create_date
															.replaceAll("T", " ");
													String timrs = timr.substring(0,
															timr.lastIndexOf("."));
													Date dateTmp;
													try {
														SimpleDateFormat dateFormat = new SimpleDateFormat(
																"yyyy-MM-dd HH:mm:ss");
														// Parsed as UTC; only a ParseException falls back to
														// Time.stringToDate with the same pattern.
														dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
														dateTmp = dateFormat
																.parse(timrs);
													} catch (ParseException e) {
														dateTmp = Time.stringToDate(
																timrs,
																"yyyy-MM-dd HH:mm:ss");
													}
													messageModle.setDate(dateTmp);
													messageModle
															.setUsername(Username);
													messageModle
															.setName("isonline");
													messageModle
															.setDeviceid(from);
													messageModle
															.setMessageID(id);
													messageModle
															.setCreate_date(create_date);
													// Each date part from year to second is stored
													// separately, formatted from the parsed Date by
													// Time.dateToString; every shape below repeats this
													// step.
													messageModle
															.setYear(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"yyyy"));
													messageModle
															.setMonth(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"MM"));
													messageModle
															.setDay(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"dd"));
													messageModle
															.setHH(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"HH"));
													messageModle
															.setMm(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"mm"));
													messageModle
															.setSs(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"ss"));
													// Stop rule, repeated in every shape: an item whose
													// create_date equals the cut-off means the rest is
													// already stored, so the rows gathered so far are
													// saved, the gate reopens and the thread returns
													// without posting another page. Otherwise the gate
													// stays closed while this run continues.
													if (Create_date
															.equals(create_date)) {
														isRefreshMessage = true;
														DataSupport
																.saveAll(messageModles);
														return;
													}
													isRefreshMessage = false;
													messageModles
															.add(messageModle);
												} catch (Exception e) {
												}
												// 插座
												try {

													// Plug shape: message.time and content.plugMac are
													// required; electricity, onoff and SID are optional
													// and applied in that order, so a later match
													// overwrites name and body. For message
													// {electricity:"12", onoff:true} the row ends as
													// name onoff__1042 with body "true"; adding SID "2"
													// makes the body "2_true".
													JSONObject message2 = contentobject
															.getJSONObject("message");
													String SID = null;
													boolean onoff = false;
													String time = message2
															.getString("time");
													String plugMac = contentobject
															.getString("plugMac");
													MessageModle messageModle = new MessageModle();
													messageModle
															.setIs_push(is_push);
													messageModle
															.setUsername(Username);

													try {
														String electricity = message2
																.getString("electricity");
														messageModle
																.setBody_loc_key(electricity);
														messageModle
																.setName("electricity_1042");
													} catch (Exception e) {
													}
													try {
														onoff = message2
																.getBoolean("onoff");
														messageModle
																.setName("onoff__1042");
														if (onoff) {
															messageModle
																	.setBody_loc_key("true");
														} else {
															messageModle
																	.setBody_loc_key("false");
														}
													} catch (Exception e) {
													}
													// 双插

													try {
														SID = message2
																.getString("SID");
														onoff = message2
																.getBoolean("onoff");
														messageModle
																.setName("onoff__1042");
														if (onoff) {
															messageModle
																	.setBody_loc_key(SID
																			+ "_true");
														} else {
															messageModle
																	.setBody_loc_key(SID
																			+ "_false");
														}
													} catch (Exception e) {
													}
													messageModle.setDate(Time
															.stringToDate(
																	time,
																	"yyyy-MM-dd HH:mm:ss"));
													messageModle
															.setZigbeemac(plugMac);
													messageModle
															.setDeviceid(from);
													messageModle
															.setMessageID(id);

													messageModle
															.setCreate_date(create_date);
													messageModle
															.setYear(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"yyyy"));
													messageModle
															.setMonth(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"MM"));
													messageModle
															.setDay(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"dd"));
													messageModle
															.setHH(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"HH"));
													messageModle
															.setMm(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"mm"));
													messageModle
															.setSs(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"ss"));
													// Plug rows carry zero humidity and temperature.
													messageModle
															.setHumidity("0");

													messageModle
															.setTemperatureor("0");
													if (Create_date
															.equals(create_date)) {
														isRefreshMessage = true;
														DataSupport
																.saveAll(messageModles);
														return;
													}
													isRefreshMessage = false;
													messageModles
															.add(messageModle);
												} catch (Exception e) {
												}
												// 远程

												try {

													// Remote shape: message.temp and message.time plus
													// content.rcdMac; temp goes to the temperature field
													// under the name Temp_100.
													JSONObject message2 = contentobject
															.getJSONObject("message");
													String temp = message2
															.getString("temp");
													String time = message2
															.getString("time");
													String rcdMac = contentobject
															.getString("rcdMac");
													MessageModle messageModle = new MessageModle();
													messageModle
															.setIs_push(is_push);
													messageModle
															.setUsername(Username);
													messageModle.setDate(Time
															.stringToDate(
																	time,
																	"yyyy-MM-dd HH:mm:ss"));
													messageModle
															.setZigbeemac(rcdMac);
													messageModle
															.setDeviceid(from);
													messageModle
															.setMessageID(id);
													messageModle
															.setName("Temp_100");

													messageModle
															.setCreate_date(create_date);
													messageModle
															.setYear(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"yyyy"));
													messageModle
															.setMonth(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"MM"));
													messageModle
															.setDay(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"dd"));
													messageModle
															.setHH(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"HH"));
													messageModle
															.setMm(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"mm"));
													messageModle
															.setSs(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"ss"));
													messageModle
															.setTemperatureor(temp
																	+ "");
													if (Create_date
															.equals(create_date)) {
														isRefreshMessage = true;
														DataSupport
																.saveAll(messageModles);
														return;
													}
													isRefreshMessage = false;
													messageModles
															.add(messageModle);

												} catch (Exception e) {
												}
												// Power shape: message.ispower, time and name plus
												// content.rcdMac; the ispower integer is stored as
												// text in the temperature field and the message's
												// own name becomes the row name. An item holding
												// both temp and ispower also matches the remote
												// shape and adds a second row.
												try {
													JSONObject message2 = contentobject
															.getJSONObject("message");
													int ispower = message2
															.getInt("ispower");
													String time = message2
															.getString("time");
													String name = message2
															.getString("name");
													String rcdMac = contentobject
															.getString("rcdMac");
													MessageModle messageModle = new MessageModle();
													messageModle
															.setIs_push(is_push);
													messageModle
															.setUsername(Username);
													messageModle.setDate(Time
															.stringToDate(
																	time,
																	"yyyy-MM-dd HH:mm:ss"));
													messageModle
															.setZigbeemac(rcdMac);
													messageModle
															.setDeviceid(from);
													messageModle
															.setMessageID(id);
													messageModle
															.setName(name);
													messageModle
															.setCreate_date(create_date);
													messageModle
															.setYear(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"yyyy"));
													messageModle
															.setMonth(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"MM"));
													messageModle
															.setDay(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"dd"));
													messageModle
															.setHH(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"HH"));
													messageModle
															.setMm(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"mm"));
													messageModle
															.setSs(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"ss"));

													messageModle
															.setTemperatureor(ispower
																	+ "");
													if (Create_date
															.equals(create_date)) {

														isRefreshMessage = true;
														DataSupport
																.saveAll(messageModles);

														return;
													}
													isRefreshMessage = false;
													messageModles
															.add(messageModle);
												} catch (Exception e) {
												}
												try {
													// 空气检测仪
													JSONObject message2 = contentobject
															.getJSONObject("message");
													// Air-detector shape: TVOC, PM25, CHCO, temp and
													// humidity sit inside message, but time and airMac
													// sit on the content object itself.
													int TVOC = message2
															.getInt("TVOC");
													int PM25 = message2
															.getInt("PM25");

													int CHCO = message2
															.getInt("CHCO");
													// Readings above the limits, PM25 and PM10 over 1000
													// or CHCO over 5000, are stored as 0; PM25 1200 is
													// saved as "0", while exactly 1000 is kept.
													if (PM25 > 1000)
														PM25 = 0;
													if (CHCO > 5000)
														CHCO = 0;
													// Spaces are removed from temp, so "2 5" is stored
													// as "25".
													String temp = message2
															.getString(
																	"temp")
															.replaceAll(
																	" ",
																	"");
													String humidity = message2
															.getString("humidity");
													String time = contentobject
															.getString("time");
													String airMac = contentobject
															.getString("airMac");

													MessageModle messageModle = new MessageModle();
													// PM10 and AQI are optional, and PM10 is stored only
													// after AQI is read, so if either lookup fails
													// neither value is set.
													try {
														int PM10 = message2
																.getInt("PM10");
														if (PM10 > 1000)
															PM10 = 0;
														int AQI = message2
																.getInt("AQI");
														messageModle
																.setPM10(PM10
																		+ "");
														messageModle
																.setAQI(AQI
																		+ "");
													} catch (Exception e) {
													}
													messageModle
															.setIs_push(is_push);
													messageModle
															.setUsername(Username);
													messageModle.setDate(Time
															.stringToDate(
																	time,
																	"yyyy-MM-dd HH:mm:ss"));
													messageModle
															.setZigbeemac(airMac);
													messageModle
															.setDeviceid(from);
													messageModle
															.setMessageID(id);

													messageModle
															.setCreate_date(create_date);
													messageModle
															.setYear(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"yyyy"));
													messageModle
															.setMonth(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"MM"));
													messageModle
															.setDay(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"dd"));
													messageModle
															.setHH(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"HH"));
													messageModle
															.setMm(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"mm"));
													messageModle
															.setSs(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"ss"));
													messageModle
															.setHumidity(humidity);

													messageModle
															.setTemperatureor(temp);
													messageModle
															.setPM25(PM25
																	+ "");
													messageModle
															.setCHCO(CHCO
																	+ "");

													messageModle
															.setTOVC(TVOC
																	+ "");
													if (Create_date
															.equals(create_date)) {

														isRefreshMessage = true;
														DataSupport
																.saveAll(messageModles);

														return;
													}
													isRefreshMessage = false;
													messageModles
															.add(messageModle);
												} catch (Exception e) {
												}

												// Gas shape: message.temp, gas and time plus
												// content.gasMac; gas goes to its own field and temp
												// to the temperature field.
												try {
													// 燃气
													JSONObject message2 = contentobject
															.getJSONObject("message");
													String temp = message2
															.getString("temp");
													String gas = message2
															.getString("gas");
													String time = message2
															.getString("time");
													String gasMac = contentobject
															.getString("gasMac");

													MessageModle messageModle = new MessageModle();

													messageModle
															.setIs_push(is_push);
													messageModle
															.setUsername(Username);
													messageModle.setDate(Time
															.stringToDate(
																	time,
																	"yyyy-MM-dd HH:mm:ss"));
													messageModle
															.setZigbeemac(gasMac);
													messageModle
															.setDeviceid(from);
													messageModle
															.setMessageID(id);

													messageModle
															.setCreate_date(create_date);
													messageModle
															.setYear(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"yyyy"));
													messageModle
															.setMonth(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"MM"));
													messageModle
															.setDay(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"dd"));
													messageModle
															.setHH(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"HH"));
													messageModle
															.setMm(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"mm"));
													messageModle
															.setSs(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"ss"));
													messageModle
															.setTemperatureor(temp);

													messageModle
															.setGas(gas);
													if (Create_date
															.equals(create_date)) {

														isRefreshMessage = true;
														DataSupport
																.saveAll(messageModles);

														return;
													}
													isRefreshMessage = false;
													messageModles
															.add(messageModle);
												} catch (Exception e) {
												}
												/*
												 * 
												 * {"notification": {
												 * "body_loc_key":"21",
												 * "title"
												 * :"A 光1",
												 * "body_loc_args":["中,有人!"
												 * ,"35℃","NA","NA"]},
												 * "from":"65541",
												 * "zigbeeMac"
												 * :"7AAB181200000001"}
												 */
												try {
													// Notification shape, as in the sample above:
													// body_loc_key, body_loc_args and title are
													// required, args[0] is read as the row time, title
													// becomes the row name, and zigbeeMac is optional,
													// defaulting to an empty string.
													JSONObject notification = contentobject
															.getJSONObject("notification");
													String loc_key = notification
															.getString("body_loc_key");
													JSONArray loc_args = notification
															.getJSONArray("body_loc_args");
													String timer = loc_args
															.getString(0);
													String name = notification
															.getString("title");
													String zigbeeMac = "";
													try {
														zigbeeMac = contentobject
																.getString("zigbeeMac");
													} catch (Exception e) {
													}
													MessageModle messageModle = new MessageModle();
													messageModle
															.setIs_push(is_push);
													messageModle
															.setUsername(Username);
													Date date = Time.stringToDate(timer,"yyyy-MM-dd HH:mm:ss");

													messageModle.setDate(date);
													messageModle
															.setName(name);
													messageModle
															.setBody_loc_key(loc_key);
													messageModle
															.setZigbeemac(zigbeeMac);
													messageModle
															.setDeviceid(from);
													messageModle
															.setMessageID(id);
													messageModle
															.setCreate_date(create_date);
													messageModle
															.setYear(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"yyyy"));
													messageModle
															.setMonth(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"MM"));
													messageModle
															.setDay(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"dd"));
													messageModle
															.setHH(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"HH"));
													messageModle
															.setMm(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"mm"));
													messageModle
															.setSs(Time
																	.dateToString(
																			messageModle
																					.getDate(),
																			"ss"));
													// Utils.Gettype(loc_key) picks which args fill
													// humidity and temperature. For 21, args [time,
													// "40", "25"] give humidity "40" and temperature
													// "25". For 68 humidity is args[1], with "NA"
													// appended when args[2] is "NA", and temperature is
													// args[3]. 1043 and 1044 take temperature from
													// args[1], 1043 without spaces; 100 does too, but
													// lacks its own catch, so a short args array drops
													// the whole row. Other types store "0" for both.
													if (Utils.Gettype(loc_key) == 21) {
														try {
															messageModle
																	.setHumidity(loc_args
																			.getString(1));
														} catch (Exception e) {
														}
														try {
															messageModle
																	.setTemperatureor(loc_args
																			.getString(2));
														} catch (Exception e) {
														}
													} else if (Utils
															.Gettype(loc_key) == 68) {

														try {
															messageModle
																	.setHumidity(loc_args
																			.getString(1));

														} catch (Exception e) {
														}
														try {
															if (loc_args.getString(2)
																	.equals("NA")) {
																messageModle
																		.setHumidity(loc_args
																				.getString(1)
																				+ "NA");
															}
														} catch (Exception e) {
														}
														try {
															messageModle
																	.setTemperatureor(loc_args
																			.getString(3));
														} catch (Exception e) {
														}
													} else if (Utils
															.Gettype(loc_key) == 1043) {
														try {
															messageModle
																	.setTemperatureor(loc_args
																			.getString(1)
																			.replaceAll(
																					" ",
																					""));

														} catch (Exception e) {
														}
													} else if (Utils
															.Gettype(loc_key) == 1044) {
														try {
															messageModle
																	.setTemperatureor(loc_args
																			.getString(1));

														} catch (Exception e) {
														}
													} else if (Utils
															.Gettype(loc_key) == 100) {
														// 温湿度
														messageModle
																.setTemperatureor(loc_args
																		.getString(1));
													} else {
														messageModle
																.setHumidity("0");

														messageModle
																.setTemperatureor("0");
													}
													if (Create_date
															.equals(create_date)) {
														isRefreshMessage = true;
														DataSupport
																.saveAll(messageModles);
														return;
													}
													isRefreshMessage = false;
													messageModles
															.add(messageModle);

												} catch (Exception e) {
												}
											}
											// After the whole page, its rows are saved and kept in
											// messageModls, a tick is posted, and case 2 is posted
											// with the same cut-off and mode so the next page is
											// requested at the advanced offset. The tick acts only
											// if the gate happens to be open.
											DataSupport
													.saveAll(messageModles);
											messageModls = messageModles;
											mHandler.sendEmptyMessage(GET_MESSAGE);
											Message message = new Message();

											Bundle bundle = new Bundle();

											bundle.putString("Create_date",
													Create_date);
											bundle.putBoolean("isstartmain",
													isstartmain);

											message.setData(bundle);
											message.what = 2;

											mHandler.sendMessage(message);
										}
									});
									thread.start();
								}
							} catch (JSONException e) {
								// Unparseable JSON, or a missing list or count, reopens the gate
								// so the next tick retries from offset 0.
								e.printStackTrace();
								isRefreshMessage = true;
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 谷歌推送实现 */
	private void Gcminit() {
		// Only logs whether the registration service reported the token as sent, using the
		// sentTokenToServer default preference.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				boolean sentToken = sharedPreferences.getBoolean(
						"sentTokenToServer", false);
				if (sentToken) {
					JLog.i(TAG,
							"Token retrieved and sent to server! You can now use gcmsender to\n    send downstream messages to this app.");
				} else {
					JLog.i(TAG,
							"An error occurred while either fetching the InstanceID token,\n        sending the fetched token to the server or subscribing to the PubSub topic. Please try\n        running the sample again.");
				}
			}
		};

		// The registration service starts only when Play services is usable; checkPlayServices may
		// show a resolution dialog instead.
		if (checkPlayServices()) {
			// Start IntentService to register this application with GCM.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}

	/**
	 * Paints the title bar and settings layout in the current theme colour and, on API 19 and
	 * later, makes the status bar translucent so SystemBarTintManager can tint the status and
	 * navigation bars in that colour. The theme broadcast calls this again.
	 */
	private void initTheme() {
		Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		tatten_bg.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		RelativeLayout set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));
		tintManager.setNavigationBarTintResource(ThemeUtils
				.changeTheme(currentTheme));

	}

	/**
	 * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags
	 * untouched; the attributes take effect once written back with setAttributes.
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

	/**
	 * Cancelling the Timer stops the three-second message ticks; without it the timer thread keeps
	 * posting to mHandler after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		JLog.e("test", "LifeCycleActivity1====onDestroy");
		if(isRegisterBroadcast){
			unregisterReceiver(mBroadcastReceiver);
		}
        if(timethread!=null){
        	timethread.cancel();
        	timethread=null;
        }
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();

	}

	/**
	 * The GCM completion receiver is registered on every resume and removed in onPause, so it
	 * listens only while the screen is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JLog.e("test", "LifeCycleActivity1====onResume");
		MyApp.getApp().setCurrentActivity(this);

		MobclickAgent.onResume(this);
		// 注册GCM注册完成广播
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));
		isRun = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JLog.e("test", "LifeCycleActivity1====onPause");
		isRun = false;
		/**
		 * 调用Unregister取消监听，防止退出应用后报错
		 */
		PgyFeedbackShakeManager.unregister();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mRegistrationBroadcastReceiver);
	}

	@Override
	protected void onRestart() {
		JLog.e("test", "LifeCycleActivity1====onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		JLog.e("test", "LifeCycleActivity1====onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		JLog.e("test", "LifeCycleActivity1====onStop");
		super.onStop();
	}

	/**
	 * Registers one receiver for every action the main screen handles, through
	 * Utils.registerReceiver, and sets both flags so onDestroy knows to unregister it; onCreate
	 * calls it once.
	 */
	public void regFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_THEME);
		myIntentFilter.addAction(Constants.SHARE_MESSAGING);
		myIntentFilter.addAction("yejian");// 有或无人
		myIntentFilter.addAction(Constants.BROADCAST_EXIT);
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myIntentFilter.addAction(Constants.Action.ACTION_SWITCH_USER);
		myIntentFilter.addAction(Constants.Action.SESSION_ID_ERROR);
		myIntentFilter.addAction(Constants.Action.RECEIVE_MSG);
		isRegFilter = true;
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);

	}

	private void initEvent() {
		mTabhome.setOnClickListener(this);
		mTabmall.setOnClickListener(this);
		mTabset.setOnClickListener(this);
		mTabipc.setOnClickListener(this);
		mTabalserts.setOnClickListener(this);
	}

	/**
	 * Returns the MAC address from the current Wi-Fi connection info; newer Android releases
	 * report a fixed placeholder there instead of the hardware address.
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Looks up every tab, title and badge view from activity_main; initEvent, setTab and initTheme
	 * dereference these fields, so this must run first.
	 */
	private void initView() {
		tatten_bg = (RelativeLayout) findViewById(R.id.tattentable);
		mTabhome = (LinearLayout) findViewById(R.id.id_tab_home);
		mTabmall = (LinearLayout) findViewById(R.id.id_tab_mall);
		mTabset = (RelativeLayout) findViewById(R.id.id_tab_set);
		mTabipc = (LinearLayout) findViewById(R.id.id_tab_ipc);
		mTabalserts = (LinearLayout) findViewById(R.id.id_tab_alserts);
		Tabtle = (TextView) findViewById(R.id.tabtlel);
		img_btn_add = (ImageButton) findViewById(R.id.img_btn_add);

		mhomeImg = (ImageButton) findViewById(R.id.id_tab_home_img);
		mmallImg = (ImageButton) findViewById(R.id.id_tab_mall_img);
		msetImg = (ImageButton) findViewById(R.id.id_tab_set_img);
		mipcImg = (ImageButton) findViewById(R.id.id_tab_ipc_img);
		malsertsImg = (ImageButton) findViewById(R.id.id_tab_alserts_img);
		img_btn_scene = (ImageButton) findViewById(R.id.img_btn_scene);

		texzigbeeLight = (TextView) findViewById(R.id.id_text_home);
		texzigbeeHome = (TextView) findViewById(R.id.id_text_mall);
		texzigbeeOut = (TextView) findViewById(R.id.id_text_set);
		texzigbeeipc = (TextView) findViewById(R.id.id_text_ipc);
		texzigbeealserts = (TextView) findViewById(R.id.id_text_alserts);
		img_new = (ImageView) findViewById(R.id.img_new);
		img_new_top = (ImageView) findViewById(R.id.img_new_top);
	}

	/**
	 * Tab ids map to fragment slots: home 0, mall 1, set 2, ipc 3, alerts 4; setTab's switch uses
	 * the same slot numbers.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tab_home:
			setSelect(0);
			break;
		case R.id.id_tab_ipc:
			setSelect(3);
			break;
		case R.id.id_tab_mall:
			setSelect(1);
			break;
		case R.id.id_tab_alserts:
			setSelect(4);
			break;
		case R.id.id_tab_set:
			setSelect(2);
			break;
		default:
			break;
		}
	}

	/**
	 * mfram remembers the selected slot so the messaging broadcast can tell whether slot 2 is
	 * showing.
	 */
	private void setSelect(int i) {
		mfram = i;
		setTab(i);
	}

	/**
	 * Hides every fragment created so far; fragments are never removed, so each keeps its state
	 * between tab switches.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (mTab01 != null) {
			transaction.hide(mTab01);
		}
		if (mTab02 != null) {
			transaction.hide(mTab02);
		}
		if (mTab03 != null) {
			transaction.hide(mTab03);
		}
		if (mTab04 != null) {
			transaction.hide(mTab04);
		}
		if (mTab05 != null) {
			transaction.hide(mTab05);
		}
	}

	private void setTab(int i) {
		// resetImgs greys and shrinks every tab icon first; the chosen case then recolours and
		// enlarges only its own icon to 1.1.
		resetImgs();
		// 开启一个Fragment事务
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Each slot's fragment is created and added on its first visit and only shown afterwards,
		// all inside one transaction committed at the end.
		hideFragment(transaction);
		Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		switch (i) {
		case 0:
			// 当点击了家居tab时，改变控件的图片
			// 如果Fragment为空，则创建一个并添加到界面
			if (mTab01 == null) {
				mTab01 = new AddressFragment();
				transaction.add(R.id.id_viewpager, mTab01);
			} else {
				// 如果Fragment不为空，则直接将它显示出来
				transaction.show(mTab01);
			}
			img_new_top.setVisibility(View.GONE);
			titlePopup = new TitlePopup(this, -1, -1);
			mhomeImg.setImageResource(R.drawable.gallery1_home);
			mhomeImg.setColorFilter(getResources().getColor(
					ThemeUtils.changeTheme(currentTheme)));
			mhomeImg.animate().setDuration(150).scaleX(1.1f).scaleY(1.1f)
					.start();
			Tabtle.setText(R.string.device);
			Tabtle.getText().toString();
			img_btn_add.setVisibility(View.VISIBLE);
			texzigbeeLight.setTextColor(getResources().getColor(
					ThemeUtils.changeTheme(currentTheme)));
			texzigbeeHome.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeOut.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeipc.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeealserts.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeLight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			texzigbeeHome.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeeOut.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeeipc.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeealserts.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			// The title bar listener is replaced for slots 0, 1 and 4 so the double-click
			// broadcast names the tab: MotionEvent1 here, MotionEvent2 for slot 1, MotionEvent for
			// slot 4.
			tatten_bg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Double-click detection: a first click closes waitDouble and a sleeper thread
					// reopens it after 350 ms; a second click while it is closed sends the
					// broadcast. Clicks at 0 and 200 ms form one double click, while clicks at 0
					// and 400 ms count as two first clicks.
					if (waitDouble) {
						waitDouble = false;
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									sleep(DOUBLE_CLICK_TIME);

									if (!waitDouble) {
										waitDouble = true;
									}

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
						thread.start();
					} else {
						waitDouble = true;
						MyApp.getApp().sendBroad("MotionEvent1", 0);
						JLog.i("这是双击事件");
					}
				}
			});
			img_btn_add.setImageResource(R.drawable.top_add_on);
			// The touch listener swaps to the pressed image on ACTION_DOWN and acts on ACTION_UP;
			// returning false leaves the event to the view's normal handling.
			img_btn_add.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						img_btn_add.setImageResource(R.drawable.top_add);
					}

					else if (event.getAction() == MotionEvent.ACTION_UP) {
						img_btn_add.setImageResource(R.drawable.top_add_on);
						// On slot 0 the add button opens ChoiceAddDeviceActivity with iswifi true;
						// on slot 1 it opens GatewaySceneActivity while the scene button opens
						// NoticeSettingsActivity.
						Intent intent = new Intent();
						intent.putExtra("iswifi", true);
						intent.setClass(MainActivity.this,
								ChoiceAddDeviceActivity.class);
						startActivity(intent);
					}
					return false;
				}
			});

			break;
		case 1:

			if (mTab02 == null) {
				mTab02 = new FrdFragment();
				transaction.add(R.id.id_viewpager, mTab02);
			} else {
				transaction.show(mTab02);
			}
			img_new_top.setVisibility(View.GONE);
			mmallImg.setImageResource(R.drawable.gallery1_mall);
			mmallImg.setColorFilter(getResources().getColor(
					ThemeUtils.changeTheme(currentTheme)));
			mmallImg.animate().setDuration(150).scaleX(1.1f).scaleY(1.1f)
					.start();

			Tabtle.setText(R.string.shop);
			Tabtle.getText().toString();
			img_btn_add.setVisibility(View.VISIBLE);
			texzigbeeHome.setTextColor(getResources().getColor(
					ThemeUtils.changeTheme(currentTheme)));
			texzigbeeLight
					.setTextColor(getResources().getColor(R.color.bottom_text));
			texzigbeeOut
					.setTextColor(getResources().getColor(R.color.bottom_text));
			texzigbeeipc
					.setTextColor(getResources().getColor(R.color.bottom_text));
			texzigbeealserts
					.setTextColor(getResources().getColor(R.color.bottom_text));
			texzigbeeHome.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			texzigbeeLight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeeOut.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeeipc.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeealserts.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tatten_bg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (waitDouble) {
						waitDouble = false;
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									sleep(DOUBLE_CLICK_TIME);

									if (!waitDouble) {
										waitDouble = true;
									}

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};

						thread.start();
					} else {
						waitDouble = true;

						MyApp.getApp().sendBroad("MotionEvent2", 0);
						JLog.i("这是双击事件");
					}
				}
			});
			img_btn_add.setImageResource(R.drawable.top_add_on);
			img_btn_add.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						img_btn_add.setImageResource(R.drawable.top_add);
					}

					else if (event.getAction() == MotionEvent.ACTION_UP) {
						img_btn_add.setImageResource(R.drawable.top_add_on);
						Intent in = new Intent();
						in.setClass(MainActivity.this,
								GatewaySceneActivity.class);
						startActivity(in);

					}
					return false;
				}
			});
			// Only slot 1 shows the scene button; resetImgs hides it again on the next switch.
			img_btn_scene.setVisibility(View.VISIBLE);
			img_btn_scene.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						img_btn_scene.setImageResource(R.drawable.settingsn);
					}

					else if (event.getAction() == MotionEvent.ACTION_UP) {
						img_btn_scene.setImageResource(R.drawable.settings);
						Intent in = new Intent();
						in.setClass(MainActivity.this,
								NoticeSettingsActivity.class);
						startActivity(in);

					}
					return false;
				}
			});
			break;

		case 2:

			if (mTab03 == null) {
				mTab03 = new SettingFragment();
				transaction.add(R.id.id_viewpager, mTab03);
			} else {
				transaction.show(mTab03);
			}
			// ismessaging is set by the SHARE_MESSAGING broadcast and cleared when
			// MessagingActivity is opened from this tab; while set, the top badge shows and the
			// button pulses.
			if (ismessaging) {
				img_new_top.setVisibility(View.VISIBLE);
				mAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
				img_btn_add.setAnimation(mAnimation);
				img_btn_add.startAnimation(mAnimation);
			} else {
				img_new_top.setVisibility(View.GONE);
				img_btn_add.clearAnimation();
			}

			msetImg.setImageResource(R.drawable.gallery1_set);
			msetImg.setColorFilter(getResources().getColor(
					ThemeUtils.changeTheme(currentTheme)));
			msetImg.animate().setDuration(150).scaleX(1.1f).scaleY(1.1f)
					.start();

			Tabtle.setText(R.string.Personal_Center);
			Tabtle.getText().toString();
			img_btn_add.setVisibility(View.VISIBLE);
			img_btn_add
					.setImageResource(R.drawable.std_tittlebar_main_device_massage_normal);
			texzigbeeOut.setTextColor(getResources().getColor(
					ThemeUtils.changeTheme(currentTheme)));
			texzigbeeHome.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeLight.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeipc.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeealserts.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeOut.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			texzigbeeLight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeeHome.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeeipc.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeealserts.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			// Opening the messages screen clears both badges and ismessaging.
			img_btn_add.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						img_btn_add
								.setImageResource(R.drawable.std_tittlebar_main_device_massage_press);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						img_btn_add
								.setImageResource(R.drawable.std_tittlebar_main_device_massage_normal);
						Intent in = new Intent();
						in.setClass(MainActivity.this, MessagingActivity.class);
						startActivity(in);
						img_new.setVisibility(View.GONE);
						img_new_top.setVisibility(View.GONE);
						ismessaging = false;
					}
					return false;
				}
			});

			break;
		case 3:

			if (mTab04 == null) {
				mTab04 = new ContactFrag();
				transaction.add(R.id.id_viewpager, mTab04);
			} else {
				transaction.show(mTab04);
			}
			img_new_top.setVisibility(View.GONE);
			mipcImg.setImageResource(R.drawable.camera_yellow);
			mipcImg.setColorFilter(getResources().getColor(
					ThemeUtils.changeTheme(currentTheme)));
			mipcImg.animate().setDuration(150).scaleX(1.1f).scaleY(1.1f)
					.start();

			Tabtle.setText(R.string.all_tel);
			Tabtle.getText().toString();
			img_btn_add.setVisibility(View.VISIBLE);
			texzigbeeOut.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeHome.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeLight.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeipc.setTextColor(getResources().getColor(
					ThemeUtils.changeTheme(currentTheme)));
			texzigbeealserts.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeipc.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			texzigbeeLight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeeHome.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeeOut.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeealserts.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			// A new TitlePopup each time keeps initipcData from adding its two entries again to an
			// existing popup; ipcclickpop binds positions 0 and 1 to those entries.
			titlePopup = new TitlePopup(this, -1, -1);
			initipcData();
			ipcclickpop();
			img_btn_add.setImageResource(R.drawable.top_add_on);
			img_btn_add.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						img_btn_add.setImageResource(R.drawable.top_add);

					}

					else if (event.getAction() == MotionEvent.ACTION_UP) {

						titlePopup.show(v);
						img_btn_add.setImageResource(R.drawable.top_add_on);
					}
					return false;
				}
			});

			break;
		case 4:

			if (mTab05 == null) {
				mTab05 = new AlsertsFrag();
				transaction.add(R.id.id_viewpager, mTab05);
			} else {
				transaction.show(mTab05);
			}
			img_new_top.setVisibility(View.GONE);

			malsertsImg.setImageResource(R.drawable.gallery1_alerts);
			malsertsImg.setColorFilter(getResources().getColor(
					ThemeUtils.changeTheme(currentTheme)));
			malsertsImg.animate().setDuration(150).scaleX(1.1f).scaleY(1.1f)
					.start();

			Tabtle.setText(R.string.Alerts);
			Tabtle.getText().toString();
			tatten_bg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (waitDouble) {
						waitDouble = false;
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									sleep(DOUBLE_CLICK_TIME);
									if (!waitDouble) {
										waitDouble = true;
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
						thread.start();
					} else {
						waitDouble = true;
						MyApp.getApp().sendBroad("MotionEvent", 0);
						JLog.i("这是双击事件");
					}
				}
			});
			img_btn_add.setVisibility(View.GONE);
			texzigbeeOut.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeHome.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeLight.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeeipc.setTextColor(getResources().getColor(
					R.color.bottom_text));
			texzigbeealserts.setTextColor(getResources().getColor(
					ThemeUtils.changeTheme(currentTheme)));
			texzigbeealserts.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			texzigbeeLight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeeOut.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeeipc.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			texzigbeeHome.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			titlePopup = new TitlePopup(this, -1, -1);
			initipcData();
			ipcclickpop();
			img_btn_add.setImageResource(R.drawable.top_add_on);
			img_btn_add.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						img_btn_add.setImageResource(R.drawable.top_add);

					}

					else if (event.getAction() == MotionEvent.ACTION_UP) {

						titlePopup.show(v);
						img_btn_add.setImageResource(R.drawable.top_add_on);
					}
					return false;
				}
			});
			break;
		}
		// 提交事务
		transaction.commit();
	}

	/**
	 * Adds the entries in the order ipcclickpop expects: position 0 radar add, position 1 manual
	 * add.
	 */
	private void initipcData() {
		titlePopup.addAction(new ActionItem(this, R.string.radar_add,
				R.drawable.img_radar_add_1));
		titlePopup.addAction(new ActionItem(this, R.string.manually_add,
				R.drawable.img_manually_add_1));
	}

	/**
	 * Adds four device entries whose positions clickpop maps to device types 1041, 769, 1042 and
	 * 1043.
	 */
	private void initData() {
		titlePopup.addAction(new ActionItem(this, R.string.smart_plug,
				R.drawable.plug_ok));
		titlePopup.addAction(new ActionItem(this,
				R.string.Intelligent_gateway, R.drawable.gw));
		titlePopup.addAction(new ActionItem(this, R.string.Metering_Plug,
				R.drawable.m_plug));
		titlePopup.addAction(new ActionItem(this, R.string.Air, R.drawable.gw));
	}

	private void resetImgs() {
		mhomeImg.setImageResource(R.drawable.gallery1_home_pre);
		mmallImg.setImageResource(R.drawable.gallery1_mall_inactive_pre);
		msetImg.setImageResource(R.drawable.gallery1_set_pre);
		mipcImg.setImageResource(R.drawable.camera_graylight);
		malsertsImg.setImageResource(R.drawable.gallery1_alerts_pre);

		mhomeImg.setColorFilter(getResources().getColor(R.color.bottom_text));
		mmallImg.setColorFilter(getResources().getColor(R.color.bottom_text));
		msetImg.setColorFilter(getResources().getColor(R.color.bottom_text));
		mipcImg.setColorFilter(getResources().getColor(R.color.bottom_text));
		malsertsImg.setColorFilter(getResources().getColor(R.color.bottom_text));
		mhomeImg.animate().setDuration(150).scaleX(0.9f).scaleY(0.9f).start();
		mmallImg.animate().setDuration(150).scaleX(0.9f).scaleY(0.9f).start();
		msetImg.animate().setDuration(150).scaleX(0.9f).scaleY(0.9f).start();
		mipcImg.animate().setDuration(150).scaleX(0.9f).scaleY(0.9f).start();
		malsertsImg.animate().setDuration(150).scaleX(0.9f).scaleY(0.9f).start();
		img_btn_scene.setVisibility(View.GONE);
		img_btn_add.clearAnimation();

	}

	private void ipcclickpop() {
		// 标题栏弹窗点击事件
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) {
				case 0:
					// 进入雷达
					Toast.makeText(getApplicationContext(), R.string.radar_add,
							Toast.LENGTH_SHORT).show();
					Intent radar_add = new Intent(mContext,
							RadarAddFirstActivity.class);
					mContext.startActivity(radar_add);
					break;
				case 1:
					// 进入IPC账号
					Toast.makeText(getApplicationContext(),
							R.string.manually_add, Toast.LENGTH_SHORT).show();

					 Intent add_contact = new Intent(mContext,
					 AddContactActivity.class);
					 mContext.startActivity(add_contact);
					
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Each position starts Nextactivity with a device-type extra: 0 gives 1041, 1 gives 769, 2
	 * gives 1042 and 3 gives 1043, matching the order initData adds entries.
	 */
	private void clickpop() {
		// 标题栏弹窗点击事件
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) {
				case 0:
					// 添加智能插座
					Toast.makeText(getApplicationContext(),
							R.string.smart_plug, Toast.LENGTH_SHORT).show();
					Bundle b = new Bundle();
					b.putSerializable("device-type", 1041);
					Intent i = new Intent();
					i.putExtras(b);
					i.setClass(MainActivity.this, Nextactivity.class);
					startActivity(i);
					break;
				case 1:
					// 添加智能网关
					Toast.makeText(getApplicationContext(),
							R.string.Intelligent_gateway, Toast.LENGTH_SHORT)
							.show();
					Bundle b1 = new Bundle();
					b1.putSerializable("device-type", 769);
					Intent i1 = new Intent();
					i1.putExtras(b1);
					i1.setClass(MainActivity.this, Nextactivity.class);
					startActivity(i1);
					break;
				case 2:
					// 添加计量插座
					Toast.makeText(getApplicationContext(),
							R.string.Metering_Plug, Toast.LENGTH_SHORT).show();
					Bundle b2 = new Bundle();
					b2.putSerializable("device-type", 1042);
					Intent i2 = new Intent();
					i2.putExtras(b2);
					i2.setClass(MainActivity.this, Nextactivity.class);
					startActivity(i2);
					break;
				case 3:
					// 添加空气盒子
					Toast.makeText(getApplicationContext(), R.string.Air,
							Toast.LENGTH_SHORT).show();
					Bundle b3 = new Bundle();
					b3.putSerializable("device-type", 1043);
					Intent i3 = new Intent();
					i3.putExtras(b3);
					i3.setClass(MainActivity.this, Nextactivity.class);
					startActivity(i3);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * 验证设备密码
	 * 
	 * @param device
	 */
	public void openDevicePassword(final XDevice device) {
		// The access key depends on device type, 8888 for type 1041 and Constants.passwrods for
		// all others, and goes to setDevicePassword. The int it returns is only the immediate
		// request result; the outcome arrives later in the key listener. Any exception here is
		// swallowed.
		isAuthConnect = false;
		JLog.i("MainActivity", "开始验证");
		int i;
		try {

			Device dev=DeviceManage.getInstance()
					.getDevice(device);
			if (dev.getDevicetype() == 1041) {
				i = setDevicePassword(8888, device);
			} else {
				i = setDevicePassword(Constants.passwrods, device);
			}
			JLog.i("MainActivity", "验证可以");
			if (i < 0) {
				String tips = device.isInit() ? ("认证设备失败" + i)
						: ("设置初始密码失败" + i);
			} else {

				String tips = device.isInit() ? ("认证设备 msgID" + i)
						: ("设置初始授权码msgID" + i);
			}

		} catch (Exception e) {
		}

	}

	/**
	 * 连接设备
	 * 
	 * @param xdevice
	 */
	public void connectDevice(XDevice xdevice) {

		// Connects only devices not already marked online, using the stored access key. Negative
		// returns are handled at once: -10 marks the device offline, -6 re-initialises it and
		// marks it offline, and -4 restarts the agent and logs in again with appId and authKey
		// from SharedPreferencesUtil, but only while XlinkUtils reports a connection. Asynchronous
		// results arrive in connectDeviceListener.
		Device devices = DeviceManage.getInstance().getDevice(
				xdevice.getMacAddress());
		if (!devices.isDevicestate()) {
			int ret = XlinkAgent.getInstance().connectDevice(
					devices.getXDevice(), devices.getAccessKey(),
					connectDeviceListener);
			if (ret < 0) {
				switch (ret) {
				case -10:
					setDeviceStatus(false, devices);
					break;
				case -6:// 重新初始化设备
					XlinkAgent.getInstance().initDevice(devices.getXDevice());
					setDeviceStatus(false, devices);
					break;
				case -4:// 重新登录
					if (XlinkUtils.isConnected()) {
						// 从sp里获取appId和authKey
						int appid = SharedPreferencesUtil
								.queryIntValue("appId");
						String authKey = SharedPreferencesUtil.queryValue(
								"authKey", "");
						XlinkAgent.getInstance().start();
						XlinkAgent.getInstance().login(appid, authKey);
					}
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * 发送数据
	 * 
	 * @param bs
	 * @param name
	 * @param xdevice
	 */
	public boolean sendData(byte[] bs, String name, XDevice xdevice) {
		// Sends only to devices already marked online; an offline device gets a connect attempt
		// instead and the call returns false, so the bytes are not queued and the caller must send
		// again. Returns true only when sendPipeData returns a non-negative message id.
		boolean is = false;
		Device devices = DeviceManage.getInstance().getDevice(
				xdevice.getMacAddress());
			if (!devices.isDevicestate()) {
				connectDevice(devices.getXDevice());
			} else {
				int ret = XlinkAgent.getInstance().sendPipeData(
						devices.getXDevice(), bs, pipeListener);

				// Error handling follows connectDevice: -10 shows a tip and marks the device
				// offline, -6 marks it offline and re-initialises it, -4 marks it offline and logs
				// in again when a connection exists; other codes are only logged.
				if (ret < 0) {
					switch (ret) {
					case -10:
						// 网络不可用
						try {
							XlinkUtils.shortTips(getResources().getString(
									R.string.Currentnetworkunavailable));
							JLog.e(TAG, "当前网络不可用,发送数据失败");
							setDeviceStatus(false, devices);
						} catch (Exception e) {
						}
						break;
					case -6:
						// 设备未找到
						JLog.e(TAG, "未找到设备");
						try {
							setDeviceStatus(false, devices);
							XlinkAgent.getInstance().initDevice(devices.getXDevice());
						} catch (Exception e) {
						}
						break;
					case -4:
						// 未连接服务器
						JLog.e(TAG, "发送数据失败，手机未连接服务器");
						setDeviceStatus(false, devices);
						if (XlinkUtils.isConnected()) {
							int appid = SharedPreferencesUtil
									.queryIntValue("appId");
							String authKey = SharedPreferencesUtil.queryValue(
									"authKey", "");
							JLog.i(TAG, "appid:" + appid);
							XlinkAgent.getInstance().start();
							XlinkAgent.getInstance().login(appid, authKey);
						}
						break;
					default:
						// 其他错误
						JLog.e(TAG, "发送数据失败，错误码：" + ret);
						break;
					}
				} else {
					// Both branches log the payload as UTF-8 and hex and report success; name only
					// adds a label to the log line.
					if (name != null) {
						try {
							String res = new String(bs, "UTF-8");
							JLog.e(TAG, res);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						JLog.e(TAG, "发送数据,msgId:" + ret + " data:(" + name
								+ ")" + XlinkUtils.getHexBinString(bs));

						is = true;
					} else {
						try {
							String res = new String(bs, "UTF-8");
							JLog.e(TAG, res);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						JLog.e(TAG, "发送数据,msgId:" + ret + " data:"
								+ XlinkUtils.getHexBinString(bs));
					
						is = true;
					}
				
			}
		}
		return is;
	}

	/**
	 * 发送数据回调
	 */
	private SendPipeListener pipeListener = new SendPipeListener() {

		// Delivery result for an earlier sendPipeData call. Codes 10 and 5 mark the device offline
		// and reconnect, any code other than 0, -100, 10 and 5 reconnects without marking it
		// offline, and 0 and -100 are only logged.
		@Override
		public void onSendLocalPipeData(XDevice xDevice, int errorCode,
				int msgId) {
			Device devices = DeviceManage.getInstance().getDevice(
					xDevice.getMacAddress());
			switch (errorCode) {
			case 0:
				JLog.i(TAG, "发送数据,msgId:" + msgId + "成功");
				break;
			case -100:// 控制设备超时
				JLog.i(TAG, "发送数据,msgId:" + msgId + "超时");
				break;
			case 10:// 控制设备设备不在线
				try {
					setDeviceStatus(false, devices);
					connectDevice(xDevice);
				} catch (Exception e) {
				}
				JLog.e(TAG, "设备不在线" + xDevice.getMacAddress());
				break;
			case 5:// 控制设备失败,当前帐号未订阅此设备，请重新订阅
				JLog.e(TAG, "SERVER_CODE_UNAUTHORIZED控制设备失败,当前帐号未订阅此设备，请重新订阅");
				try {
					setDeviceStatus(false, devices);
					connectDevice(xDevice);
				} catch (Exception e) {
				}
				break;
			default:
				JLog.e(TAG, "控制设备其他错误码:" + errorCode);
				try {
					connectDevice(xDevice);
				} catch (Exception e) {
				}
				break;
			}
		}
	};
	/**
	 * 发送数据广播
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			// Dispatches on the action; the pipe, sync, yejian and several other branches do
			// nothing, so those broadcasts are received but ignored.
			String action = intent.getAction();
			if (action.equals(Constants.BROADCAST_RECVPIPE)
					|| action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
			} else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
				// Status -3 marks the device named by device-mac online and -2 marks it offline
				// through setDeviceStatus; -1, including a missing status, only logs.
				int status = intent.getIntExtra("status", -1);
				if (status == -1) {// 正在重连设备
					JLog.i(TAG, "正在重连设备...");
				} else if (status == -3) {// 连接成功
					try {
						String mac = intent.getStringExtra("device-mac");
						Device device = DeviceManage.getInstance().getDevice(
								mac);
						setDeviceStatus(true, device);
						JLog.i(TAG, "连接设备成功");
					} catch (Exception e) {
					}
				} else if (status == -2) {// 连接失败

					try {
						String mac = intent.getStringExtra("device-mac");
						Device device = DeviceManage.getInstance().getDevice(
								mac);
						setDeviceStatus(false, device);
						JLog.i(TAG, "连接设备失败");
					} catch (Exception e) {
					}

				}
			} else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {

			}else if (action.equals(Constants.BROADCAST_EXIT)) {
				finish();
			} else if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Rebuilds network state from the active NetworkInfo: Wi-Fi sets NETWORK_WIFI and
				// any other type NETWORK_2GOR3G. With no active network the type keeps its old
				// value, the state becomes false and a toast appears. NET_WORK_TYPE_CHANGE is
				// broadcast in every case.
				boolean netWorkState = false;
				ConnectivityManager connectionManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectionManager
						.getActiveNetworkInfo();

				if (networkInfo != null) {
					// 判断网络是否已经连接
					netWorkState = networkInfo.isConnected();
					// 判断当前的网络类型是手机网络还是wifi网络 ConnectivityManager
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						// 设置网络类型为wifi类型
						NpcCommon.mNetWorkType = NETWORK_TYPE.NETWORK_WIFI;
					} else {
						NpcCommon.mNetWorkType = NETWORK_TYPE.NETWORK_2GOR3G;
					}

				} else {
					// 没有任何网络
					Toast.makeText(mContext,
							getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
				}
				// 设置网络状态
				NpcCommon.setNetWorkState(netWorkState);
				Intent intentNew = new Intent();
				intentNew.setAction(Constants.Action.NET_WORK_TYPE_CHANGE);
				mContext.sendBroadcast(intentNew);
			} else if (intent.getAction().equals(
					Constants.Action.ACTION_SWITCH_USER)) {
				// Switching user logs the old account out in the background, with retries in
				// ExitTask, then stores an empty Account and clears the three-number; this
				// activity stays open.
				Account activeUser = AccountPersist.getInstance()
						.getActiveAccountInfo(mContext);
				if (activeUser != null) {
					new ExitTask(activeUser).execute();
				}
				AccountPersist.getInstance().setActiveAccount(mContext,
						new Account());
				NpcCommon.mThreeNum = "";
			} else if (intent.getAction().equals(
					Constants.Action.SESSION_ID_ERROR)) {
				// A session error does the same logout and reset, then shows a toast and finishes;
				// GetAccountInfoTask sends this action on error code 23.
				Account activeUser = AccountPersist.getInstance()
						.getActiveAccountInfo(mContext);
				if (activeUser != null) {
					new ExitTask(activeUser).execute();
				}
				AccountPersist.getInstance().setActiveAccount(mContext,
						new Account());
				T.showShort(mContext, R.string.session_id_error);
				MainActivity.this.finish();
			} else if (intent.getAction().equals(
					Constants.Action.ACTION_EXIT)
					|| intent.getAction().equals(
							Intent.ACTION_LOCALE_CHANGED)) {
			} else if (intent.getAction().equals(
					Constants.Action.RECEIVE_MSG)) {
				// Updates the stored state of the message with msgFlag: result 9997 stores 0, any
				// other result, including a missing one, stores 2.
				int result = intent.getIntExtra("result", -1);
				String msgFlag = intent.getStringExtra("msgFlag");
				if (result == 9997) {
					DataManager.updateMessageStateByFlag(mContext, msgFlag, 0);
				} else {
					DataManager.updateMessageStateByFlag(mContext, msgFlag, 2);
				}
			} else if (intent.getAction().equals(
					Constants.Action.RECEIVE_SYS_MSG)) {
			} else if (intent.getAction().equals(
					Constants.Action.ACTION_UPDATE)) {
			} else if (intent.getAction().equals("yejian")) {
				int status = intent.getIntExtra("status", 0);

			} else if (action.equals(Constants.BROADCAST_THEME)) {
				// A theme change reapplies the bar colours and recolours the slot-2 icon and text,
				// whichever tab is selected.
				initTheme();
				Theme currentTheme = ThemeUtils.getCurrentTheme(MainActivity.this);
				msetImg.setColorFilter(getResources().getColor(
						ThemeUtils.changeTheme(currentTheme)));
				texzigbeeOut.setTextColor(getResources().getColor(
						ThemeUtils.changeTheme(currentTheme)));
			} else if (action.equals(Constants.SHARE_MESSAGING)) {
				// New message: the bottom badge always shows, the top badge and pulsing button
				// only when slot 2 is selected, and ismessaging lets a later setTab(2) show them.
				img_new.setVisibility(View.VISIBLE);
				if (mfram == 2) {
					img_new_top.setVisibility(View.VISIBLE);
					mAnimation = AnimationUtils.loadAnimation(MainActivity.this,
							R.anim.zoom_in);
					img_btn_add.setAnimation(mAnimation);
					img_btn_add.startAnimation(mAnimation);
				}
				ismessaging = true;
			}
		}

	};

	/**
	 * Update-download handler: 17 refreshes last_time at most once per second, 18 opens the
	 * installer for an APK at a fixed external-storage path when that file exists, and 19 shows a
	 * download-failure toast.
	 */
	Handler handler = new Handler() {
		long last_time;

		@Override
		public void handleMessage(Message msg) {
			int arg1 = msg.arg1;
			switch (msg.what) {
			case 17:
				if (System.currentTimeMillis() - last_time > 1000) {
					last_time = System.currentTimeMillis();
				}
				break;
			case 18:
				// 安装下载好的apk
				Intent intent = new Intent(Intent.ACTION_VIEW);
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/yoosee/apk/yoosee.apk");
				if (file.exists()) {
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
				}
				break;
			case 19:
				T.showShort(mContext, R.string.down_fault);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置设备状态
	 * 
	 * @param isAvailable
	 */
	public void setDeviceStatus(boolean isAvailable, Device device) {
		// Broadcasts Constants.ACTION_NAME, then records isAvailable on the Device; connectDevice
		// and sendData read that flag to choose between connecting and sending.
		MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
		device.setDevicestate(isAvailable);
		if (device.isDevicestate() && device.getXDevice().isLAN()) {
		}
	}

	/**
	 * 设备连接回调
	 */
	private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {
		// Outcome of connectDevice. A query payload is built from the device type first: 1041 and
		// 1042 use the smart-plug query, 769 and unknown types the ZigBee gateway query, and 1043,
		// 100 and 1044 their own builders. It is sent only after a successful connect.
		@Override
		public void onConnectDevice(XDevice xDevice, int errorCode) {
			Device devices = DeviceManage.getInstance().getDevice(
					xDevice.getMacAddress());

			String data = "";

			// If building the payload throws, data stays empty and an empty payload is sent on
			// success.
			try {
				if (devices.getDevicetype() == 1041
						|| devices.getDevicetype() == 1042) {
					data = Json.MibGet_SmartPlug("999");
				} else if (devices.getDevicetype() == 769) {
					data = ZigbeeGW.MibGet_ZigbeeGW("999");
				} else if (devices.getDevicetype() == 1043) {
					data = AirDetector.GetDeviceMessage();
				} else if (devices.getDevicetype() == 100) {
					data = RemoteJson.GetDeviceMessage();
				} else if (devices.getDevicetype() == 1044) {
					data = GasJson.GetDeviceMessage();
				} else {
					data = ZigbeeGW.MibGet_ZigbeeGW("999");
				}
			} catch (Exception e) {
			}
			byte[] pipeData = data.getBytes();
			switch (errorCode) {
			// Codes 1 (cloud) and 0 (local network) mark the device online and update DeviceManage
			// before querying it, so sendData finds it online and sends rather than reconnecting.
			case 1:
				String tips = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
				try {
					setDeviceStatus(true, devices);
					DeviceManage.getInstance().updateDevice(xDevice);
				} catch (Exception e) {
				}
				JLog.e(TAG, tips);
				sendData(pipeData, null, xDevice);
				break;
			case 0:
				String tip = "正在局域网控制设备(" + xDevice.getMacAddress() + ")";
				JLog.e(TAG, tip);
				try {
					setDeviceStatus(true, devices);
					DeviceManage.getInstance().updateDevice(xDevice);
				} catch (Exception e) {
				}
				sendData(pipeData, null, xDevice);
				break;
			// Code 102 starts the access-key path when isopen is true: openDevicePassword, then
			// setDevicePassword, then SUCCEED, which stores the key and calls connectDevice again.
			case 102:
				try {
					setDeviceStatus(false, devices);
					if (isopen) {
						openDevicePassword(devices.getXDevice());
					}

				} catch (Exception e) {
				}

				break;
			// Code 200 keeps a LAN device online and marks any other device offline.
			case 200:
				try {
					if (devices.getXDevice().isLAN()) {
						setDeviceStatus(true, devices);

					} else {
						setDeviceStatus(false, devices);

					}

				} catch (Exception e) {
				}
				JLog.e(" 连接设备超时了");
				break;
			// Codes 110, 104 and 111 mark the device offline; 104 and 111 also show a tip.
			case 110:
				try {
					setDeviceStatus(false, devices);

				} catch (Exception e) {
				}
				JLog.e("MainActivity", "设备不在线" + xDevice.getMacAddress());
				break;
			case 104:
				// 此处是连接失败情况
				try {
					setDeviceStatus(false, devices);

				} catch (Exception e) {
				}
				XlinkUtils.shortTips(
						getResources().getString(R.string.Connectingdevicefailed));
				break;
			case 111:
				try {
					setDeviceStatus(false, devices);

				} catch (Exception e) {
				}
				XlinkUtils.shortTips(
						getResources().getString(R.string.ConnectingdevicefailedLAN));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置设备授权码
	 * 
	 * @param password
	 * @param xDevice
	 */
	private int setDevicePassword(final int password, XDevice xDevice) {
		// The returned value is only what setDeviceAccessKey returns at once; the listener later
		// gets the real code: 0 stores the key and reconnects through SUCCEED, 5 subscribes with
		// the same key and calls SUCCEED on success, and other codes go to fail.
		JLog.i("setDevicePassword", "开始验证" + xDevice.getMacAddress());
		int ret = XlinkAgent.getInstance().setDeviceAccessKey(xDevice,
				password, new SetDeviceAccessKeyListener() {

					@Override
					public void onSetLocalDeviceAccessKey(XDevice xdevice,
							int code, int msgId) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						JLog.i("setDevicePassword", "开始验证" + code);
						switch (code) {
						case 0:
							JLog.i("setDevicePassword", "开始验证SUCCEED");
							JLog.i(TAG, xdevice.getMacAddress());
							SUCCEED(xdevice, password);
							JLog.i("setDevicePassword", "开始验证OK");
							break;
						case 5:
							// 未订阅则先订阅设备
							XlinkAgent.getInstance().subscribeDevice(xdevice,
									password, new SubscribeDeviceListener() {

										@Override
										public void onSubscribeDevice(
												XDevice xdevice, int code) {
											switch (code) {
											case 0:
												SUCCEED(xdevice, password);
												break;
											default:
												fail(code);
												break;
											}
										}
									});
							break;
						default:
							fail(code);
							break;
						}
						JLog.e(TAG, "设置默认密码:" + code);
					}
				});
		return ret;
	}

	/**
	 * Stores the key and the new XDevice on the Device, re-adds it to DeviceManage and reconnects,
	 * so connectDevice now uses this key.
	 */
	private void SUCCEED(XDevice xd, int pwd) {
		JLog.i("SUCCEED", "" + xd.getMacAddress());
		Device devices = DeviceManage.getInstance().getDevice(xd);
		devices.setAccessKey(pwd);
		devices.setxDevice(xd);
		DeviceManage.getInstance().addDevice(devices);
		connectDevice(xd);
	}

	private void fail(int code) {
		switch (code) {
		case 2:
		case 10:
			break;
		default:
			String s = "错误码：" + code;
			break;
		}
	}

	/**
	 * Back moves the task to the background instead of finishing, so the activity, its Timer and
	 * its receivers keep running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(false);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void Mycallback() {

		System.out.println("回调");
	}

	/**
	 * 检查更新，有新版本时弹出提示框
	 */
	private void notNewVersionDlgShow() {
		// 检查软件更新
		PgyUpdateManager.register(this, new UpdateManagerListener() {

			// Closes the version-check dialog, then reads the release note as JSON with CN and US
			// entries chosen by Utils.isZh; if the note is not such JSON or the key is missing,
			// the raw note is shown.
			@Override
			public void onUpdateAvailable(final String result) {
				// 将新版本信息封装到AppBean中
				final AppBean appBean = getAppBeanFromString(result);
				stopProgressDialog();
				String str ="";
				try {
				JSONObject jsonobj = new JSONObject(appBean.getReleaseNote());
				if(Utils.isZh(MainActivity.this)){
					str = jsonobj.getString("CN");
				}else {
					str = jsonobj.getString("US");
				}
					
				} catch (Exception e) {
					str = appBean.getReleaseNote();
				}
				final NormalDialog dialog = new NormalDialog(
						MainActivity.mContext);
				dialog.title(getResources().getString(R.string.tips));
				dialog.btnText(getResources().getString(R.string.pickerview_cancel), getResources().getString(R.string.pickerview_submit));
				((NormalDialog) dialog
						.content(
								getResources().getString(
										R.string.Newversiondetected)
										+ appBean.getVersionName()+"\n"+str)
						.style(NormalDialog.STYLE_TWO)
						.titleTextSize(23)).showAnim(bas_in)
						.dismissAnim(bas_out).show();

				// The first button only closes the dialog; the second starts downloading the new
				// version's URL and then closes it.
				dialog.setOnBtnClickL(new OnBtnClickL() {

					@Override
					public void onBtnClick() {
						dialog.dismiss();
					}
				}, new OnBtnClickL() {

					@Override
					public void onBtnClick() {
						startDownloadTask(MainActivity.this,
								appBean.getDownloadURL());
						dialog.dismiss();
					}

				});

			}

			@Override
			public void onNoUpdateAvailable() {
				stopProgressDialog();

			}
		});

	}
	/**
	 * Progress dialog shown during the version check; it is created lazily and reset to null on
	 * dismissal, so each start builds a new one.
	 */
	private CustomProgressDialog progressDialog1 = null;
	private void startProgressDialog() {
		if (progressDialog1 == null) {
			progressDialog1 = CustomProgressDialog.createDialog(this);
			progressDialog1
					.setMessage(getResources().getString(R.string.Detectingnewversion));
		}
		progressDialog1.show();
	}

	private void stopProgressDialog() {
		if (progressDialog1 != null) {
			progressDialog1.dismiss();
			progressDialog1 = null;
		}
	}

	/** 侧边菜单: MenuFragment in a drawer, opened with the title bar's menu button. */
	private void initMenu() {
		// Wraps the inflated layout in a DrawerLayout at run time: the first child of the content
		// view is detached and added as the drawer's full-size main view, then a 280 dp frame at
		// the start edge is added second, since DrawerLayout treats its first child as content.
		// View fields found earlier stay valid because the same views are moved.
		android.view.ViewGroup content = (android.view.ViewGroup) findViewById(android.R.id.content);
		View main = content.getChildAt(0);
		content.removeView(main);
		final android.support.v4.widget.DrawerLayout drawer = new android.support.v4.widget.DrawerLayout(this);
		drawer.addView(main, new android.support.v4.widget.DrawerLayout.LayoutParams(-1, -1));
		android.widget.FrameLayout frame = new android.widget.FrameLayout(this);
		frame.setId(R.id.acctb_menu_frame);
		drawer.addView(frame, new android.support.v4.widget.DrawerLayout.LayoutParams((int) Utils.dip2px(this, 280), -1, android.view.Gravity.START));
		content.addView(drawer);
		// MenuFragment fills the frame, and the title bar's menu button opens the drawer.
		getSupportFragmentManager().beginTransaction().replace(R.id.acctb_menu_frame, new com.garbeno.fragment.MenuFragment()).commit();
		ImageButton menu = (ImageButton) findViewById(R.id.menu);
		menu.setImageResource(R.drawable.pepople_on);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer.openDrawer(android.view.Gravity.START);
			}
		});
	}

	/**
	 * Starts HeimanServer on every onCreate.
	 */
	private void startCustomService() {
		Intent intent = new Intent(this, HeimanServer.class);
		startService(intent);
	}

	/**
	 * Reads versionName for the com.garbeno package; returns an empty string when that package is
	 * not found.
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.garbeno", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			JLog.e("msg", e.getMessage());
		}
		return verName;
	}

	/**
	 * Returns true when an active account exists and, as a side effect, copies its three_number
	 * into NpcCommon.mThreeNum for later requests.
	 */
	private boolean verifyLogin() {
		boolean isLog = false;
		Account activeUser = AccountPersist.getInstance()
				.getActiveAccountInfo(mContext);
		if (activeUser != null) {
			NpcCommon.mThreeNum = activeUser.three_number;
			isLog = true;
		}
		return isLog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Fetches email and phone for the active account after a one-second pause. With no account the
	 * task cancels itself, so onPostExecute does not run.
	 */
	class GetAccountInfoTask extends AsyncTask<Void, Void, Object> {
		int retryCount;

		@Override
		protected Object doInBackground(Void... params) {
			Utils.sleepThread(1000);
			Account activeUser = AccountPersist.getInstance()
					.getActiveAccountInfo(mContext);
			if (activeUser == null) {
				cancel(false);
				return null;
			}
			JSONObject result;
			result = NetManager.getInstance(mContext).getAccountInfo(
					NpcCommon.mThreeNum, activeUser.sessionId);
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			JSONObject jsonObj = (JSONObject) result;
			GetAccountInfoResult getAccountResult = NetManager
					.createGetAccountInfoResult(jsonObj);
			// Code 0 saves email and phone on the active account, or on a new Account if none is
			// active by then; 23 broadcasts SESSION_ID_ERROR, which the receiver turns into logout
			// and finish; 998 retries.
			switch (Integer.parseInt(getAccountResult.error_code)) {
			case 0:
				try {
					String email = getAccountResult.email;
					String phone = getAccountResult.phone;
					Account activeUser = AccountPersist.getInstance()
							.getActiveAccountInfo(mContext);
					if (activeUser == null) {
						activeUser = new Account();
					}
					activeUser.email = email;
					activeUser.phone = phone;
					AccountPersist.getInstance().setActiveAccount(mContext,
							activeUser);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 23:
				Intent intentSession = new Intent();
				intentSession.setAction(Constants.Action.SESSION_ID_ERROR);
				MyApp.getApp().sendBroadcast(intentSession);
				break;

			case 998:
				// retryCount counts retries: tasks with 0, 1 and 2 each start a successor and the
				// task with 3 stops, so at most four requests are made.
				if (retryCount < 3) {
					GetAccountInfoTask task = new GetAccountInfoTask();
					task.retryCount = retryCount + 1;
					task.execute();
				}
				break;
			}
		}
	}

	/**
	 * Logs an account out on the server; like GetAccountInfoTask it retries code 998 up to three
	 * times with the same account, giving at most four calls.
	 */
	class ExitTask extends AsyncTask<Void, Void, Object> {
		Account account;
		int retryCount;

		public ExitTask(Account account) {
			this.account = account;
		}

		@Override
		protected Object doInBackground(Void... params) {
			return NetManager.getInstance(mContext)
					.exit_application(account.three_number, account.sessionId);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is cast to Integer, so exit_application must return one.
			int exitResult = (Integer) result;
			switch (exitResult) {
			case 998:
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
	 * Closes the version-check progress dialog when the check completes.
	 */
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {
		@Override
		public void onCheckComplete() {
			stopProgressDialog();
		}
	}

	public int getActivityInfo_2() {
		return 1;
	}

	/** 获取用户地址 */
	public String getLocation(Context context) {
		// Asks for the best enabled coarse, cost-free provider and reads only its last known fix,
		// without requesting updates. Returns "lat,lng" and stores both fields, or returns null
		// when no provider or cached fix exists, leaving the fields unchanged.
		String resultString = null;
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(false);
		// 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		String providerName = lm.getBestProvider(criteria, true);
		if (providerName != null) {
			Location location = null;
			location = lm.getLastKnownLocation(providerName);
			if (location != null) {
				latitude = location.getLatitude(); // 纬度
				longitude = location.getLongitude(); // 经度

				resultString = latitude + "," + longitude;

			}
		}

		return resultString;
	}

	public static String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		MainActivity.weather = weather;
	}

	public static String getWeatherurl() {
		return weatherurl;
	}

	public void setWeatherurl(String weatherurl) {
		MainActivity.weatherurl = weatherurl;
	}

	/**
	 * Returns true only when Play services reports SUCCESS; a user-resolvable problem shows the
	 * platform's error dialog, anything else is logged, and both cases return false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability
				.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				JLog.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

}
