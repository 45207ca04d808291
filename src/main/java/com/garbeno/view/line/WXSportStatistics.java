package com.garbeno.view.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A week strip of seven columns, numbered 1 to 7 along the bottom. The column at select is drawn
 * in the highlight colour and the label at selectbottom likewise; the host sets both and calls
 * ShowView to redraw. A tap on a column is reported to the host (the context) when it is a
 * SelectItem, with this view's id and the column index.
 */
public class WXSportStatistics extends View {
	private static final int ITEMS = 7;
	private static final int HIGHLIGHT = 0xFF25CC77;
	private static final int PLAIN = 0xFFDDDDDD;
	public int select;
	public int selectbottom;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface SelectItem {
		void onSelectItem(int vid, int item);
	}

	public WXSportStatistics(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void ShowView() {
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getContext() instanceof SelectItem) {
			int item = Math.min(ITEMS - 1, Math.max(0, (int) (event.getX() * ITEMS / getWidth())));
			((SelectItem) getContext()).onSelectItem(getId(), item);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float column = (float) getWidth() / ITEMS;
		float labelHeight = paint.getTextSize() * 1.5f;
		for (int i = 0; i < ITEMS; i++) {
			float x = column * i + column / 2;
			paint.setColor(i == select ? HIGHLIGHT : PLAIN);
			canvas.drawRect(x - column / 4, 0, x + column / 4, getHeight() - labelHeight, paint);
			paint.setColor(i == selectbottom ? HIGHLIGHT : 0xFF888888);
			canvas.drawText(String.valueOf(i + 1), x, getHeight() - paint.descent(), paint);
		}
	}
}
