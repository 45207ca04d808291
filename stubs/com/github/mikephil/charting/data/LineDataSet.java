// Stand-in for MPAndroidChart's LineDataSet (library not served): one line's entries, label and look (sizes in dp).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
	public final List<Entry> entries;
	public final String label;
	public int color = Color.rgb(140, 234, 255);
	public float lineWidth = 1;
	public float circleSize = 3;
	public int circleColor = color;
	public int valueTextColor = Color.BLACK;
	public int highLightColor = Color.rgb(255, 187, 115);
	public boolean drawValues = true, drawCircles = true, drawFilled;

	public LineDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * This stub stores any width as given; MPAndroidChart keeps the width between 0.2 and 10 dp.
	 */
	public void setLineWidth(float dp) {
		lineWidth = dp;
	}

	public void setCircleSize(float dp) {
		circleSize = dp;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	/** Kept only: this stand-in highlights nothing. */
	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public void setDrawValues(boolean draw) {
		drawValues = draw;
	}

	public void setDrawCircles(boolean draw) {
		drawCircles = draw;
	}

	public void setDrawFilled(boolean draw) {
		drawFilled = draw;
	}
}
