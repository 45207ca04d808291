package com.garbeno.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with its percentage written after the filled part: the bar is filled
 * up to the progress and the rest of the track is grey.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		String text = getProgress() * 100 / getMax() + "%";
		float textWidth = paint.measureText(text);
		float gap = paint.getTextSize() / 2;
		float track = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - gap * 2;
		float filled = getPaddingLeft() + track * getProgress() / getMax();
		float y = getHeight() / 2f;
		paint.setColor(0xFFFC00D1);
		canvas.drawLine(getPaddingLeft(), y, filled, y, paint);
		canvas.drawText(text, filled + gap, y - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(0xFFD3D6DA);
		canvas.drawLine(filled + textWidth + gap * 2, y, getPaddingLeft() + track + textWidth + gap * 2, y, paint);
	}
}
