/*
 * Checks the RemoteJson commands for the IR hub through Cmd: the OID lists of its reads, the
 * commands that name one remote by objectId, and the hub's temperature alarm and name writes.
 */
package com.garbeno.json;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IR remote hub commands, with the keys the remote screens read in the replies. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJsonTest {

	@Test
	public void reads() throws Exception {
		assertEquals("[\"2.1.1.8.253\",\"2.1.1.2.1\"]", Cmd.oids(RemoteJson.GetDeviceMessage()));
		assertEquals("[\"2.1.1.8.240\"]", Cmd.oids(RemoteJson.GetTemp()));
		assertEquals("[\"2.1.1.8.24\"]", Cmd.oids(RemoteJson.GetRCTempAlarm()));
	}

	@Test
	public void commandsOfOneRemoteCarryItsObjectId() throws Exception {
		// RCControlActivity matches the reply on PL.objectId beside "2.1.1.8.4.20"
		JSONObject pl = Cmd.set(RemoteJson.SetCode("0A1B", 3, 1, "rc1"));
		assertEquals("rc1", pl.getString("objectId"));
		JSONObject code = pl.getJSONObject("2.1.1.8.4.20");
		assertEquals("0A1B", code.getString("code"));
		assertEquals(3, code.getInt("ispower"));
		assertEquals(1, code.getInt("zip"));
		// Study mode is requested by 1 under 2.1.1.8.254, with the remote's objectId alongside.
		pl = Cmd.set(RemoteJson.SetStudy("rc1"));
		assertEquals("rc1", pl.getString("objectId"));
		assertEquals(1, pl.getInt("2.1.1.8.254"));
		pl = Cmd.set(RemoteJson.deleteECHO("rc1"));
		assertEquals("rc1", pl.getString("objectId"));
		// deleteECHO sends an empty value array together with the remote's objectId.
		assertEquals(0, pl.getJSONArray("value").length());
	}

	@Test
	public void hubSettings() throws Exception {
		// Both limits and both enable flags are written as given, including the negative lower
		// limit -5.
		JSONObject t = Cmd.set(RemoteJson.SetRCTempAlarm(30, -5, 1, 0)).getJSONObject("2.1.1.8.24");
		assertEquals(30, t.getInt("t_ckup"));
		assertEquals(-5, t.getInt("t_cklow"));
		assertEquals(1, t.getInt("t_ckvalid_up"));
		assertEquals(0, t.getInt("t_ckvalid_low"));
		assertEquals("Hub", Cmd.set(RemoteJson.SetRenoteName("Hub")).getString("2.1.1.8.253"));
	}
}
