// Stand-in for MPAndroidChart's XAxis (library not served): the label axis under the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
	public enum XAxisPosition {
		BOTTOM
	}

	public XAxisPosition position = XAxisPosition.BOTTOM;
	/** Labels skipped between two shown ones. */
	public int spaceBetweenLabels = 4;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setSpaceBetweenLabels(int space) {
		spaceBetweenLabels = space;
	}
}
