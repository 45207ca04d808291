package com.garbeno.seekcircle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The dial the seek circles share: values 0 to max laid round the circle like a clock face, 0 at
 * the top and rising clockwise, a full turn holding max + 1 steps. It draws a grey ring and the
 * arc from the top to the value with a knob at its end (the screen writes the time itself).
 * Touching inside the dial's circle or dragging from there sets the value under the finger; a
 * touch outside it is left to the view beneath, so dials can be stacked one inside another.
 */
class CircleDial extends View {
	protected int max;
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	CircleDial(Context context, AttributeSet attrs, int max) {
		super(context, attrs);
		this.max = max;
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	/** The value at a touch point: its clockwise angle from the top of the centre, in steps. */
	int valueAt(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
		if (angle < 0) {
			angle += 360;
		}
		return Math.min(max, (int) (angle * (max + 1) / 360));
	}

	void setProgress(int value, boolean fromUser) {
		value = Math.max(0, Math.min(max, value));
		if (value != progress) {
			progress = value;
			invalidate();
			onProgressChanged(value, fromUser);
		}
	}

	void onProgressChanged(int progress, boolean fromUser) {
	}

	void onTracking(boolean start) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (Math.hypot(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f) > Math.min(getWidth(),
					getHeight()) / 2f) {
				return false;
			}
			onTracking(true);
			setProgress(valueAt(event.getX(), event.getY()), true);
			break;
		case MotionEvent.ACTION_MOVE:
			setProgress(valueAt(event.getX(), event.getY()), true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onTracking(false);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - paint.getStrokeWidth() * 2;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float sweep = 360f * progress / (max + 1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFDDDDDD);
		canvas.drawOval(oval, paint);
		paint.setColor(0xFF037BFF);
		canvas.drawArc(oval, -90, sweep, false, paint);
		paint.setStyle(Paint.Style.FILL);
		double end = Math.toRadians(sweep);
		canvas.drawCircle(cx + (float) (radius * Math.sin(end)), cy - (float) (radius * Math.cos(end)),
				paint.getStrokeWidth() * 1.5f, paint);
	}
}
