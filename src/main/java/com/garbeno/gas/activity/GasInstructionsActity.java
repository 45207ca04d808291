/*
 * Shows a static instruction page, coloured with the current theme on its two title layouts and
 * the status bar. Releasing the back button finishes the screen. On create the activity adds
 * itself to CloseActivityClass.activityList, and on destroy it removes itself, so that shared list
 * holds it only while it lives.
 */
package com.garbeno.gas.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garbeno.R;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The gas detector's manual: how it is added, its alarm levels, the self-check, the valve
 * manipulator and the safety tips.
 */
public class GasInstructionsActity extends SwipeBackActivity {
	private ImageButton btnback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gasinstructions);
		CloseActivityClass.activityList.add(this);
		btnback = (ImageButton) findViewById(R.id.zigbee_back);
		btnback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pressed image shows on ACTION_DOWN, and the normal one is put back on
				// ACTION_UP just before finish().
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnback.setImageResource(R.drawable.top_back1);
					finish();
				}
				return false;
			}
		});
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		int color = getResources().getColor(ThemeUtils.changeTheme(currentTheme));
		((RelativeLayout) findViewById(R.id.theme_table)).setBackgroundColor(color);
		((RelativeLayout) findViewById(R.id.set_layout)).setBackgroundColor(color);
		// The translucent status flag is set only from KitKat on. The tint manager then colours
		// the status bar with the same theme colour as the title layouts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		// The screen can also be closed by swiping from its left edge.
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}
}
