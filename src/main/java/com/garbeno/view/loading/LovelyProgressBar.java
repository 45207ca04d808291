package com.garbeno.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rounded horizontal progress bar (0 to 100), filled up to the progress: blue while loading, green
 * after succesLoad, red after errorLoad. Nothing is drawn before startload.
 */
public class LovelyProgressBar extends View {
	private static final int IDLE = 0, LOADING = 1, SUCCESS = 2, ERROR = 3;
	private int state = IDLE;
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LovelyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startload() {
		state = LOADING;
		progress = 0;
		invalidate();
	}

	public void succesLoad() {
		state = SUCCESS;
		invalidate();
	}

	public void errorLoad() {
		state = ERROR;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (state == IDLE) {
			return;
		}
		float radius = getHeight() / 2f;
		paint.setColor(0xFFE0E0E0);
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
		paint.setColor(state == SUCCESS ? 0xFF4EBB7F : state == ERROR ? 0xFFE53935 : 0xFF037BFF);
		canvas.drawRoundRect(new RectF(0, 0, getWidth() * Math.min(progress, 100) / 100f, getHeight()), radius,
				radius, paint);
	}
}
