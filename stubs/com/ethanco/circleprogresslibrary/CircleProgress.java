// Stand-in for ethanco's CircleProgress (library not served): a ring filled clockwise to the progress in a colour gradient.
package com.ethanco.circleprogresslibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();
	private int progress;
	private int startColor = Color.GREEN, middleColor = Color.YELLOW, endColor = Color.RED;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
	}

	/** Progress in percent, 0 to 100. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setForeStartColor(int color) {
		startColor = color;
		invalidate();
	}

	public void setForeMiddleColor(int color) {
		middleColor = color;
		invalidate();
	}

	public void setForeEndColcor(int color) {
		endColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = paint.getStrokeWidth() / 2;
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - half;
		ring.set(cx - r, cy - r, cx + r, cy + r);
		paint.setShader(null);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(ring, 0, 360, false, paint);
		SweepGradient gradient = new SweepGradient(cx, cy, new int[] { startColor, middleColor, endColor }, null);
		Matrix turn = new Matrix();
		turn.setRotate(-90, cx, cy);
		gradient.setLocalMatrix(turn);
		paint.setShader(gradient);
		canvas.drawArc(ring, -90, 360f * progress / 100, false, paint);
	}
}
