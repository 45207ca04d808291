/*
 * Lists the timer scenes that gateways report and keeps them in the static map frdMap, keyed by
 * gateway MAC plus scene id. On resume or pull-to-refresh, upDateList sends a scene query to every
 * device of type 769. The replies arrive as broadcasts, and their bytes are decoded as UTF-8 JSON.
 * GetScene parses them into FrdBean entries on a worker thread and posts message 1 to mHandler,
 * while removeScen drops the scenes that are flagged for deletion. mHandler then rebuilds the
 * sorted listDev from frdMap and notifies the adapter that initView gave listDev to.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiongbull.jlog.JLog;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.garbeno.R;
import com.garbeno.adapter.FrdAdapterextends;
import com.garbeno.bean.Device;
import com.garbeno.bean.FrdBean;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.FrdManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.listview.ReFlashListView;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrdFragment extends Fragment {

	/**
	 * Key is the gateway MAC string followed by the scene id, so MAC "AA:BB" and scene 3 give
	 * "AA:BB3"; being static, it is shared by every instance.
	 */
	public static ConcurrentHashMap<String, FrdBean> frdMap = new ConcurrentHashMap<String, FrdBean>();

	/**
	 * Sorted snapshot of frdMap values; getDevices refills this same object rather than replacing
	 * it, so the instance passed to the adapter in initView stays current.
	 */
	public static ArrayList<FrdBean> listDev = new ArrayList<FrdBean>();

	private View view;

	private ReFlashListView mListview;

	private FrdAdapterextends madter;

	/**
	 * Settings copied into each controller by buildController.
	 */
	public int dragStartMode = 0;
	private DragSortController mController;
	public boolean removeEnabled = true;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	/**
	 * Cleared once the initData thread has walked all saved notice settings.
	 */
	private boolean isone = true;
	private boolean isRegisterBroadcast = false;

	/**
	 * Raw bytes of the most recent pipe broadcast, kept after parsing.
	 */
	byte[] pipeData;

	/**
	 * Overwritten by upDateList for each device in turn, so after a pass it holds the last
	 * device's MAC.
	 */
	private String Mac;

	public String getMac() {
		return Mac;
	}

	public void setMac(String mac) {
		Mac = mac;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view must exist before initView, which looks up main_list inside it.
		view = inflater.inflate(R.layout.activity_mall, container, false);
		initView();
		initEven();
		return view;
	}

	private void initEven() {
		mListview.setOnRefreshListener(new ReFlashListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				refresh();
			}
		});// 下拉刷新监听
	}

	@Override
	public void onDestroy() {
		// Only unregister if onAttach actually registered the receiver.
		if (isRegisterBroadcast) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		Log.i("FrdFragment", "onResume");
		// Every resume re-queries all gateways for their scenes.
		upDateList();
		super.onResume();
	}

	/**
	 * 注册广播接受
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Besides the constant actions, the plain strings "startProgressDialog" and "MotionEvent2"
		// are matched literally in onReceive.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_THEME);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction("startProgressDialog");
		myIntentFilter.addAction("MotionEvent2");
		isRegisterBroadcast = true;
		Utils.registerReceiver(activity, mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// MAC of the gateway that sent the payload; it becomes part of each scene key.
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {//异步命令
				byte[] data = intent.getByteArrayExtra("data");

				try {
					// Async and sync replies are handled the same way: GetScene parses on its own
					// thread, while removeScen runs here in the receiver.
					String res = new String(data, "UTF-8");
					GetScene(res, mac);
					removeScen(res, mac);
				} catch (UnsupportedEncodingException e) {
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {//同步命令
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					GetScene(res, mac);
					removeScen(res, mac);
				} catch (UnsupportedEncodingException e) {
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_THEME)) {
				// Rebuilds the adapter over the same listDev, so a theme change keeps the current
				// scenes.
				initView();
			} else if (action.equals("startProgressDialog")) {
				startProgressDialog(getActivity());
			} else if (action.equals("MotionEvent2")) {
				// Scrolls the list back to its first row.
				mListview.setSelection(0);
			}
		}
	};

	private CustomProgressDialog progressDialog = null;

	/**
	 * 显示进度框
	 */
	public void startProgressDialog(Context context) {
		// Created once and reused until stopProgressDialog nulls it; the next start then builds a
		// new dialog from the context passed then.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setMessage(context.getResources().getString(R.string.sending));
		}
		progressDialog.show();

	}

	public void stopProgressDialog() {
		/* * 关闭等待对话框 */
		try {
			// Any exception from dismiss is swallowed, and the field is reset so a later start
			// creates a fresh dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 删除场景
	 */
	private void removeScen(String res, String mac) {
		JSONObject PLjson = null;
		try {
			JSONObject json = new JSONObject(res);
			PLjson = json.getJSONObject("PL");
		} catch (Exception e) {
			// A payload that is not JSON or has no "PL" object removes nothing.
			return;
		}
		// Six keys that differ only in slot 1 to 6 are each checked in their own try, so a missing
		// key skips just that slot. A value of 1 removes scene with that id for mac; for example
		// {"2.1.1.3.3.250.3.255":1} removes key mac+"3".
		try {
			int isremove = PLjson.getInt("2.1.1.3.3.250.1.255");
			JLog.i("删除1");
			if (isremove == 1) {
				removeScene(mac, 1);
				getDevices();
				madter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}

		try {
			int isremove2 = PLjson.getInt("2.1.1.3.3.250.2.255");
			JLog.i("删除2");
			if (isremove2 == 1) {
				removeScene(mac, 2);
				getDevices();
				madter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}

		try {
			int isremove3 = PLjson.getInt("2.1.1.3.3.250.3.255");
			JLog.i("删除3");
			if (isremove3 == 1) {
				removeScene(mac, 3);
				getDevices();
				madter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
		try {
			int isremove4 = PLjson.getInt("2.1.1.3.3.250.4.255");
			JLog.i("删除4");
			if (isremove4 == 1) {
				removeScene(mac, 4);
				getDevices();
				madter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
		try {
			int isremove5 = PLjson.getInt("2.1.1.3.3.250.5.255");
			JLog.i("删除5");
			if (isremove5 == 1) {
				removeScene(mac, 5);
				getDevices();
				madter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
		try {
			int isremove6 = PLjson.getInt("2.1.1.3.3.250.6.255");
			JLog.i("删除6");
			if (isremove6 == 1) {
				removeScene(mac, 6);
				getDevices();
				madter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	private void initView() {

		ThemeUtils.getCurrentTheme(getActivity());

		// Runs again on each theme broadcast, replacing the adapter.
		mListview = (ReFlashListView) view.findViewById(R.id.main_list);
		madter = new FrdAdapterextends(getActivity(), listDev);
		mListview.setAdapter(madter);
	}

	private void initData() {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each key in NoticeSettings has the frdMap form, MAC plus scene id. The value
				// "true" marks the scene and shows its notification, and any other value cancels
				// it. Any exception, such as getDevice returning null for an unknown key, skips
				// only that key.
				SharedPreferences splist = MyApp.getApp().getSharedPreferences("NoticeSettings", Context.MODE_WORLD_READABLE);
				Map<String, ?> allContent = splist.getAll();

				Iterator<String> keyIterator = allContent.keySet().iterator();
				while (keyIterator.hasNext()) {
					String key = keyIterator.next();
					String vavle = allContent.get(key).toString();

					try {
						FrdBean frdBean = getDevice(key);
						Device devices = DeviceManage.getInstance().getDevice(frdBean.getGW_mac());
						if (vavle.equals("true")) {
							frdBean.setNotice(true);
							Utils.ShowSceneNotification(frdBean.getGW_name(), frdBean.getName(), frdBean.getGW_mac(), frdBean.getSceneId(), devices.getDeviceId() + frdBean.getSceneId());
						} else {
							Utils.CeancleSceneNotification(devices.getDeviceId() + frdBean.getSceneId());
							frdBean.setNotice(false);
						}
						FrdManage.getInstance().addFrdBean(frdBean);
					} catch (Exception e) {
					}
				}
				isone = false;
			}
		});
		thread.start();
	}

	private void GetScene(String res, String mac) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(res);

					JSONObject PLjson = json.getJSONObject("PL");

					// Dismissed as soon as "PL" parses, before the scene array is read, so a reply
					// without the array still closes the dialog.
					stopProgressDialog();
					JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.3.250");
					int iSize = jsonArray.length();
					// Each array element becomes one FrdBean; an element that raises a
					// JSONException is skipped and the rest are kept.
					for (int i = 0; i < iSize; i++) {
						try {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String name = jsonObj.getString("name");
						int sceneID = jsonObj.getInt("sceneID");
						int timeEnable = jsonObj.getInt("timeEnable");
						JSONObject time = jsonObj.getJSONObject("time");
						int month = time.getInt("month");
						int day = time.getInt("day");
						int hour = time.getInt("hour");
						int min = time.getInt("min");
						int type = time.getInt("type");
						int wkflag = time.getInt("wkflag");
						JSONArray load = jsonObj.getJSONArray("load");
						int loadSize = load.length();
						// Joins the load strings with "/", so ["a","b","c"] gives "a/b/c".
						String listtexts = "";
						for (int loadi = 0; loadi < loadSize; loadi++) {
							String lodtext = load.getString(loadi);
							if (loadi != 0) {
								listtexts += "/" + lodtext;
							} else {
								listtexts += lodtext;
							}
						}
						String listtext = null;
						// Display text is chosen in order: timeEnable 0 with countTime 0 gives
						// time_onoff; all five time fields at 255 give no_set_time; otherwise
						// alert time and weekdays. A missing countTime here throws and the element
						// is skipped.
						if (timeEnable == 0 && jsonObj.getInt("countTime") == 0) {
							listtext = getResources().getString(R.string.time_onoff);
						} else if (month == 255 && day == 255 && hour == 255 && min == 255 && type == 255) {
							listtext = getResources().getString(R.string.no_set_time);
						} else {
							try {
								if (jsonObj.getInt("countTime") == 0)
									listtext = getResources().getString(R.string.alert_time) + "    " + hour + ":" + min + "    " + getResources().getString(R.string.open_period) + ":    " + Utils.getwk(getActivity(), wkflag);
								else
									listtext = getResources().getString(R.string.alert_time) + "    " + hour + ":" + min + "    " + getResources().getString(R.string.open_period) + ":    " + Utils.getwk(getActivity(), wkflag) + "   " + (getResources().getString(R.string.at)) + Time.hous(jsonObj.getInt("countTime")) + (getResources().getString(R.string.Hour)) + Time.cal(jsonObj.getInt("countTime")) + (getResources().getString(R.string.Minute))
											+ getResources().getString(R.string.delayation);
							} catch (Exception e) {
								// If countTime is missing in this branch, the text falls back to
								// the form without a delay.
								listtext = getResources().getString(R.string.alert_time) + "    " + hour + ":" + min + "    " + getResources().getString(R.string.open_period) + ":    " + Utils.getwk(getActivity(), wkflag);
							}

						}
						Device device = DeviceManage.getInstance().getDevice(mac);
						FrdBean frdBean = new FrdBean();
						frdBean.setGW_mac(mac);
						frdBean.setGW_name(device.getDevicename());
						frdBean.setName(name);
						frdBean.setHour(hour);
						frdBean.setTimeEnable(timeEnable);
						frdBean.setLoad(load);
						frdBean.setWk(wkflag);
						frdBean.setListtexts(listtexts);
						frdBean.setListtext(listtext);
						frdBean.setMin(min);
						frdBean.setSceneId(sceneID);
						try {
							frdBean.setCountTime(jsonObj.getInt("countTime"));
						} catch (Exception e) {
						}

						// Replaces any bean already stored under the same MAC plus scene id.
						addDevice(frdBean);
						} catch (JSONException e) {
						}
					}
					// Posted once after the whole array, so the list is rebuilt on mHandler's
					// thread in one pass.
					mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
				} catch (IllegalStateException e) {
				}
			}
		});
		thread.start();
	}

	/**
	 * 更新列表设备
	 */
	private void upDateList() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<Device> arraylist = DeviceManage.getInstance().getDevices();
				for (int i = 0; i < arraylist.size(); i++) {

					String devMac = arraylist.get(i).getMacAddress();
					setMac(devMac);
					// Only devices of this type are sent the scene query; their replies come back
					// as the pipe broadcasts handled above.
					if (arraylist.get(i).getDevicetype() == 769) {
						String Include = ZigbeeGW.GetScene();
						ZgwManage.getInstance().sendData(Include, null, devMac);
					}
				}
			}
		});
		thread.start();

	}

	/**
	 * 取出设置控制器
	 * 
	 * @return 控制器对象
	 */
	public DragSortController getController() {
		return mController;
	}

	/**
	 * 设置设置控制器
	 *
	 * @param dslv
	 *            控制器对象所属拖动列表
	 * @return
	 */
	public DragSortController buildController(DragSortListView dslv) {
		// Applies the drag handle, click-remove view and the public fields current at call time to
		// a new controller for the caller.
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	private void refresh() {
		upDateList();
		Handler handler = new Handler();
		// The refresh spinner stops after a fixed 4000 ms, whether or not any replies have
		// arrived.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mListview.onRefreshFinished();
			}
		}, 4000);
	}

	public static synchronized ArrayList<FrdBean> getDevices() {
		// Static and synchronized, so a clear-and-refill from one thread cannot interleave with
		// another caller's.
		listDev.clear();

		Iterator<Map.Entry<String, FrdBean>> iter = frdMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, FrdBean> entry = iter.next();
			listDev.add(entry.getValue());
		}
		// Orders by gateway name, then ascending scene id, then scene name; gateway "A" scene 2
		// sorts before "A" scene 5, which sorts before "B" scene 1.
		Collections.sort(listDev, new Comparator<FrdBean>() {
			public int compare(FrdBean lhs, FrdBean rhs) {

				int type1 = lhs.getSceneId();
				int type2 = rhs.getSceneId();
				if (!lhs.getGW_name().equals(rhs.getGW_name())) {
					return lhs.getGW_name().compareTo(rhs.getGW_name());
				} else if (type1 != type2) {
					return type1 - type2;
				} else {
					return lhs.getName().compareTo(rhs.getName());
				}
			}
		});
		return listDev;
	}

	public static FrdBean getDevice(String scenst) {
		// Linear search that first rebuilds listDev through getDevices; it returns null when no
		// MAC plus scene id matches.
		FrdBean dev = null;
		for (FrdBean device : getDevices()) {
			String sd = device.getGW_mac() + device.getSceneId();
			if (sd.equals(scenst)) {
				dev = device;
				break;
			}

		}
		return dev;
	}

	public static void addDevice(FrdBean dev) {
		FrdBean device = frdMap.get(dev.getGW_mac() + dev.getSceneId());
		// Both branches store dev under the same key, so the net effect is insert or replace.
		if (device != null) {
			frdMap.put(dev.getGW_mac() + dev.getSceneId(), dev);
		} else {
			frdMap.put(dev.getGW_mac() + dev.getSceneId(), dev);

		}
	}

	public static void removeScene(String Mac, int SceneId) {
		// Key must be built the same way addDevice builds it; listDev only reflects the removal
		// after the next getDevices.
		frdMap.remove(Mac + SceneId);
		FrdManage.getInstance().removeScene(Mac, SceneId);
		JLog.i("删除场景" + Mac + SceneId);
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// A failed rebuild is ignored and the adapter is still notified with whatever
					// listDev holds.
					getDevices();
				} catch (Exception e) {
				}
				madter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

}
