/*
 * A check box drawn from the single checked flag. A click through performClick flips the flag,
 * redraws and reports the new state. Its default size is 25 dp square.
 */
package com.garbeno.view.btn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check box: a grey ring when unchecked, a filled green circle with a white tick when
 * checked. A click flips it and tells the listener.
 */
public class SmoothCheckBox extends View {
	private boolean checked;
	private OnCheckedChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, a tap would not reach performClick.
		setClickable(true);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The flag is flipped before the listener is called, so the listener gets the new state. A
		// performClick call from code flips it as well.
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.onCheckedChanged(this, checked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (25 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		// The stroke is a twelfth of the shorter side, and the radius leaves one stroke width of
		// margin: 50 px gives a stroke of about 4.2 px and a radius of about 20.8 px.
		float radius = size / 2 - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStrokeWidth(stroke);
		if (checked) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF25CC77);
			canvas.drawCircle(cx, cy, radius, paint);
			Path tick = new Path();
			// The tick's points are fractions of the radius, so it scales with the view.
			tick.moveTo(cx - radius / 2, cy);
			tick.lineTo(cx - radius / 8, cy + radius / 3);
			tick.lineTo(cx + radius / 2, cy - radius / 3);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFFFFFFF);
			canvas.drawPath(tick, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFDFDFDF);
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
