package com.garbeno.gas.widget.shadowviewhelper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a background of a rounded rectangle in the colour given, with a soft shadow of
 * the given property round it. The rectangle is inset by the shadow radius so the shadow fits.
 */
public class ShadowViewHelper {

	public static void bindShadowHelper(final ShadowProperty shadow, View view, final int color, final float rx,
			final float ry) {
		// A shadow layer is drawn only in software.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		view.setBackground(new Drawable() {
			private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			@Override
			public void draw(Canvas canvas) {
				paint.setColor(color);
				paint.setShadowLayer(shadow.shadowRadius, 0, 0, shadow.shadowColor);
				float inset = shadow.shadowRadius;
				RectF rect = new RectF(getBounds());
				rect.inset(inset, inset);
				canvas.drawRoundRect(rect, rx, ry, paint);
			}

			@Override
			public void setAlpha(int alpha) {
				paint.setAlpha(alpha);
			}

			@Override
			public void setColorFilter(ColorFilter colorFilter) {
				paint.setColorFilter(colorFilter);
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}
		});
	}
}
