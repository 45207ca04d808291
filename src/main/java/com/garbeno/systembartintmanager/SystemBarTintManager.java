package com.garbeno.systembartintmanager;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the system bars of a screen whose bars were made translucent: it lays a view of the
 * bar's height over the top (status bar) or bottom (navigation bar) edge of the window and fills
 * it with the colour given. The bar views appear once enabled.
 */
public class SystemBarTintManager {
	private final View statusBarView;
	private final View navigationBarView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		statusBarView = addBar(activity, decor, "status_bar_height", Gravity.TOP);
		navigationBarView = addBar(activity, decor, "navigation_bar_height", Gravity.BOTTOM);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navigationBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		statusBarView.setBackgroundResource(res);
	}

	public void setNavigationBarTintResource(int res) {
		navigationBarView.setBackgroundResource(res);
	}

	// The bar heights are the system's own dimensions, looked up by name.
	private static View addBar(Activity activity, ViewGroup decor, String dimen, int gravity) {
		int id = activity.getResources().getIdentifier(dimen, "dimen", "android");
		int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		View bar = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.gravity = gravity;
		bar.setLayoutParams(params);
		bar.setVisibility(View.GONE);
		decor.addView(bar);
		return bar;
	}
}
