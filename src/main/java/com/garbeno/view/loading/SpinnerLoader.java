package com.garbeno.view.loading;

import android.content.Context;
import android.util.AttributeSet;

import com.garbeno.view.loading.rotate.RotateLoading;

/**
 * Busy indicator that turns for as long as it is shown (the firmware-update screen's spinner).
 */
public class SpinnerLoader extends RotateLoading {

	public SpinnerLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
		start();
	}
}
