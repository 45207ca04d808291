/*
 * Forwards the dial's events to one optional listener: each value change, with whether a touch
 * caused it, and the start and end of a touch. CircleDial calls the two hooks below, and with no
 * listener set both do nothing.
 */
package com.garbeno.seekcircle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The minute dial of the countdown screen: 0 to 59, one turn being an hour.
 */
public class SeekCircle extends CircleDial {
	private OnSeekCircleChangeListener listener;

	public interface OnSeekCircleChangeListener {
		void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekCircle seekCircle);

		void onStopTrackingTouch(SeekCircle seekCircle);
	}

	public SeekCircle(Context context, AttributeSet attrs) {
		// Max 59 gives 60 steps a turn, six degrees each.
		super(context, attrs, 59);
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
