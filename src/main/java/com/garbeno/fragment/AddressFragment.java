/*
 * Lists the user's smart-home devices in a pull-to-refresh list and keeps each Device in
 * DeviceManage current from server calls and device replies. On creation it binds the list, reads
 * the stored user name and fetches the subscribed devices. That reply posts message 3, after which
 * SendDeviceData connects to or queries every device on background threads. Device replies arrive
 * as broadcasts and are parsed by initdatajson, setPlugo and Samrt_ZigbeeGW, which update the
 * Device objects and post message 2 so mHandler rebinds the list on its looper. The device list,
 * the zigbee input and output lists, the gateway adapter and the last created instance are static
 * and shared.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.Air2Activity;
import com.garbeno.IpcMainActivity;
import com.garbeno.MainActivity;
import com.garbeno.MeteringPluginActivity;
import com.garbeno.R;
import com.garbeno.ShareActivity;
import com.garbeno.SocketControl;
import com.garbeno.adapter.DeviceListAdapter;
import com.garbeno.adapter.GatewaySceneAdapter;
import com.garbeno.back.MyCallInterface;
import com.garbeno.bean.Device;
import com.garbeno.bean.InputBase;
import com.garbeno.bean.OutputBase;
import com.garbeno.gas.activity.GasActivity;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.AirDetector;
import com.garbeno.json.GasJson;
import com.garbeno.json.Json;
import com.garbeno.json.RemoteJson;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.Fragment_Value;
import com.garbeno.modle.NewsList;
import com.garbeno.modle.ZigbeeSensorModele;
import com.garbeno.remote.RemoteListActivity;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.dialog.PopDialogo_offline_Device;
import com.garbeno.view.listview.ReFlashListView;
import com.garbeno.view.pop.PopChageDeviceName;
import com.garbeno.zigbee.Zigbee_Activity;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also takes list taps through onItemClick. List positions run one ahead of the devices list, so
 * the tap and long-press handlers both subtract one to reach the matching Device.
 */
