// Stand-in for the EspTouch smart-config task (the EspTouch library is not available): no packet leaves the phone; a device waiting for its Wi-Fi joins the stand-in device world.
package com.garbeno.remote.esptochsdk;

import android.content.Context;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import io.xlink.wifi.sdk.XlinkAgent;

/**
 * A run or test names the devices that wait for their Wi-Fi with {@link #addWaitingDevice}; each
 * must be a device of the XlinkAgent stand-in, named by its MAC. A task hands the network to the
 * waiting devices: each comes online in XlinkAgent and is reported with its MAC (lower case, as
 * a BSSID) until the expected count is reached, the time limit passes or the task is interrupted.
 */
public class EsptouchTask implements IEsptouchTask {

	private static final long TIMEOUT_MS = 60000;
	private static final long JOIN_MS = 1000;
	private static final List<String> waiting = new ArrayList<String>();

	private IEsptouchListener listener;
	private volatile boolean cancelled;
	private volatile Thread runner;

	private static class Result implements IEsptouchResult {
		private final boolean suc;
		private final boolean cancelled;
		private final String bssid;

		Result(boolean suc, boolean cancelled, String bssid) {
			this.suc = suc;
			this.cancelled = cancelled;
			this.bssid = bssid;
		}

		public boolean isSuc() {
			return suc;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public String getBssid() {
			return bssid;
		}

		/** The stand-in devices have no address of their own. */
		public InetAddress getInetAddress() {
			return InetAddress.getLoopbackAddress();
		}
	}

	/** The network to hand out; the stand-in sends it nowhere. */
	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
	}

	public static void addWaitingDevice(String mac) {
		synchronized (waiting) {
			waiting.add(mac);
		}
	}

	@Override
	public void interrupt() {
		cancelled = true;
		Thread t = runner;
		if (t != null) {
			t.interrupt();
		}
	}

	@Override
	public void setEsptouchListener(IEsptouchListener listener) {
		this.listener = listener;
	}

	@Override
	public IEsptouchResult executeForResult() {
		return executeForResults(1).get(0);
	}

	/** The devices found; when none is, one result that failed (and is cancelled if interrupted). */
	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
		runner = Thread.currentThread();
		List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		try {
			while (!cancelled && results.size() < expectTaskResultCount && System.currentTimeMillis() < end) {
				Thread.sleep(JOIN_MS);
				String mac = null;
				synchronized (waiting) {
					if (!waiting.isEmpty()) {
						mac = waiting.remove(0);
					}
				}
				if (mac != null) {
					XlinkAgent.setOnline(mac, true);
					Result r = new Result(true, false, mac.toLowerCase());
					results.add(r);
					if (listener != null) {
						listener.onEsptouchResultAdded(r);
					}
				}
			}
		} catch (InterruptedException e) {
			// interrupted: cancelled is set
		}
		runner = null;
		if (results.isEmpty()) {
			results.add(new Result(false, cancelled, null));
		}
		return results;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}
}
