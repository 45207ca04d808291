// Stand-in for the HF SmartLink library (not available): no packet leaves the phone; a device waiting for its Wi-Fi joins the stand-in device world.
package com.example.smartlinklib;

import android.content.Context;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import io.xlink.wifi.sdk.XlinkAgent;

/**
 * A run or test names the devices that wait for their Wi-Fi with {@link #addWaitingModule}; each
 * must be a device of the XlinkAgent stand-in. Startconnection hands the network to the first
 * one that waits: it comes online in XlinkAgent and is reported through onConnect, then
 * onConnectOk. When none waits within the time limit, onConnectTimeOut is called. Callbacks come
 * on a worker thread.
 */
public class SmartLinkManipulator {

	public interface ConnectCallBack {
		void onConnectTimeOut();

		void onConnect(ModuleInfo mi);

		void onConnectOk();
	}

	private static final long TIMEOUT_MS = 60000;
	private static final long JOIN_MS = 1000;
	private static final SmartLinkManipulator instance = new SmartLinkManipulator();
	private static final List<String> waiting = new ArrayList<String>();

	private Thread worker;

	public static SmartLinkManipulator getInstence() {
		return instance;
	}

	public static void addWaitingModule(String mac) {
		synchronized (waiting) {
			waiting.add(mac);
		}
	}

	/** The network to hand out; the stand-in sends it nowhere. */
	public void setConnection(String ssid, String password, Context context) throws SocketException, UnknownHostException {
	}

	public synchronized void Startconnection(final ConnectCallBack callback) {
		worker = new Thread() {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + TIMEOUT_MS;
				try {
					while (System.currentTimeMillis() < end) {
						Thread.sleep(JOIN_MS);
						String mac = null;
						synchronized (waiting) {
							if (!waiting.isEmpty()) {
								mac = waiting.remove(0);
							}
						}
						if (mac != null) {
							XlinkAgent.setOnline(mac, true);
							callback.onConnect(new ModuleInfo(mac, "HF-LPB100", "127.0.0.1"));
							callback.onConnectOk();
							return;
						}
					}
					callback.onConnectTimeOut();
				} catch (InterruptedException e) {
					// stopped
				}
			}
		};
		worker.start();
	}

	public synchronized void StopConnection() {
		if (worker != null) {
			worker.interrupt();
		}
	}
}
