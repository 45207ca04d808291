/*
 * Tests the plug screens from login onward. open creates a user and one plug of a product, waits
 * until the device list shows the plug online, and taps its row. reply plays the plug's part,
 * framing JSON the way the app reads device data. writes and lastWrite read back the app's part,
 * keeping only the sent messages with CID 30011. next builds each following screen from its intent
 * through AppRun.open, so close ends all of them together with their timers. Dialogs and action
 * sheets are searched by text, since their views carry no ids used here.
 */
package com.garbeno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.fragment.SowerSupplyFragment;
import com.garbeno.fragment.USBSowerSupplyFragment;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.seekcircle.SeekCircle;
import com.garbeno.seekcircle.SeekCircles;
import com.garbeno.view.togglebutton.ToggleButton;
import com.p2p.core.network.NetManager;

import io.xlink.wifi.sdk.XlinkAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WiFi plugs from the app's start: log in, tap the plug in the device list, the plug answering through the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlugTest {
	private static int runs;
	private String mac;
	private ActivityController<MainActivity> main;

	@Before
	public void reset() {
		// Both are singletons, and clearing them keeps the previous test's plug out of this test's
		// list.
		XlinkAgent.reset();
		DeviceManage.getInstance().clearAllDevice();
	}

	/** Ends the device list of the test, whose timer would otherwise keep fetching messages in the next one. */
	@After
	public void close() throws Exception {
		AppRun.closeAll();
	}

	/** A new user owning one plug of this product logs in and taps it in the device list. */
	private Activity open(String productId, Class<? extends Activity> screen, String... messages) throws Exception {
		String account = "plug" + (++runs) + "-" + System.nanoTime() + "@example.com";
		// The low 24 bits of nanoTime give six hex digits after ACCF24, making a 12-character MAC
		// that differs per test.
		mac = String.format("ACCF24%06X", (int) (System.nanoTime() & 0xFFFFFF));
		AppRun.cloud().addUser(account, "secret1");
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", account, "", "", "8888", "8888", "", "1");
		int id = AppRun.cloud().addDevice(account, productId, mac, "Desk");
		for (String m : messages) {
			// Messages are stored in the cloud before login, so the app finds them when it
			// fetches. The placeholder MAC in the text becomes this plug's address.
			AppRun.cloud().pushMessage(id, m.replace("MAC", mac), true);
		}
		// The smart plug gets 8888 as its key; every other product gets Constants.passwrods.
		XlinkAgent.addDevice(mac, productId, id, 2, productId.equals(Constants.Socket_PRODUCTID) ? 8888 : Constants.passwrods);
		this.main = AppRun.login(account, "secret1");
		final MainActivity main = this.main.get();
		final ListView list = (ListView) main.findViewById(R.id.Lstv_Device);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the plug is known, online and listed. The count must be above 1
				// because the plug is tapped at row 1.
				return DeviceManage.getInstance().getDevice(mac) != null && DeviceManage.getInstance().getDevice(mac).isDevicestate()
						&& list.getAdapter().getCount() > 1;
			}
		});
		// Extra looper rounds let the list's queued work finish before the tap.
		idle();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		return next(main, screen);
	}

	private static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		// The intent is waited for rather than read at once, in case a screen starts the next one
		// only after a reply.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// AppRun.open registers the screen, so close ends it too.
		T screen = AppRun.open(type, intent);
		idle();
		return screen;
	}

	/** The plug sends a message, framed as the app expects. */
	private void reply(String payload) throws Exception {
		// The frame is 0xAA, two zero header bytes, the UTF-8 text and then 0xFF, so a 10-byte
		// payload gives a 14-byte frame.
		byte[] p = payload.getBytes("UTF-8");
		byte[] f = new byte[p.length + 4];
		f[0] = (byte) 0xAA;
		System.arraycopy(p, 0, f, 3, p.length);
		f[f.length - 1] = (byte) 0xFF;
		XlinkAgent.deviceSend(mac, f);
		idle();
	}

	/** The "PL" of every write the app sent to the plug, oldest first. */
	private List<JSONObject> writes() throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (byte[] b : XlinkAgent.getSentData(mac)) {
			// Every sent message must parse as JSON, or the test fails here.
			JSONObject o = new JSONObject(new String(b, "UTF-8"));
			if (o.getInt("CID") == 30011) {
				all.add(o.getJSONObject("PL"));
			}
		}
		return all;
	}

	private JSONObject lastWrite() throws Exception {
		List<JSONObject> w = writes();
		// Throws if nothing has been written yet.
		return w.get(w.size() - 1);
	}

	private static void idle() throws Exception {
		// Twenty rounds with short sleeps, so work posted from other threads also reaches the
		// looper.
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The smart plug shows power and USB in separate fragments; this picks one by class and fails
	 * the test if it is missing.
	 */
	private static View fragment(SocketControl plug, Class<?> type) {
		for (Fragment f : plug.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type.getName());
	}

	/** Clicks the view showing this text in the open dialog. */
	private static void clickInDialog(String text) {
		// Only the latest dialog is searched, so it must be the one just opened.
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertTrue(text, v != null);
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Picks an item of the open action sheet. */
	private static void sheet(int position) {
		// A null text makes find return the sheet's first ListView.
		ListView items = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null);
		items.performItemClick(null, position, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The view showing this text, or the first list when text is null. */
	private static View find(View root, String text) {
		// With a null text only a ListView matches, since the TextView check needs a text. The
		// search is depth-first and returns the first match in child order.
		if (text == null && root instanceof ListView) {
			return root;
		}
		if (root instanceof TextView && text != null && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	@Test
	public void meteringPlugSwitchesOnAndShowsPower() throws Exception {
		Activity plug = open(Constants.Metering_Socket_PRODUCTID, MeteringPluginActivity.class);
		// The plug first reports off with zero power, which sets the closed text.
		reply("{\"PL\":{\"2.1.1.4.1\":false,\"2.1.1.4.2\":\"0\"}}");
		assertEquals(plug.getString(R.string.Smart_socket_has_been_closed), text(plug.getWindow().getDecorView(), R.id.text_socket));
		// Tapping the off image while the plug is off switches it on, so the write carries true.
		touch(plug.findViewById(R.id.img_btn_conteol_off));
		assertTrue(lastWrite().getBoolean("2.1.1.4.1"));
		reply("{\"PL\":{\"2.1.1.4.1\":true,\"2.1.1.4.2\":\"12.5\"}}");
		assertEquals(plug.getString(R.string.Smart_socket_has_been_opened), text(plug.getWindow().getDecorView(), R.id.text_socket));
		assertTrue(text(plug.getWindow().getDecorView(), R.id.showpvn).contains("12.5"));
		// The shared device record follows the reply.
		assertTrue(DeviceManage.getInstance().getDevice(mac).isSwitch_());

		// The metering plug's timers: the rows act on this plug, and an edit opens it again.
		plug.findViewById(R.id.add_period).performClick();
		PlugTimerTiming timers = next(plug, PlugTimerTiming.class);
		// One weekly timer, id 6, disabled, with mask 0x9F (bits 0 to 4 and 7; Monday to Friday,
		// going by the labels test), on at 7:05 and off at 22:30.
		reply("{\"PL\":{\"2.1.1.2.2\":[" + timer(6, false, 0x9F, 7, 22) + "]}}");
		ListView list = (ListView) timers.findViewById(R.id.List_socket_control);
		View row = list.getAdapter().getView(0, null, list);
		((ToggleButton) row.findViewById(R.id.ToggleButton_sw)).performClick();
		// The toggle's write goes out after idle, carrying the row's timerId.
		idle();
		assertEquals(6, lastWrite().getJSONObject("2.1.1.2.2").getInt("timerId"));
		// Clicking a row opens the editor with the plug's MAC and the metering kind.
		row.performClick();
		Intent edit = shadowOf(timers).getNextStartedActivity();
		assertEquals(mac, edit.getStringExtra("device-mac"));
		assertEquals("MeteringSocket", edit.getStringExtra(Constants.Metering_Socket));
	}

	@Test
	public void smartPlugSwitchesPowerAndUsbAndShowsReadings() throws Exception {
		SocketControl plug = (SocketControl) open(Constants.Socket_PRODUCTID, SocketControl.class);
		View power = fragment(plug, SowerSupplyFragment.class);
		View usb = fragment(plug, USBSowerSupplyFragment.class);
		// One reply feeds both pages: 230 shows on the power page and 1.5 on the USB page.
		reply("{\"PL\":{\"2.1.1.4.2\":\"5\",\"2.1.1.4.3\":\"0.02\",\"2.1.1.4.4\":\"230\",\"2.1.1.4.7\":\"1.5\"}}");
		assertTrue(text(power, R.id.showpvn).contains("230"));
		assertTrue(text(usb, R.id.showpvn).contains("1.5"));
		touch(power.findViewById(R.id.img_btn_conteol_off));
		assertTrue(lastWrite().getBoolean("2.1.1.4.1"));
		// The USB switch writes 2.1.1.4.5, where the power switch writes 2.1.1.4.1.
		touch(usb.findViewById(R.id.img_btn_conteol_off));
		assertTrue(lastWrite().getBoolean("2.1.1.4.5"));
		reply("{\"PL\":{\"2.1.1.4.1\":true,\"2.1.1.4.5\":true}}");
		assertEquals(plug.getString(R.string.Smart_socket_has_been_opened), text(power, R.id.text_socket));
		assertEquals(plug.getString(R.string.Smart_usb_has_been_opened), text(usb, R.id.text_socket));
		// With USB on, the on image switches it off, so false is written.
		touch(usb.findViewById(R.id.img_btn_conteol_on));
		assertFalse(lastWrite().getBoolean("2.1.1.4.5"));
		reply("{\"PL\":{\"2.1.1.4.5\":false}}");
		// These flags are static, so they follow the last reply. Power stays on because that reply
		// carried only the USB key.
		assertFalse(SocketControl.isUsbSwitch());
		assertTrue(SocketControl.isSwitch());
	}

	@Test
	public void usbCountdownStartsAndStops() throws Exception {
		SocketControl plug = (SocketControl) open(Constants.Socket_PRODUCTID, SocketControl.class);
		fragment(plug, USBSowerSupplyFragment.class).findViewById(R.id.add_delay).performClick();
		PlugCustomTime delay = next(plug, PlugCustomTime.class);
		((SeekCircles) delay.findViewById(R.id.seekCircles)).setProgress(1);
		((SeekCircle) delay.findViewById(R.id.seekCircle)).setProgress(30);
		// Dials set to 1 and 30 give 1 × 3600 + 30 × 60 = 5400 seconds of leftTime.
		delay.findViewById(R.id.btn_Start).performClick();
		JSONObject countdown = lastWrite().getJSONObject("2.1.1.2.3");
		assertEquals(5400, countdown.getInt("leftTime"));
		assertTrue(countdown.getJSONObject("PL").getBoolean("usbonoff"));
		// A second press while running stops it with two writes: first leftTime 0, then usbonoff
		// false.
		delay.findViewById(R.id.btn_Start).performClick();
		List<JSONObject> w = writes();
		assertEquals(0, w.get(w.size() - 2).getJSONObject("2.1.1.2.3").getInt("leftTime"));
		assertFalse(lastWrite().getJSONObject("2.1.1.2.3").getJSONObject("PL").getBoolean("usbonoff"));
		assertEquals(delay.getString(R.string.Start), ((TextView) delay.findViewById(R.id.btn_Start)).getText().toString());

		// started again, the plug's answer that no countdown runs puts the button back, the dials stay
		((SeekCircles) delay.findViewById(R.id.seekCircles)).setProgress(1);
		((SeekCircle) delay.findViewById(R.id.seekCircle)).setProgress(30);
		delay.findViewById(R.id.btn_Start).performClick();
		// While running, the button reads Stop until the plug reports otherwise.
		assertEquals(delay.getString(R.string.Stop), ((TextView) delay.findViewById(R.id.btn_Start)).getText().toString());
		// leftTime 0 from the plug means no countdown is running.
		reply("{\"PL\":{\"2.1.1.2.3\":{\"leftTime\":0,\"PL\":{\"usbonoff\":true}}}}");
		AppRun.waitFor(() -> delay.getString(R.string.Start).equals(((TextView) delay.findViewById(R.id.btn_Start)).getText().toString()));
		// The minute dial keeps its 30 after the reset.
		assertEquals(30, ((SeekCircle) delay.findViewById(R.id.seekCircle)).getProgress());
	}

	private static String timer(int id, boolean enable, int wk, int h1, int h2) {
		// One weekly timer in the plug's list format: timer1 turns on at h1:05, timer2 turns off
		// at h2:30, timerFlag is 2 and wk is the day mask.
		return "{\"enable\":" + enable + ",\"timerId\":" + id + ",\"timerCmd\":{\"type\":\"week\",\"timerFlag\":2,\"wkFlag\":" + wk
				+ ",\"timer1\":{\"hour\":" + h1 + ",\"min\":5,\"PL\":{\"onoff\":1}},\"timer2\":{\"hour\":" + h2
				+ ",\"min\":30,\"PL\":{\"onoff\":0}}}}";
	}

	@Test
	public void timersAreListedAddedEditedEnabledAndRemoved() throws Exception {
		SocketControl plug = (SocketControl) open(Constants.Socket_PRODUCTID, SocketControl.class);
		fragment(plug, SowerSupplyFragment.class).findViewById(R.id.add_period).performClick();
		PlugTimerTiming timers = next(plug, PlugTimerTiming.class);
		// Timer 3 is enabled, Monday to Friday, on at 07:05; timer 4 is disabled, with mask 0xB0.
		reply("{\"PL\":{\"2.1.1.2.2\":[" + timer(3, true, 0x9F, 7, 22) + "," + timer(4, false, 0xB0, 8, 9) + "]}}");
		ListView list = (ListView) timers.findViewById(R.id.List_socket_control);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("07:05", text(list.getAdapter().getView(0, null, list), R.id.timer_on));
		// 0xB0 sets bits 4, 5 and 7. Bits 4 and 5 give Friday and Saturday, and bit 7 adds no day
		// name.
		assertEquals(timers.getString(R.string.Friday) + " " + timers.getString(R.string.Saturday), text(row, R.id.today_new));

		((ToggleButton) row.findViewById(R.id.ToggleButton_sw)).performClick();
		List<JSONObject> w = writes();
		JSONObject enable = w.get(w.size() - 1).getJSONObject("2.1.1.2.2");
		assertEquals(4, enable.getInt("timerId"));
		// Toggling the disabled timer 4 writes enable true, without any idle.
		assertTrue(enable.getBoolean("enable"));

		// The long click asks about removing the timer, and the positive button confirms.
		row.performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(lastWrite().getJSONObject("2.1.1.2.2").getBoolean("remove"));

		// Editing the first timer: "execute once" turns the weekly timer into a one-off one.
		list.getAdapter().getView(0, null, list).performClick();
		PeriodActivity edit = next(timers, PeriodActivity.class);
		edit.findViewById(R.id.repeat_period).performClick();
		// Sheet item 0, the one-off choice, turns the type into single and keeps the off hour 22.
		sheet(0);
		touch(edit.findViewById(R.id.img_ok_period));
		JSONObject edited = lastWrite().getJSONObject("2.1.1.2.2");
		assertEquals(3, edited.getInt("timerId"));
		assertEquals("single", edited.getJSONObject("timerCmd").getString("type"));
		assertEquals(22, edited.getJSONObject("timerCmd").getJSONObject("timer2").getInt("hour"));

		// The title-bar buttons act on touch, so touch is used here rather than performClick.
		touch(timers.findViewById(R.id.imgbtn_add));
		PeriodActivity add = next(timers, PeriodActivity.class);
		add.findViewById(R.id.repeat_period).performClick();
		// Sheet item 3 is weekends.
		sheet(3);
		assertEquals(add.getString(R.string.plug_weekends), text(add.getWindow().getDecorView(), R.id.every_period));
		add.findViewById(R.id.open_time_set).performClick();
		// Confirms the time dialog with the platform's OK label.
		clickInDialog(add.getString(android.R.string.ok));
		touch(add.findViewById(R.id.img_ok_period));
		JSONObject added = lastWrite().getJSONObject("2.1.1.2.2").getJSONObject("timerCmd");
		// 0xE0 sets bits 5, 6 and 7: Saturday, Sunday and the bit 7 that every weekly mask in
		// these tests has.
		assertEquals(0xE0, added.getInt("wkFlag"));
		// timerFlag is 1 here, after only the opening time was set.
		assertEquals(1, added.getInt("timerFlag"));
	}

	@Test
	public void aSixthTimerIsRefusedAndTheUsbPageListsThePlugsTimers() throws Exception {
		SocketControl plug = (SocketControl) open(Constants.Socket_PRODUCTID, SocketControl.class);
		fragment(plug, USBSowerSupplyFragment.class).findViewById(R.id.add_period).performClick();
		// The USB page opens USBPlugTimerTiming, which is a PlugTimerTiming.
		PlugTimerTiming timers = next(plug, USBPlugTimerTiming.class);
		// Opening the list sends a request that names 2.1.1.2.2, the timer key.
		assertTrue(new String(XlinkAgent.getSentData(mac).get(XlinkAgent.getSentData(mac).size() - 1)).contains("2.1.1.2.2"));
		StringBuilder five = new StringBuilder();
		for (int i = 1; i <= 5; i++) {
			five.append(i > 1 ? "," : "").append(timer(i, true, 0xFF, 6, 7));
		}
		reply("{\"PL\":{\"2.1.1.2.2\":[" + five + "]}}");
		touch(timers.findViewById(R.id.imgbtn_add));
		// With five timers reported, a sixth is refused with the SupportMax toast.
		assertEquals(timers.getString(R.string.SupportMax), ShadowToast.getTextOfLatestToast());
		// After a reply with one timer, adding opens PeriodActivity again.
		reply("{\"PL\":{\"2.1.1.2.2\":[" + timer(1, true, 0xFF, 6, 7) + "]}}");
		touch(timers.findViewById(R.id.imgbtn_add));
		assertEquals(PeriodActivity.class.getName(), shadowOf(timers).getNextStartedActivity().getComponent().getClassName());
	}

	/** The weekday masks an edited timer shows, as PeriodActivity labels them. */
	@Test
	public void periodLabelsNameTheDaysOfTheMask() throws Exception {
		SocketControl plug = (SocketControl) open(Constants.Socket_PRODUCTID, SocketControl.class);
		// Days count from bit 0 as Monday: 48 = 0x30 is bits 4 and 5, Fri Sat; 94 = 0x5E is bits
		// 1, 2, 3, 4 and 6, Tue Wed Thu Fri Sun.
		int[] masks = { 48, 60, 80, 92, 94, 120 };
		String[] labels = { "Fri Sat", "Wed Thu Fri Sat", "Fri Sun", "Wed Thu Fri Sun", "Tue Wed Thu Fri Sun", "Thu Fri Sat Sun" };
		for (int i = 0; i < masks.length; i++) {
			Intent edit = new Intent(plug, PeriodActivity.class).putExtra(Constants.Metering_Socket, "Socket")
					.putExtra("device-mac", mac).putExtra("WkFlag", masks[i]).putExtra("ChangeTime", 3);
			Activity period = Robolectric.buildActivity(PeriodActivity.class, edit).setup().get();
			assertEquals(labels[i], text(period.getWindow().getDecorView(), R.id.every_period));
		}
	}

	private static String at(int daysAgo, int hour) {
		// Local time, moved back by the given days and set to the hour; minutes and seconds keep
		// their current values.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, hour);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
	}

	private static String energy(int daysAgo, int hour, String kwh) {
		// A metering record as the cloud stores it; open replaces MAC with the plug's address.
		return "{\"plugMac\":\"MAC\",\"message\":{\"time\":\"" + at(daysAgo, hour) + "\",\"electricity\":\"" + kwh + "\"}}";
	}

	private static int rows(Activity diary) {
		// The list has a header view, so the wrapped adapter's count is the number of records.
		return ((HeaderViewListAdapter) ((ListView) diary.findViewById(R.id.list_alarm)).getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void moreScreenShowsTheHistoriesAndTheEnergyCharts() throws Exception {
		// Four energy readings, one switch record and one online-state message.
		Activity plug = open(Constants.Metering_Socket_PRODUCTID, MeteringPluginActivity.class, energy(2, 10, "1.5"),
				energy(2, 11, "2.5"), energy(12, 9, "1"), energy(40, 9, "3"),
				"{\"plugMac\":\"MAC\",\"message\":{\"time\":\"" + at(1, 8) + "\",\"onoff\":true}}", "{\"isonline\":0}");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the app has saved every message: the online one by name, and the
				// five tagged with this MAC.
				return DataSupport.where("name == ?", "isonline").find(MessageModle.class).size() > 0
						&& DataSupport.where("Zigbeemac == ?", mac).find(MessageModle.class).size() == 5;
			}
		});
		touch(plug.findViewById(R.id.zigbee_ok));
		MoreGrayActivity more = next(plug, MoreGrayActivity.class);
		more.findViewById(R.id.Swichdiary).performClick();
		// Only the one switch record appears in the switch diary.
		assertEquals(1, rows(next(more, MeteringPlugdiaryActivity.class)));
		more.findViewById(R.id.rl_isonlie).performClick();
		Activity online = next(more, OnLineDiaryActivity.class);
		assertEquals(1, rows(online));
		ListView records = (ListView) online.findViewById(R.id.list_alarm);
		View record = records.getAdapter().getView(records.getHeaderViewsCount(), null, records);
		// isonline 0 is listed as the device going offline.
		assertEquals(online.getString(R.string.Equipment_offline), text(record, R.id.contents).trim());
		// Pulling the list down refreshes it, and the refresh indicator goes away again.
		View list = online.findViewById(R.id.list_alarm);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Pressing at y 0 and then moving and lifting at y 3000 pulls the list down.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 3000, 0));
		}
		idle();
		assertEquals(View.GONE, find(list, "Refreshing...").getVisibility());

		more.findViewById(R.id.ElectricityLayout).performClick();
		ElectricityActivity chart = next(more, ElectricityActivity.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// th 8 = 1.5 + 2.5 + 1 + 3 covers all readings; one is 4 from the two readings of
				// 2 days ago; two is 5 after adding the reading from 12 days ago.
				return ElectricityActivity.th == 8f;
			}
		});
		assertEquals(4f, ElectricityActivity.one, 0);
		assertEquals(5f, ElectricityActivity.two, 0);
		final View week = chart.getSupportFragmentManager().getFragments().get(0).getView();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(week, R.id.allspend).contains("2.0");
			}
		});
		// The week total of 4.0 is the two readings from 2 days ago.
		assertTrue(text(week, R.id.texttotal).contains("4.0"));
	}

	@Test
	public void moreScreenOpensFeedbackAndFirmwareAndDeletesThePlug() throws Exception {
		SocketControl plug = (SocketControl) open(Constants.Socket_PRODUCTID, SocketControl.class);
		touch(plug.findViewById(R.id.img_btn_more));
		MoreGrayActivity more = next(plug, MoreGrayActivity.class);
		more.findViewById(R.id.More_Feedback).performClick();
		// Feedback and firmware only start their screens, which are checked by class name.
		assertEquals(FeedBackactivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.Check_firmware_update).performClick();
		assertEquals(TestFirmwareVersionActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.Swichdiary).performClick();
		// This plug has no switch records.
		assertEquals(0, rows(next(more, PlugSwitchdiary.class)));
		more.findViewById(R.id.Release_connection).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the delete removes the plug from DeviceManage, possibly only after a reply,
		// hence the wait.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DeviceManage.getInstance().getDevice(mac) == null;
			}
		});
		assertTrue(plug.isFinishing());
	}
}
