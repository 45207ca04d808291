/*
 * Drives the alerts tab from end to end against the CloudServer stub. The test creates a user with
 * one gateway and queues 501 alarm pushes for that gateway, then logs in through AppRun. It opens
 * the alerts tab and watches the adapter's row count as the first page arrives, then as load more
 * runs, then as a refresh after one more push. Each step waits on AppRun.waitFor because the data
 * arrives asynchronously.
 */
package com.garbeno.fragment;

import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbeno.AppRun;
import com.garbeno.MainActivity;
import com.garbeno.R;
import com.garbeno.bean.Alarmbean;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.p2p.core.network.NetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cloudstub.CloudServer;

import static org.junit.Assert.assertEquals;

/** The alerts tab: the cloud's alarms, load more past the first page, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class AccountAlertsTest {

	/**
	 * Turns a count of seconds into a clock time on a fixed day, so 3661 becomes 01:01:01 and the
	 * largest loop value, 500, becomes 00:08:20.
	 */
	private static String alarm(String title, int second) {
		String time = String.format("2026-01-02 %02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
		return "{\"notification\":{\"body_loc_key\":\"ALRMING_17\",\"body_loc_args\":[\"" + time
				+ "\"],\"title\":\"" + title + "\"},\"zigbeeMac\":\"7AAB181200000001\"}";
	}

	/** Closes the test's main screens (see AppRun.closeAll). */
	@After
	public void closeScreens() throws Exception {
		AppRun.closeAll();
	}

	@Test
	public void listsTheAlarmsLoadsMoreAndRefreshes() throws Exception {
		CloudServer cloud = AppRun.cloud();
		DeviceManage.getInstance().clearAllDevice();
		// The nanoTime suffix makes the account name new on every run, since the stub cloud may
		// already hold users from other tests.
		String account = "alerts" + System.nanoTime() + "@example.com";
		cloud.addUser(account, "secret1");
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", account, "", "", "8888", "8888", "", "1");
		int gateway = cloud.addDevice(account, Constants.Zigbee_PRODUCTID, "A1B2C3D4E5F6", "Hall");
		// Queues 501 alarms, one more than the 500 the first page is expected to hold, so load
		// more has exactly one row left to fetch.
		for (int i = 0; i < 501; i++) {
			cloud.pushMessage(gateway, alarm("Door", i), true);
		}
		ActivityController<MainActivity> main = AppRun.login(account, "secret1");
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevices().size() == 1);
		main.get().findViewById(R.id.id_tab_alserts).performClick();
		AppRun.waitFor(() -> frag(main.get()) != null);
		final AlsertsFrag alerts = frag(main.get());
		// The list has header rows, so its adapter is a HeaderViewListAdapter, and the wrapped
		// adapter counts only alarm rows.
		final ListAdapter rows = ((HeaderViewListAdapter) ((ListView) alerts.getView().findViewById(R.id.list_alarm)).getAdapter()).getWrappedAdapter();
		// the first page holds 500; load more brings the next page
		AppRun.waitFor(() -> rows.getCount() == 500);
		alerts.onLoadMore();
		AppRun.waitFor(() -> rows.getCount() == 501);

		Thread.sleep(5);
		// At 3600 seconds the Window alarm is stamped 01:00:00, later than every alarm pushed
		// before it, and the assertion after the refresh expects it at position 0.
		cloud.pushMessage(gateway, alarm("Window", 3600), true);
		alerts.onRefresh();
		AppRun.waitFor(() -> rows.getCount() == 502);
		assertEquals("Window", ((Alarmbean) rows.getItem(0)).getZigbeename());
		main.pause().stop().destroy();
	}

	/**
	 * Returns the first AlsertsFrag whose view exists, or null until one has been created, which
	 * lets waitFor poll on it.
	 */
	private static AlsertsFrag frag(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof AlsertsFrag && f.getView() != null) {
				return (AlsertsFrag) f;
			}
		}
		return null;
	}
}
