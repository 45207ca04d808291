/*
 * Passes the dial's value changes and the start and end of each touch to one optional listener, as
 * the minute dial does, but also lets the step count change.
 */
package com.garbeno.seekcircle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hour dial of the countdown screen: 0 to the max set (23), one turn being a day.
 */
public class SeekCircles extends CircleDial {
	private OnSeekCircleChangeListener listener;

	public interface OnSeekCircleChangeListener {
		void onProgressChanged(SeekCircles seekCircle, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekCircles seekCircle);

		void onStopTrackingTouch(SeekCircles seekCircle);
	}

	public SeekCircles(Context context, AttributeSet attrs) {
		// Max 23 gives 24 steps, fifteen degrees each, so a touch at three o'clock reads 90 * 24 /
		// 360 = 6.
		super(context, attrs, 23);
	}

	/**
	 * Progress is not clamped here; it is held to the new max only at the next setProgress.
	 */
	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setOnSeekCircleChangeListener(OnSeekCircleChangeListener listener) {
		this.listener = listener;
	}

	@Override
	void onProgressChanged(int progress, boolean fromUser) {
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}

	@Override
	void onTracking(boolean start) {
		if (listener == null) {
			return;
		}
		if (start) {
			listener.onStartTrackingTouch(this);
		} else {
			listener.onStopTrackingTouch(this);
		}
	}
}
