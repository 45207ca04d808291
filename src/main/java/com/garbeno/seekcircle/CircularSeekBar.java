package com.garbeno.seekcircle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The seconds ring of a running countdown: 0 to 59 round the circle. It only shows the value
 * the screen sets; touching it changes nothing.
 */
public class CircularSeekBar extends CircleDial {

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs, 59);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
