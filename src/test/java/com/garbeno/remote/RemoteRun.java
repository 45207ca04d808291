package com.garbeno.remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.AppRun;
import com.garbeno.MainActivity;
import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.modle.RemoteControl;
import com.garbeno.remote.sdk.api.YkanSDKManager;
import com.garbeno.remote.sdk.ir.YkanIRInterfaceImpl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.network.NetManager;

import io.xlink.wifi.sdk.XlinkAgent;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The IR hub of a fresh account, logged in through the launcher; what the tests of the remote screens share. */
public abstract class RemoteRun {
	private static int runs;
	protected String account;
	protected String mac;
	protected int deviceId;
	protected MainActivity main;
	/** The controller of the screen next() made last. */
	protected static org.robolectric.android.controller.ActivityController<? extends Activity> last;

	/** Closes the test's main screens (see AppRun.closeAll). */
	@After
	public void closeScreens() throws Exception {
		AppRun.closeAll();
	}

	@Before
	public void hub() throws Exception {
		XlinkAgent.reset();
		DeviceManage.getInstance().clearAllDevice();
		RCDeviceManage.deviceMap.clear();
		DataSupport.deleteAll(RemoteControl.class);
		runs++;
		account = "rc" + runs + "-" + System.nanoTime() + "@example.com";
		mac = String.format("ACCF23%06X", (int) (System.nanoTime() & 0xFFFFFF));
		AppRun.cloud().addUser(account, "secret1");
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", account, "", "", "8888", "8888", "", "1");
		deviceId = AppRun.cloud().addDevice(account, Constants.REMOTE_PRODUCTID, mac, "Hub");
		XlinkAgent.addDevice(mac, Constants.REMOTE_PRODUCTID, deviceId, 2, 0);
	}

	/** Logs in; the hub answers the app's first query with its basic info. */
	protected void login() throws Exception {
		main = AppRun.login(account, "secret1").get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !XlinkAgent.getSentData(mac).isEmpty();
			}
		});
		send("{\"SN\":" + runs + ",\"CID\":30022,\"PL\":{\"2.1.1.2.1\":{\"softwareVer\":\"1.0\",\"type\":100}}}");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DeviceManage.getInstance().getDevice(mac).getDevicetype() == 100;
			}
		});
	}

	/** Logs in (unless done) and taps the hub in the device list. */
	protected RemoteListActivity openHub() throws Exception {
		if (main == null) {
			login();
		}
		ListView list = (ListView) main.findViewById(R.id.Lstv_Device);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		final RemoteListActivity hub = next(main, RemoteListActivity.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return RCDeviceManage.getInstance().getVDevices().size() == rows().size();
			}
		});
		return hub;
	}

	/** The hub sends a message (framed as the app expects). */
	protected void send(String payload) throws Exception {
		byte[] p = payload.getBytes("UTF-8");
		byte[] f = new byte[p.length + 4];
		f[0] = (byte) 0xAA;
		System.arraycopy(p, 0, f, 3, p.length);
		f[f.length - 1] = (byte) 0xFF;
		XlinkAgent.deviceSend(mac, f);
		idle();
	}

	/** What the app sent to the hub, oldest first. */
	protected List<String> sent() {
		List<String> all = new ArrayList<String>();
		for (byte[] b : XlinkAgent.getSentData(mac)) {
			all.add(new String(b));
		}
		return all;
	}

	/** Waits until the app has sent the hub more than n messages, and returns the last as JSON. */
	protected JSONObject sentAfter(final int n) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sent().size() > n;
			}
		});
		return new JSONObject(sent().get(sent().size() - 1));
	}

	/** The "2.1.1.8.4.20" body of the last IR code sent after n messages. */
	protected JSONObject codeAfter(int n) throws Exception {
		return sentAfter(n).getJSONObject("PL").getJSONObject("2.1.1.8.4.20");
	}

	protected static void idle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** The screen the activity started last, of the given class, created and resumed. */
	protected static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		last = Robolectric.buildActivity(type, intent).setup();
		idle();
		return type.cast(last.get());
	}

	/** A tap (down and up) on a view that reacts to touches. */
	protected static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Lays out a list and clicks the row (a direct child) that shows this text. */
	protected static void clickRow(final ViewGroup list, final String text, boolean longClick) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 4000);
				return find(list, text) != null;
			}
		});
		View row = find(list, text);
		while (row.getParent() != list && !row.isClickable()) {
			row = (View) row.getParent();
		}
		if (longClick) {
			row.performLongClick();
		} else {
			row.performClick();
		}
	}

	/** Clicks the view showing this text in the open dialog. */
	protected static void clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		View v = find(d.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	/** Presses the confirm button of the open alert. */
	protected static void confirm() throws Exception {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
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

	/** The hub's rows of the cloud table RemoteDevice. */
	protected List<JSONObject> rows() {
		try {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject row : AppRun.cloud().rows("RemoteDevice")) {
				if (mac.equals(row.optString("devicemac"))) {
					mine.add(row);
				}
			}
			return mine;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A remote of code set rid saved to the cloud as the app saves a matched one (needs login). */
	protected void seed(String rid, String name) throws Exception {
		put(new Gson().toJson(remote(rid, name)));
	}

	/** A remote of code set rid as the app builds a matched one, not saved yet. */
	protected RemoteControl remote(String rid, String name) throws Exception {
		YkanSDKManager.init(RuntimeEnvironment.getApplication(), "app", "seed");
		new YkanIRInterfaceImpl().registerDevice("en");
		List<RemoteControl> list = new Gson().fromJson(new YkanIRInterfaceImpl().getRemoteDetailsb(rid, 1, "en"),
				new TypeToken<List<RemoteControl>>() {
				}.getType());
		RemoteControl rc = list.get(0);
		rc.setVdevicename(name);
		rc.setDevicemac(mac);
		rc.setVdevicetype(rc.gettId());
		return rc;
	}

	protected void put(String json) throws Exception {
		final int before = rows().size();
		HttpAgent2.getInstance().Puttablets("RemoteDevice", json, new TextHttpResponseHandler() {
			public void onFailure(int i, Header[] h, String s, Throwable t) {
			}

			public void onSuccess(int i, Header[] h, String s) {
			}
		});
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows().size() > before;
			}
		});
	}
}
