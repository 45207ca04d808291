/*
 * Shows the settings screen and keeps its controls in step with the app's shared preferences.
 * During onCreate, initView restores each toggle and the download label from the preference store
 * and applies the theme, and only then does initData attach the listeners that write changes back.
 * The notification toggle also sends the new setting to the server, while sound, vibration and the
 * cross toggle only save locally. The theme dialog stores the chosen grid position, recolors this
 * screen and broadcasts the change; the activity adds itself to a shared activity list on creation
 * and removes itself on destroy.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.adapter.ColorListAdapter;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.SPUtils;
import com.garbeno.util.SharePreferenceUtil;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.togglebutton.ToggleButton;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import java.util.Arrays;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupActivity extends SwipeBackActivity implements View.OnClickListener {

	private static final String TAG = SetupActivity.class.getSimpleName();
	private TextView text_setdown = null;
	private RelativeLayout Clearstorage;
	private RelativeLayout Flow;
	private RelativeLayout download;
	private RelativeLayout backgroundset;
	private ImageButton back;
	private ToggleButton Notification_display, Sound, Vibration;
	private RelativeLayout theme_table, set_layout;
	private TextView textname;
	private ImageButton imgok;
	/**
	 * Enter and exit animation sets: onCreate assigns defaults and the two setters below can
	 * replace them.
	 */
	private BaseAnimatorSet bas_in;
	private BaseAnimatorSet bas_out;
	private ToggleButton heng_toggle;
	/**
	 * Set in initTheme and read by the theme grid's click listener; initView runs initTheme during
	 * onCreate, so this is set before that dialog can open.
	 */
	private Context context;
	/**
	 * A single dialog built in onCreate and reused by every tap on the download row; onClick
	 * reapplies its content view and item listeners on each show.
	 */
	AlertDialog dialog = null;

	public void setBasIn(BaseAnimatorSet bas_in) {
		this.bas_in = bas_in;
	}

	public void setBasOut(BaseAnimatorSet bas_out) {
		this.bas_out = bas_out;
	}

	/**
	 * Preference store taken from the app object; it must be assigned before initView runs,
	 * because initView reads every toggle state from it.
	 */
	SharePreferenceUtil mSharedUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setuplayout);
		// 添加Activity到堆栈
		CloseActivityClass.activityList.add(this);
		bas_in = new BounceTopEnter();
		bas_out = new SlideBottomExit();
		mSharedUtil = MyApp.getApp().getSpUtil();
		dialog = new AlertDialog.Builder(this)
				.create();
		// initView restores the toggle states before initData registers any listener, so restoring
		// them cannot run the listener bodies that save preferences or call the server.
		initView();
		initData();
	}

	/**
	 * Recolors the title bar, the lower layout and the on-color of all four toggles from the
	 * current theme, then tints the status bar. It runs once at startup through initView and again
	 * after each theme pick, so the screen updates without being reopened.
	 */
	private void initTheme() {

		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		// 标题栏背景色
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));

		Notification_display.setOnColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));

		Sound.setOnColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));

		Vibration.setOnColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));

		heng_toggle.setOnColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so the flag is set only on those
		// devices; the tint manager below runs on every version.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		context = this;
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	public void showChangeThemeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Change_Theme));
		// The clicked grid position is saved unchanged, so the stored number is an index into this
		// order: 0 is the first drawable and 11 the last.
		Integer[] res = { R.drawable.red_round, R.drawable.brown_round,
				R.drawable.blue_round, R.drawable.blue_grey_round,
				R.drawable.yellow_round, R.drawable.deep_purple_round,
				R.drawable.pink_round, R.drawable.green_round,
				R.drawable.theme_1, R.drawable.theme_2, R.drawable.theme_3,
				R.drawable.theme_4 };
		List<Integer> list = Arrays.asList(res);
		ColorListAdapter adapter = new ColorListAdapter(this, list);
		// Preselects the saved theme index, or 4 when nothing has been saved under the key yet.
		int value = (Integer) SPUtils.get(
				this,
				getResources().getString(R.string.change_theme_key),
				4);
		adapter.setCheckItem(value);
		GridView gridView = (GridView) LayoutInflater.from(this).inflate(
				R.layout.colors_panel_layout, null);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setCacheColorHint(00000000);

		gridView.setAdapter(adapter);
		builder.setView(gridView);
		builder.setInverseBackgroundForced(true);
		// This local dialog hides the field of the same name; the item listener dismisses this
		// theme dialog, not the download dialog.
		final AlertDialog dialog = builder.show();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is saved before initTheme runs, so the recolor below reads the
				// theme the user just picked.
				dialog.dismiss();
				SPUtils.put(
						context,
						context.getResources().getString(
								R.string.change_theme_key), position);
				initTheme();
				// 在主界面进行切换
				MyApp.getApp().sendBroad(Constants.BROADCAST_THEME, 1);
			}
		});
	}

	private void initData() {

		// Shows the pressed image on down. On up it closes the screen with a slide transition and
		// restores the normal image. Returning false leaves the touch unconsumed.
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});

		textname.setText(getResources().getString(R.string.set));
		imgok.setVisibility(View.GONE);

		heng_toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (!on) {
					// 竖屏
					mSharedUtil.setSHARED_KEY_CROSS(false);
				} else {
					mSharedUtil.setSHARED_KEY_CROSS(true);

				}
			}
		});

		// Saves the new state locally first, then reports it to the server.
		Notification_display.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// Both entries carry the same flag; turning the toggle off sends
				// [{"type":1,"receive":false},{"type":2,"receive":false}].
				JSONArray disturbArray = new JSONArray();
				JSONObject distur1 = new JSONObject();
				JSONObject distur2 = new JSONObject();
				if (!on) {
					mSharedUtil.setPushNotifyEnable(false);
					try {
						distur1.put("type", 1);
						distur1.put("receive", false);
						distur2.put("type", 2);
						distur2.put("receive", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					mSharedUtil.setPushNotifyEnable(true);
					try {
						distur1.put("type", 1);
						distur1.put("receive", true);
						distur2.put("type", 2);
						distur2.put("receive", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				disturbArray.put(distur1);
				disturbArray.put(distur2);
				// A request goes out on every change, and its result is only logged. The local
				// preference is already written, so it stays changed even if the request fails.
				HttpAgent2.getInstance().notDisturb(disturbArray.toString(),
						new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								JLog.e("失败免提："+responseString);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								JLog.i("成功免提："+responseString);
							}

						});
			}
		});
		// Sound and vibration are stored only in preferences; neither toggle sends anything to the
		// server.
		Sound.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (!on) {
					mSharedUtil.setAllowVoiceEnable(false);

				} else {
					mSharedUtil.setAllowVoiceEnable(true);

				}
			}
		});
		Vibration.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (!on) {
					mSharedUtil.setAllowVibrateEnable(false);
				} else {
					mSharedUtil.setAllowVibrateEnable(true);
				}
			}
		});

		// Only these four rows go through onClick below; the back button and the toggles use their
		// own listeners.
		Clearstorage.setOnClickListener(this);
		Flow.setOnClickListener(this);
		download.setOnClickListener(this);
		backgroundset.setOnClickListener(this);

	}

	/**
	 * Binds the views, then copies each stored flag into its control: on when the flag is true,
	 * off when it is false.
	 */
	private void initView() {
		back = (ImageButton) findViewById(R.id.zigbee_back);
		imgok = (ImageButton) findViewById(R.id.zigbee_ok);
		textname = (TextView) findViewById(R.id.zigbee_title);
		text_setdown = (TextView) findViewById(R.id.text_setdown);
		heng_toggle = (ToggleButton) findViewById(R.id.heng_toggle);
		Notification_display = (ToggleButton) findViewById(R.id.Notification_display);
		Sound = (ToggleButton) findViewById(R.id.Sound);
		Vibration = (ToggleButton) findViewById(R.id.Vibration);
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		Clearstorage = (RelativeLayout) findViewById(R.id.Clearstorage);
		Flow = (RelativeLayout) findViewById(R.id.Flow);
		download = (RelativeLayout) findViewById(R.id.download);
		backgroundset = (RelativeLayout) findViewById(R.id.backgroundset);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		
		// 初始化数据显示
		boolean isAllowNotify = mSharedUtil.isAllowPushNotify();
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		Notification_display.setOnColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));

		Sound.setOnColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));

		Vibration.setOnColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));

		heng_toggle.setOnColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		if (isAllowNotify) {
			Notification_display.setToggleOn();
		} else {
			Notification_display.setToggleOff();
		}
		boolean isAllowVoice = mSharedUtil.isAllowVoice();
		if (isAllowVoice) {
			Sound.setToggleOn();
		} else {
			Sound.setToggleOff();
		}
		boolean isAllowVibrate = mSharedUtil.isAllowVibrate();
		if (isAllowVibrate) {
			Vibration.setToggleOn();
		} else {
			Vibration.setToggleOff();
		}
		boolean isSHARED_KEY_CROSS = mSharedUtil.isSHARED_KEY_CROSS();
		if (isSHARED_KEY_CROSS) {
			heng_toggle.setToggleOn();
		} else {
			heng_toggle.setToggleOff();
		}
		// The download label mirrors the automatic flag: true shows the Wi-Fi-only text and false
		// shows Never. These are the same texts the download dialog writes.
		boolean isSHARED_KEY_Automatic = mSharedUtil.isSHARED_KEY_Automatic();
		if (isSHARED_KEY_Automatic) {
			text_setdown.setText(getResources().getString(
					R.string.OnlyWiFinetwork));

		} else {
			text_setdown.setText(getResources().getString(R.string.Never));
		}
		// Called last, because initTheme recolors views that have only just been bound above.
		initTheme();
	}

	/**
	 * Sets or clears only the translucent-status bit and keeps the other window flags, then writes
	 * the parameters back so the change takes effect.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download:
			// 自动显示Dialog
			dialog.show();
			Window window = dialog.getWindow();
			// 设置内容区域
			window.setContentView(R.layout.alert_dialog_wifi);
			// *************对话框内容*****************
			TextView tv_item1 = (TextView) window.findViewById(R.id.tv_item1);
			tv_item1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					text_setdown.setText(getResources().getString(
							R.string.OnlyWiFinetwork));
					mSharedUtil.setSHARED_KEY_Automatic(true);
					dialog.cancel();
				}
			});
			TextView tv_item2 = (TextView) window.findViewById(R.id.tv_item2);
			tv_item2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					text_setdown.setText(getResources()
							.getString(R.string.Never));
					mSharedUtil.setSHARED_KEY_Automatic(false);
					dialog.cancel();
				}
			});
			break;
		case R.id.Flow:
			// Shows a notice only; nothing is saved or changed.
			new SweetAlertDialog(this, 1)
					.setTitleText(
							getResources().getString(
									R.string.Functionsbeingdeveloped))
					.setContentText(
							getResources()
									.getString(
											R.string.Thanksforyoursupporttoourproducts))
					.show();
			break;
		case R.id.Clearstorage:
			startActivity(new Intent(SetupActivity.this, ManageStorage.class));
			break;
		case R.id.backgroundset:
			showChangeThemeDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide transition as the title-bar button.
		// Returning true stops the default back handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Matches the add in onCreate, so the shared list stops holding this activity once it is
		// destroyed.
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}
}
