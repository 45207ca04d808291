package com.garbeno;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.manage.DeviceManage;
import com.p2p.core.network.NetManager;

import io.xlink.wifi.sdk.XlinkAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the air and gas detectors: a new user owning one detector that answers as the app reads it. */
public class DetectorRun {
	private static int users, sn, seen;
	public static MainActivity main;
	public static int deviceId;

	/** Logs in a new user owning the detector, lets it answer the device list, taps its row; returns the intent started. */
	public static Intent tap(String productId, final String mac, int type, String nameOid) throws Exception {
		XlinkAgent.reset();
		DeviceManage.getInstance().clearAllDevice();
		seen = 0;
		String account = "detector" + (++users) + "@example.com";
		AppRun.cloud().addUser(account, "secret1");
		NetManager.getInstance(RuntimeEnvironment.getApplication()).register("1", account, "", "", "8888", "8888", "", "1");
		deviceId = AppRun.cloud().addDevice(account, productId, mac, "Detector");
		XlinkAgent.addDevice(mac, productId, deviceId, 2, 0);
		main = AppRun.login(account, "secret1").get();
		waitSent(mac, "2.1.1.2.1");
		send(mac, "{\"PL\":{\"2.1.1.2.1\":{\"softwareVer\":\"1.0\",\"type\":" + type + "},\"" + nameOid + "\":\"Detector\"}}");
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(mac).isDevicestate());
		ListView list = (ListView) main.findViewById(R.id.Lstv_Device);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The detector sends a JSON payload in one frame (AA, two header bytes, the text, FF); each gets its own SN. */
	public static void send(String mac, String json) {
		byte[] p = json.replaceFirst("\\{", "{\"SN\":" + (++sn) + ",").getBytes();
		byte[] f = new byte[p.length + 4];
		f[0] = (byte) 0xAA;
		System.arraycopy(p, 0, f, 3, p.length);
		f[f.length - 1] = (byte) 0xFF;
		XlinkAgent.deviceSend(mac, f);
		idle();
	}

	public static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the app sends the detector a command (after the last one waited for) holding the text. */
	public static void waitSent(final String mac, final String text) throws Exception {
		AppRun.waitFor(() -> {
			List<byte[]> sent = XlinkAgent.getSentData(mac);
			for (int i = seen; i < sent.size(); i++) {
				if (new String(sent.get(i), "UTF-8").contains(text)) {
					seen = i + 1;
					return true;
				}
			}
			return false;
		});
	}

	/** The screen the activity started, checked to be cls, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void waitText(final Activity a, final int id, final String text) throws Exception {
		AppRun.waitFor(() -> text(a, id).equals(text));
	}

	public static void waitToast(final String text) throws Exception {
		AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A touch the way the title bar buttons take it: their listeners act on the finger lifted. */
	public static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Clicks the view showing the text in the latest dialog. */
	public static void clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = find(d.getWindow().getDecorView(), text);
		v.performClick();
		idle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
