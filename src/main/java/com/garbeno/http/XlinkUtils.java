package com.garbeno.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.evtera.MyApp;

/**
 * Small helpers: tips, network state, list row views and byte/hex text.
 */
public class XlinkUtils {

	/** Finds a view of a list row once and keeps it in the row's tag for the next bind. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T getAdapterView(View convertView, int id) {
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}

	public static void shortTips(String tip) {
		Toast.makeText(MyApp.getApp(), tip, Toast.LENGTH_SHORT).show();
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		NetworkInfo info = activeNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The 8 bits of a byte, e.g. "10101010". */
	public static String getBinString(byte b) {
		String bits = Integer.toBinaryString(b & 0xFF);
		return "00000000".substring(bits.length()) + bits;
	}

	public static String getHexBinString(byte[] bs) {
		return getHexBinString(bs, " ");
	}

	/** Upper-case hex of each byte, joined by sep, e.g. "AC:CF:23". */
	public static String getHexBinString(byte[] bs, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bs.length; i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(String.format("%02X", bs[i] & 0xFF));
		}
		return sb.toString();
	}

	/** Hex text such as a MAC "ACCF23112233" to its bytes. */
	public static byte[] stringToByteArray(String hex) {
		byte[] bs = new byte[hex.length() / 2];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bs;
	}
}
