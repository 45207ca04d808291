/*
 * Shows alarm messages for the user's devices in a pull-to-refresh list, newest first.
 * onCreateView builds the list and adapter, shows a loading dialog and fetches the first page.
 * Pulling down or loading more posts a message to mHandler after a short delay, and the handler
 * then issues the HTTP request. Each response is parsed into Alarmbean objects that go into map,
 * keyed by alarm time. Message 1 then rebuilds the shared listDev from map, refreshes the adapter,
 * stops the list indicator and closes the dialog.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.R;
import com.garbeno.adapter.Alsertsadapyer;
import com.garbeno.bean.Alarmbean;
import com.garbeno.bean.Device;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import medusa.theone.waterdroplistview.view.WaterDropListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initEvent registers this fragment as the list's listener, so the list calls onRefresh and
 * onLoadMore.
 */
public class AlsertsFrag extends Fragment implements WaterDropListView.IWaterDropListViewListener{
	protected static final String TAG = "AlsertsFrag";
	private View view;
	private WaterDropListView m_list;
	/**
	 * Static, so every instance shares it. getAlarm clears and refills this same list rather than
	 * assigning a new one, and initEvent hands it to the adapter.
	 */
	public static ArrayList<Alarmbean> listDev = new ArrayList<Alarmbean>();
	int listsize = 10;
	boolean isstart = true;
	private Alsertsadapyer adapter;
	private boolean isRegisterBroadcast = false;
	/**
	 * Scrolls the list back to the top whenever a broadcast with action "MotionEvent" arrives. It
	 * is registered in onAttach and removed in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("MotionEvent")) {
				m_list.setSelection(0);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_alserts, container,false); 
		
		// initView must run before initEvent, which uses m_list. The dialog is shown before the
		// request so that message 1 can dismiss it.
		this.initView();
		this.initEvent();
		
		this.startProgressDialog();
		
		this.getalarm();
		
		return view;

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MotionEvent");
		// Lets onDestroy unregister only a receiver that was registered here.
		isRegisterBroadcast = true;
		activity.registerReceiver(mBroadcastReceiver, myIntentFilter); 
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		isstart = false;
		if (isRegisterBroadcast) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	private void initEvent() {
		// The adapter gets whatever getAlarm returns, and that is always listDev.
		adapter = new Alsertsadapyer(getActivity(),getAlarm());
		m_list.setAdapter(adapter);
		// Any exception while wiring the listener is swallowed.
		try {
			m_list.setWaterDropListViewListener(this);
			m_list.setPullLoadEnable(true);
		} catch (Exception e) {
		}
	}

	private void initView() {
		m_list = (WaterDropListView) view.findViewById(R.id.list_alarm);
	}
	/**
	 * Alarms keyed by their time string. An alarm with the same time as an earlier one replaces
	 * it, so two alarms that share a timestamp show as one row. Nothing here removes entries, so
	 * refreshes and extra pages accumulate.
	 */
	HashMap<String ,  Alarmbean> map = new HashMap<String ,Alarmbean>();	
	int intalarm = 10;
	
	/**
	 * Synchronized on the fragment. Rebuilds listDev from every value in map and sorts it so the
	 * latest alarm time comes first.
	 */
	public synchronized ArrayList<Alarmbean> getAlarm() {
		listDev.clear();
		Iterator<Map.Entry<String, Alarmbean>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Alarmbean> entry = iter.next();

			listDev.add(entry.getValue());
		}
		// newest alarms first
		Collections.sort(listDev,new Comparator<Alarmbean>() {

			@Override
			public int compare(Alarmbean lhs, Alarmbean rhs) {
				// The compare returns a positive value when lhs is strictly earlier. Equal times
				// give 0 and an unparsable time sorts last. Example: lhs at 10:00:00 and rhs at
				// 11:00:00 on the same day give 1, so lhs sorts after.
				int flag;
				Date sTime = null;
				Date eTime = null;
				try {
					sTime = Time.stringToDate(lhs.getAlarmTime(), "yyyy-MM-dd HH:mm:ss");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					eTime = Time.stringToDate(rhs.getAlarmTime(), "yyyy-MM-dd HH:mm:ss");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (sTime == null || eTime == null) {
					flag = (sTime == null ? 1 : 0) - (eTime == null ? 1 : 0);
				} else {
					flag = eTime.compareTo(sTime);
				}
				return flag;
			}
		});
		return listDev;
	}

