/*
 * Covers device sharing between two fresh accounts. The owner logs in, opens the share screen for
 * a plug and names the recipient, then the screens are closed and the recipient logs in to answer
 * the invitation in the messages list. Invitations are held in MessagingActivity's static
 * shareModleMap, filled from the cloud. The tests clear that map first and read list rows through
 * freshly built row views rather than on-screen ones.
 */
package com.garbeno;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.ShareModle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.xlink.wifi.sdk.XlinkAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: share invitations, sent from the share screen and answered in the messages screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountShareTest {

	@Before
	public void setUp() {
		XlinkAgent.reset();
		// The map is static and outlives each test, so without clearing it the size waits below
		// would count invitations from earlier tests.
		MessagingActivity.shareModleMap.clear();
	}

	@After
	public void tearDown() throws Exception {
		AppRun.closeAll();
	}

	@Test
	public void acceptedShareBringsThePlugToTheRecipient() throws Exception {
		String ann = AccountRun.newAccount(), bob = AccountRun.newAccount();
		final String mac = "ACCF23000071";
		int id = AppRun.cloud().addDevice(ann, Constants.Socket_PRODUCTID, mac, "Desk plug");
		share(ann, mac, bob);

		// the cloud's push of the invitation marks the personal centre as new
		final MainActivity main = AccountRun.login(bob);
		// Delivers the cloud's share push for the plug's device id; only after it does the
		// personal centre show its new-item mark.
		XlinkAgent.eventNotify(id, 1, "{\"invite_code\":\"c1\",\"device_id\":\"" + id + "\",\"type\":\"share\"}");
		AppRun.waitFor(() -> main.findViewById(R.id.img_new).getVisibility() == View.VISIBLE);
		final MessagingActivity messages = openMessages(main);
		// Opening the messages screen clears the mark.
		assertEquals(View.GONE, main.findViewById(R.id.img_new).getVisibility());
		assertEquals(ann + messages.getString(R.string.usertofrom), text(row(messages, 0), R.id.sencenname));
		row(messages, 0).findViewById(R.id.Accept).performClick();
		// Accepting is confirmed twice over: the plug shows up in the recipient's device list and
		// the row's status text changes.
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(mac) != null
				&& messages.getString(R.string.acceptshare).equals(text(row(messages, 0), R.id.textmessaging)));
		assertEquals("Desk plug", DeviceManage.getInstance().getDevice(mac).getDevicename());
	}

	@Test
	public void refusedShareIsMarkedAndDeletedShareLeavesTheList() throws Exception {
		String ann = AccountRun.newAccount(), bob = AccountRun.newAccount();
		final String mac = "ACCF23000072";
		AppRun.cloud().addDevice(ann, Constants.Socket_PRODUCTID, mac, "Hall plug");
		share(ann, mac, bob);
		// Sharing twice gives two invitations, one to refuse and one to delete.
		share(ann, mac, bob);

		final MessagingActivity messages = openMessages(AccountRun.login(bob));
		AppRun.waitFor(() -> MessagingActivity.shareModleMap.size() == 2);
		// Taken before the click because the adapter's own item is what the refusal updates; its
		// state is then waited on directly.
		final ShareModle refused = (ShareModle) adapter(messages).getItem(0);
		row(messages, 0).findViewById(R.id.Refuse).performClick();
		AppRun.waitFor(() -> "deny".equals(refused.getState()));
		assertEquals(messages.getString(R.string.deny), text(row(messages, 0), R.id.textmessaging));

		ShareModle deleted = (ShareModle) adapter(messages).getItem(1);
		// A long press asks for confirmation before deleting.
		row(messages, 1).performLongClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> MessagingActivity.shareModleMap.size() == 1);
		// the cloud forgets it too: a fresh list shows only the refused one
		MessagingActivity.shareModleMap.clear();
		// A new screen reloads the invitations from the cloud into the emptied map.
		Robolectric.buildActivity(MessagingActivity.class).setup();
		AppRun.waitFor(() -> MessagingActivity.shareModleMap.size() == 1);
		assertFalse(MessagingActivity.shareModleMap.containsKey(deleted.getInvite_code()));
		assertTrue(MessagingActivity.shareModleMap.containsKey(refused.getInvite_code()));
	}

	@Test
	public void shareToNobodyIsRefusedOnTheSpot() throws Exception {
		String ann = AccountRun.newAccount();
		final String mac = "ACCF23000073";
		AppRun.cloud().addDevice(ann, Constants.Socket_PRODUCTID, mac, "Lamp");
		ShareActivity share = openShare(ann, mac);
		share.findViewById(R.id.sharebtn).performClick();
		assertEquals(share.getString(R.string.phone_ese), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		// blanks alone name nobody either
		ShadowToast.reset();
		((EditText) share.findViewById(R.id.shareedit)).setText("   ");
		share.findViewById(R.id.sharebtn).performClick();
		assertEquals(share.getString(R.string.phone_ese), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
	}

	/** Logs in as the owner, opens the share screen as the device list's "share" item does, and shares with the recipient. */
	private static void share(String owner, String mac, String to) throws Exception {
		final ShareActivity share = openShare(owner, mac);
		((EditText) share.findViewById(R.id.shareedit)).setText(to);
		share.findViewById(R.id.sharebtn).performClick();
		// The screen finishes once the share has gone through; closing everything afterwards lets
		// the next login start fresh.
		AppRun.waitFor(share::isFinishing);
		AppRun.closeAll();
	}

	private static ShareActivity openShare(String owner, final String mac) throws Exception {
		AccountRun.login(owner);
		// Login loads the device list in the background, so the share screen is opened only once
		// the device is known.
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(mac) != null);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		i.putExtra("device-mac", mac);
		return Robolectric.buildActivity(ShareActivity.class, i).setup().get();
	}

	/** Taps the personal centre's message icon. */
	private static MessagingActivity openMessages(MainActivity main) throws Exception {
		main.findViewById(R.id.id_tab_set).performClick();
		AccountRun.tapUp(main.findViewById(R.id.img_btn_add));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MessagingActivity.class.getName(), next.getComponent().getClassName());
		MessagingActivity messages = Robolectric.buildActivity(MessagingActivity.class, next).setup().get();
		// Returns only once at least one invitation is listed, so every caller must have shared
		// first.
		AppRun.waitFor(() -> adapter(messages).getCount() > 0);
		return messages;
	}

	private static ListAdapter adapter(MessagingActivity messages) {
		ListAdapter a = ((ListView) messages.findViewById(R.id.zigbee_list)).getAdapter();
		// With a header or footer the list wraps its adapter; unwrapping keeps position 0 on the
		// first invitation instead of on the header.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(MessagingActivity messages, int i) {
		// Built with no recycled view, so the row shows the item's current state each time it is
		// read.
		return adapter(messages).getView(i, null, (ListView) messages.findViewById(R.id.zigbee_list));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
