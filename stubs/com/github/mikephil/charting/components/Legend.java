// Stand-in for MPAndroidChart's Legend (library not served): how the chart names its lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
	public enum LegendForm {
		LINE
	}

	public LegendForm form = LegendForm.LINE;
	/** Thickness of the form line, in dp. */
	public float formSize = 8;
	public int textColor = Color.BLACK;

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public void setFormSize(float dp) {
		formSize = dp;
	}

	public void setTextColor(int color) {
		textColor = color;
	}
}
