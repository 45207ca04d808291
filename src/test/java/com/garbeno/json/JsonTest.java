/*
 * Checks the WiFi plug commands of Json: the SN and TEID in the envelope, the OID lists of reads,
 * and the PL contents of on/off, USB, rename, update, countdown and timer writes. Commands built
 * with an explicit teid are read back with Cmd.pl or Cmd.oids given that same teid, so the
 * envelope check expects it in place of the app id.
 */
package com.garbeno.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WiFi plug commands and the shared envelope. */
@RunWith(RobolectricTestRunner.class)
public class JsonTest {

	@Test
	public void envelopeCarriesTheGivenSnAndTeidAndEachCommandANewSn() throws Exception {
		// MibGet_basiclnfo puts the given 123 into SN. A command built without an SN takes the
		// next counter value, so it carries one more than mgetSN returned just before.
		String basic = Json.MibGet_basiclnfo(123, "999");
		assertEquals(123, new JSONObject(basic).getInt("SN"));
		assertEquals("[\"2.1.1.2.1\"]", Cmd.oids(basic, "999"));
		int sn = Json.mgetSN();
		assertEquals(sn + 1, new JSONObject(Json.MibGet_SmartPlug()).getInt("SN"));
	}

	@Test
	public void plugStateReadsAndWrites() throws Exception {
		// AddressFragment.initdatajson, MeteringPluginActivity and the supply fragments read these
		assertEquals("[\"2.1.1.2.1\",\"2.1.1.4.1\",\"2.1.1.4.5\",\"2.1.1.4.253\"]", Cmd.oids(Json.MibGet_SmartPlug("999"), "999"));
		assertEquals("[\"2.1.1.4.1\",\"2.1.1.4.2\"]", Cmd.oids(Json.MibGet_SmartPlug()));
		assertEquals("[\"2.1.1.4.2\",\"2.1.1.4.3\",\"2.1.1.4.4\",\"2.1.1.4.7\"]", Cmd.oids(Json.MibGet_SmartPlug_PVC()));
		// On and off share the key 2.1.1.4.1 and differ only in the boolean.
		assertTrue(Cmd.pl(Json.SmartPlug_On(123, "999"), 30011, "999").getBoolean("2.1.1.4.1"));
		assertFalse(Cmd.pl(Json.SmartPlug_Off(123, "999"), 30011, "999").getBoolean("2.1.1.4.1"));
		assertTrue(Cmd.pl(Json.SmartPlugUSBONOFF(1, "999", true), 30011, "999").getBoolean("2.1.1.4.5"));
		assertEquals("Desk", Cmd.pl(Json.Chage_SmartPlug_Name(1, "999", "Desk"), 30011, "999").getString("2.1.1.4.253"));
		assertEquals(2, Cmd.pl(Json.SmartPlug_updata(1, "999", 2), 30011, "999").getInt("2.1.1.4.6"));
	}

	@Test
	public void countdownsAsPlugCustomTimeReadsThem() throws Exception {
		assertEquals("[\"2.1.1.2.3\"]", Cmd.oids(Json.SmartPlug_Get_Countdown(1, "9999"), "9999"));
		// leftTime is written as given, e.g. 8100, and the target state sits under onoff in a
		// nested PL object.
		JSONObject on = Cmd.pl(Json.SmartPlug_CountDown_ON(1, "999", 8100), 30011, "999").getJSONObject("2.1.1.2.3");
		assertEquals(8100, on.getInt("leftTime"));
		assertTrue(on.getJSONObject("PL").getBoolean("onoff"));
		assertFalse(Cmd.pl(Json.SmartPlug_CountDown_OFF(1, "999", 60), 30011, "999").getJSONObject("2.1.1.2.3")
				.getJSONObject("PL").getBoolean("onoff"));
		// The USB countdown uses the same entry, with usbonoff in the nested PL.
		JSONObject usb = Cmd.pl(Json.USBCountDown_ONOFF(1, "999", 60, true), 30011, "999").getJSONObject("2.1.1.2.3");
		assertTrue(usb.getJSONObject("PL").getBoolean("usbonoff"));
		// Removing a countdown writes leftTime 0 to the same entry.
		assertEquals(0, Cmd.pl(Json.Remove_CountDown(1, "999"), 30011, "999").getJSONObject("2.1.1.2.3").getInt("leftTime"));
	}

