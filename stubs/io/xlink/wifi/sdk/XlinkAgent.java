// Stand-in for the Xlink device SDK (replaces io.xlink.wifi.sdk.XlinkAgent): a small in-process world of devices, no network.
package io.xlink.wifi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The agent knows the devices a run or test adds with {@link #addDevice}. Scan, connect, access
 * key, subscribe, login and pipe sends answer through the listeners, posted on the main looper.
 * Immediate returns: -4 when start() was not called, -6 when the device was not given to
 * initDevice; otherwise a message id (0 or more).
 */
public class XlinkAgent {

	/** A device out there, as the agent sees it. */
	private static class Dev {
		String mac;
		String productId;
		int deviceId;
		int version;
		int accessKey;
		boolean online = true;
		List<byte[]> received = new ArrayList<byte[]>();

		XDevice toXDevice() {
			return new XDevice(mac, productId, deviceId, accessKey, version);
		}
	}

	private static final XlinkAgent instance = new XlinkAgent();
	private static final Map<String, Dev> world = new LinkedHashMap<String, Dev>();

	private final List<XlinkNetListener> listeners = new ArrayList<XlinkNetListener>();
	private final Set<String> inited = new HashSet<String>();
	private final Set<String> connected = new HashSet<String>();
	private boolean started;
	private boolean loggedIn;
	private int msgId;

	public static XlinkAgent getInstance() {
		return instance;
	}

	/** A new app session: forgets listeners, login and connections (the devices stay). */
	public static void init(Context context) {
		synchronized (instance) {
			instance.listeners.clear();
			instance.inited.clear();
			instance.connected.clear();
			instance.started = false;
			instance.loggedIn = false;
		}
	}

	/**
	 * This stub ignores the host and port, while the Xlink SDK takes them as the address of its
	 * cloud server.
	 */
	public static void setCMServer(String host, int port) {
	}

	/** Reads {"device":{macAddress, productId, deviceId, accessKey}, "protocol": version}. */
	public static XDevice JsonToDevice(JSONObject json) {
		JSONObject d = json.optJSONObject("device");
		if (d == null) {
			d = new JSONObject();
		}
		return new XDevice(d.optString("macAddress"), d.optString("productId"), d.optInt("deviceId"),
				d.optInt("accessKey"), json.optInt("protocol", 1));
	}

	/** The inverse of JsonToDevice. */
	public static JSONObject deviceToJson(XDevice xDevice) {
		JSONObject json = new JSONObject();
		try {
			JSONObject d = new JSONObject();
			d.put("macAddress", xDevice.getMacAddress());
			d.put("productId", xDevice.getProductId());
			d.put("deviceId", xDevice.getDeviceId());
			d.put("accessKey", xDevice.getAccessKey());
			json.put("device", d);
			json.put("protocol", xDevice.getVersion());
		} catch (Exception e) {
		}
		return json;
	}

	public synchronized void addXlinkListener(XlinkNetListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized int start() {
		started = true;
		for (final XlinkNetListener l : new ArrayList<XlinkNetListener>(listeners)) {
			post(new Runnable() {
				public void run() {
					l.onStart(0);
				}
			});
		}
		return 0;
	}

	public synchronized void stop() {
		started = false;
		loggedIn = false;
		connected.clear();
	}

	/**
	 * Any app id and auth key are accepted here, and onLogin always gets 0; the SDK checks them
	 * against its cloud and can fail.
	 */
	public synchronized int login(int appId, String authKey) {
		loggedIn = true;
		for (final XlinkNetListener l : new ArrayList<XlinkNetListener>(listeners)) {
			post(new Runnable() {
				public void run() {
					l.onLogin(0);
				}
			});
		}
		return 0;
	}

	public synchronized boolean isConnectedLocal() {
		return started;
	}

	/**
	 * No cloud link is made or checked in this stub; this is only whether login() was called since
	 * the last init or stop.
	 */
	public synchronized boolean isConnectedOuterNet() {
		return loggedIn;
	}

	public void setPreInnerServiceMode(boolean on) {
	}

	public synchronized int scanDeviceByProductId(String productId, final ScanDeviceListener listener) {
		if (!started) {
			return -4;
		}
		synchronized (world) {
			for (Dev dev : world.values()) {
				if (dev.online && dev.productId.equals(productId)) {
					final XDevice x = dev.toXDevice();
					post(new Runnable() {
						public void run() {
							listener.onGotDeviceByScan(x);
						}
					});
				}
			}
		}
		return 0;
	}

	public synchronized int initDevice(XDevice xDevice) {
		inited.add(xDevice.getMacAddress());
		return 0;
	}

	/**
	 * The stub answers only 0, 102 or 110 and never 1, so no device is ever reached through the
	 * cloud as the SDK can reach one.
	 */
	public synchronized int connectDevice(final XDevice xDevice, int accessKey, final ConnectDeviceListener listener) {
		if (!started) {
			return -4;
		}
		if (!inited.contains(xDevice.getMacAddress())) {
			return -6;
		}
		Dev dev = dev(xDevice);
		final int result;
		if (dev == null || !dev.online) {
			result = 110;
		} else if (dev.accessKey > 0 && dev.accessKey != accessKey) {
			result = 102;
		} else {
			connected.add(dev.mac);
			xDevice.lan = true;
			result = 0;
		}
		post(new Runnable() {
			public void run() {
				listener.onConnectDevice(xDevice, result);
			}
		});
		return 0;
	}

	public synchronized int sendPipeData(final XDevice xDevice, byte[] data, final SendPipeListener listener) {
		if (!started) {
			return -4;
		}
		if (!inited.contains(xDevice.getMacAddress())) {
			return -6;
		}
		final int id = ++msgId;
		Dev dev = dev(xDevice);
		final int code;
		if (dev == null || !dev.online) {
			code = 10;
		} else if (!connected.contains(dev.mac)) {
			code = 5;
		} else {
			synchronized (world) {
				dev.received.add(data.clone());
			}
			code = 0;
		}
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onSendLocalPipeData(xDevice, code, id);
				}
			});
		}
		return id;
	}

	/**
	 * Nothing is sent and 0 comes back at once; the SDK sends a probe to the device.
	 */
	public int sendProbe(XDevice xDevice) {
		return 0;
	}

	public synchronized int setDeviceAccessKey(final XDevice xDevice, int accessKey,
			final SetDeviceAccessKeyListener listener) {
		final int id = ++msgId;
		Dev dev = dev(xDevice);
		final int code;
		if (dev == null || !dev.online) {
			code = 10;
		} else if (dev.accessKey > 0 && dev.accessKey != accessKey) {
			code = 2;
		} else {
			dev.accessKey = accessKey;
			xDevice.accessKey = accessKey;
			code = 0;
		}
		post(new Runnable() {
			public void run() {
				listener.onSetLocalDeviceAccessKey(xDevice, code, id);
			}
		});
		return id;
	}

	public synchronized int subscribeDevice(final XDevice xDevice, int accessKey, final SubscribeDeviceListener listener) {
		final int id = ++msgId;
		Dev dev = dev(xDevice);
		final int code;
		if (dev == null || !dev.online) {
			code = 10;
		} else if (dev.accessKey > 0 && dev.accessKey != accessKey) {
			code = 2;
		} else {
			code = 0;
		}
		post(new Runnable() {
			public void run() {
				listener.onSubscribeDevice(xDevice, code);
			}
		});
		return id;
	}

	// ---- for runs and tests ----

	/** Puts a device on the network; accessKey 0 means none set yet. */
	public static void addDevice(String mac, String productId, int deviceId, int version, int accessKey) {
		Dev dev = new Dev();
		dev.mac = mac;
		dev.productId = productId;
		dev.deviceId = deviceId;
		dev.version = version;
		dev.accessKey = accessKey;
		synchronized (world) {
			world.put(mac, dev);
		}
	}

	/** An offline device answers connect with 110 and sends with 10, and is not found by scans. */
	public static void setOnline(String mac, boolean online) {
		synchronized (world) {
			world.get(mac).online = online;
		}
		if (!online) {
			synchronized (instance) {
				instance.connected.remove(mac);
			}
		}
	}

	/** The device sends these bytes; they reach every XlinkNetListener's onRecvPipeData. */
	public static void deviceSend(String mac, final byte[] data) {
		final XDevice x;
		synchronized (world) {
			x = world.get(mac).toXDevice();
		}
		final short id;
		final List<XlinkNetListener> ls;
		synchronized (instance) {
			x.lan = instance.connected.contains(mac);
			id = (short) ++instance.msgId;
			ls = new ArrayList<XlinkNetListener>(instance.listeners);
		}
		for (final XlinkNetListener l : ls) {
			post(new Runnable() {
				public void run() {
					l.onRecvPipeData(id, x, data);
				}
			});
		}
	}

	/** The cloud pushes a message about a device (its JSON text): it reaches every XlinkNetListener's onEventNotify. */
	public static void eventNotify(int fromDeviceId, int messageId, String text) {
		final EventNotify n = new EventNotify();
		byte[] body = text.getBytes(java.nio.charset.Charset.forName("UTF-8"));
		n.notifyData = new byte[body.length + 2];
		System.arraycopy(body, 0, n.notifyData, 2, body.length);
		n.formId = fromDeviceId;
		n.messageId = (short) messageId;
		final List<XlinkNetListener> ls;
		synchronized (instance) {
			ls = new ArrayList<XlinkNetListener>(instance.listeners);
		}
		for (final XlinkNetListener l : ls) {
			post(new Runnable() {
				public void run() {
					l.onEventNotify(n);
				}
			});
		}
	}

	/** What the app sent to the device, oldest first. */
	public static List<byte[]> getSentData(String mac) {
		synchronized (world) {
			Dev dev = world.get(mac);
			return dev == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(dev.received);
		}
	}

	/** Removes every device. */
	public static void reset() {
		synchronized (world) {
			world.clear();
		}
	}

	private static Dev dev(XDevice xDevice) {
		synchronized (world) {
			return world.get(xDevice.getMacAddress());
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
