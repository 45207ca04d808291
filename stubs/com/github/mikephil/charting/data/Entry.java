// Stand-in for MPAndroidChart's Entry (library not served): one value at an index on the x axis.
package com.github.mikephil.charting.data;

public class Entry {
	public final float val;
	public final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}
}
