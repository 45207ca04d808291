package com.garbeno.view.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Busy indicator: two arcs turning around the centre between start and stop; nothing is drawn
 * while stopped.
 */
public class RotateLoading extends View {
	private boolean started;
	private float angle;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RotateLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFF037BFF);
	}

	public void start() {
		started = true;
		invalidate();
	}

	public void stop() {
		started = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!started) {
			return;
		}
		float half = paint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		RectF oval = new RectF(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(oval, angle, 90, false, paint);
		canvas.drawArc(oval, angle + 180, 90, false, paint);
		angle = (angle + 8) % 360;
		postInvalidateOnAnimation();
	}
}
