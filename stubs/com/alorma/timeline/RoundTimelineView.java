// Stand-in for alorma's RoundTimelineView (library not served): an image in a round marker on a vertical timeline line.
package com.alorma.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundTimelineView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int timelineType;
	private int internalColor = Color.LTGRAY;
	private int indicatorColor = Color.GRAY;

	public RoundTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	/** -1 starts the line at this marker (nothing above it); other values run it through. */
	public void setTimelineType(int type) {
		timelineType = type;
		invalidate();
	}

	/** Fill of the marker. */
	public void setInternalColor(int color) {
		internalColor = color;
		invalidate();
	}

	/** Colour of the line and of the marker's ring. */
	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) - paint.getStrokeWidth();
		paint.setColor(indicatorColor);
		paint.setStyle(Paint.Style.STROKE);
		if (timelineType != -1) {
			canvas.drawLine(cx, 0, cx, cy - r, paint);
		}
		canvas.drawLine(cx, cy + r, cx, getHeight(), paint);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(internalColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, r, paint);
		super.onDraw(canvas);
	}
}