	@Test
	public void timersAsPlugTimerTimingReadsThem() throws Exception {
		assertEquals("[\"2.1.1.2.2\"]", Cmd.oids(Json.SmartPlug_Get_Timer(1, "999"), "999"));
		// The assertions tie 0x9F to wkFlag, 7 to timer1's hour, 30 to timer2's min and the last
		// argument 4 to timerId. timer1 switches on and timer2 switches off.
		JSONObject week = Cmd.pl(Json.SmartPlug_TimeTable_timeCmd_week_timeFlag2(1, "999", 0x9F, 7, 5, 22, 30, 4), 30011, "999")
				.getJSONObject("2.1.1.2.2");
		assertEquals(4, week.getInt("timerId"));
		assertTrue(week.getBoolean("enable"));
		JSONObject cmd = week.getJSONObject("timerCmd");
		assertEquals("week", cmd.getString("type"));
		assertEquals(2, cmd.getInt("timerFlag"));
		assertEquals(0x9F, cmd.getInt("wkFlag"));
		assertEquals(7, cmd.getJSONObject("timer1").getInt("hour"));
		assertEquals(1, cmd.getJSONObject("timer1").getJSONObject("PL").getInt("onoff"));
		assertEquals(30, cmd.getJSONObject("timer2").getInt("min"));
		assertEquals(0, cmd.getJSONObject("timer2").getJSONObject("PL").getInt("onoff"));

		// The timeFlag1 variant builds only timer1. Its boolean argument, false here, becomes
		// onoff 0.
		cmd = Cmd.pl(Json.SmartPlug_TimeTable_timeCmd_week_timeFlag1(1, "999", 0xE0, 8, 0, false, 0), 30011, "999")
				.getJSONObject("2.1.1.2.2").getJSONObject("timerCmd");
		assertEquals(1, cmd.getInt("timerFlag"));
		assertEquals(0, cmd.getJSONObject("timer1").getJSONObject("PL").getInt("onoff"));
		assertFalse(cmd.has("timer2"));

		// Single timers carry month and day (5 and 20 here) in timer1, and their type is single
		// rather than week.
		cmd = Cmd.pl(Json.SmartPlug_TimeTable_timeCmd_single_timeFlag1(1, "999", 5, 20, 8, 0, true, 0), 30011, "999")
				.getJSONObject("2.1.1.2.2").getJSONObject("timerCmd");
		assertEquals("single", cmd.getString("type"));
		assertEquals(5, cmd.getJSONObject("timer1").getInt("month"));
		assertEquals(20, cmd.getJSONObject("timer1").getInt("day"));

		// The two-timer single variant dates its second timer on the 21st, and that timer switches
		// off.
		cmd = Cmd.pl(Json.SmartPlug_TimeTable_timeCmd_single_timeFlag2(1, "999", 5, 20, 8, 0, 5, 21, 9, 15, 0), 30011, "999")
				.getJSONObject("2.1.1.2.2").getJSONObject("timerCmd");
		assertEquals(2, cmd.getInt("timerFlag"));
		assertEquals(21, cmd.getJSONObject("timer2").getInt("day"));
		assertEquals(0, cmd.getJSONObject("timer2").getJSONObject("PL").getInt("onoff"));

		// Enable and remove address a timer by its id alone, setting enable to false or remove to
		// true.
		JSONObject en = Cmd.pl(Json.SmartPlug_Enable(1, "999", 4, false), 30011, "999").getJSONObject("2.1.1.2.2");
		assertEquals(4, en.getInt("timerId"));
		assertFalse(en.getBoolean("enable"));
		JSONObject rm = Cmd.pl(Json.SmartPlug_Remove_Timer(1, "999", 4), 30011, "999").getJSONObject("2.1.1.2.2");
		assertEquals(4, rm.getInt("timerId"));
		assertTrue(rm.getBoolean("remove"));
	}
}