public class AddressFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Message code that makes mHandler end the pull-to-refresh animation and rebind; the other
	 * codes, 2 (rebind) and 3 (rebind and re-query), are written as plain literals.
	 */
	protected static final int REF = 1;
	private View view;
	private ReFlashListView device_listview;
	private static LinearLayout ipc_linear;
	/**
	 * Passed unchanged to the ZigbeeGW and Json query builders with each query this class sends.
	 */
	private String TEID = "999";
	private static String jsonData;
	private String UserName;
	public MyCallInterface mc;
	/**
	 * Reassigned on every rebind to the list handed to updataDeviceListView, so tap positions
	 * index the same list the adapters were last given.
	 */
	public static ArrayList<Device> devices;
	/**
	 * Replaced with an empty list on each onStart and appended to by Samrt_ZigbeeGW for every
	 * zigbee entry in a gateway reply, so entries pile up across replies until the next start.
	 */
	public static ArrayList<InputBase> input_list;
	/**
	 * Same lifetime as input_list, but only entries from the second gateway array are added here.
	 */
	public static ArrayList<OutputBase> output_list;
	/**
	 * Raw bytes of the last pipe payload, stored even when decoding or parsing failed.
	 */
	byte[] pipeData;
	/**
	 * Per-reply counters in Samrt_ZigbeeGW: howmany counts the first array, rgbmany the second,
	 * allmany their sum; all are reset at the start of each parse.
	 */
	int howmany = 0;
	int allmany = 0;
	int rgbmany = 0;
	/**
	 * False between onPause and onResume; while false the receiver drops every broadcast, so
	 * replies arriving in that window are never applied.
	 */
	private boolean isresume = true;
	/**
	 * Lets the first onResume skip SendDeviceData, because onCreateView has already started the
	 * fetch whose reply triggers it.
	 */
	private boolean isfirst = true;
	private DeviceListAdapter adapter;
	private ImageView image_ipc;
	/**
	 * Scratch reference overwritten by each parser and by the server loader with whichever Device
	 * is being updated; it is not bound to any one row.
	 */
	public Device device;
	/**
	 * Set to this in onCreateView, so it holds the instance whose view was created most recently.
	 */
	public static AddressFragment islluuunn;
	private String object_id;
	/**
	 * Number of devices SendDeviceData started threads for on its last run.
	 */
	private int value = 0;
	private static final String TAG = "AddressFragment";

	/**
	 * Built on the same devices list as the list adapter on the first bind and notified on every
	 * later rebind.
	 */
	public static GatewaySceneAdapter gawadapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_device, container, false);
		// init must run first: it finds the list and IPC views that ineven attaches listeners to
		// and creates the adapter that the messages posted after initdata's server reply rebind.
		init(); // 初始化
		initdata();
		ineven();
		islluuunn = this;
		return view;
	}

	// 注册广播
	private boolean isRegisterBroadcast = false;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, Intent intent) {
			// Every action below is ignored while the fragment is paused.
			if (isresume) {
				String action = intent.getAction();
				String mac = intent.getStringExtra("device-mac");
				// Each parser looks for its own keys in the same payload and its failure is caught
				// on its own, so a payload that fits none of them is dropped without stopping the
				// others.
				if (action.equals(Constants.BROADCAST_RECVPIPE)) {
					byte[] data = intent.getByteArrayExtra("data");
					String res = "";
					try {
						res = new String(data, "UTF-8");
						try {
							// Throws unless the payload has a "PL" object with the "2.1.1.2.1"
							// basic-info block, which makes this a no-op for other replies.
							initdatajson(res, mac);
						} catch (JSONException e) {

						}
						// setPlugo catches its own JSON errors, so it needs no guard here.
						setPlugo(res, mac);
						try {
							Samrt_ZigbeeGW(res, mac);
						} catch (Exception e) {

						}

					} catch (UnsupportedEncodingException e) {
					}
					pipeData = data;
				} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
					byte[] data = intent.getByteArrayExtra("data");
					String res = "";
					try {
						res = new String(data, "UTF-8");
						try {
							initdatajson(res, mac);
						} catch (JSONException e) {

						}
						setPlugo(res, mac);

						try {
							Samrt_ZigbeeGW(res, mac);
						} catch (Exception e) {

						}
					} catch (UnsupportedEncodingException e) {
					}
					pipeData = data;
				} else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
					int status = intent.getIntExtra("status", -1);
					// -3 marks the device online and -2 offline; any other status, including the
					// -1 default when the extra is missing, changes nothing.
					if (status == -3) {
						try {
							((MainActivity) getActivity()).setDeviceStatus(true, DeviceManage.getInstance().getDevice(mac));
						} catch (Exception e) {

						}
					} else if (status == -2) {
						try {
							((MainActivity) getActivity()).setDeviceStatus(false, DeviceManage.getInstance().getDevice(mac));
						} catch (Exception e) {

						}
					}
				} else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)
						|| action.equals(Constants.BROADCAST_EXIT)) {

				} else if (action.equals(Constants.ACTION_NAME)) {
					// Posting to mHandler instead of rebinding inline keeps the list update on the
					// handler's looper.
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				} else if (action.equals(Constants.BROADCAST_NUMBER)) {
					device = DeviceManage.getInstance().getDevice(mac);
					// time, number plus zigbeename, and NewsNumber all come from the broadcast
					// extras; the number and zigbeename strings are joined with no separator.
					device.setTime(intent.getStringExtra("time"));
					device.setNUMBER(intent.getStringExtra("number")
							+ intent.getStringExtra("zigbeename"));
					// A missing or non-numeric NewsNumber is caught, leaving the previous count in
					// place while the other fields still update.
					try {
						device.setNewsNumber(Integer.parseInt(intent
								.getStringExtra("NewsNumber")));
					} catch (Exception e) {
					}
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				} else if (action.equals("MotionEvent1")) {
					// Scrolls the device list back to its first row.
					device_listview.setSelection(0);

				} else if (intent.getAction().equals(Constants.BROADCAST_THEME)) {
					// Retints the IPC icon to the colour of the newly chosen theme.
					ThemeUtils.Theme currentTheme = ThemeUtils
							.getCurrentTheme(getActivity());
					image_ipc
							.setColorFilter(getActivity()
                                    .getResources().getColor(
											ThemeUtils.changeTheme(currentTheme)));
				}
			}
		}
	};

	/**
	 * Registers for all nine actions here and unregisters only in onDestroy, so the receiver
	 * outlives view recreation; isresume decides whether anything is acted on.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_EXIT);
		myIntentFilter.addAction(Constants.BROADCAST_NUMBER);
		myIntentFilter.addAction(Constants.ACTION_NAME);
		myIntentFilter.addAction("MotionEvent1");
		myIntentFilter.addAction(Constants.BROADCAST_THEME);
		try {
			isRegisterBroadcast = true;
			Utils.registerReceiver(activity, mBroadcastReceiver, myIntentFilter);
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the saved user name (empty when none is stored) and starts the subscription fetch
	 * whose reply leads to SendDeviceData.
	 */
	public void initdata() {
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		UserName = sp.getString("USER_NAME", "");

		Getnewdevice(); // 获取订阅

	}

	/**
	 * Starts one thread per known device that initialises and subscribes it, then either connects
	 * it or sends the status query for its type; the replies come back through the broadcast
	 * receiver.
	 */
	private void SendDeviceData() {
		value = 0;
		try {
			ArrayList<Device> listDev = DeviceManage.getInstance().getDevices();
			// With no devices yet it restarts the subscription fetch; that fetch always posts
			// message 3, which calls this method again.
			if (listDev == null || listDev.isEmpty()) {
				initdata();

			} else {
				for (final Device device : listDev) {
					value++;
					// One thread per device so a slow SDK call for one device does not hold up the
					// rest; the loop variable is final so each thread captures its own Device.
					Thread th = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Initialise and subscribe happen for every device whatever its
								// version; the subscribe result is not looked at.
								XlinkAgent.getInstance().initDevice(
										device.getXDevice());
								XlinkAgent
										.getInstance()
										.subscribeDevice(
												device.getXDevice(),
												device.getAccessKey(),
												new SubscribeDeviceListener() {

													@Override
													public void onSubscribeDevice(
															XDevice arg0,
															int arg1) {

													}
												});

								JLog.i("设备version" + device.getVersion());
								// Version 1 connects with the access key already stored on the
								// Device; version 2 first takes the key from the XDevice; any
								// other version stops after subscribing.
								if (device.getVersion() == 1) {
									((MainActivity) getActivity()).isAuthConnect = true;
									// An offline device is asked to connect; an online one is sent
									// the query for its type: 0x0301 gets the ZigbeeGW query,
									// 0x0411 and 0x0412 the Json smart-plug query, 0x0413
									// AirDetector, 0x0064 RemoteJson and 0x0414 GasJson; any other
									// type is sent nothing.
									if (!device.isDevicestate()) {// 登录
										((MainActivity) getActivity())
												.connectDevice(device
														.getXDevice());
									} else {
										if (device.getDevicetype() == 0x0301) { // zigbee网关
											((MainActivity) getActivity())
													.sendData(
															ZigbeeGW.MibGet_ZigbeeGW(
																	TEID)
																	.getBytes(),
															null,
															device.getXDevice());
										} else if (device.getDevicetype() == 0x0411
												|| device.getDevicetype() == 0x0412) {
											((MainActivity) getActivity())
													.sendData(
															Json.MibGet_SmartPlug(
																	TEID)
																	.getBytes(),
															null,
															device.getXDevice());
										} else if (device.getDevicetype() == 0x0413) {
											((MainActivity) getActivity())
													.sendData(
															AirDetector
																	.GetDeviceMessage()
																	.getBytes(),
															null,
															device.getXDevice());
										} else if (device.getDevicetype() == 0x0064) {
											((MainActivity) getActivity())
													.sendData(
															RemoteJson
																	.GetDeviceMessage()
																	.getBytes(),
															null,
															device.getXDevice());

										} else if (device.getDevicetype() == 0x0414) {
											((MainActivity) getActivity())
													.sendData(
															GasJson
																	.GetDeviceMessage()
																	.getBytes(),
															null,
															device.getXDevice());

										}
									}
								} else if (device.getVersion() == 2) {
									// Copying the key from the XDevice first means the check below
									// sees the key the SDK currently holds.
									device.setAccessKey(device.getXDevice()
											.getAccessKey());

									// A positive key follows the same connect-or-query path as
									// version 1; zero or a negative key opens the password dialog
									// and ends the refresh spinner instead.
									if (device.getAccessKey() > 0) {
										((MainActivity) getActivity()).isAuthConnect = true;
										if (!device.isDevicestate()) {
											((MainActivity) getActivity())
													.connectDevice(device
															.getXDevice());
										} else {
											if (device.getDevicetype() == 0x0301) { // zigbee网关
												((MainActivity) getActivity())
														.sendData(
																ZigbeeGW.MibGet_ZigbeeGW(
																		TEID)
																		.getBytes(),
																null,
																device.getXDevice());
											} else if (device.getDevicetype() == 0x0411
													|| device.getDevicetype() == 0x0412) {
												((MainActivity) getActivity())
														.sendData(
																Json.MibGet_SmartPlug(
																		TEID)
																		.getBytes(),
																null,
																device.getXDevice());
											} else if (device.getDevicetype() == 0x0413) {
												((MainActivity) getActivity())
														.sendData(
																AirDetector
																		.GetDeviceMessage()
																		.getBytes(),
																null,
																device.getXDevice());
											} else if (device.getDevicetype() == 0x0064) {
												((MainActivity) getActivity())
														.sendData(
																RemoteJson
																		.GetDeviceMessage()
																		.getBytes(),
																null,
																device.getXDevice());

											} else if (device.getDevicetype() == 0x0414) {
												((MainActivity) getActivity())
														.sendData(
																GasJson
																		.GetDeviceMessage()
																		.getBytes(),
																null,
																device.getXDevice());

											}
										}
									} else { // 弹出输入密码的框框
										((MainActivity) getActivity())
												.openDevicePassword(device
														.getXDevice());
										try {
											device_listview.onRefreshFinished();
										} catch (Exception e) {

										}
									}
								}
							} catch (Exception e) {
							}
						}
					});
					th.start();
				}
			}
		} catch (Exception e) {

		}
		// Reported as soon as the threads are started, not when they finish, so it equals the
		// device count; it stays 0 on the empty-list path.
		Fragment_Value.setValue("" + value);
		MyApp.getApp().sendBroad("seting", "value",
				2);
	}

	@Override
	public void onDestroy() {
		// 注销广播
		if (isRegisterBroadcast) {
			// Paired with the registration in onAttach, so the receiver lives from attach to
			// destroy.
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	public void onDetach() {
		super.onDetach();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onStart() {
		// Fresh lists on every start, so zigbee entries parsed before the fragment was stopped are
		// dropped.
		input_list = new ArrayList<InputBase>();
		output_list = new ArrayList<OutputBase>();
		super.onStart();

	}

	public void onStop() {
		super.onStop();
	}

	public void onResume() {
		super.onResume();
		// Later resumes re-query every device so the list reflects changes made while away.
		if (!isfirst) {
			SendDeviceData();
		} else {
			isfirst = false;
		}
		isresume = true;
	}

	public void onPause() {
		super.onPause();
		// From here until the next onResume the receiver ignores broadcasts.
		isresume = false;
	}

	private void ineven() {
		ipc_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent add_contact = new Intent(getActivity(),
						IpcMainActivity.class);
				// Passes IpcMainActivity's static isConnectApWifi flag through to the activity
				// being started.
				add_contact.putExtra("isConnectApWifi",
						IpcMainActivity.isConnectApWifi);
				add_contact.setClass(getActivity(), IpcMainActivity.class);
				getActivity().startActivity(add_contact);
			}
		});

		device_listview
				.setOnRefreshListener(new ReFlashListView.OnRefreshListener() {

					@Override
					public void toRefresh() {
						// A pull re-queries all devices and ends the spinner on a fixed timer
						// rather than when replies arrive.
						Refreshdata();
					}
				});

		device_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							final View view, final int position, long id) {
						// Same one-position shift as onItemClick, so index points into devices.
						final int index = position - 1;

						new ActionSheetDialog(view.getContext())
								.builder()
								.setTitle(
										devices.get(index).getDevicename())
								.setCancelable(false)
								.setCanceledOnTouchOutside(false)

								.addSheetItem(
										view.getContext().getString(
												R.string.Modify_name),
										ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {

											@Override
											public void onClick(int which) {
												// Offline devices get the offline popup instead of
												// the rename popup.
												if (!devices.get(index).isDevicestate()) {
													PopDialogo_offline_Device popupWindow = new PopDialogo_offline_Device(
															view.getContext(),
															devices.get(index).getDevicetype());
													popupWindow
															.showAtLocation(
																	view,
																	Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
																	0, 0);
												} else {
													PopChageDeviceName popupWindow = new PopChageDeviceName(
															view.getContext(),
															devices.get(index).getMacAddress(),
															devices.get(index).getDevicetype(),
															devices.get(index).getDevicename(),
															false);
													popupWindow.showAtLocation(
															view,
															Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
															0);
												}
											}
										})
								.addSheetItem(
										view.getContext().getString(
												R.string.share_device),
										ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {

											@Override
											public void onClick(int which) {
												Bundle b = new Bundle();
												// Shares by the XDevice MAC, passed under the same
												// "device-mac" key the control screens use.
												b.putSerializable("device-mac",
														devices.get(index)
																.getXDevice()
																.getMacAddress());
												Intent i = new Intent();
												i.putExtras(b);
												i.setClass(getActivity(),
														ShareActivity.class);
												startActivity(i);
											}
										})

								.addSheetItem(
										view.getContext().getString(
												R.string.Release_connection),
										ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {

											@Override
											public void onClick(int which) {
												DialogTips dialog = new DialogTips(
														view.getContext(),
														devices.get(index)
																.getDevicename(),

														view.getContext()
																.getString(
																		R.string.Delete_device),
														view.getContext()
																.getString(
																		R.string.ok),
														true, true);
												dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialogInterface,
															int userId) {
														// The MAC is read before the async call so the later
														// removal targets the device confirmed here, even if
														// the list changes before the reply arrives.
														final String mac = devices.get(index).getMacAddress();
														// The subscription is cancelled by the XDevice's
														// numeric device id, sent as a string.
														HttpAgent2
																.getInstance()
																.Cancelsubscribe(
																		""
																				+ devices
																						.get(index)
																						.getXDevice()
																						.getDeviceId(),
																		new TextHttpResponseHandler() {

																			@Override
																			public void onFailure(
																					int arg0,
																					Header[] arg1,
																					String arg2,
																					Throwable arg3) {
																				JLog.i("取消订阅失败"
																						+ arg2);
																				// On failure the user sees an error tip and the
																				// status and body are handed to Login; the device
																				// stays in the list.
																				XlinkUtils
																						.shortTips(getResources()
																								.getString(
																										R.string.operator_error));
																				HttpAgent2
																						.getInstance()
																						.Login(getActivity(),
																								arg0,
																								arg2);

																			}

																			@Override
																			public void onSuccess(
																					int arg0,
																					Header[] arg1,
																					String arg2) {

																				JLog.i("取消订阅成功"
																						+ arg2);
																				// Only a successful cancel removes the device
																				// locally, and message 2 then rebinds the list from
																				// DeviceManage.
																				DeviceManage
																						.getInstance()
																						.removeDevice(mac);
																				Message message = new Message();
																				message.what = 2;
																				mHandler.sendMessage(message);
																			}

																		});
													}
												});

												dialog.show();

											}
										}).show();

						// Returning true consumes the long press, so the normal item click does
						// not also fire.
						return true;
					}
				});
	}

	/**
	 * Queries every device, then after 5 seconds posts REF to stop the refresh animation and
	 * rebind whatever replies have arrived.
	 */
	private void Refreshdata() {
		SendDeviceData();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// An interrupted sleep is ignored and REF is still posted, so the spinner
					// always stops.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	private void init() {
		device_listview = (ReFlashListView) view
				.findViewById(R.id.Lstv_Device);
		// Binds whatever DeviceManage holds now, which can be empty until the subscription reply
		// arrives.
		updataDeviceListView(DeviceManage.getInstance().getDevices());
		device_listview.setOnItemClickListener(this);
		ipc_linear = (LinearLayout) view.findViewById(R.id.IPC_control);
		image_ipc = (ImageView) view.findViewById(R.id.image_ipc);
		ThemeUtils.Theme currentTheme = ThemeUtils
				.getCurrentTheme(getActivity());
		// Tints the IPC icon for the theme in effect when the view is built; later changes come
		// through BROADCAST_THEME.
		image_ipc.setColorFilter(getActivity().getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
	}

	// 数据访问接口
	public void updataDeviceListView(ArrayList<Device> devices) {
		// Writes the static field, so every instance and the adapters see the list passed in the
		// latest call.
		this.devices = devices;

		// The first call creates both adapters on the same list; later calls pass the new list to
		// the list adapter and notify both.
		if (adapter == null) {
			adapter = new DeviceListAdapter(getActivity(), this.devices);
			device_listview.setAdapter(adapter);
			gawadapter = new GatewaySceneAdapter(getActivity(), this.devices);
		} else {

			adapter.setDevices(devices);
			adapter.notifyDataSetChanged();
			gawadapter.notifyDataSetChanged();
		}
	}

	private void toControlDeviceActivity(Device device, View v) {
		// Online devices open the control screen for their type, with MAC and name as extras; a
		// type not listed here opens nothing.
		if (device.isDevicestate()) { // 在线
			Bundle b = new Bundle();
			b.putSerializable("device-mac", device.getMacAddress());
			b.putSerializable("device-name", device.getDevicename());
			// 0x0411 also passes its switch and USB-switch state, 0x0412 only its switch state;
			// the other screens get just MAC and name.
			if (device.getDevicetype() == 0x0411) {
				b.putSerializable("device-switch", device.isSwitch_());
				b.putSerializable("device-usbswitch", device.isUsb_switch());
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(getActivity(), SocketControl.class);
				startActivity(i);
			} else if (device.getDevicetype() == 0x0301) {
				Intent intent = new Intent(v.getContext(),
						Zigbee_Activity.class);
				intent.putExtras(b);
				intent.setClass(v.getContext(), Zigbee_Activity.class);
				startActivity(intent);
			} else if (device.getDevicetype() == 0x0412) {
				b.putSerializable("device-switch", device.isSwitch_());
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(getActivity(), MeteringPluginActivity.class);
				startActivity(i);

			} else if (device.getDevicetype() == 0x0413) {
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(getActivity(), Air2Activity.class);
				startActivity(i);

			} else if (device.getDevicetype() == 0x0064) {
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(getActivity(), RemoteListActivity.class);
				startActivity(i);

			} else if (device.getDevicetype() == 0x0414) {
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(getActivity(), GasActivity.class);
				startActivity(i);

			}
		} else { // 离线
			Bundle b = new Bundle();
			b.putSerializable("device-mac", device.getMacAddress());
			b.putSerializable("device-name", device.getDevicename());
			// 0x0414 opens its screen even when offline; every other offline type only shows the
			// offline popup.
			if (device.getDevicetype() == 0x0414) {
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(getActivity(), GasActivity.class);
				startActivity(i);
			} else {
				PopDialogo_offline_Device popupWindow = new PopDialogo_offline_Device(
						v.getContext(), device.getDevicetype());
				popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Row position 1 is devices index 0.
		Device device = devices.get(position - 1);
		toControlDeviceActivity(device, view);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the handler's looper, so background threads and HTTP callbacks post here
			// instead of touching the list view themselves.
			switch (msg.what) {
			case REF:
				device_listview.onRefreshFinished();
				updataDeviceListView(DeviceManage.getInstance().getDevices());
				break;
			case 2:
				updataDeviceListView(DeviceManage.getInstance().getDevices());

				break;
			case 3:
				updataDeviceListView(DeviceManage.getInstance().getDevices());
				// Message 3 comes from the subscription fetch, so a finished fetch both rebinds
				// and starts querying every device.
				SendDeviceData();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	public void setCallfuc(MyCallInterface mc) {
        this.mc = mc;
    }

	// 回传设备状态
	private void setPlugo(String res, String mac) {
		device = DeviceManage.getInstance().getDevice(mac);
		try {
			JSONObject json = new JSONObject(res);
			JSONObject PLjson = json.getJSONObject("PL");
			// Only a payload carrying the "2.1.1.4.1" boolean updates the switch state and
			// triggers a rebind.
			device.setSwitch_(PLjson.getBoolean("2.1.1.4.1"));
			device.setDevicestate(true); // 设置为在线状态
			Message message = new Message();
			message.what = 2;
			mHandler.sendMessage(message);
		} catch (JSONException e) {

		}
		try {
			JSONObject json = new JSONObject(res);
			JSONObject PLjson = json.getJSONObject("PL");
			device.setDevicestate(true); // 设置为在线状态
			// Online is set before the USB key is read, so the device counts as online even when
			// that key is missing.
			device.setUsb_switch(PLjson.getBoolean("2.1.1.4.5"));
			Message message = new Message();
			message.what = 2;
			mHandler.sendMessage(message);
		} catch (JSONException e) {

		}
		try {
			JSONObject json = new JSONObject(res);
			JSONObject PLjson = json.getJSONObject("PL");
			String devicename = "";
			// The device's type picks which key holds its name: 0x0301 reads "2.1.1.3.253", 0x0411
			// and 0x0412 "2.1.1.4.253", 0x0413 "2.1.1.7.253", 0x0064 "2.1.1.8.253", 0x0414
			// "2.1.1.9.253"; initdatajson uses the same mapping.
			switch (device.getDevicetype()) {
			case 0x0301:
				devicename = PLjson.getString("2.1.1.3.253");
				break;
			case 0x0411:
				devicename = PLjson.getString("2.1.1.4.253");
				break;
			case 0x0412:
				devicename = PLjson.getString("2.1.1.4.253");
				break;
			case 0x0413:
				devicename = PLjson.getString("2.1.1.7.253");
				break;
			case 0x0064:
				devicename = PLjson.getString("2.1.1.8.253");
				break;
			case 0x0414:
				devicename = PLjson.getString("2.1.1.9.253");
				break;
			default:
				break;
			}
			device.setDevicename(devicename);
			// Each payload that carries the name key also pushes that name to the server.
			setHttpDeviceName(device.getXDevice().getProductId(),
					device.getDeviceId(), devicename);
		} catch (JSONException e) {

		}
	}

	/**
	 * Sends the name to the server by product id and device id; a failed request is handed to
	 * Login with its status and body.
	 */
	private void setHttpDeviceName(String product_id, int deviceId, String str) {
		HttpAgent2.getInstance().SetDevicename(product_id, deviceId, str,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						HttpAgent2.getInstance().Login(getActivity(), arg0,
								arg2);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
					}

				});
		// The rebind is posted at once, not after the server replies, because the local name is
		// already set.
		Message message = new Message();
		message.what = 2;
		mHandler.sendMessage(message);
	}

	// 检查更新

	protected void updata(final Device devIce) {
		String product_id = null;
		String hardVer = "";
		String softVer = "";
		// The device type selects the product id; a type not listed leaves it null, which is
		// passed on unchanged.
		if (devIce.getDevicetype() == 0x0301) {
			product_id = Constants.Zigbee_PRODUCTID;
		} else if (devIce.getDevicetype() == 0x0411) {
			product_id = Constants.Socket_PRODUCTID;
		} else if (devIce.getDevicetype() == 0x0412) {
			product_id = Constants.Metering_Socket_PRODUCTID;
		} else if (devIce.getDevicetype() == 0x0413) {
			product_id = Constants.AIR_PRODUCTID;
		} else if (devIce.getDevicetype() == 0x0064) {
			product_id = Constants.REMOTE_PRODUCTID;
		} else if (devIce.getDevicetype() == 0x0414) {
			product_id = Constants.GAS_PRODUCTID;
		}
		final String finalProduct_id = product_id;
		final String finalHardVer = hardVer;
		final String finalSoftVer = softVer;
		HttpAgent2.getInstance().onVersion(product_id, "" + devIce.getDeviceId(),
				hardVer, softVer, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
										  String arg2, Throwable arg3) {
						HttpAgent2.getInstance().Login(getActivity(), arg0, arg2);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						try {
							JLog.i("arg2:" + arg2 + "\targ0:" + arg0);
							JSONObject json = new JSONObject(arg2);
							int current = json.getInt("current");
							int newest = json.getInt("newest");
							// For example current 3 and newest 5 requests an update and flags the
							// device; current 5 and newest 5 clears the flag.
							if (current >= newest) {
								devIce.setIsupdevice(false);
							} else {
								HttpAgent2.getInstance().onUpdevice(finalProduct_id,
										"" + devIce.getDeviceId(),
										finalHardVer, finalSoftVer, new TextHttpResponseHandler() {

											@Override
											public void onSuccess(
													int arg0,
													Header[] arg1,
													String arg2) {
												JLog.i("arg2:"
														+ arg2
														+ "\targ0:"
														+ arg0);
											}

											@Override
											public void onFailure(
													int arg0,
													Header[] arg1,
													String arg2,
													Throwable arg3) {
												JLog.i("arg2:"
														+ arg2
														+ "\targ0:"
														+ arg0);
												HttpAgent2.getInstance().Login(getActivity(), arg0,
														arg2);
											}

										});
								// The flag is set right after the update request is sent, not when
								// its reply arrives.
								devIce.setIsupdevice(true);
							}
						} catch (JSONException e) {

						}
					}

				});

	}

	/**
	 * Builds the local offset as sign, two hour digits and one code digit for the minutes, e.g.
	 * "+0530" becomes "+05.2" and "-0345" becomes "-03.3".
	 */
	public static String timeZonef() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
				Locale.getDefault());
		// SimpleDateFormat formats in the default time zone, so the GMT calendar only provides the
		// current instant and "Z" yields the phone's own offset.
		String timeZone = (new SimpleDateFormat("Z")).format(cal.getTime());
		JLog.i("timeZone：" + timeZone.substring(3, 5));
		String timezonef = timeZone.substring(3, 5);
		// Minutes 00, 15, 30 and 45 map to .0 to .3; any other value falls back to .0.
		if (timezonef.equals("00")) {
			timezonef = ".0";
		} else if (timezonef.equals("15")) {
			timezonef = ".1";
		} else if (timezonef.equals("30")) {
			timezonef = ".2";
		} else if (timezonef.equals("45")) {
			timezonef = ".3";
		} else {
			timezonef = ".0";
		}
		timeZone = timeZone.substring(0, 3) + timezonef;
		return timeZone;
	}

	/**
	 * Hour part of the local offset only, e.g. "+0530" gives "+05".
	 */
	public static String timeZone() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
				Locale.getDefault());
		String timeZone = (new SimpleDateFormat("Z")).format(cal.getTime());
		String timezonef = timeZone.substring(0, 3);
		return timezonef;
	}

	/**
	 * Handles a basic-info reply: marks the device online, stores its software version and type,
	 * sends the time-zone command, then reads the per-type name and state fields.
	 */
	protected void initdatajson(String res, String mac) throws JSONException {
		device = DeviceManage.getInstance().getDevice(mac);
		JSONObject json = new JSONObject(res);
		JSONObject PLjson = json.getJSONObject("PL");
		JSONObject basiclnfo = PLjson.getJSONObject("2.1.1.2.1");
		device.setDevicestate(true);
		device.setSoftwareVer(basiclnfo.getString("softwareVer"));
		device.setDevicetype(basiclnfo.getInt("type"));
		// Defaults to the hour-only offset; only gateways above version 2.2 get the form with a
		// minutes digit.
		String ss = ZigbeeGW.MibGet_ZigbeeGW_set_GMT(Json.mgetSN(), "999",
                timeZone());
		if (device.getDevicetype() == 0x0301) {
			// Keeps the first two parts as a decimal and appends the third, e.g. "2.3.1" becomes
			// "2.31", which is above 2.2, while "2.2" is not.
			String[] softwareVers = device.getSoftwareVer().split("\\.");
			String softwareVer = softwareVers[0]
                    + (softwareVers.length > 1 ? "." + softwareVers[1] : "")
                    + (softwareVers.length > 2 ? softwareVers[2] : "");
			float weight = Stringtotype.stringToFloat(softwareVer);
			JLog.i("weight:" + weight);
			if (weight > 2.2f) {
				ss = ZigbeeGW.MibGet_ZigbeeGW_set_GMT(Json.mgetSN(), "999",
						timeZonef());
				JLog.json(ss);
			}
		}
		// The time-zone command goes out on every basic-info reply, before the per-type fields are
		// read.
		byte[] bb = ss.getBytes();
		((MainActivity) getActivity()).sendData(bb, null,
				device.getXDevice());
		try {
			// Reading a per-type key that is missing jumps to the catch, which skips the remaining
			// fields and the end of the refresh but not the version check and rebind below.
			if (basiclnfo.getInt("type") == 0x0411
					|| basiclnfo.getInt("type") == 0x0412) {
				device.setSwitch_(PLjson.getBoolean("2.1.1.4.1"));
				device.setDevicename(PLjson.getString("2.1.1.4.253"));
				device.setUsb_switch(PLjson.getBoolean("2.1.1.4.5"));
				DeviceManage.getInstance().setAuthName(mac,
						PLjson.getString("2.1.1.4.253"));
			} else if (basiclnfo.getInt("type") == 0x0301) { // zigbee网关
				device.setDevicename(PLjson.getString("2.1.1.3.253"));
				DeviceManage.getInstance().setAuthName(mac,
						PLjson.getString("2.1.1.3.253"));
				// A gateway is also asked for its names and includes after its basic info is read.
				String Include = ZigbeeGW.MibGet_ZigbeeGW_Nameand_Includes(
						Json.mgetSN(), TEID);
				((MainActivity) getActivity()).sendData(Include.getBytes(), null,
						device.getXDevice());
			} else if (basiclnfo.getInt("type") == 0x0413) {
				device.setDevicename(PLjson.getString("2.1.1.7.253"));
				DeviceManage.getInstance().setAuthName(mac,
						PLjson.getString("2.1.1.7.253"));
			} else if (device.getDevicetype() == 0x0064) {
				device.setDevicename(PLjson.getString("2.1.1.8.253"));
				DeviceManage.getInstance().setAuthName(mac,
						PLjson.getString("2.1.1.8.253"));
			} else if (device.getDevicetype() == 0x0414) {
				device.setDevicename(PLjson.getString("2.1.1.9.253"));
				DeviceManage.getInstance().setAuthName(mac,
						PLjson.getString("2.1.1.9.253"));
			}

			device_listview.onRefreshFinished();
		} catch (Exception e) {

		}
		// Checks for a firmware update each time a basic-info reply arrives.
		updata(device);
		Message message = new Message();
		message.what = 2;
		mHandler.sendMessage(message);

	}

	// 先获取用户设备
	@SuppressWarnings("static-access")
	public void setHttpDevice(final String UserName) {
		try {
			JSONArray tada = new JSONArray();
			// jsonData is set from every device after the loop. With no devices it is an empty
			// array. The field is static and shared across instances.
			for (Device device : DeviceManage.getInstance().getDevices()) {
				JSONObject objects = DeviceManage.getInstance().savetoDevice(
						device);
				tada.put(objects);
			}
			jsonData = tada.toString();
			HttpAgent2.getInstance().GetDatas("UserDevices", UserName,
					new TextHttpResponseHandler() {

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
											  String arg2) {
							try {
								JSONObject json = new JSONObject(arg2);
								JSONArray list = json.getJSONArray("list");
								int iSize = list.length();

								for (int i = 0; i < iSize; i++) {
									JSONObject jsonObj = list.getJSONObject(i);
									String object_id = jsonObj
											.getString("objectId");
									// object_id is written and read back in the same iteration, so
									// each Chagedata call gets that record's id; the field ends up
									// holding the last one.
									setObject_id(object_id);
									// Every record receives the same jsonData built before the
									// fetch.
									HttpAgent2
											.getInstance()
											.Chagedata(
													"UserDevices",
													getObject_id(),
													jsonData,
													UserName,
													new TextHttpResponseHandler() {

														@Override
														public void onSuccess(
																int arg0,
																Header[] arg1,
																String arg2) {

														}

														@Override
														public void onFailure(
																int arg0,
																Header[] arg1,
																String arg2,
																Throwable arg3) {
															try {
																HttpAgent2
																		.getInstance()
																		.Login(getActivity(),
																				arg0,
																				arg2);
															} catch (Exception e) {

															}
														}

													});
								}
							} catch (Exception e) {

							}
						}

					});
		} catch (Exception e) {

		}
	}

	// 从服务器上获取设备
	public void getdevice(String UserName) {
		// Loads the user's "UserDevices" records and turns each stored device entry into a
		// DeviceManage device, then starts the subscription fetch.
		HttpAgent2.getInstance().GetDatas("UserDevices", UserName,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						try {
							JSONObject object = new JSONObject(arg2);
							JSONArray list = object.getJSONArray("list");
							int iSize = list.length();

							for (int i = 0; i < iSize; i++) {
								JSONObject jsonObj = list.getJSONObject(i);
								String object_id = jsonObj
										.getString("objectId");
								setObject_id(object_id);
								String devicece = jsonObj.getString("Devices");
								// Records with an empty Devices string add nothing.
								if (devicece == null || devicece.length() == 0) {

								} else {
									JSONArray Devices = new JSONArray(devicece);
									int iDevices = Devices.length();
									for (int j = 0; j < iDevices; j++) {

										JSONObject jsonDevices = Devices
												.getJSONObject(j);
										JSONObject devices = jsonDevices
												.getJSONObject("device");
										int protocol = jsonDevices
												.getInt("protocol");
										// Rebuilds the object with just "device" and "protocol"
										// for XlinkAgent.JsonToDevice.
										JSONObject obj = new JSONObject();
										obj.put("device", devices);
										obj.put("protocol", protocol);

										XDevice dev = XlinkAgent.JsonToDevice(obj);
										// The XDevice is added first so the lookup by MAC below
										// finds a Device to fill in.
										DeviceManage.getInstance().addDevice(dev);
										try {
											device = DeviceManage.getInstance()
													.getDevice(dev.getMacAddress());
											int devicetype = jsonDevices
													.getInt("devicetype");
											// A stored type of 0 is derived from the product id,
											// e.g. Socket_PRODUCTID gives 0x0411; a product id not
											// listed leaves the type unchanged.
											if (devicetype == 0) {
												if (dev.getProductId()
														.equals(Constants.Zigbee_PRODUCTID)) {

													device.setDevicetype(0x0301);
												} else if (dev.getProductId()
														.equals(Constants.Socket_PRODUCTID)) {
													device.setDevicetype(0x0411);
												} else if (dev.getProductId()
														.equals(Constants.Metering_Socket_PRODUCTID)) {
													device.setDevicetype(0x0412);
												} else if (dev.getProductId().equals(Constants.AIR_PRODUCTID)) {
													device.setDevicetype(0x0413);
												} else if (dev.getProductId().equals(Constants.REMOTE_PRODUCTID)) {
													device.setDevicetype(0x0064);
												} else if (dev.getProductId().equals(Constants.GAS_PRODUCTID)) {
													device.setDevicetype(0x0414);
												}
											} else {
												device.setDevicetype(devicetype);
											}

											String devicename = jsonDevices
													.getString("devicename");
											// An empty stored name falls back to the device's MAC
											// address.
											if (devicename == null
													|| devicename.equals("")) {
												device.setDevicename(dev
														.getMacAddress());
											} else {
												device.setDevicename(devicename);
											}
										} catch (Exception e) {

										}
										// Added again after its type and name are set, with one
										// rebind posted per entry.
										DeviceManage.getInstance().addDevice(
												device);
										Message message = new Message();
										message.what = 2;
										mHandler.sendMessage(message);
									}
								}

							}

						} catch (JSONException e) {

						}
						// Runs whether parsing succeeded or threw, so the subscription list is
						// always fetched after the stored one.
						Getnewdevice(); // 获取订阅
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						HttpAgent2.getInstance().Login(getActivity(), arg0,
								arg2);
					}

				});
	}

	// 通过订阅方式获取设备
	private void Getnewdevice() {
		// Each outcome, including failure and an unreadable body, posts message 3, so the list is
		// rebound and SendDeviceData runs either way.
		HttpAgent2.getInstance().Getsubscribe("0",
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						Message message = new Message();
						message.what = 3;
						mHandler.sendMessage(message);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						JLog.json(arg2);
						try {
							JSONObject object = new JSONObject(arg2);
							JSONArray list = object.getJSONArray("list");
							int iSize = list.length();
							for (int i = 0; i < iSize; i++) {
								JSONObject jsonObj = list.getJSONObject(i);
								// Each subscription entry is converted by Utils.Subscribetodevice
								// and added to DeviceManage before the single message 3.
								DeviceManage.getInstance().addDevice(
										Utils.Subscribetodevice(jsonObj));
							}
							Message message = new Message();
							message.what = 3;
							mHandler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
							Message message = new Message();
							message.what = 3;
							mHandler.sendMessage(message);
						}
					}

				});
	}

	// 解析zigbee信息
	public void Samrt_ZigbeeGW(String payload, String mac) {
		try {
			device = DeviceManage.getInstance().getDevice(mac);
			// Set once either array is found, even an empty one, so an empty list still updates
			// the text with a count of 0.
			boolean listed = false;
			try {
				JSONObject json = new JSONObject(payload);
				JSONObject PLjson = json.getJSONObject("PL");
				List<String> listnews = new ArrayList<String>();
				NewsList listn = new NewsList();
				howmany = 0;
				rgbmany = 0;
				allmany = 0;
				JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.4");
				listed = true;
				int iSize = jsonArray.length();
				for (int i = 0; i < iSize; i++) {
					// After the loop this holds the array length; it stays 0 when the array is
					// empty or missing.
					howmany = i + 1;
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					int deviceType = jsonObj.getInt("deviceType");
					String name = jsonObj.getString("name");
					String zigbeeMac = jsonObj.getString("zigbeeMac");
					int index = jsonObj.getInt("index");
					InputBase input = new InputBase();
					// 具体某个设备
					ZigbeeSensorModele news = new ZigbeeSensorModele();
					news.setName(name);
					input.setName(name);
					input.setZigbeeMac(zigbeeMac);
					// Three fixed zigbeeMac values get a fixed type instead of the reported
					// deviceType.
					if (zigbeeMac.equals("7754280FC9435000")) {
						news.setType(0x32); // 伪类
						input.setDeviceType(0x32);
					} else if (zigbeeMac.equals("6C8A3453C9435000")) {
						news.setType(0x31); // 伪类
						input.setDeviceType(0x31);
					} else if (zigbeeMac.equals("6D613753C9435000")) {
						news.setType(0x31); // 伪类
						input.setDeviceType(0x31);
					} else {
						news.setType(deviceType);
						input.setDeviceType(deviceType);
					}

					news.setIndex(index);
					input.setIndex(index);
					// Four strings per entry (index, type, name, gateway MAC) go into one growing
					// list that is handed to listn on every pass.
					listnews.add("" + news.getIndex());
					listnews.add("" + news.getType());
					listnews.add(news.getName());
					listnews.add(mac);
					listn.setZigbeelist(listnews);
					input_list.add(input);

				}
			} catch (Exception e) {

			}
			try {
				JSONObject json = new JSONObject(payload);
				JSONObject PLjson = json.getJSONObject("PL");
				// Entries here go to both input_list and output_list with the same name, type,
				// index and MAC.
				JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.1");
				listed = true;
				int iSize = jsonArray.length();
				for (int i = 0; i < iSize; i++) {
					rgbmany = i + 1;
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String name = jsonObj.getString("name");
					int deviceType = jsonObj.getInt("deviceType");
					int index = jsonObj.getInt("index");
					String zigbeeMac = jsonObj.getString("zigbeeMac");
					// A failure building one entry is caught inside the loop, so later entries are
					// still added and still counted.
					try {
						InputBase input = new InputBase();
						input.setName(name);
						input.setDeviceType(deviceType);
						input.setIndex(index);
						input.setZigbeeMac(zigbeeMac);
						input_list.add(input);
						OutputBase output = new OutputBase();
						output.setName(name);
						output.setDeviceType(deviceType);
						output.setIndex(index);
						output.setZigbeeMac(zigbeeMac);
						output_list.add(output);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {

			}
			// For example, 3 sensors and 2 outputs give "… 5 …" in the gateway's mode text. An
			// array that is missing counts as 0; a reply with neither list leaves the text alone.
			allmany = rgbmany + howmany;
			if (listed) {
				device.setZigbeemode(getResources().getString(R.string.Connected_device) + " "
						+ allmany + " " + getResources().getString(R.string.onedevice));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Holds the objectId of the last "UserDevices" record seen by setHttpDevice or getdevice.
	 */
	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}
}
