package com.garbeno.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical index bar (letters top to bottom). Touching it picks the letter under the finger;
 * the picked letter and its neighbours bulge towards the list by up to maxOffset pixels.
 */
public class WaveSideBar extends View {

	public interface OnSelectIndexItemListener {
		void onSelectIndexItem(String index);
	}

	private String[] items = new String[0];
	private int maxOffset;
	/** 0: the bar stands right of the list and bulges left; 1: left of it, bulging right. */
	private int position;
	private boolean lazyRespond;
	private int current = -1;
	private OnSelectIndexItemListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WaveSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setIndexItems(String[] items) {
		this.items = items;
		invalidate();
	}

	public void setMaxOffset(int maxOffset) {
		this.maxOffset = maxOffset;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** When lazy, the listener hears only the letter the finger is lifted on. */
	public void setLazyRespond(boolean lazyRespond) {
		this.lazyRespond = lazyRespond;
	}

	public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (items.length == 0) {
			return;
		}
		float h = getHeight() / (float) items.length;
		float x = getWidth() / 2f;
		// The bulge stays inside the bar, so a narrow bar moves the letters less.
		float offset = Math.min(maxOffset, x / 2);
		paint.setTextSize(Math.min(h, getWidth()) * 0.7f);
		for (int i = 0; i < items.length; i++) {
			float shift = 0;
			int d = Math.abs(i - current);
			if (current >= 0 && d < 3) {
				shift = offset * (3 - d) / 3f;
			}
			paint.setColor(i == current ? Color.BLACK : Color.GRAY);
			canvas.drawText(items[i], position == 0 ? x - shift : x + shift, h * i + h * 0.75f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items.length == 0) {
			return false;
		}
		int index = Math.max(0, Math.min(items.length - 1, (int) (event.getY() / getHeight() * items.length)));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != current) {
				current = index;
				if (!lazyRespond && listener != null) {
					listener.onSelectIndexItem(items[index]);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (lazyRespond && listener != null) {
				listener.onSelectIndexItem(items[index]);
			}
			current = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			current = -1;
			break;
		}
		invalidate();
		return true;
	}
}
