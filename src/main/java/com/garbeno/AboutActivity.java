/*
 * Shows the about screen with a title, the version label followed by the app's version name, and a
 * back button that finishes the screen. The header and status bar take the colour of the current
 * theme.
 */
package com.garbeno;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.MyApp;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 关于: the app and its version.
 */
public class AboutActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTheme();
		((TextView) findViewById(R.id.zigbee_title)).setText(R.string.acct_about);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.Current_version) + MyApp.getApp().versionName);
		findViewById(R.id.zigbee_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Paints both header views and the status-bar tint with the current theme's colour resource.
	 * The translucent-status flag is what lets the tint view show behind the system status bar.
	 */
	private void initTheme() {
		int color = ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this));
		findViewById(R.id.theme_table).setBackgroundColor(getResources().getColor(color));
		findViewById(R.id.set_layout).setBackgroundColor(getResources().getColor(color));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(color);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
}
