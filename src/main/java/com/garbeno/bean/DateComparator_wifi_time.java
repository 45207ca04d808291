/*
 * Compares the second argument's date to the first's, which reverses the natural order; equal
 * dates compare as 0.
 */
package com.garbeno.bean;

import com.garbeno.modle.Moblie_travel_diaary_base;

import java.util.Comparator;

/**
 * Orders the travel diary newest date first.
 */
public class DateComparator_wifi_time implements Comparator<Moblie_travel_diaary_base> {
	@Override
	public int compare(Moblie_travel_diaary_base p1, Moblie_travel_diaary_base p2) {
		return p2.getDate().compareTo(p1.getDate());
	}
}
