/*
 * Shows a screen for choosing how a condition is triggered and sends the choice back to the
 * activity that started it. The "choice" extra decides which option text is drawn green, and a
 * list of trigger inputs is added below the timer row. Picking the click row returns result code 0
 * with "data" set to 1 at once. Picking the timer row opens SetTimerActivity, and that screen's
 * reply is copied into a new intent and passed back with result code 0. While alive, the activity
 * sits in CloseActivityClass.activityList and in the static instance field.
 */
package com.garbeno.zigbee;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.SetTimerActivity;
import com.garbeno.adapter.InputAdpetr;
import com.garbeno.fragment.AddressFragment;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.evtera.CloseActivityClass;

import java.util.Date;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@SuppressLint("ResourceAsColor")
public class Conditional_choice extends SwipeBackActivity implements
		View.OnClickListener {

	private ImageButton imgback;

	private LinearLayout Click;
	private LinearLayout Timer;
	private TextView Clicktext;
	private TextView Timertext;

	private RelativeLayout theme_table;
	private RelativeLayout set_layout;
	/**
	 * Refers to the live screen; it is set in onCreate and cleared in onDestroy only if it still
	 * refers to this object.
	 */
	public static Conditional_choice instance = null;
	private static final String TAG = "Conditional_choice";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conditional_choice);
		CloseActivityClass.activityList.add(this);
		// init must run before inteven, because inteven attaches listeners to the views that init
		// looks up.
		init();
		inteven();
		instance = this;
		initTheme();
	}

	/**
	 * Paints the title bar and settings area with the current theme's color and tints the status
	 * bar the same color, making the status bar translucent on API 19 and above.
	 */
	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));// 通知栏所需颜色
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);

	}

	/**
	 * Sets or clears only the translucent status bit and leaves the other window flags as they
	 * were, then writes the attributes back so the window applies them.
	 */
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

	private void inteven() {
		// The back button shows its pressed image on touch down; on touch up it closes the screen
		// and restores the normal image. Returning false leaves the event unconsumed, so the
		// button's own touch handling still runs.
		imgback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		Click.setOnClickListener(this);
		Timer.setOnClickListener(this);
	}

	private void init() {
		Intent i = getIntent();
		// The caller must pass "choice", because equals is called on it directly below.
		String choice = i.getStringExtra("choice");

		imgback = (ImageButton) findViewById(R.id.back);

		Click = (LinearLayout) findViewById(R.id.Click_Start);
		Timer = (LinearLayout) findViewById(R.id.Timer_Start);
		Clicktext = (TextView) findViewById(R.id.Click_Start_text);
		Timertext = (TextView) findViewById(R.id.Timer_Start_text);
		// a trigger device, from the gateways' devices the device list has read
		ListView inputs = new ListView(this);
		// The list is appended to the timer row's parent layout, after that layout's existing
		// children.
		inputs.setAdapter(new InputAdpetr(this, AddressFragment.input_list));
		((LinearLayout) Timer.getParent()).addView(inputs);

		// "1" marks the click option green, "2" marks the timer option, and any other value marks
		// neither.
		if (choice.equals("1")) {
			Clicktext.setTextColor(Clicktext.getResources().getColor(
					R.color.text_color_green));
		} else if (choice.equals("2")) {
			Timertext.setTextColor(Timertext.getResources().getColor(
					R.color.text_color_green));
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still refers to this object, so destroying an
		// older instance does not wipe a newer one set in its own onCreate.
		if (instance == this) {
			instance = null;
		}
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not the request code. Code 0 is also
		// Activity.RESULT_CANCELED, so if SetTimerActivity closes without a result, data is null
		// and the lookup throws inside the try. The exception is dropped and this screen stays
		// open.
		switch (resultCode) {
		case 0:
			try {
				// Unboxing a missing "data" or "wk" extra throws. The catch below swallows it, so
				// nothing is passed back in that case.
				int choice = (Integer) data.getExtras().get("data");
				Date Timer = (Date) data.getExtras().get("Timer");
				int wk = (Integer) data.getExtras().get("wk");
				String everyperiod = (String) data.getExtras().get(
						"everyperiod");

				Log.i(TAG, "everyperiod:" + everyperiod);
				Log.i(TAG, "Timer:" + Time.getTime(Timer));
				Log.i(TAG, "wk" + wk);

				Intent intent = new Intent();
				intent.putExtra("data", choice);
				intent.putExtra("Timer", Timer);
				intent.putExtra("wk", wk);
				intent.putExtra("everyperiod", everyperiod);
				// Hands the timer settings to this screen's caller under the same result code 0,
				// then closes this screen.
				setResult(0, intent);
				Log.i(TAG, "choice1" + choice);
				finish();
			} catch (Exception e) {

			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Click trigger: the screen answers at once with "data" = 1 and result code 0.
		case R.id.Click_Start:
			Intent intent = new Intent();
			intent.putExtra("data", 1);
			setResult(0, intent);
			finish();
			break;
		// Timer trigger: the answer arrives later through onActivityResult. This case has no break
		// and falls into default, which does nothing.
		case R.id.Timer_Start:
			Intent intper = new Intent();
			intper.setClass(Conditional_choice.this, SetTimerActivity.class);
			startActivityForResult(intper, 0);
		default:
			break;
		}
	}

}
