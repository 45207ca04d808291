package com.garbeno.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start records the traffic counters (its own class: the provider keeps its first context). */
@RunWith(RobolectricTestRunner.class)
public class TrafficInfoProviderTest {

	/** Wi-Fi is on while mobile data carries the traffic, as Robolectric starts: each row is recorded once. */
	@Test
	public void theStartRecordsEachCounterOnce() {
		Cursor c = new DataSupport(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
				"SELECT name, COUNT(*) FROM traffic GROUP BY name", null);
		assertEquals(6, c.getCount());
		while (c.moveToNext()) {
			assertEquals(c.getString(0), 1, c.getInt(1));
		}
	}
}
