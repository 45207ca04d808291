/*
 * Holds one app-wide list of activities, shared through a static field.
 */
package com.evtera;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

public class CloseActivityClass {

	public static List<Activity> activityList = new LinkedList<Activity>();
}
