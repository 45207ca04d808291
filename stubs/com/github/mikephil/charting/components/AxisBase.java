// Stand-in for MPAndroidChart's axis base (library not served): what the x and y axes share.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {
	public int textColor = Color.BLACK;
	public int axisLineColor = Color.GRAY;
	public boolean drawGridLines = true, drawAxisLine = true, drawLabels = true;

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setAxisLineColor(int color) {
		axisLineColor = color;
	}

	public void setDrawGridLines(boolean draw) {
		drawGridLines = draw;
	}

	public void setDrawAxisLine(boolean draw) {
		drawAxisLine = draw;
	}

	public void setDrawLabels(boolean draw) {
		drawLabels = draw;
	}
}
