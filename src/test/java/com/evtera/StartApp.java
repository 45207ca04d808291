/*
 * Boots the app under Robolectric the way a launcher would and prints the visible widgets of its
 * first screen in top-to-bottom order. The class-level setup starts the cloud server and puts its
 * address in the cloud.url system property before the activity is built. The single run then
 * resolves the launch intent, builds and idles the activity, walks its decor view with collect,
 * and sorts the gathered rows by their Y position on screen.
 */
package com.evtera;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudstub.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: MyApp from the manifest, then the launcher activity, with the cloud
 * stand-in on 127.0.0.1, and prints what the screen shows, top to bottom. Not a test: run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Runs once for the class, so the property is already set when start() builds the activity;
	 * CloudServer.start() returns the address as a string.
	 */
	@BeforeClass
	public static void cloud() throws Exception {
		System.setProperty("cloud.url", new CloudServer().start());
	}

	@Test
	public void start() throws Exception {
		// The package manager resolves the manifest's launcher activity, so the run follows
		// whatever screen is declared there rather than a fixed class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, and idling the
		// main looper then runs work posted during startup, so the screen has settled before it is
		// read.
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + screen.getSimpleName());
		List<Object[]> lines = new ArrayList<Object[]>();
		collect(activity.getWindow().getDecorView(), lines);
		// Each row is {y, text}, so sorting puts a label at y 40 before a button at y 300;
		// Collections.sort is stable, so rows with the same y keep tree order.
		Collections.sort(lines, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return ((Integer) a[0]) - ((Integer) b[0]);
			}
		});
		for (Object[] line : lines) {
			System.out.println(line[1]);
		}
	}

	/**
	 * Depth-first walk: an invisible or gone view drops its whole subtree, groups only recurse
	 * into their children, and each leaf adds at most one row.
	 */
	private static void collect(View view, List<Object[]> lines) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), lines);
			}
			return;
		}
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		String text = null;
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			// An empty field prints its hint, which is what the screen shows in that case.
			text = "[field] " + (edit.length() > 0 ? edit.getText() : edit.getHint());
		} else if (view instanceof CompoundButton) {
			// CompoundButton is tested before Button because check boxes and switches extend
			// Button, so the order of these branches decides which label a leaf gets.
			text = "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText();
		} else if (view instanceof Button) {
			text = "[button] " + ((Button) view).getText();
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			text = ((TextView) view).getText().toString();
		}
		if (text != null) {
			lines.add(new Object[] { at[1], text });
		}
	}
}
