/*
 * Checks ZigbeeGW commands for the gateway through Cmd. Reads are checked by their OID lists;
 * writes for the plug, scenes, settings and sensors are checked by the PL keys the gateway screens
 * parse. Indexed entries append the index to the OID: Get_THP(3) asks for 2.1.1.3.4.22.3, and
 * Set_THP(2, ...) writes to 2.1.1.3.4.22.2.
 */
package com.garbeno.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zigbee gateway commands, with the keys its screens read in the replies. */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeGWTest {

	@Test
	public void readsAskForTheEntriesTheScreensParse() throws Exception {
		assertEquals("[\"2.1.1.2.1\",\"2.1.1.3.253\"]", Cmd.oids(ZigbeeGW.MibGet_ZigbeeGW("999"), "999"));
		// The Includes variant adds 2.1.1.3.1 to the two entries of the Include variant.
		assertEquals("[\"2.1.1.3.253\",\"2.1.1.3.4\"]", Cmd.oids(ZigbeeGW.MibGet_ZigbeeGW_Nameand_Include(1, "999"), "999"));
		assertEquals("[\"2.1.1.3.253\",\"2.1.1.3.4\",\"2.1.1.3.1\"]",
				Cmd.oids(ZigbeeGW.MibGet_ZigbeeGW_Nameand_Includes(1, "999"), "999"));
		// Zigbee_Volume and Zigbee_Night_light_Set parse the settings entry
		assertEquals("[\"2.1.1.3.248\"]", Cmd.oids(ZigbeeGW.Get_ZigbeeGW(ZigbeeGW.ZIGBEE, ""), ""));
		assertEquals("[\"2.1.1.3.3.250\"]", Cmd.oids(ZigbeeGW.GetScene()));
		assertEquals("[\"2.1.1.3.4.22.3\"]", Cmd.oids(ZigbeeGW.Get_THP(3)));
	}

	@Test
	public void plugAndScenesUseTheKeysOfTheirReplies() throws Exception {
		// The plug key is built from index 3 and sub-index 1. The boolean is written as the
		// integer 1 or 0.
		assertEquals(1, Cmd.set(ZigbeeGW.SetZigbeeGW_Plug(3, 1, true)).getInt("2.1.1.3.1.30.3.1"));
		assertEquals(0, Cmd.set(ZigbeeGW.SetZigbeeGW_Plug(3, 1, false)).getInt("2.1.1.3.1.30.3.1"));
		// RemoveScene(4, true) writes 1 under the scene's 255 sub-entry. EnableScene writes its
		// int under the scene entry itself.
		assertEquals(1, Cmd.set(ZigbeeGW.RemoveScene(4, true)).getInt("2.1.1.3.3.250.4.255"));
		assertEquals(2, Cmd.set(ZigbeeGW.EnableScene(4, 2)).getInt("2.1.1.3.3.250.4"));
	}

	@Test
	public void settings() throws Exception {
		assertEquals(30, Cmd.set(ZigbeeGW.SetZigbeeGW_Sound_time(30)).getInt("2.1.1.3.245"));
		assertEquals(80, Cmd.set(ZigbeeGW.SetZigbeeGW_Sound(80)).getInt("2.1.1.3.246"));
		assertEquals("US", Cmd.set(ZigbeeGW.SetZigbeeGW_language("US")).getString("2.1.1.3.247"));
		// lgtimer takes 120 as given. The two booleans become the integers lgenable 1 and
		// lgenable_door 0.
		JSONObject light = Cmd.set(ZigbeeGW.SetZigbeeGW_light_time(120, true, false)).getJSONObject("2.1.1.3.244");
		assertEquals(120, light.getInt("lgtimer"));
		assertEquals(1, light.getInt("lgenable"));
		assertEquals(0, light.getInt("lgenable_door"));
		assertEquals("Hall", Cmd.pl(ZigbeeGW.Chage_ZigbeeGW_Name(1, "999", "Hall"), 30011, "999").getString("2.1.1.3.253"));
		// The GMT offset is a string and is written unchanged, e.g. +05.3 under 2.1.1.3.252.
		assertEquals("+05.3", Cmd.pl(ZigbeeGW.MibGet_ZigbeeGW_set_GMT(1, "999", "+05.3"), 30011, "999").getString("2.1.1.3.252"));
	}

	@Test
	public void sensors() throws Exception {
		// THP_Seting_Activity reads the thresholds back from the same entry
		JSONObject thp = Cmd.set(ZigbeeGW.Set_THP(2, 25, -5, 80, 20, 1)).getJSONObject("2.1.1.3.4.22.2");
		assertEquals(25, thp.getInt("t_ckup"));
		assertEquals(-5, thp.getInt("t_cklow"));
		assertEquals(80, thp.getInt("h_ckup"));
		assertEquals(20, thp.getInt("h_cklow"));
		assertEquals(1, thp.getInt("ckvalid"));
		// Sensor entry 5 holds setActAlmEn with enable, wkFlag and two timers. The argument 18
		// lands in timer2's hour.
		JSONObject arm = Cmd.pl(ZigbeeGW.MibGet_ZigbeeGW_Sensor_SetActAlmEn(1, "999", 5, true, 8, 0, 18, 30, 0x9F), 30011, "999")
				.getJSONObject("2.1.1.3.4.20.5").getJSONObject("setActAlmEn");
		assertTrue(arm.getBoolean("enable"));
		assertEquals(0x9F, arm.getInt("wkFlag"));
		assertEquals(18, arm.getJSONObject("timer2").getInt("hour"));
		assertEquals("Door", Cmd.pl(ZigbeeGW.MibGet_ZigbeeGW_Sensor_Name(1, "999", 5, "Door"), 30011, "999")
				.getString("2.1.1.3.4.253.5"));
		// Sensor and light removal each write 1 under a 255 entry keyed by the index, 5 and 6
		// here.
		assertEquals(1, Cmd.pl(ZigbeeGW.MibGet_ZigbeeGW_Sensor_remove(1, "999", 5), 30011, "999").getInt("2.1.1.3.4.255.5"));
		assertEquals(1, Cmd.pl(ZigbeeGW.MibGet_ZigbeeGW_RGB_rmove(1, "999", 6), 30011, "999").getInt("2.1.1.3.1.255.6"));
	}
}
