package com.garbeno.view.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Switch: a rounded track with a white knob, the track in the on colour with the knob at the
 * right when on, grey with the knob at the left when off. A click flips it and tells the
 * listener; setToggleOn and setToggleOff only show a state and tell no one.
 */
public class ToggleButton extends View {
	private boolean toggleOn;
	private int onColor = 0xFF4EBB7F;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public void setOnColor(int color) {
		onColor = color;
		invalidate();
	}

	public void setToggleOn() {
		toggleOn = true;
		invalidate();
	}

	public void setToggleOff() {
		toggleOn = false;
		invalidate();
	}

	@Override
	public boolean performClick() {
		toggleOn = !toggleOn;
		invalidate();
		if (listener != null) {
			listener.onToggle(toggleOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth();
		float radius = h / 2;
		paint.setColor(toggleOn ? onColor : 0xFFDADBDA);
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		paint.setColor(0xFFFFFFFF);
		float knob = radius - h / 15;
		canvas.drawCircle(toggleOn ? w - radius : radius, radius, knob, paint);
	}
}
