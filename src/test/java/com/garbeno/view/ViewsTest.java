/*
 * Drives three custom widgets inside a Robolectric activity: the toggle button's change callback,
 * the segment control's hit test and the multi-choice weekday dialog's tick state. Each test wires
 * a listener that appends to a list, then compares the list with the expected one. This checks
 * both which events fire and their order.
 */
package com.garbeno.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.garbeno.view.btn.SegmentControl;
import com.garbeno.view.dialog.CustomMultiChoiceDialog;
import com.garbeno.view.togglebutton.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/**
	 * setup takes the activity through create, start and resume, so views and dialogs made from it
	 * can be shown.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void toggleTellsOnlyTheUsersFlips() {
		ToggleButton toggle = new ToggleButton(activity, null);
		final List<Boolean> states = new ArrayList<Boolean>();
		toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			public void onToggle(boolean on) {
				states.add(on);
			}
		});
		// State set from code does not call onToggle; only clicks do. On, click to off (false),
		// click to on (true), set off silently, click to on (true).
		toggle.setToggleOn();
		toggle.performClick();
		toggle.performClick();
		toggle.setToggleOff();
		toggle.performClick();
		assertEquals("[false, true, true]", states.toString());
	}

	@Test
	public void segmentTapSelectsTheSegmentUnderIt() {
		SegmentControl segments = new SegmentControl(activity, null);
		segments.setText("7", "30", "90");
		// Three segments share 300 px, 100 each. x 250 falls in index 2, 10 in index 0 and 150 in
		// index 1, and y 20 lies inside the 40 px height.
		segments.layout(0, 0, 300, 40);
		final List<Integer> picked = new ArrayList<Integer>();
		segments.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
			public void onSegmentControlClick(int index) {
				picked.add(index);
			}
		});
		for (float x : new float[] { 250, 10, 150 }) {
			// Only ACTION_UP is sent, with no down first; the lift alone selects a segment.
			MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0);
			segments.dispatchTouchEvent(up);
		}
		assertEquals("[2, 0, 1]", picked.toString());
	}

	/**
	 * Depth-first with children in order, so the list holds the boxes in layout order.
	 */
	private static void collectBoxes(View view, List<CheckBox> boxes) {
		if (view instanceof CheckBox) {
			boxes.add((CheckBox) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectBoxes(((ViewGroup) view).getChildAt(i), boxes);
			}
		}
	}

	@Test
	public void weekdayDialogKeepsTheDaysTickedUntilTheCallerTakesThem() {
		String[] days = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
		boolean[] before = { true, false, false, false, false, false, false };
		final CustomMultiChoiceDialog.Builder builder = new CustomMultiChoiceDialog.Builder(activity);
		final List<boolean[]> taken = new ArrayList<boolean[]>();
		CustomMultiChoiceDialog dialog = builder.setTitle("Days").setMultiChoiceItems(days, before, null, true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						taken.add(builder.getCheckedItems());
					}
				}).setNegativeButton("Cancel", null).create();
		dialog.show();
		List<CheckBox> boxes = new ArrayList<CheckBox>();
		collectBoxes(dialog.getWindow().getDecorView(), boxes);
		// Seven day boxes, then one more: the all-days box used at the end.
		assertEquals(8, boxes.size());
		// These clicks untick Monday (index 0, ticked before) and tick Wednesday and Sunday.
		boxes.get(0).performClick();
		boxes.get(2).performClick();
		boxes.get(6).performClick();
		// The caller's array is left as it was by the clicks.
		assertArrayEquals(new boolean[] { true, false, false, false, false, false, false }, before);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// AlertDialog buttons deliver their click through a message on the main looper, so the
		// looper must run before taken holds anything.
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new boolean[] { false, false, true, false, false, false, true }, taken.get(0));
		// The last box ticks every day at once.
		boxes.get(7).performClick();
		assertArrayEquals(new boolean[] { true, true, true, true, true, true, true }, builder.getCheckedItems());
	}
}
