/*
 * Walks the IR hub's add flows under Robolectric, using helpers inherited from RemoteRun. One flow
 * picks a type and brand from the code library, tries candidate codes and saves a remote. The
 * other creates a custom remote whose keys are learned, renamed and released. types and candidates
 * drive the screens in the order hub, type list, brand list, candidate screen, waiting at each
 * step for its data. Assertions then check the commands sent to the hub, the rows from rows(), the
 * local RemoteControl table, and which screens finish.
 */
package com.garbeno.remote;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.garbeno.AppRun;
import com.garbeno.R;
import com.garbeno.modle.RemoteControl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteAddTest extends RemoteRun {

	/** The type list of the hub's "+" screen, loaded from the IR code service. */
	private RCTypeActivity types(RemoteListActivity hub) throws Exception {
		// The hub's + button is driven with touch, and next returns the type list it started.
		touch(hub.findViewById(R.id.zigbee_ok));
		final RCTypeActivity types = next(hub, RCTypeActivity.class);
		final View list = types.findViewById(R.id.mRecyclerView);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll measures and lays out the list at 480 by 4000 pixels so its rows
				// exist, then searches for the custom row as the sign that loading has finished.
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 4000);
				return find(list, types.getString(R.string.custom)) != null;
			}
		});
		return types;
	}

	/** Picks type and brand, and returns the candidate screen with its code sets loaded. */
	private MatchingRCActivity candidates(String type, String brand) throws Exception {
		RCTypeActivity types = types(openHub());
		// clickRow with false makes a short click on the row that shows the type text.
		clickRow((android.view.ViewGroup) types.findViewById(R.id.mRecyclerView), type, false);
		final BrandActivity brands = next(types, BrandActivity.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ExpandableListView) brands.findViewById(R.id.lv_content)).getExpandableListAdapter() != null;
			}
		});
		ExpandableListView lv = (ExpandableListView) brands.findViewById(R.id.lv_content);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		// Rows are built through the adapter's getChildView rather than taken from the list view,
		// so rows of every group are searched. Any row containing the brand text is clicked.
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View v = a.getChildView(g, c, false, null, lv);
				if (find(v, brand) != null) {
					v.performClick();
				}
			}
		}
		final MatchingRCActivity match = next(brands, MatchingRCActivity.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The screen counts as loaded once the Model label contains 1/2. cancel later
				// moves on to the next set.
				return match.findViewById(R.id.Model) != null && ((android.widget.TextView) match.findViewById(R.id.Model)).getText().toString().contains("1/2");
			}
		});
		return match;
	}

	@Test
	public void addsARemoteFromTheCodeLibrary() throws Exception {
		MatchingRCActivity match = candidates("TV", "Sony");
		// sent() lists every command sent so far. Recording its size lets codeAfter return the
		// code of the first command sent after that point.
		int n = sent().size();
		match.findViewById(R.id.power).performClick();
		String first = codeAfter(n).getString("code");
		// Cancel moves to another candidate set, so the power code sent next must differ from the
		// first.
		match.findViewById(R.id.cancel).performClick();
		idle();
		n = sent().size();
		match.findViewById(R.id.power).performClick();
		JSONObject code = codeAfter(n);
		assertNotEquals(first, code.getString("code"));
		// A library key is sent with ispower 2 here, while the learned key in the custom test uses
		// 3.
		assertEquals(2, code.getInt("ispower"));

		// the code service no longer knows the device id: the app registers a new one and asks again
		com.garbeno.remote.sdk.api.YkanSDKManager.getInstance().setDeviceId("unknown");
		// Determine opens a name dialog prefilled with the brand and model, Sony-B212.
		match.findViewById(R.id.Determine).performClick();
		EditText name = (EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.edit0);
		assertEquals("Sony-B212", name.getText().toString());
		n = sent().size();
		clickInDialog(match.getString(android.R.string.ok));
		// OK both sends an echo command to the hub and opens the control screen. sentAfter returns
		// the first command sent after n.
		JSONObject echo = sentAfter(n);
		RCControlActivity control = next(match, RCControlActivity.class);
		JSONObject row = rows().get(0);
		String id = row.getString("objectId");
		assertEquals("Sony-B212", row.getString("vdevicename"));
		assertEquals(2, row.getInt("tId"));
		// For library remotes, rc_command is JSON text keyed by key name, with each key's code
		// under src; here that is the power code tried above.
		assertEquals(code.getString("code"), new JSONObject(row.getString("rc_command")).getJSONObject("power").getString("src"));
		assertEquals(1, DataSupport.where("objectId = ?", id).find(RemoteControl.class).size());
		assertEquals(30011, echo.getInt("CID"));
		JSONArray value = echo.getJSONObject("PL").getJSONArray("value");
		assertEquals(id, value.getJSONObject(0).getString("objectId"));
		assertEquals(code.getString("code"), value.getJSONObject(0).getString("code"));
		assertEquals(id, control.remoteControl.getObjectId());
		// The code service's device id was registered again, which gives RemoteRun's base id with
		// 1 appended.
		assertEquals(deviceId + "1", com.garbeno.remote.sdk.api.YkanSDKManager.getInstance().getDeviceId());
		assertTrue(match.isFinishing());
		// Saving closes the candidate, brand and type screens, which are reached here through
		// their static isactivity references.
		assertTrue(BrandActivity.isactivity.isFinishing());
		assertTrue(RCTypeActivity.isactivity.isFinishing());
	}

	@Test
	public void addsARobotVacuumAndOperatesIt() throws Exception {
		MatchingRCActivity match = candidates("Robot vacuum", "Ecovacs");
		int n = sent().size();
		match.findViewById(R.id.power).performClick();
		String power = codeAfter(n).getString("code");
		match.findViewById(R.id.Determine).performClick();
		((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.edit0)).setText("Robot");
		n = sent().size();
		clickInDialog(match.getString(android.R.string.ok));
		sentAfter(n);
		RCControlActivity control = next(match, RCControlActivity.class);
		JSONObject row = rows().get(0);
		assertEquals("Robot", row.getString("vdevicename"));
		// The robot vacuum is stored as tId 12, compared with 2 for the TV and 99 for a custom
		// remote.
		assertEquals(12, row.getInt("tId"));
		JSONObject command = new JSONObject(row.getString("rc_command"));
		assertEquals(power, command.getJSONObject("power").getString("src"));
		Thread.sleep(510);
		n = sent().size();
		control.findViewById(R.id.irButtonAutomatic).performClick();
		// The automatic key sends the src stored under auto in the saved command set.
		assertEquals(command.getJSONObject("auto").getString("src"), codeAfter(n).getString("code"));
	}

	@Test
	public void learnsTheKeysOfACustomRemote() throws Exception {
		RCTypeActivity types = types(openHub());
		// The custom row opens a name dialog instead of a brand list. OK creates the remote and
		// opens its control screen straight away.
		clickRow((android.view.ViewGroup) types.findViewById(R.id.mRecyclerView), types.getString(R.string.custom), false);
		((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.edit0)).setText("My keys");
		clickInDialog(types.getString(android.R.string.ok));
		final RCControlActivity control = next(types, RCControlActivity.class);
		// Kept so that the control screen can be paused, resumed and destroyed later.
		org.robolectric.android.controller.ActivityController<? extends android.app.Activity> controlScreen = last;
		final String id = rows().get(0).getString("objectId");
		assertEquals("My keys", rows().get(0).getString("vdevicename"));
		assertEquals(99, rows().get(0).getInt("tId"));

		// Adding a custom key asks for its name, Mute, and then opens the study screen.
		control.findViewById(R.id.irButtonCustomRelative).performClick();
		((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.edit0)).setText("Mute");
		clickInDialog(control.getString(android.R.string.ok));
		RCStudyActivity study = next(control, RCStudyActivity.class);
		int n = sent().size();
		study.findViewById(R.id.irButtonStarStudy).performClick();
		// Starting study sends the remote's objectId, and the last command sent carries
		// 2.1.1.8.254.
		assertEquals(id, sentAfter(n).getJSONObject("PL").getString("objectId"));
		assertTrue(sent().get(sent().size() - 1).contains("2.1.1.8.254"));
		// A 30022 reply with isSuccess 1 hands the code C0FFEE to the study screen.
		send("{\"CID\":30022,\"PL\":{\"2.1.1.8.254\":{\"isSuccess\":1,\"code\":\"C0FFEE\",\"zip\":1}}}");
		n = sent().size();
		// Check sends the learned code to the hub with ispower 3.
		clickInDialog(study.getString(R.string.Check));
		JSONObject code = codeAfter(n);
		assertEquals("C0FFEE", code.getString("code"));
		assertEquals(3, code.getInt("ispower"));
		clickInDialog(study.getString(R.string.Completestudy));
		// After Completestudy, the stored set is polled until it contains Mute, because the save
		// finishes later.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows().get(0).getString("rc_command").contains("Mute");
			}
		});
		// For a custom remote, rc_command is a JSON array of keys, unlike the name-keyed object
		// used for library remotes.
		assertEquals("C0FFEE", new JSONArray(rows().get(0).getString("rc_command")).getJSONObject(0).getString("src"));

		// The control screen is cycled so that its key list includes the key saved above before
		// clickRow searches it.
		controlScreen.pause().resume();
		n = sent().size();
		android.view.ViewGroup keys = (android.view.ViewGroup) control.findViewById(R.id.mRecyclerView);
		clickRow(keys, "Mute", false);
		assertEquals("C0FFEE", codeAfter(n).getString("code"));
		// A long click (true) opens the key's menu, from which the rename popup is chosen.
		clickRow(keys, "Mute", true);
		clickInDialog(control.getString(R.string.Modify_button_name));
		View pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((android.widget.TextView) pop.findViewById(R.id.chage_device_name)).setText("Quiet");
		pop.findViewById(R.id.device_chage_define).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows().get(0).getString("rc_command").contains("Quiet");
			}
		});
		clickRow(keys, "Quiet", true);
		// Release_button asks for confirmation in an AlertDialog before the key is removed.
		clickInDialog(control.getString(R.string.Release_button));
		// the screen closes before the upload's reply, which still stores the emptied set on the phone
		android.app.Dialog sure = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) sure).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		while (org.robolectric.shadows.ShadowDialog.getLatestDialog() == sure) { // until the upload's progress shows
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
		// Destroying the screen while the upload is pending checks that the later reply still
		// empties both the local table and the row.
		controlScreen.pause().stop().destroy();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return new JSONArray(DataSupport.where("objectId = ?", id).find(RemoteControl.class).get(0).getRcCommand()).length() == 0;
			}
		});
		assertEquals(0, new JSONArray(rows().get(0).getString("rc_command")).length());
	}
}
