package com.garbeno.view.loading;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress (0 to 100): a faint full ring with the progress drawn over it as an arc from the
 * top, clockwise, in the colour set.
 */
public class CircularProgressBar extends View {
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFF4EBB7F);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setProgressWithAnimation(int progress, int duration) {
		ObjectAnimator animator = ObjectAnimator.ofInt(this, "progress", this.progress, progress);
		animator.setDuration(duration);
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = paint.getStrokeWidth() / 2;
		RectF oval = new RectF(half, half, getWidth() - half, getHeight() - half);
		int color = paint.getColor();
		paint.setAlpha(40);
		canvas.drawOval(oval, paint);
		paint.setColor(color);
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
	}
}
