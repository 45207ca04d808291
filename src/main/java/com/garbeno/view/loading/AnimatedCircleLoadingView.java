package com.garbeno.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circle loading indicator: an arc for the percent reached with the percent written inside. Blue
 * while loading, green once stopped as a success, red once stopped as a failure. Nothing is
 * drawn before startDeterminate.
 */
public class AnimatedCircleLoadingView extends View {
	private static final int IDLE = 0, LOADING = 1, OK = 2, FAILURE = 3;
	private int state = IDLE;
	private int percent;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void startDeterminate() {
		setState(LOADING);
	}

	public void stopOk() {
		setState(OK);
	}

	public void stopFailure() {
		setState(FAILURE);
	}

	public void setPercent(int percent) {
		this.percent = percent;
		invalidate();
	}

	private void setState(int state) {
		this.state = state;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (state == IDLE) {
			return;
		}
		paint.setColor(state == OK ? 0xFF4EBB7F : state == FAILURE ? 0xFFE53935 : 0xFF037BFF);
		float half = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(new RectF(left + half, top + half, left + size - half, top + size - half), -90,
				360f * percent / 100, false, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2,
				paint);
	}
}
