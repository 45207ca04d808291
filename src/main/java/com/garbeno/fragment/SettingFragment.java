/*
 * Builds the user's personal settings page: it inflates the layout, fills the nickname, the
 * bound-device count and the avatar from the static Userbean and Fragment_Value holders, and sends
 * taps on each row to another activity or to the feedback screen. A broadcast receiver, registered
 * in onAttach and removed in onDestroy, keeps the name, device count and avatar current when the
 * actions "value", CHANGE_NAME, "UserName" or "ChangeUrl" arrive. Logging off clears the saved
 * password, several preference files, the device list, stored messages and every Userbean field,
 * then stops XlinkAgent. It then posts message 1 to mHandler, which opens LoginActivity on a
 * cleared task and finishes MainActivity. toRoundBitmap turns the avatar images into circles.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.bumptech.glide.Glide;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.garbeno.AboutActivity;
import com.garbeno.ChagePWMactivity;
import com.garbeno.IpcMainActivity;
import com.garbeno.LoginActivity;
import com.garbeno.MainActivity;
import com.garbeno.R;
import com.garbeno.SetupActivity;
import com.garbeno.UserManagement;
import com.garbeno.bean.Userbean;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.Fragment_Value;
import com.garbeno.modle.MessageModle;
import com.garbeno.util.GetIPMac;
import com.garbeno.util.Utils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.DialogTips;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 我的地方
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "SettingFragment";
	private Context mContext;
	private FButton btn_log_off;
	private RelativeLayout user_management, contextual_model, help_personal, version_updating,mobliet_set,Set;
	/**
	 * 联网地址
	 */
	private String Url="http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json&ip=";
	private TextView Equipment_quantity_text, name;
	private String Equipment_quantity_Value;
	private ImageView iv_set_avator, imgfeedback;
	FeedbackAgent fb;
	private View view;
	/**
	 * Set in onAttach, so onDestroy unregisters the receiver only after it has been registered.
	 */
	private boolean isRegisterBroadcast = false;
	/**
	 * Each of the four actions added to the filter in onAttach has its own branch here, and each
	 * branch only updates views found by initView.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.CHANGE_NAME)) {
				// For CHANGE_NAME the new nickname comes in the "username" extra. "UserName", by
				// contrast, re-reads it from Userbean.
				String data = intent.getStringExtra("username");
				name.setText(data);
			} else if (action.equals("UserName")) {
				name.setText(Userbean.getNickName());
			} else if (action.equals("value")) {
				// The count is read again from Fragment_Value, not from the intent. Null means no
				// device is bound.
				Equipment_quantity_Value = Fragment_Value.getValue();
				// Fragment.getResources throws IllegalStateException while the fragment is
				// detached, and the catch then drops the update.
				try {
					if (Equipment_quantity_Value != null) {
						Equipment_quantity_text.setText(getResources().getString(R.string.Altogether) + " " + Equipment_quantity_Value + " " + getResources().getString(R.string.Intelligent_device));
					} else {
						Equipment_quantity_text.setText(R.string.Did_not_bind_anysmart_device);
					}
				}catch(Exception e){

				}
			}  else if (action.equals("ChangeUrl")) {
				intent.getStringExtra("username");
				// For "ChangeUrl", Glide reloads the avatar from the URL currently stored in
				// Userbean.
				Glide.with(getActivity()).load(Userbean.getIamgeURL()).into(iv_set_avator);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view must be inflated first: initView looks up every widget through it, and
		// initEvent needs the fields that initView sets.
		view = inflater.inflate(R.layout.activity_personal, container, false);
		Log.e(TAG,"getIP:"+GetIPMac.getLocalIpAddress());
		mContext = IpcMainActivity.mContext;
		initView();
		initEvent();
		com.umeng.fb.util.Log.LOG = true;
		setUpUmengFeedback();
		return view;
	}

	private void initEvent() {
		user_management.setOnClickListener(this);
		mobliet_set.setOnClickListener(this);
		contextual_model.setOnClickListener(this);
		help_personal.setOnClickListener(this);
		version_updating.setOnClickListener(this);
		btn_log_off.setOnClickListener(this);
		Set.setOnClickListener(this);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("value");

		myIntentFilter.addAction(Constants.CHANGE_NAME);
		myIntentFilter.addAction("UserName");
		myIntentFilter.addAction("ChangeUrl");
		isRegisterBroadcast = true;
		// Registered on the host activity rather than on the fragment's context, so onDestroy must
		// unregister from that same activity.
		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		// onDestroy runs before onDetach, so getActivity still returns the activity the receiver
		// was registered on.
		Log.i(TAG, "onDestroy");
		if (isRegisterBroadcast) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	private void initView() {
		user_management = (RelativeLayout) view.findViewById(R.id.user_management);

		// 使用imgfeedback和text是否显示来判断是否有新消息
		imgfeedback = (ImageView) view.findViewById(R.id.imgfeedback);
		contextual_model = (RelativeLayout) view.findViewById(R.id.contextual_model);
		help_personal = (RelativeLayout) view.findViewById(R.id.help_personal);
		version_updating = (RelativeLayout) view.findViewById(R.id.version_updating);
		mobliet_set= (RelativeLayout) view.findViewById(R.id.Mobliet_set);


		Equipment_quantity_text = (TextView) view.findViewById(R.id.Equipment_quantity_text);
		name = (TextView) view.findViewById(R.id.name);
		iv_set_avator = (ImageView) view.findViewById(R.id.iv_set_avator);

		btn_log_off = (FButton) view.findViewById(R.id.log_off);
		btn_log_off.setShadowEnabled(false);
		btn_log_off.setButtonColor(getResources().getColor(R.color.accent_red));
		Set=(RelativeLayout)view.findViewById(R.id.Set);
		try {
			name.setText(Userbean.getNickName());

			// With a value of "3", for example, the text reads as the Altogether string, then " 3
			// ", then the Intelligent_device string.
			Equipment_quantity_Value = Fragment_Value.getValue();
			if (Equipment_quantity_Value != null) {
				Equipment_quantity_text.setText(getResources().getString(R.string.Altogether) + " " + Equipment_quantity_Value + " " + getResources().getString(R.string.Intelligent_device));
			} else {
				Equipment_quantity_text.setText(R.string.Did_not_bind_anysmart_device);
			}
		}catch(Exception e){

		}

		// The help/feedback row is shown only when Utils.isZh returns true for the application
		// context.
		if (Utils.isZh(MyApp.getApp())) {
			help_personal.setVisibility(View.VISIBLE);
		}else {
			help_personal.setVisibility(View.GONE);
		}		//进入此界面页面图片默认为人物头像
		// The bundled picture is rounded and shown first. Glide replaces it only when Userbean
		// holds a non-null, non-empty image URL.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pepople_on);
		iv_set_avator.setImageBitmap(toRoundBitmap(bmp));

		if (Userbean.getIamgeURL()!=null&&!Userbean.getIamgeURL().equals("")) {
			Glide.with(getActivity()).load(Userbean.getIamgeURL()).into(iv_set_avator);
		}
		//查询反馈是否存在未读数据
		FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
			@Override
			public void onSuccess(int unreadCount) {
				if(unreadCount==0){
					imgfeedback.setVisibility(View.GONE);
				}else{
					imgfeedback.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onError(int code, String message) {
				imgfeedback.setVisibility(View.GONE);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.user_management:
			getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("USER_NAME", "");
			// Both requests run asynchronously and UserManagement opens right after they start,
			// without waiting. Their handlers fill Userbean whenever the responses arrive, so the
			// new screen may at first see the old values.
			HttpAgent2.getInstance().onGetuser(new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
					// Any failure passes the status code and body to HttpAgent2.Login.
					HttpAgent2.getInstance().Login(getActivity(),i,s);
				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					try {
						JSONObject json = new JSONObject(s);
						Userbean.setUserName(json.getString("id"));
						Userbean.setNickName(json.getString("nickname"));
						// Phone and email are optional: a missing key throws JSONException, which
						// is caught per field. A missing "id" or "nickname" skips everything after
						// it, including the broadcast.
						try {
							Userbean.setCellPhone(json.getString("phone"));
						}catch (Exception e){

						}
						try {
							Userbean.setEmail(json.getString("email"));
						}catch (Exception e){

						}
						// Sends the nickname to the receiver above so that the name label
						// refreshes.
						MyApp.getInstance().sendBroad(Constants.CHANGE_NAME, 2, json.getString("nickname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}


			});
			HttpAgent2.getInstance().GetProperty(new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
					HttpAgent2.getInstance().Login(getActivity(),i,s);
				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					try {
						JSONObject json=new JSONObject(s);
						// This response uses the capitalised keys "Birthday" and "Gender". Either
						// one missing skips the remaining assignments.
						Userbean.setBirthday(json.getString("Birthday"));
						Userbean.setGender(json.getString("Gender"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			startActivity(new Intent(getActivity(), UserManagement.class));

			break;
		case R.id.contextual_model:
			startActivity(new Intent(getActivity(), ChagePWMactivity.class));
			break;
		case R.id.help_personal:
			// Opening feedback hides the unread marker at once, without re-querying the count.
			imgfeedback.setVisibility(View.GONE);
			FeedbackAPI.openFeedbackActivity();
			break;
		case R.id.version_updating:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
			case R.id.Set:
				startActivity(new Intent(getActivity(),SetupActivity.class));
				break;
		case R.id.log_off:
			//我的地方页面退出登录按钮

			DialogTips dialog = new DialogTips(view.getContext(), getResources().getString(R.string.tips), getResources().getString(R.string.are_log_off), getResources().getString(R.string.ok), true, true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					MainActivity.instance.isopen = false;
					NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancelAll();
					SharedPreferences sp_user = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp_user.edit();
					// The user name is written back unchanged and the password is blanked, so only
					// the name survives in "userInfo".
					editor.putString("USER_NAME", sp_user.getString("USER_NAME", ""));
					editor.putString("PASSWORD", "");
					editor.commit();
					// Resets the HTTP agent and the app's id and auth to the same empty state,
					// with appid 1 in both places.
					HttpAgent2.init("", 1, "");
					MyApp.getApp().setAppid(1);
					MyApp.getApp().setAuth("");
					DeviceManage.getInstance().clearAllDevice();
					// LitePal deletes every stored MessageModle row.
					DataSupport.deleteAll(MessageModle.class);

					// The "zigbeemac" and "main" preference files lose all their keys, not just
					// selected ones.
					SharedPreferences zigbeemac = getActivity().getSharedPreferences("zigbeemac", Context.MODE_PRIVATE);
					SharedPreferences.Editor zigbeemaceditor = zigbeemac.edit();
					zigbeemaceditor.clear();
					zigbeemaceditor.commit();

					SharedPreferences zigbeemacs = getActivity().getSharedPreferences("main", Context.MODE_PRIVATE);
					SharedPreferences.Editor zigbeemaceditors = zigbeemacs.edit();
					zigbeemaceditors.clear();
					zigbeemaceditors.commit();

					Userbean.setBirthday("");
					Userbean.setCellPhone("");
					Userbean.setEmail("");
					Userbean.setGender("");
					Userbean.setIamgeURL("");
					Userbean.setNickName("");
					Userbean.setPassword("");
					Userbean.setUserName("");
					// The request is asynchronous, and navigation below does not wait for it, so
					// its callbacks may run after the screen has been finished.
					HttpAgent2.getInstance().onDeleteGCM(new TextHttpResponseHandler() {
						@Override
						public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
							Log.e("failure", "onDeleteGCM:" + s);
							HttpAgent2.getInstance().Login(getActivity(),i,s);

						}

						@Override
						public void onSuccess(int i, Header[] headers, String s) {
							Log.i("onSuccess:", "onDeleteGCM:" + s.toString());

						}
					});
					//把下线写在这个里面
					XlinkAgent.getInstance().stop();
					MobclickAgent.onProfileSignOff();
					// Navigation is done through mHandler message 1 after all cleanup above has
					// been started.
					mHandler.sendEmptyMessage(1);

				}
			});
			dialog.show();

			//退出成功所有该保存数据都删除

			break;
		default:
			break;
		}
	}

	// 友盟反馈

	private void setUpUmengFeedback() {
		// Syncs feedback, turns on audio feedback and push, then runs updateUserInfo on a new
		// thread so it stays off the UI thread.
		fb = new FeedbackAgent(getActivity());
		fb.sync();
		fb.openAudioFeedback();
		fb.openFeedbackPush();
		new Thread(new Runnable() {
			public void run() {

				fb.updateUserInfo();
			};
		}).start();
	}

	/**
	 * Message 1 is the sign-out step. Any other message is passed to the base handler unchanged.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				// CLEAR_TASK together with NEW_TASK starts LoginActivity as the only activity of a
				// fresh task. MainActivity is also finished explicitly through its static
				// instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);  // 清空任务栈
				startActivity(intent);
				MainActivity.instance.finish();

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	// 异步获取图片
	class MyTask extends AsyncTask<String, String, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			Bitmap bm = getHttpBitmap(url);
			return bm;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			iv_set_avator.setImageBitmap(result);
		}
	}
	/**
	 * Uses a 5-second connect timeout and sets no read timeout. It returns null on a malformed URL
	 * or an I/O error, and otherwise returns the rounded image.
	 */
	public Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			// toRoundBitmap requires a non-null bitmap from the decode step.
			bitmap = toRoundBitmap(bitmap);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * The result keeps the input's width and height, and the image is drawn into a circle whose
	 * diameter is the smaller side, placed at the top-left. For 200×100, min is 100: the rect is
	 * 0,0–100,100 with radius 50, so the whole picture is scaled into that 100×100 circle and the
	 * right half stays transparent.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int min;
		if (width<height)
			min=width;
		else
			min=height;
		Bitmap backgroundBm = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(backgroundBm);
		Paint p = new Paint();
		p.setAntiAlias(true);
		// 计算半径，确定在哪个位置画圆(取小的作为半径)
		RectF rect = new RectF(0, 0,min,min);
		// 以 x与y轴半径画圆角矩形
		canvas.drawRoundRect(rect, min/2, min/2, p);
		// SRC_IN keeps source pixels only where the circle was already painted, which clips the
		// drawn bitmap to that circle.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect, p);
		return backgroundBm;
	}
	/**
	 * Shows a short toast on the attached activity, so it needs the fragment to be attached.
	 */
	public void toast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

}
