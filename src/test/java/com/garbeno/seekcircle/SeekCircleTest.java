/*
 * Drives the circular seek dials with synthetic touches on a 200 by 200 layout and checks the
 * progress each touch angle yields. The minute dial's listener records start, each progress with
 * whether it came from the user or from code, and stop, all in call order. The hour dial, with its
 * maximum set to 23, checks that a touch outside the circle is not consumed and that angles map
 * onto 24 steps per turn. Each dial is laid out first so the touch points are measured from a
 * centre at (100, 100).
 */
package com.garbeno.seekcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeekCircleTest {

	/**
	 * Builds a one-pointer event at (x, y), dispatches it, then recycles it because obtained
	 * MotionEvents come from a pool. Both SeekCircle and SeekCircles are passed in, so both are
	 * CircleDial types.
	 */
	private static void touch(CircleDial dial, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		dial.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void minuteDialTakesTheMinuteUnderTheFinger() {
		SeekCircle dial = new SeekCircle(RuntimeEnvironment.getApplication(), null);
		// Without a layout the dial has zero size; 200 by 200 puts the centre at (100, 100), the
		// point every touch below is measured from.
		dial.layout(0, 0, 200, 200);
		final List<String> calls = new ArrayList<String>();
		dial.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {
			public void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser) {
				calls.add(progress + (fromUser ? " user" : " code"));
			}

			public void onStartTrackingTouch(SeekCircle seekCircle) {
				calls.add("start");
			}

			public void onStopTrackingTouch(SeekCircle seekCircle) {
				calls.add("stop");
			}
		});
		// A quarter turn clockwise from the top is 15 minutes, half a turn 30, three quarters 45;
		// just left of the top is the last minute.
		touch(dial, MotionEvent.ACTION_DOWN, 190, 100);
		touch(dial, MotionEvent.ACTION_MOVE, 100, 190);
		touch(dial, MotionEvent.ACTION_MOVE, 10, 100);
		touch(dial, MotionEvent.ACTION_MOVE, 99, 5);
		touch(dial, MotionEvent.ACTION_UP, 99, 5);
		// A change made from code also reaches the listener, with fromUser false, which gives the
		// final "5 code" entry.
		dial.setProgress(5);
		assertEquals("[start, 15 user, 30 user, 45 user, 59 user, stop, 5 code]", calls.toString());
		assertEquals(5, dial.getProgress());
	}

	@Test
	public void hourDialTurnsOnceInADay() {
		SeekCircles dial = new SeekCircles(RuntimeEnvironment.getApplication(), null);
		// A maximum of 23 gives 24 positions per turn, so half a turn is 12 and three quarters 18.
		dial.setMax(23);
		dial.layout(0, 0, 200, 200);
		// A touch in a corner, outside the circle, is left to the dial beneath.
		assertFalse(dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		// (100, 190) is straight below the centre, half a turn from the top: 24 × 1/2 = 12.
		touch(dial, MotionEvent.ACTION_DOWN, 100, 190);
		assertEquals(12, dial.getProgress());
		// (10, 100) is left of the centre, three quarters of a turn: 24 × 3/4 = 18.
		touch(dial, MotionEvent.ACTION_MOVE, 10, 100);
		assertEquals(18, dial.getProgress());
	}
}