	/**
	 * Both branches put the alarm under its time, so the effect is always insert-or-replace: a
	 * second alarm with the same time string overwrites the first.
	 */
	public void addAlarm(Alarmbean zigbee_alarm) {
			Alarmbean scene1 = map.get(zigbee_alarm.getAlarmTime());
			if(scene1!=null){
				map.put(zigbee_alarm.getAlarmTime(), zigbee_alarm);
			}else{
				map.put(zigbee_alarm.getAlarmTime(), zigbee_alarm);
			}
		
	}
	/**
	 * Runs on the looper of the thread that constructs the fragment. Message 1 finishes any
	 * request, 2 starts a refresh and 3 starts a load-more.
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				{
					// Rebuilds listDev from map before notifying, so the adapter sees the merged,
					// sorted alarms.
					getAlarm();
					adapter.notifyDataSetChanged();
					// Only the indicator that matches the pending request is stopped.
					if(isloadmor){
						m_list.stopLoadMore();
					}else{
						m_list.stopRefresh();
					}
					stopProgressDialog();
				}
				break;
			case 2:
				// Marks a refresh. MAX_LIMIT is left unchanged, so a later load-more continues
				// from where paging had reached. Results merge into map, and older alarms stay.
				// Parsing matches getalarm's onSuccess.
				isloadmor = false;
				try {
					// Refresh sends "0" and "100", while getalarm sends MAX_LIMIT and MAX_LENGTH.
					HttpAgent2.getInstance().GetMessagesb("0", "100", getdeviceid(), true, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,Header[] headers, String response) {
							Log.i("GetMessages", "消息请求："+response);
							String zigbeeMac;
							try {
								JSONObject object = new JSONObject(response);
								JSONArray list = object.getJSONArray("list");
								int iSize = list.length();
								for (int i = 0; i < iSize; i++) {
									JSONObject jsonObj = list.getJSONObject(i);
									String content = jsonObj.getString("content");
									boolean is_read = jsonObj.getBoolean("is_read");
									int from = jsonObj.getInt("from");
									JSONObject contentobject = new JSONObject(content);
									try {
										JSONObject notification = contentobject.getJSONObject("notification");
										String loc_key = notification.getString("body_loc_key");
										JSONArray loc_args = notification.getJSONArray("body_loc_args");
										
										String timer = loc_args.getString(0);
										String name = notification.getString("title");
										zigbeeMac = contentobject.getString("zigbeeMac");
										Alarmbean alarmbean  = new Alarmbean();
										alarmbean.setZigbeeMac(zigbeeMac);
										alarmbean.setAlarmTime(timer);
										alarmbean.setZigbeename(name);
										alarmbean.setZigbeetype(Utils.Gettype(loc_key));
										if (Utils.Gettype(loc_key) == 21) {
											alarmbean.setAlarmType(Utils.Alarm(getActivity(),Utils.GetAlarm(loc_key), Utils.Gettype(loc_key)) + getString(R.string.Humidity) + ":" + loc_args.getString(1) + "    " + getString(R.string.Temperature) + ":" + loc_args.getString(2));
										}else if (Utils.Gettype(loc_key) == 1044 ) {
											String alsm = Utils.Alarm(getActivity(),Utils.GetAlarm(loc_key), Utils.Gettype(loc_key));
											if (Utils.GetAlarm(loc_key).equals("FaultS")) {
												alarmbean.setAlarmType(alsm);
											}else if (Utils.GetAlarm(loc_key).equals("FaultO")) {
												alarmbean.setAlarmType(alsm);
											}else if (Utils.GetAlarm(loc_key).equals("FaultN")) {
												alarmbean.setAlarmType(alsm);
											}else if (Utils.GetAlarm(loc_key).equals("FaultX")) {
												alarmbean.setAlarmType(alsm);
											}else{
												alarmbean.setAlarmType(alsm + ":" + loc_args.getString(1));
											}
										}else{
											alarmbean.setAlarmType(Utils.Alarm(getActivity(),Utils.GetAlarm(loc_key), Utils.Gettype(loc_key)));
										}
										alarmbean.setIs_read(is_read);
										alarmbean.setDevicename("" + from);
										if (Utils.Gettype(loc_key) != 0)
										{
											if (Utils.Gettype(loc_key) == 21)
											{
												if (!loc_key.equals("TH_OK_21")) {
													addAlarm(alarmbean);
													JLog.i("添加报警");
												}
											}else{
												addAlarm(alarmbean);
												JLog.i("添加报警");
											}
										}
									} catch (Exception e) {
									}									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Posted even when parsing fails, so the indicators and the dialog
							// always stop.
							mHandler.sendEmptyMessage(1);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,String response, Throwable throwable) {
							// A failed request still posts message 1, so the indicators and the
							// dialog stop.
							Log.e(TAG, "arg"+response);
							HttpAgent2.getInstance().Login(getActivity(), statusCode, response);
							mHandler.sendEmptyMessage(1);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 3:
				// Marks a load-more and moves the offset forward one page before fetching: from 0,
				// the request asks for offset 500 and length 500. getalarm's failure handler
				// undoes this step.
				isloadmor = true;
				MAX_LIMIT += MAX_LENGTH;
				getalarm();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * Both values are sent as strings; each load-more moves the offset on by one page of 500.
	 */
	int MAX_LIMIT = 0;
	int MAX_LENGTH = 500;
	/**
	 * True while the pending request is a load-more. It starts true, so the first load in
	 * onCreateView counts as one.
	 */
	private boolean isloadmor = true;
	
