package com.garbeno.gas.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Blurred backdrop for a screen opened over another: execute takes a picture of the current
 * screen and blurs it (shrunk to an eighth and stretched back with smoothing), then calls the
 * listener; setBackground puts the blurred picture behind the new screen, with the alpha and the
 * colour filter set.
 */
public class BlurBehind {
	private static final int SCALE = 8;
	private static BlurBehind instance;
	private Bitmap blurred;
	private int alpha = 255;
	private int filterColor = Color.TRANSPARENT;

	public static BlurBehind getInstance() {
		if (instance == null) {
			instance = new BlurBehind();
		}
		return instance;
	}

	public void execute(Activity activity, OnBlurCompleteListener listener) {
		View screen = activity.getWindow().getDecorView();
		int width = screen.getWidth(), height = screen.getHeight();
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		Bitmap small = Bitmap.createScaledBitmap(shot, width / SCALE, height / SCALE, true);
		blurred = Bitmap.createScaledBitmap(small, width, height, true);
		listener.onBlurComplete();
	}

	public BlurBehind withAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public BlurBehind withFilterColor(int color) {
		filterColor = color;
		return this;
	}

	public void setBackground(Activity activity) {
		BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), blurred);
		drawable.setAlpha(alpha);
		drawable.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
		activity.getWindow().setBackgroundDrawable(drawable);
	}
}
