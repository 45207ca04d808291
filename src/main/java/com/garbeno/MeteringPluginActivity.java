/*
 * Screen for one metering smart plug, chosen by the MAC in the launching intent's extras. onCreate
 * builds the shared Devicesetmanage, looks up the Device, connects, and shows a progress dialog;
 * device broadcasts then dismiss it and drive the on/off buttons and power text from the "PL"
 * object of pipe JSON. Touches and clicks send on/off JSON through the same sender or open related
 * screens with the MAC. Server message lists are parsed into MessageModle rows and saved with
 * LitePal; mHandler's what 5 starts a refresh from the newest stored create_date, and what 4
 * schedules a timer that posts 5 every five seconds. onStop cancels that timer and onDestroy
 * unregisters the receiver.
 */
package com.garbeno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.modle.MessageModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.zigbee.ZigbeeElectricityActivity;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MeteringPluginActivity extends SwipeBackActivity implements View.OnClickListener {
	private ImageButton back;
	private ImageButton more;
	private ImageButton btn_on;
	private ImageButton btn_off;
	private LinearLayout add_delay;
	private LinearLayout add_period;
	private TextView text_socket;
	private TextView showpvn;
	private String mac = "";// 保存设备的mac地址
	private Context context;
	private boolean isopen = false;
	byte pipeData[];
	private LinearLayout openoroff;
	private TextView hd_title;
	private LinearLayout openElectricity;
	/**
	 * Paging offset sent to the message queries; getAllMessage advances it by each page size, and
	 * mHandler case 5 resets it to 0 before each refresh pass.
	 */
	private int MAX_LIMIT = 0;
	/**
	 * Page size for getAllMessage; after each response it becomes the server's count, capped at
	 * 5000 when the count exceeds 10000.
	 */
	private int MAX_LENGTH = 1500;
	/**
	 * Page size for RefreshMessage; set to 100 by both the refresh success handler and mHandler
	 * case 5, so only a call made before either of those uses 30.
	 */
	private int MAX_Refresh = 30;
	/**
	 * Static, so every instance shares one sender; each onCreate replaces it with a new
	 * Devicesetmanage.
	 */
	public static Devicesetmanage devicesend;
	private Thread updateRefreshMessage = null;
	/**
	 * Cleared in onStop and set again in onResume; mHandler case 4 only schedules the timer while
	 * it is true.
	 */
	private boolean isRefreshMessageThread = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metering_plugin);
		// Added to the shared activity list here and removed again in onDestroy.
		CloseActivityClass.activityList.add(this);
		// Preference file in which the message callbacks store "true" under this device's MAC.
		sp = getSharedPreferences("zigbeemac",
				Context.MODE_PRIVATE);
		context = this;
		instance = this;
		// Must be assigned before initView, which calls devicesend.connectDevice, and before any
		// touch handler sends data.
		devicesend = new Devicesetmanage();
		// Stays visible until a connect success, connect failure or send-timeout broadcast, pipe
		// data, or a message response dismisses it.
		startProgressDialog(getResources().getString(R.string.connecting_network));
		initView();
		initData();
		initTheme();
		regFilter();
	}

	/**
	 * Set in onCreate and cleared in onDestroy only if it still refers to the instance being
	 * destroyed.
	 */
	public static MeteringPluginActivity instance = null;

	private void getMessage() {
	}

	/**
	 * Requests MAX_LENGTH messages from offset MAX_LIMIT for this device, stores the parsed rows
	 * and, on each success, immediately requests the next page with the string "false".
	 */
	private void getAllMessage(final String iszigbee) {
		try {
			HttpAgent2.getInstance().GetMessages("" + MAX_LIMIT, "" + MAX_LENGTH, device.getDeviceId(),
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// On failure the status and body go to HttpAgent2.Login, and the MAC
							// is still marked "true" in the preferences before the dialog closes.
							HttpAgent2.getInstance().Login(MeteringPluginActivity.this, statusCode, responseString);
							stopProgressDialog();
							SharedPreferences.Editor editor = sp.edit();// 获取编辑器
							editor.putString(mac, "true");
							stopProgressDialog();
							editor.commit();// 提交修改

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							try {
								JSONObject object = new JSONObject(responseString);
								final JSONArray list = object.getJSONArray("list");
								int count = object.getInt("count");
								// The offset grows by the old page size before the size is
								// replaced. Example: offset 0, size 1500, count 800 gives offset
								// 1500 and size 800; a count of 12000 would give size 5000
								// instead.
								MAX_LIMIT = MAX_LIMIT + MAX_LENGTH;
								if (count > 10000) {
									MAX_LENGTH= 5000;
								} else {
									MAX_LENGTH= count;

								}
								final SharedPreferences.Editor editor = sp.edit();// 获取编辑器
								editor.putString(mac, "true");
								stopProgressDialog();
								editor.commit();// 提交修改
								final List<MessageModle> messageModles = new ArrayList<>();
								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {
										int iSize = list.length();
										// Since && binds tighter than ||, this branch runs when
										// the list is null, or when it is empty and iszigbee is
										// "false"; it saves one placeholder row with zero-valued
										// fields, then asks the plug for its state.
										if (list == null || iSize == 0 && iszigbee.equals("false")) {
											MessageModle messageModle = new MessageModle();
											messageModle.setDate(new Date());
											messageModle.setName("1");
											messageModle.setBody_loc_key("Kwon_" + device.getDevicetype());
											messageModle.setZigbeemac(mac);
											messageModle.setDeviceid("" + device.getDeviceId());
											messageModle.setMessageID("0");
											messageModle.setCreate_date("0");
											messageModle.setYear(Time.dateToString(messageModle.getDate(), "yyyy"));
											messageModle.setMonth(Time.dateToString(messageModle.getDate(), "MM"));
											messageModle.setDay(Time.dateToString(messageModle.getDate(), "dd"));
											messageModle.setHH(Time.dateToString(messageModle.getDate(), "HH"));
											messageModle.setMm(Time.dateToString(messageModle.getDate(), "mm"));
											messageModle.setSs(Time.dateToString(messageModle.getDate(), "ss"));
											messageModle.setHumidity("0");
											messageModle.setTemperatureor("0");
											messageModle.save();
											String ss2 = Json.MibGet_SmartPlug();
											devicesend.sendData(ss2.getBytes(), null, device.getXDevice());
											mHandler.sendEmptyMessage(1);
										} else if (list == null || iSize == 0) {
											String ss2 = Json.MibGet_SmartPlug();
											devicesend.sendData(ss2.getBytes(), null, device.getXDevice());
											mHandler.sendEmptyMessage(1);
										} else {
											// Each entry's "content" is itself a JSON string. The
											// "message" and "notification" parts are parsed in
											// separate try blocks, so one entry can yield zero,
											// one or two rows, and any part that fails to parse is
											// silently dropped.
											for (int i = 0; i < iSize; i++) {
												JSONObject jsonObj = null;
												try {
													jsonObj = list.getJSONObject(i);
													String content = jsonObj.getString("content");
													String from = jsonObj.getString("from");
													String id = jsonObj.getString("id");
													String create_date = jsonObj.getString("create_date");
													JSONObject contentobject = new JSONObject(content);
													try {
														JSONObject message = contentobject.getJSONObject("message");
														String time = message.getString("time");
														String plugMac = contentobject.getString("plugMac");
														MessageModle messageModle = new MessageModle();
														// A message without "electricity" makes getString
														// throw, so the fallback reads the boolean "onoff"
														// instead; if both are absent, the outer catch drops
														// the whole message part.
														try {
															String electricity = message.getString("electricity");
															messageModle.setBody_loc_key(electricity);
															messageModle.setName("electricity_1042");
														} catch (Exception e) {
															boolean onoff = message.getBoolean("onoff");
															messageModle.setName("onoff__1042");
															if (onoff)
																messageModle.setBody_loc_key("true");
															else
																messageModle.setBody_loc_key("false");
														}
														// The text time must match "yyyy-MM-dd HH:mm:ss";
														// the year, month, day, hour, minute and second
														// fields below are all derived from the parsed Date.
														messageModle.setDate(Time.stringToDate(time, "yyyy-MM-dd HH:mm:ss"));
														messageModle.setZigbeemac(plugMac);
														messageModle.setDeviceid(from);
														messageModle.setMessageID(id);
														messageModle.setCreate_date(create_date);
														messageModle.setYear(Time.dateToString(messageModle.getDate(), "yyyy"));
														messageModle.setMonth(Time.dateToString(messageModle.getDate(), "MM"));
														messageModle.setDay(Time.dateToString(messageModle.getDate(), "dd"));
														messageModle.setHH(Time.dateToString(messageModle.getDate(), "HH"));
														messageModle.setMm(Time.dateToString(messageModle.getDate(), "mm"));
														messageModle.setSs(Time.dateToString(messageModle.getDate(), "ss"));
														messageModle.setHumidity("0");
														messageModle.setTemperatureor("0");
														messageModles.add(messageModle);
													} catch (Exception e) {

													}
													try {
														JSONObject notification = contentobject.getJSONObject("notification");
														final String body_loc_key = notification.getString("body_loc_key");
														final JSONArray loc_args = notification.getJSONArray("body_loc_args");
														final String timer = loc_args.getString(0);
														String name = notification.getString("title");
														MessageModle messageModle = new MessageModle();
														messageModle.setDate(Time.stringToDate(timer, "yyyy-MM-dd HH:mm:ss"));
														messageModle.setName(name);
														messageModle.setBody_loc_key(body_loc_key);
														// Notification rows are keyed by this screen's
														// device MAC, while message rows use the plugMac
														// from the content.
														messageModle.setZigbeemac(device.getMacAddress());
														messageModle.setDeviceid(from);
														messageModle.setMessageID(id);
														messageModle.setCreate_date(create_date);
														messageModle.setYear(Time.dateToString(messageModle.getDate(), "yyyy"));
														messageModle.setMonth(Time.dateToString(messageModle.getDate(), "MM"));
														messageModle.setDay(Time.dateToString(messageModle.getDate(), "dd"));
														messageModle.setHH(Time.dateToString(messageModle.getDate(), "HH"));
														messageModle.setMm(Time.dateToString(messageModle.getDate(), "mm"));
														messageModle.setSs(Time.dateToString(messageModle.getDate(), "ss"));
														messageModle.setHumidity("0");
														messageModle.setTemperatureor("0");
														messageModles.add(messageModle);
													} catch (Exception e) {

													}
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
											}
										}
									}
								});
								DataSupport.saveAll(messageModles);
								thread.start();

								// Chains the next page from inside the success callback, using the
								// offset and size updated above.
								getAllMessage("false");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches up to MAX_Refresh messages after Create_date from offset MAX_LIMIT and parses them
	 * in the same two forms as getAllMessage. It stops at the first row whose create_date equals
	 * Create_date, or else saves the whole page and posts another refresh pass.
	 */
	private void RefreshMessage(String Create_date) {
		try {
			HttpAgent2.getInstance().GetMessagesID("" + MAX_LIMIT, "" + MAX_Refresh, device.getDeviceId(), Create_date,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// A failed refresh only calls Login; isRefreshMessage keeps its
							// current value.
							HttpAgent2.getInstance().Login(MeteringPluginActivity.this, statusCode, responseString);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							try {
								JSONObject object = new JSONObject(responseString);
								final JSONArray list = object.getJSONArray("list");
								// Example: with offset 0 and size 100, the next request would use
								// offset 100; the size is then forced to 100.
								MAX_LIMIT = MAX_LIMIT + MAX_Refresh;
								MAX_Refresh = 100;
								final SharedPreferences.Editor editor = sp.edit();// 获取编辑器
								editor.putString(mac, "true");
								stopProgressDialog();
								editor.commit();// 提交修改
								final int iSize = list.length();
								// An empty page ends the pass with the refresh gate open and posts
								// nothing.
								if (list == null || iSize == 0) {
									isRefreshMessage = true;
								} else {
									final List<MessageModle> messageModles = new ArrayList<>();
									for (int i = 0; i < iSize; i++) {
										JSONObject jsonObj = null;
										try {
											jsonObj = list.getJSONObject(i);
											String content = jsonObj.getString("content");
											String from = jsonObj.getString("from");
											String id = jsonObj.getString("id");
											String create_date = jsonObj.getString("create_date");
											JSONObject contentobject = new JSONObject(content);
											try {
												JSONObject message = contentobject.getJSONObject("message");
												String time = message.getString("time");
												String plugMac = contentobject.getString("plugMac");
												MessageModle messageModle = new MessageModle();
												try {
													String electricity = message.getString("electricity");
													messageModle.setBody_loc_key(electricity);
													messageModle.setName("electricity_1042");
												} catch (Exception e) {
													boolean onoff = message.getBoolean("onoff");
													messageModle.setName("onoff__1042");
													if (onoff)
														messageModle.setBody_loc_key("true");
													else
														messageModle.setBody_loc_key("false");
												}
												messageModle.setDate(Time.stringToDate(time, "yyyy-MM-dd HH:mm:ss"));
												messageModle.setZigbeemac(plugMac);
												messageModle.setDeviceid(from);
												messageModle.setMessageID(id);
												messageModle.setCreate_date(create_date);
												messageModle.setYear(Time.dateToString(messageModle.getDate(), "yyyy"));
												messageModle.setMonth(Time.dateToString(messageModle.getDate(), "MM"));
												messageModle.setDay(Time.dateToString(messageModle.getDate(), "dd"));
												messageModle.setHH(Time.dateToString(messageModle.getDate(), "HH"));
												messageModle.setMm(Time.dateToString(messageModle.getDate(), "mm"));
												messageModle.setSs(Time.dateToString(messageModle.getDate(), "ss"));
												messageModle.setHumidity("0");
												messageModle.setTemperatureor("0");
												// Reaching the row already stored locally saves only
												// the rows collected before it; the return leaves
												// onSuccess entirely, so no further rows are read
												// and no new pass is posted.
												if (create_date.equals(Create_date)) {
													isRefreshMessage = true;
													DataSupport.saveAll(messageModles);
													return;
												} else {
													// Closes the gate while a page is being collected,
													// so a timer tick arriving now issues no overlapping
													// request.
													isRefreshMessage = false;
													messageModles.add(messageModle);
												}
											} catch (Exception e) {

											}
											try {
												JSONObject notification = contentobject.getJSONObject("notification");
												final String body_loc_key = notification.getString("body_loc_key");
												final JSONArray loc_args = notification.getJSONArray("body_loc_args");
												final String timer = loc_args.getString(0);
												String name = notification.getString("title");
												MessageModle messageModle = new MessageModle();
												messageModle.setDate(Time.stringToDate(timer, "yyyy-MM-dd HH:mm:ss"));
												messageModle.setName(name);
												messageModle.setBody_loc_key(body_loc_key);
												messageModle.setZigbeemac(device.getMacAddress());
												messageModle.setDeviceid(from);
												messageModle.setMessageID(id);
												messageModle.setCreate_date(create_date);
												messageModle.setYear(Time.dateToString(messageModle.getDate(), "yyyy"));
												messageModle.setMonth(Time.dateToString(messageModle.getDate(), "MM"));
												messageModle.setDay(Time.dateToString(messageModle.getDate(), "dd"));
												messageModle.setHH(Time.dateToString(messageModle.getDate(), "HH"));
												messageModle.setMm(Time.dateToString(messageModle.getDate(), "mm"));
												messageModle.setSs(Time.dateToString(messageModle.getDate(), "ss"));
												messageModle.setHumidity("0");
												messageModle.setTemperatureor("0");
												// Same stop rule for the notification form, applied
												// to the same entry's create_date.
												if (create_date.equals(Create_date)) {
													isRefreshMessage = true;
													DataSupport.saveAll(messageModles);
													return;
												} else {
													isRefreshMessage = false;
													messageModles.add(messageModle);
												}
											} catch (Exception e) {

											}
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
									}
									// A page without the known create_date is saved whole, the
									// gate reopens, and what 5 starts another pass, which resets
									// the offset and re-reads the newest stored date.
									DataSupport.saveAll(messageModles);
									isRefreshMessage = true;
									mHandler.sendEmptyMessage(5);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Asks the plug for its current state each time the screen resumes; any exception is
		// ignored, for example when no extras were given and device is still null.
		try {
			String ss2 = Json.MibGet_SmartPlug();
			devicesend.sendData(ss2.getBytes(), null, device.getXDevice());
		} catch (Exception e) {

		}
		// Allows a later case-4 message to schedule the timer again after onStop cleared this
		// flag.
		isRefreshMessageThread = true;
	}

	/**
	 * Replaced with a new Timer in case 4, because onStop cancels the timer and sets this field to
	 * null.
	 */
	private Timer timethread = new Timer();
	/**
	 * Each run only posts what 5, so the refresh itself happens on the Handler's thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(5);
		}
	};

	/**
	 * Same value as the literal 5 that mHandler switches on for a refresh pass.
	 */
	private static final int GET_MESSAGE = 5;
	/**
	 * Gate read by mHandler case 5: a refresh starts only when it is true, and RefreshMessage sets
	 * it false while collecting a page.
	 */
	boolean isRefreshMessage = true;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4:
					updateRefreshMessage = new Thread() {
						public void run() {
							timethread = new Timer();
							if (isRefreshMessageThread) {
								// The first tick comes after 500 ms and then every 5000 ms, unless
								// onStop has cleared the flag.
								timethread.schedule(task, 500, 5000);
							}
						}
					};
					updateRefreshMessage.start();
					break;
				case 5:
					if (isRefreshMessage) {
						// Each pass restarts at offset 0 with page size 100.
						MAX_Refresh = 100;
						MAX_LIMIT = 0;
						// Takes the largest create_date string among rows whose Deviceid matches
						// this device; the string is then the lower bound sent with the refresh
						// request.
						String create = DataSupport.select("create_date", "date").where("Deviceid == ?", device.getDeviceId() + "")
								.max(MessageModle.class, "create_date", String.class);
						RefreshMessage(create);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	private SharedPreferences sp;

	private boolean isRegisterBroadcast = false;

	private void regFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
		myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
		myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);
		// Recorded so that onDestroy unregisters only after this method has run.
		isRegisterBroadcast = true;
		Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	// 接收设备相关的广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The broadcast's MAC is compared with this screen's MAC, so pipe data from other
			// devices never changes this screen.
			final String macs = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {

				byte[] data = intent.getByteArrayExtra("data");
				// pipeData keeps the latest payload even when it belongs to another device.
				pipeData = data;
				String res;
				try {
					res = new String(data, "UTF-8");

					if (mac.equals(macs)) {
						// The same decoded JSON feeds both the switch state and the power reading;
						// each ignores payloads that lack the keys it needs.
						Changestate(res, macs);

						getPVC(res);
					}

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {

				byte[] data = intent.getByteArrayExtra("data");
				String res;
				try {
					res = new String(data, "UTF-8");
					if (mac.equals(macs)) {
						Changestate(res, macs);
						getPVC(res);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// In the sync branch pipeData is stored after parsing, not before it.
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)) {
				// Once connected, the dialog closes and the plug is asked for its state, whose
				// reply arrives as a pipe broadcast.
				stopProgressDialog();
				String ss2 = Json.MibGet_SmartPlug();
				devicesend.sendData(ss2.getBytes(), null, device.getXDevice());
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
		CloseActivityClass.activityList.remove(this);
		// Another instance may already have replaced the static reference; clearing it only when
		// it is this instance keeps the newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
		// 取消广播
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops a pending case-4 thread from scheduling; together with the cancel below, no more
		// what-5 messages come from this timer while the screen is stopped.
		isRefreshMessageThread = false;
		if (timethread != null) {
			timethread.cancel();
			timethread = null;
		}
	}

	/**
	 * Expects a payload such as {"PL":{"2.1.1.4.2":"12"}}, which shows the power label followed by
	 * "12  W". The dialog is closed first, so even a payload without these keys dismisses it while
	 * the text stays unchanged.
	 */
	public void getPVC(String res) {
		try {
			stopProgressDialog();
			JSONObject jsontemp = new JSONObject(res);
			JSONObject jsontemp2 = jsontemp.getJSONObject("PL");
			String power = jsontemp2.getString("2.1.1.4.2");
			showpvn.setText(getResources().getString(R.string.nowpower) + " " + power + "  W");
		} catch (JSONException e) {
		}
	}

	// 改变插座的状态
	protected void Changestate(String res, String mac) {
		// Reads the boolean "2.1.1.4.1" into both device and isopen, shows btn_on when it is true
		// and btn_off when it is false, then broadcasts ACTION_NAME with 1. A missing key throws
		// before the broadcast, so nothing after the dialog dismissal happens.
		try {
			stopProgressDialog();
			JSONObject jsontemp = new JSONObject(res);
			JSONObject jsontemp2 = jsontemp.getJSONObject("PL");
			device.setSwitch_(jsontemp2.getBoolean("2.1.1.4.1"));
			isopen = jsontemp2.getBoolean("2.1.1.4.1");
			if (jsontemp2.getBoolean("2.1.1.4.1")) {
				try {
					btn_off.setVisibility(View.GONE);
					btn_on.setVisibility(View.VISIBLE);
					text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
				} catch (Exception e) {

				}
			} else {
				try {
					btn_off.setVisibility(View.VISIBLE);
					btn_on.setVisibility(View.GONE);
					text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
				} catch (Exception e) {

				}
			}
			MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
		} catch (JSONException e) {
		}
	}

	/**
	 * 初始化主题
	 */
	private void initTheme() {
		// Status-bar translucency needs KitKat or later; the power-on button is tinted with the
		// current theme's colour, and the status bar gets a black tint resource.
		ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(this);
		// 设置状态栏透明
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		btn_on.setColorFilter(getResources().getColor(ThemeUtils.changeTheme(theme)));

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		// 设置一个样式背景给状态栏
		tintManager.setStatusBarTintResource(R.color.base_color_text_black);
		// 设置侧滑效果
		setEdgeFromLeft();
		// Swipe-back starts from the left edge and keeps the default exit animation override off.
		setOverrideExitAniamtion(false);
	}

	/**
	 * 透明状态栏
	 * @param on
	 */
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit, using |= or &= ~, so other window flags
		// are preserved.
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

	private void initData() {
		// The touch listeners swap to pressed images on ACTION_DOWN and act on ACTION_UP;
		// returning false leaves the event unconsumed.
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.back_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.back);
				}
				return false;
			}
		});
		more.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					more.setImageResource(R.drawable.more_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Opens MoreGrayActivity with this device's MAC and the metering-socket
					// marker.
					more.setImageResource(R.drawable.more);
					Bundle b = new Bundle();
					b.putSerializable(Constants.Metering_Socket, "MeteringSocket");
					b.putSerializable("device-mac", mac);
					Intent intent = new Intent();
					intent.setClass(v.getContext(), MoreGrayActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}
				return false;
			}
		});
		// initData runs before regFilter, so no state reply has arrived yet and isopen still holds
		// its initial false here; this therefore shows the closed state over the one initView set
		// from "device-switch", until Changestate reports.
		if (isopen) {
			btn_off.setVisibility(View.GONE);
			btn_on.setVisibility(View.VISIBLE);
			text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
		} else {
			btn_off.setVisibility(View.VISIBLE);
			btn_on.setVisibility(View.GONE);
			text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
		}
		btn_on.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_on.setImageResource(R.drawable.e_poweron_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// btn_on is the visible button while the plug is on, so releasing it sends the
					// off command; isopen changes at once and the dialog waits for the pipe reply.
					String s = Json.SmartPlug_Off(123, "999");

					byte[] b = s.getBytes();
					devicesend.sendData(b, null, device.getXDevice());
					isopen = false;
					startProgressDialog(getResources().getString(R.string.sending));
					btn_on.setImageResource(R.drawable.e_poweron);
				}
				return false;
			}
		});
		btn_off.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_off.setImageResource(R.drawable.e_poweroff);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// btn_off is visible while the plug is off, so releasing it sends the on
					// command.
					String s = Json.SmartPlug_On(123, "999");

					byte[] b = s.getBytes();
					devicesend.sendData(b, null, device.getXDevice());
					isopen = true;
					startProgressDialog(getResources().getString(R.string.sending));
					btn_off.setImageResource(R.drawable.e_poweroff_press);
				}
				return false;
			}
		});
		add_delay.setOnClickListener(this);
		add_period.setOnClickListener(this);
		openoroff.setOnClickListener(this);
		openElectricity.setOnClickListener(this);
	}

	public Device device;

	private void initView() {
		back = (ImageButton) findViewById(R.id.img_back_about);
		more = (ImageButton) findViewById(R.id.zigbee_ok);
		btn_on = (ImageButton) findViewById(R.id.img_btn_conteol_on);
		btn_off = (ImageButton) findViewById(R.id.img_btn_conteol_off);
		add_delay = (LinearLayout) findViewById(R.id.add_delay);
		add_period = (LinearLayout) findViewById(R.id.add_period);
		openoroff = (LinearLayout) findViewById(R.id.open_plug);
		openElectricity = (LinearLayout) findViewById(R.id.open_Electricity);
		text_socket = (TextView) findViewById(R.id.text_socket);
		showpvn = (TextView) findViewById(R.id.showpvn);
		hd_title = (TextView) findViewById(R.id.hd_title);
		// The extras supply the MAC, the initial switch state and the title; without extras,
		// device stays null and no connection is made.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mac = b.getString("device-mac");
			if (b.getBoolean("device-switch")) {
				btn_off.setVisibility(View.GONE);
				btn_on.setVisibility(View.VISIBLE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
			} else {
				btn_off.setVisibility(View.VISIBLE);
				btn_on.setVisibility(View.GONE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
			}
			String name = b.getString("device-name");
			// The device is looked up by MAC; initDevice runs only when it has an XDevice, while
			// connectDevice is called either way.
			device = DeviceManage.getInstance().getDevice(mac);
			if(device.getXDevice()!=null)
			{
				XlinkAgent.getInstance().initDevice(device.getXDevice());
			}
			hd_title.setText(name);
			devicesend.connectDevice(device.getXDevice());
			SocketControl.setmMac(mac);
		}
	}

	private CustomProgressDialog progressDialog = null;

	/**
	 * A dialog is created only when none exists, so the message is set only then; calling again
	 * while one is showing keeps its original text.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}

		progressDialog.show();
	}

	/**
	 * Stop progress dialog.
	 */
	private void stopProgressDialog() {
		// Setting the field to null after dismissal makes the next start build a new dialog with
		// the new message.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		String s;
		switch (v.getId()) {
			case R.id.open_plug:
				// Toggles isopen, sends the matching command and updates the cached device switch
				// before any reply; Changestate later overwrites both from the plug's report.
				if (isopen) {
					isopen = false;
					s = Json.SmartPlug_Off(123, "999");
					byte[] b = s.getBytes();
					devicesend.sendData(b, null, device.getXDevice());
					device.setSwitch_(isopen);
				} else {

					isopen = true;
					s = Json.SmartPlug_On(123, "999");
					byte[] c = s.getBytes();
					devicesend.sendData(c, null, device.getXDevice());
					device.setSwitch_(isopen);
				}
				startProgressDialog(getResources().getString(R.string.sending));
				break;
			case R.id.add_period:
				// Opens PlugTimerTiming for this MAC with the "plug-usbpower" marker.
				Bundle b1 = new Bundle();
				b1.putSerializable("plug-usbpower", "Power");
				b1.putSerializable(Constants.Metering_Socket, "MeteringSocket");
				b1.putSerializable("device-mac", mac);
				Intent intper = new Intent();
				intper.putExtras(b1);
				intper.setClass(v.getContext(), PlugTimerTiming.class);
				v.getContext().startActivity(intper);
				break;
			case R.id.add_delay:
				Bundle b = new Bundle();
				b.putSerializable("plug-power", "Power");
				b.putSerializable(Constants.Metering_Socket, "MeteringSocket");
				b.putSerializable("device-mac", mac);
				// Passes the current local on/off state to PlugCustomTime along with the MAC.
				b.putSerializable("onoff", isopen);
				Intent intent = new Intent();
				intent.setClass(v.getContext(), PlugCustomTime.class);
				intent.putExtras(b);
				v.getContext().startActivity(intent);

				break;
			case R.id.open_Electricity:
				Bundle b2 = new Bundle();
				// Opens the electricity screen with the MAC and the device type from the cached
				// Device.
				b2.putSerializable("device-mac", mac);
				b2.putSerializable("device-type", device.getDevicetype());
				Intent intelctricity = new Intent();
				intelctricity.putExtras(b2);
				intelctricity.setClass(v.getContext(), ZigbeeElectricityActivity.class);
				v.getContext().startActivity(intelctricity);
				break;
		}
	}
}
