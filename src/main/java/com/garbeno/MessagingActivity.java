/*
 * Shows a list of shared-device records fetched over HTTP and keeps it current. onCreate finds the
 * views, wires the controls, registers a "changedata" receiver, requests the list, applies the
 * theme and shows a progress dialog. Each response element is decoded with Gson into a ShareModle
 * and stored in the static map keyed by invite code. Handler message 1, sent after every response
 * and every "changedata" broadcast, dismisses the dialog, refills the static list from the map,
 * notifies the adapter and toggles the empty-state views. The adapter holds that same static list
 * object, so refilling it in place is what makes new records appear.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.adapter.MessagingAdpter;
import com.garbeno.http.HttpAgent2;
import com.garbeno.modle.ShareModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.listview.ReFlashListView;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingActivity extends SwipeBackActivity implements View.OnClickListener {
	private LinearLayout zigbeeHome, zigbeeLight, zigbeeOut, Gateway_control, zigbeeliner, zigbee_linear;
	private ImageButton imgback, imgok;
	private TextView textname;
	private MessagingAdpter madter;
	private RelativeLayout hengxian, set_layout, theme_table;
	private boolean isRegisterBroadcast = false;
	private ReFlashListView m_listview;
	private ImageView isemptyimage;
	private TextView textView16, textView17;
	/**
	 * Keyed by invite code, so a later record with the same code replaces the earlier one; static,
	 * so it is shared by every instance.
	 */
	public static ConcurrentHashMap<String, ShareModle> shareModleMap = new ConcurrentHashMap<String, ShareModle>();
	/**
	 * The single list object given to the adapter in initView; getMessaging clears and refills it
	 * rather than replacing it.
	 */
	public static ArrayList<ShareModle> listDev = new ArrayList<>();

	/**
	 * A "changedata" broadcast takes the same path as a network response: it posts message 1
	 * instead of touching views from the receiver.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("changedata")) {
				mHandler.sendEmptyMessage(1);
			}
		}
	};
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				// Refills listDev from the map before the adapter is told its data changed; the
				// isEmpty check below refills it a second time.
				getMessaging();
				madter.notifyDataSetChanged();
				m_listview.onRefreshFinished();
				// An empty map shows the placeholder image and two texts; any record hides all
				// three.
				if (getMessaging().isEmpty()) {
					isemptyimage.setVisibility(View.VISIBLE);
					textView16.setVisibility(View.VISIBLE);
					textView17.setVisibility(View.VISIBLE);
				} else {
					isemptyimage.setVisibility(View.GONE);
					textView16.setVisibility(View.GONE);
					textView17.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zigeegw);
		CloseActivityClass.activityList.add(this);
		initView();
		initEvent();
		resetImgs();
		// The request is asynchronous; its callback posts message 1, which also dismisses the
		// dialog shown at the end of onCreate.
		upDateList();
		initTheme();
		startProgressDialog(getResources().getString(R.string.loading));
	}

	/*
	 * 注册数据变化广播
	 */

	private void resetImgs() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("changedata");
		// Recorded so onDestroy unregisters the receiver only if it was registered.
		isRegisterBroadcast = true;
		this.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
		if (isRegisterBroadcast) {
			this.unregisterReceiver(mBroadcastReceiver);
		}
	}

	/**
	 * Fetches the share list and merges it into shareModleMap; records are only added or replaced,
	 * so entries missing from a newer response stay. Both success and failure post message 1, so
	 * the dialog and the refresh indicator end either way.
	 */
	private void upDateList() {

		HttpAgent2.getInstance().ListSharedevice(new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				JLog.json(response);
				HttpAgent2.getInstance().Login(MessagingActivity.this, statusCode, response);
				// Sent even on failure, so the list is redrawn from whatever the map already
				// holds.
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				JLog.json(response);
				try {
					// The body must be a JSON array; a JSONException stops at the failing element,
					// records added before it stay, and message 1 is still sent below.
					JSONArray list = new JSONArray(response);
					int iSize = list.length();
					for (int i = 0; i < iSize; i++)
					{
						JSONObject jsonObj = list.getJSONObject(i);
						Gson gson = new Gson();
						ShareModle shareModle = gson.fromJson(jsonObj.toString(), ShareModle.class);
						addMessaging(shareModle);
						JLog.i("添加成功" + shareModle.getState());


					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(1);


			}
		});
	}

	/**
	 * Hides the tab bars and the add button this screen does not use, sets the title and binds
	 * pull-to-refresh to upDateList.
	 */
	private void initEvent() {
		zigbeeLight.setVisibility(View.GONE);
		zigbeeHome.setVisibility(View.GONE);
		zigbeeOut.setVisibility(View.GONE);
		Gateway_control.setVisibility(View.GONE);
		hengxian.setVisibility(View.GONE);
		zigbeeliner.setBackgroundColor(getResources().getColor(R.color.white));
		zigbee_linear.setBackgroundColor(getResources().getColor(R.color.white));
		textname.setText(getResources().getString(R.string.Messaging));

		// listview的刷新
		m_listview.setOnRefreshListener(new ReFlashListView.OnRefreshListener() {

			@Override
			public void toRefresh() {
				upDateList();

			}
		});
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Release on the back button closes the screen with a slide animation;
					// returning false leaves the touch unconsumed.
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					imgback.setImageResource(R.drawable.top_back1);

				}

				return false;
			}
		});
		imgok.setVisibility(View.GONE);
		imgok.setImageResource(R.drawable.top_add_on);
		imgok.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgok.setImageResource(R.drawable.top_add);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					imgok.setImageResource(R.drawable.top_add_on);
				}

				return false;
			}
		});

	}

	private void initView() {

		zigbeeLight = (LinearLayout) findViewById(R.id.id_tab_zigbeeLight);
		zigbeeHome = (LinearLayout) findViewById(R.id.id_tab_zigbeeHome);
		zigbeeOut = (LinearLayout) findViewById(R.id.id_tab_zigbeeOut);
		Gateway_control = (LinearLayout) findViewById(R.id.Gateway_control);
		zigbeeliner = (LinearLayout) findViewById(R.id.zigbeeliner);
		zigbee_linear = (LinearLayout) findViewById(R.id.zigbee_linear);
		hengxian = (RelativeLayout) findViewById(R.id.zigbeehengxian);
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgok = (ImageButton) findViewById(R.id.zigbee_ok);
		isemptyimage = (ImageView) findViewById(R.id.isemptyimage);
		textView16 = (TextView) findViewById(R.id.textView16);
		textView17 = (TextView) findViewById(R.id.textView17);
		textname = (TextView) findViewById(R.id.zigbee_title);
		m_listview = (ReFlashListView) findViewById(R.id.zigbee_list);
		// Passes the static list that getMessaging returns, so the adapter and the handler share
		// one list object.
		madter = new MessagingAdpter(MessagingActivity.this, getMessaging());
		m_listview.setAdapter(madter);

	}
	
	/**
	 * Created lazily; stopProgressDialog nulls it, so the next start builds a fresh dialog with
	 * its message.
	 */
	private CustomProgressDialog progressDialog = null;
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {

	}
	
	
	private void initTheme() {
		
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);

		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		
		// Both bars take the colour resource that ThemeUtils maps the current theme to.
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
		}
		// 创建状态栏的管理实例
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		// 设置一个颜色给系统栏
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		
		
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);// 设置取消滑动关闭的动画
		
	}
	
	/**
	 * 设置透明状态栏
	 */
	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Only the translucent-status bit is set or cleared; other window flags keep their
			// values.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Both branches store dev under its invite code, replacing any record already there, so the
	 * map keeps at most one record per code.
	 */
	public void addMessaging(ShareModle dev) {
		ShareModle devs = shareModleMap.get(dev.getInvite_code());
		if (devs != null) {
			shareModleMap.put(dev.getInvite_code(), dev);
		} else {
			shareModleMap.put("" + dev.getInvite_code(), dev);
		}

	}

	/**
	 * Only the map changes; listDev and the adapter reflect the removal after the next
	 * getMessaging.
	 */
	public static void removeScene(String Invite_code) {

		shareModleMap.remove(Invite_code);

	}

	/**
	 * Synchronized on the class, so two callers cannot interleave the clear and the refill;
	 * entries come out in the map's iteration order, which ConcurrentHashMap does not tie to
	 * insertion order.
	 */
	public synchronized static ArrayList<ShareModle> getMessaging() {
		listDev.clear();
		Iterator<Map.Entry<String, ShareModle>> iter = shareModleMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ShareModle> entry = iter.next();
			listDev.add(entry.getValue());

		}
		return listDev;
	}


}