	/**
	 * Puts the id of every device that DeviceManage holds into the JSON array sent with each
	 * request. With no devices, the array is empty.
	 */
	private JSONArray getdeviceid() {
		JSONArray deviceid = new JSONArray();
		ArrayList<Device> device = DeviceManage.getInstance().getDevices();
		for (int i = 0; i < device.size(); i++) {
			deviceid.put(device.get(i).getDeviceId());
		}
		return deviceid;
	}
	
	/**
	 * Fetches one page starting at MAX_LIMIT, merges the parsed alarms into map, then posts
	 * message 1 on success or failure.
	 */
	final void getalarm() {
		try {
			HttpAgent2.getInstance().GetMessagesb("" + MAX_LIMIT, "" + MAX_LENGTH, getdeviceid(),true,  new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					Log.i("GetMessages", "消息请求："+response);
					String zigbeeMac;
					try {
						// The response is an object whose "list" array holds messages. Each
						// message's "content" is itself a JSON string, parsed a second time for
						// its notification.
						JSONObject object = new JSONObject(response);
						JSONArray list = object.getJSONArray("list");
						int iSize = list.length();
						for (int i = 0; i < iSize; i++) {
							JSONObject jsonObj = list.getJSONObject(i);
							String content = jsonObj.getString("content");
							boolean is_read = jsonObj.getBoolean("is_read");
							int from = jsonObj.getInt("from");
							JSONObject contentobject = new JSONObject(content);
							// The catch below is empty, so a missing field or bad value skips only
							// this message.
							try {
								JSONObject notification = contentobject.getJSONObject("notification");
								String loc_key = notification.getString("body_loc_key");
								JSONArray loc_args = notification.getJSONArray("body_loc_args");
								
								// Argument 0 is the alarm time. getAlarm's sort parses it as
								// yyyy-MM-dd HH:mm:ss, and addAlarm uses it as the map key.
								String timer = loc_args.getString(0);
								String name = notification.getString("title");
								zigbeeMac = contentobject.getString("zigbeeMac");
								Alarmbean alarmbean  = new Alarmbean();
								alarmbean.setZigbeeMac(zigbeeMac);
								alarmbean.setAlarmTime(timer);
								alarmbean.setZigbeename(name);
								alarmbean.setZigbeetype(Utils.Gettype(loc_key));
								// Type 21 appends humidity from argument 1 and temperature from
								// argument 2. Type 1044 appends argument 1 unless the alarm code
								// is FaultS, FaultO, FaultN or FaultX, which show the text alone.
								// Every other type shows the text alone.
								if (Utils.Gettype(loc_key) == 21) {
									alarmbean.setAlarmType(Utils.Alarm(getActivity(),Utils.GetAlarm(loc_key), Utils.Gettype(loc_key)) + getString(R.string.Humidity) + ":" + loc_args.getString(1) + "    " + getString(R.string.Temperature) + ":" + loc_args.getString(2));
								}else if (Utils.Gettype(loc_key) == 1044 ) {
									String alsm = Utils.Alarm(getActivity(),Utils.GetAlarm(loc_key), Utils.Gettype(loc_key));
									if (Utils.GetAlarm(loc_key).equals("FaultS")) {
										alarmbean.setAlarmType(alsm);
									}else if (Utils.GetAlarm(loc_key).equals("FaultO")) {
										alarmbean.setAlarmType(alsm);
									}else if (Utils.GetAlarm(loc_key).equals("FaultN")) {
										alarmbean.setAlarmType(alsm);
									}else if (Utils.GetAlarm(loc_key).equals("FaultX")) {
										alarmbean.setAlarmType(alsm);
									}else{
										alarmbean.setAlarmType(alsm + ":" + loc_args.getString(1));
									}
								}else{
									alarmbean.setAlarmType(Utils.Alarm(getActivity(),Utils.GetAlarm(loc_key), Utils.Gettype(loc_key)));
								}
								alarmbean.setIs_read(is_read);
								// The message's numeric from value is stored as text, so from 7
								// gives "7".
								alarmbean.setDevicename("" + from);
								// Type 0 is never added, and type 21 is skipped when the key is
								// exactly TH_OK_21. Everything else goes into map through
								// addAlarm.
								if (Utils.Gettype(loc_key) != 0)
								{
									if (Utils.Gettype(loc_key) == 21)
									{
										if (!loc_key.equals("TH_OK_21")) {
											addAlarm(alarmbean);
											JLog.i("添加报警");
										}
									}else{
										addAlarm(alarmbean);
										JLog.i("添加报警");
									}
								}
							} catch (Exception e) {
							}									
						}
					} catch (JSONException e) {
						// A malformed body stops parsing of the remaining messages, but alarms
						// already added stay in map.
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(1);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,String response, Throwable throwable) {
					Log.e(TAG, "arg"+response);
					HttpAgent2.getInstance().Login(getActivity(), statusCode, response);
					// Undoes the step from message 3, so the next load-more asks for the same page
					// again: 500 goes back to 0. The MAX_LIMIT > 0 guard keeps the offset from
					// going negative.
					if (isloadmor && MAX_LIMIT > 0) MAX_LIMIT -= MAX_LENGTH;
					mHandler.sendEmptyMessage(1);
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public void onRefresh() {
		// A new single-thread executor per pull. It waits 500 ms off the main thread, then posts
		// message 2. shutdown lets the queued task finish and the thread end.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
					mHandler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		executorService.shutdown();
	}

	@Override
	public void onLoadMore() {
		// Same delay pattern as onRefresh, but it posts message 3 for a load-more.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
					mHandler.sendEmptyMessage(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		executorService.shutdown();
	}
	private CustomProgressDialog progressDialog = null;
	private void startProgressDialog() {
		// Created lazily. stopProgressDialog sets it to null, so each start after a stop builds a
		// new dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.loading));
		}
		progressDialog.show();
	}
	
	final void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
