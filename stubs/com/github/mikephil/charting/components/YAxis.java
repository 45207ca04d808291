// Stand-in for MPAndroidChart's YAxis (library not served): a value axis beside the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
	/** Bottom of the axis; NaN lets the lowest value decide. */
	public float axisMinValue = Float.NaN;

	public void setAxisMinValue(float min) {
		axisMinValue = min;
	}
}
