/*
 * Builds one alarm schedule entry from JSON with Gson and gives a one-item list to
 * AlertSettingAdpter. The test then renders row 0 under Robolectric and checks that the on and off
 * labels show the hour and the minute joined by a colon.
 */
package com.garbeno.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.bean.AlertSettingBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** A sensor's alarm schedule row shows its start and its end time. */
@RunWith(RobolectricTestRunner.class)
public class AccountAlertSettingTest {

	@Test
	public void rowShowsTheOnAndTheOffTime() {
		ArrayList<AlertSettingBean> list = new ArrayList<AlertSettingBean>();
		list.add(new Gson().fromJson("{\"wkFlag\":255,\"hour1\":8,\"min1\":30,\"hour2\":18,\"min2\":45,\"enable\":true,\"name\":\"Door\",\"type\":17,\"index\":1}",
				AlertSettingBean.class));
		// Passing no recycled view makes the adapter create a fresh row, and the FrameLayout only
		// serves as the parent it is built against.
		View row = new AlertSettingAdpter(RuntimeEnvironment.getApplication(), list).getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("8:30", ((TextView) row.findViewById(R.id.timer_on)).getText().toString());
		assertEquals("18:45", ((TextView) row.findViewById(R.id.timer_off)).getText().toString());
	}
}
