// Stand-in for MPAndroidChart's LineData (library not served): the x axis labels and the lines of a chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
	public final List<String> xVals;
	public final List<LineDataSet> dataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}
}
