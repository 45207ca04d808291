/*
 * Rebuilds the timed-scene list each time the screen resumes, so scenes added through the add
 * button or changed elsewhere show on return. Each FrdBean from FrdManage becomes a Sockettimer,
 * the row type Intelligen_scene_adapetr takes. onCreate only wires the back and add buttons and
 * the theme.
 */
package com.garbeno.zigbee;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garbeno.GatewaySceneActivity;
import com.garbeno.R;
import com.garbeno.adapter.Intelligen_scene_adapetr;
import com.garbeno.bean.FrdBean;
import com.garbeno.bean.Sockettimer;
import com.garbeno.manage.FrdManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The scenes of all gateways (FrdManage) that run at a set time, one row each with its time, days
 * and on/off (Intelligen_scene_adapetr, which switches or removes it on its gateway); the add button
 * opens New_intelligent_scene through the choice of gateway (GatewaySceneActivity).
 */
public class Intelligent_scene extends SwipeBackActivity {
	private ListView scene_list;
	private ImageButton imgback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligent_scene);
		CloseActivityClass.activityList.add(this);
		scene_list = (ListView) findViewById(R.id.scene_list);
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		// Returning false lets the button's normal touch handling still run after the image swap.
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		findViewById(R.id.zigbee_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the scene's gateway first, as the scenes tab does
				startActivity(new Intent(Intelligent_scene.this, GatewaySceneActivity.class));
			}
		});
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		findViewById(R.id.theme_table).setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	/** Scenes with no time set (hour 255) are left out. */
	@Override
	protected void onResume() {
		super.onResume();
		// Sockettimer fields carry scene data: open_time holds the scene name, timer_on the start
		// time, the off and length fields a single space, timerId the scene id and TEID the
		// gateway MAC.
		ArrayList<Sockettimer> timers = new ArrayList<Sockettimer>();
		for (FrdBean scene : FrdManage.getInstance().getFrdBean()) {
			// Only the hour is checked against 255; the minute is not looked at.
			if (scene.getHour() == 255)
				continue;
			Sockettimer timer = new Sockettimer();
			timer.setOpen_time(scene.getName());
			// Hour and minute are zero-padded to two digits, so hour 7 and minute 5 give "07:05".
			timer.setTimer_on(String.format("%02d", scene.getHour()) + ":" + String.format("%02d", scene.getMin()));
			timer.setTimer_off(" ");
			timer.setTimer_leng(" ");
			timer.setWkFlag(scene.getWk());
			// Only a TimeEnable of exactly 1 counts as on; any other value shows as off.
			timer.setEnable(scene.getTimeEnable() == 1);
			timer.setTimerId(scene.getSceneId());
			timer.setTEID(scene.getGW_mac());
			timers.add(timer);
		}
		// A new adapter on every resume replaces the old list rather than updating it in place.
		scene_list.setAdapter(new Intelligen_scene_adapetr(this, timers));
	}
}
