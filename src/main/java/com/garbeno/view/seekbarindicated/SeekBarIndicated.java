/*
 * Draws the progress number centred over the thumb's position; the constructor adds one and a half
 * text heights of top padding so the number has room above the track.
 */
package com.garbeno.view.seekbarindicated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that writes its current value above the thumb.
 */
public class SeekBarIndicated extends SeekBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SeekBarIndicated(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setColor(0xFF555555);
		setPadding(getPaddingLeft(), getPaddingTop() + (int) (paint.getTextSize() * 1.5f), getPaddingRight(),
				getPaddingBottom());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// x runs linearly across the padded width: with left padding 10, content width 200 and
		// progress 25 of max 100, x is 10 + 50 = 60.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * getProgress()
				/ (float) getMax();
		// The baseline sits just above the top padding edge, so descenders stay clear of the
		// track.
		canvas.drawText(String.valueOf(getProgress()), x, getPaddingTop() - paint.descent(), paint);
	}
}
