/*
 * A flat button whose background is rebuilt from buttonColor and shadowEnabled each time either
 * one changes; the text is always white.
 */
package com.garbeno.view.btn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Flat button: a rounded face in one colour, darker while pressed and faded while disabled, with
 * an optional darker edge under it as a shadow.
 */
public class FButton extends Button {
	private int buttonColor = 0xFF1ABC9C;
	private boolean shadowEnabled = true;

	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
		updateBackground();
	}

	public void setButtonColor(int color) {
		buttonColor = color;
		updateBackground();
	}

	public void setShadowEnabled(boolean enabled) {
		shadowEnabled = enabled;
		updateBackground();
	}

	private void updateBackground() {
		int dark = darker(buttonColor);
		StateListDrawable face = new StateListDrawable();
		// The disabled face keeps the colour's RGB but sets its alpha to 0x80, half opacity. The
		// states are matched in the order added, so the empty state set must stay last as the
		// fallback.
		face.addState(new int[] { -android.R.attr.state_enabled }, round((buttonColor & 0x00FFFFFF) | 0x80000000));
		face.addState(new int[] { android.R.attr.state_pressed }, round(dark));
		face.addState(new int[0], round(buttonColor));
		Drawable background = face;
		if (shadowEnabled) {
			// The dark layer fills the whole button and the face is inset 4 dp from the bottom, so
			// a 4 dp dark strip shows below it as the shadow.
			LayerDrawable layers = new LayerDrawable(new Drawable[] { round(dark), face });
			layers.setLayerInset(1, 0, 0, 0, (int) (4 * getResources().getDisplayMetrics().density));
			background = layers;
		}
		setBackground(background);
	}

	private GradientDrawable round(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(6 * getResources().getDisplayMetrics().density);
		return drawable;
	}

	/**
	 * Scales each colour channel by 3/4 and keeps alpha: 0xFF1ABC9C has red 26, green 188 and blue
	 * 156, which become 19, 141 and 117.
	 */
	private static int darker(int color) {
		return Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4,
				Color.blue(color) * 3 / 4);
	}
}
