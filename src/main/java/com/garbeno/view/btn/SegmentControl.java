/*
 * Draws segments from texts and currentIndex in onDraw. A tap in onTouchEvent turns the touch x
 * into an index, stores it through setCurrentIndex (which redraws) and then tells the listener.
 * Every setter calls invalidate so the next draw shows the new values.
 */
package com.garbeno.view.btn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of equal segments, one of them selected. The selected segment is filled with the selected
 * background colour and its text drawn in the selected text colour; the others show their text
 * in the background colour on white. A tap selects the segment under it and reports its index.
 */
public class SegmentControl extends View {
	/**
	 * With no texts, nothing is drawn and touches are not handled.
	 */
	private String[] texts = new String[0];
	/**
	 * No setter checks this against texts, so an index outside the texts leaves no segment
	 * highlighted.
	 */
	private int currentIndex;
	private int selectedBackgroundColor = 0xFF037BFF;
	private int selectedTextColor = 0xFFFFFFFF;
	private OnSegmentControlClickListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnSegmentControlClickListener {
		void onSegmentControlClick(int index);
	}

	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setText(String... texts) {
		this.texts = texts;
		invalidate();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		invalidate();
	}

	public void setSelectedBackgroundColors(int color) {
		selectedBackgroundColor = color;
		invalidate();
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
		invalidate();
	}

	public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height defaults to 36 dp unless the parent's spec limits or fixes it; width follows the
		// spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (36 * getResources().getDisplayMetrics().density), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (texts.length == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Finds the segment from the share of the width: width 300, three segments, x 250
			// gives 750 / 300, which is index 2. The clamp handles a finger lifted outside the
			// view.
			int index = (int) (event.getX() * texts.length / getWidth());
			setCurrentIndex(Math.max(0, Math.min(texts.length - 1, index)));
			if (listener != null) {
				listener.onSegmentControlClick(currentIndex);
			}
		}
		// Returning true also consumes ACTION_DOWN, which is needed for ACTION_UP to be delivered
		// here.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (texts.length == 0) {
			return;
		}
		float width = (float) getWidth() / texts.length;
		float stroke = getResources().getDisplayMetrics().density;
		for (int i = 0; i < texts.length; i++) {
			// The rectangle is inset by half the 1 dp stroke so the border is drawn inside its own
			// segment.
			RectF rect = new RectF(i * width + stroke / 2, stroke / 2, (i + 1) * width - stroke / 2,
					getHeight() - stroke / 2);
			paint.setColor(i == currentIndex ? selectedBackgroundColor : 0xFFFFFFFF);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect, paint);
			paint.setColor(selectedBackgroundColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			canvas.drawRect(rect, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(i == currentIndex ? selectedTextColor : selectedBackgroundColor);
			// Ascent is negative, so taking half of descent plus ascent off the centre puts the
			// text's middle on the centre line.
			canvas.drawText(texts[i], rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
