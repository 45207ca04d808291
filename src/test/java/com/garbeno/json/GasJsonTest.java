/*
 * Checks GasJson reads by their OID lists and writes by the PL entries that Cmd.set returns. These
 * are the same keys that GasScreensTest sends and waits for.
 */
package com.garbeno.json;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gas detector commands, with the keys the gas screens read in the replies. */
@RunWith(RobolectricTestRunner.class)
public class GasJsonTest {

	@Test
	public void reads() throws Exception {
		assertEquals("[\"2.1.1.9.240\",\"2.1.1.9.248\"]", Cmd.oids(GasJson.GetDeviceGasDate()));
		assertEquals("[\"2.1.1.9.253\",\"2.1.1.2.1\"]", Cmd.oids(GasJson.GetDeviceMessage()));
		// The MESSAGE_TEMPARLRM constant selects the 2.1.1.9.24 entry, which the gas more and
		// temperature alarm screens read.
		assertEquals("[\"2.1.1.9.24\"]", Cmd.oids(GasJson.GetGasMessage(GasJson.GAS_OID.MESSAGE_TEMPARLRM)));
	}

	@Test
	public void writes() throws Exception {
		// GasMoreActivity reads t_ckup and t_ckvalid_up back from 2.1.1.9.24
		JSONObject t = Cmd.set(GasJson.SetGasTempAlarm(50, 1)).getJSONObject("2.1.1.9.24");
		assertEquals(50, t.getInt("t_ckup"));
		assertEquals(1, t.getInt("t_ckvalid_up"));
		assertEquals(1, Cmd.set(GasJson.SetGasManipulator(1)).getInt("2.1.1.9.248"));
		assertEquals(1, Cmd.set(GasJson.SetGasCheck(1)).getInt("2.1.1.9.245"));
		assertEquals("US", Cmd.set(GasJson.SetGasLanguage("US")).getString("2.1.1.9.247"));
		assertEquals("Kitchen", Cmd.set(GasJson.SetGasName("Kitchen")).getString("2.1.1.9.253"));
		// setMute takes no argument. It writes 1 under 2.1.1.9.249.
		assertEquals(1, Cmd.set(GasJson.setMute()).getInt("2.1.1.9.249"));
	}
}
