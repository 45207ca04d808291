/*
 * Lists the output devices held in AddressFragment.output_list through OutputAdpetr, or an empty
 * list when that is null. The static instance is set on create and cleared on destroy only if it
 * still points at this activity, so the teardown of an older copy does not wipe a newer one. The
 * activity adds itself to CloseActivityClass.activityList on create and removes itself on destroy.
 */
package com.garbeno.zigbee;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garbeno.R;
import com.garbeno.adapter.OutputAdpetr;
import com.garbeno.bean.OutputBase;
import com.garbeno.fragment.AddressFragment;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Picks the output device a scene acts on, from the gateways' outputs the device list has read
 * (AddressFragment.output_list). A tap in OutputAdpetr returns it with result code 1 through
 * instance and closes this screen.
 */
public class Execution_condition extends SwipeBackActivity {
	public static Execution_condition instance = null;
	private ImageButton imgback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.execution_condition);
		CloseActivityClass.activityList.add(this);
		instance = this;
		ArrayList<OutputBase> outputs = AddressFragment.output_list;
		((ListView) findViewById(R.id.output_list)).setAdapter(new OutputAdpetr(this,
				outputs != null ? outputs : new ArrayList<OutputBase>()));
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The back button swaps to the pressed image on down; on up it finishes and
				// restores the normal image. Returning false leaves the touch to the button's own
				// handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		findViewById(R.id.theme_table).setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// A translucent status bar needs API 19; the tint manager then colours the bar with the
		// same theme colour as the title bar.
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
		if (instance == this) {
			instance = null;
		}
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}
}
