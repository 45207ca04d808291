/*
 * Reads each AirDetector command back through Cmd, which checks the shared envelope. It compares
 * the OID lists of reads and the PL entries of writes with what the air screens use.
 */
package com.garbeno.json;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Air detector commands, with the keys the air screens read in the replies. */
@RunWith(RobolectricTestRunner.class)
public class AirDetectorTest {

	@Test
	public void reads() throws Exception {
		// oids compares the array as text, so order matters: ["2.1.1.7.253","2.1.1.2.1"] would not
		// match the reverse order.
		assertEquals("[\"2.1.1.7.253\",\"2.1.1.2.1\"]", Cmd.oids(AirDetector.GetDeviceMessage()));
		assertEquals("[\"2.1.1.7.248\"]", Cmd.oids(AirDetector.GetAirMessage(248)));
		assertEquals("[\"2.1.1.7.24\",\"2.1.1.7.25\"]", Cmd.oids(AirDetector.GetTHPAlarm()));
	}

	@Test
	public void writes() throws Exception {
		// AirTHPAlarmActivity sends the limits x100 and divides the reply by 100
		JSONObject t = Cmd.set(AirDetector.SetAirTEMP(3000, -1000, 1, 0)).getJSONObject("2.1.1.7.24");
		assertEquals(3000, t.getInt("t_ckup"));
		assertEquals(-1000, t.getInt("t_cklow"));
		assertEquals(1, t.getInt("t_ckvalid_up"));
		assertEquals(0, t.getInt("t_ckvalid_low"));
		JSONObject h = Cmd.set(AirDetector.SetAirHUMP(9000, 100, 0, 1)).getJSONObject("2.1.1.7.25");
		assertEquals(9000, h.getInt("h_ckup"));
		assertEquals(100, h.getInt("h_cklow"));
		assertEquals(0, h.getInt("h_ckvalid_up"));
		assertEquals(1, h.getInt("h_ckvalid_low"));
		// SetAirMessage takes the last OID part and a value. For example, 250 and 1 become
		// "2.1.1.7.250":1.
		assertEquals(1, Cmd.set(AirDetector.SetAirMessage(250, 1)).getInt("2.1.1.7.250"));
		assertEquals("CN", Cmd.set(AirDetector.SetAirLanguage("CN")).getString("2.1.1.7.247"));
		assertEquals("Air", Cmd.set(AirDetector.SetAirName("Air")).getString("2.1.1.7.253"));
	}
}
