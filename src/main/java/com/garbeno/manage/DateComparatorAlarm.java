/*
 * Sorts Zigbee_Alarm_modle items by getDate() in descending order, by comparing the second
 * argument's date to the first's.
 */
package com.garbeno.manage;

import com.garbeno.modle.Zigbee_Alarm_modle;

import java.util.Comparator;

public class DateComparatorAlarm implements Comparator<Zigbee_Alarm_modle> {

	@Override
	public int compare(Zigbee_Alarm_modle a1, Zigbee_Alarm_modle a2) {
		return a2.getDate().compareTo(a1.getDate());
	}
}
