// Stand-in for MPAndroidChart's ColorTemplate (library not served): the one colour the code asks for.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	/** Android's holo blue, #33B5E5. */
	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
