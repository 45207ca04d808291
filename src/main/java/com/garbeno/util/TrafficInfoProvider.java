/*
 * Reads device-wide, mobile and per-UID network byte counters from TrafficStats and records
 * snapshots through a DataSupport instance. getInstance creates one shared provider on its first
 * call, and the DataSupport is created together with it. The get methods return kilobytes and turn
 * the -1 that TrafficStats reports for an unsupported counter into 0. datainsert picks which
 * counters to store from the Wi-Fi radio state and the active network type.
 */
package com.garbeno.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evtera.MyApp;

@SuppressLint("NewApi")
public class TrafficInfoProvider {
    private static TrafficInfoProvider instance;
    public static final String RX = "rx";
    public static final String TX = "tx";
    public static final String RXT = "下载总流量";
    public static final String TXT = "上传总流量";
    public static final String RX3G = "3G下载流量";
    public static final String TX3G = "3G上传流量";
    public static final String APPRXT = "APP下载总流量";
    public static final String APPTXT = "APP上传总流量";

    /**
     * RXG and TXG tag both the mobile rows and the app rows; the label strings are what tell those
     * rows apart.
     */
    public static final String RXG = "rxg";
    public static final String TXG = "txg";
    public static final String NORMAL = "n";
    public static final String SHUTDOWN = "d";

    /**
     * Created when the singleton is constructed, using the context returned by MyApp.getContext.
     */
    private DataSupport minsert = new DataSupport(MyApp.getContext());

    public static TrafficInfoProvider getInstance() {
        if (instance == null) {
            instance = new TrafficInfoProvider();
        }
        return instance;
    }

    /**
     * Kilobytes by integer division: 2,048,000 bytes gives 2000, and 1023 bytes gives 0.
     */
    public long getTotalRxBytes() {
        return TrafficStats.getTotalRxBytes() == -1 ? 0 : TrafficStats
                .getTotalRxBytes() / 1024;
    }

    public long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes() == -1 ? 0 : TrafficStats
                .getTotalTxBytes() / 1024;
    }

    public long getMobileRxBytes() {
        return TrafficStats.getMobileRxBytes() == -1 ? 0 : TrafficStats
                .getMobileRxBytes() / 1024;
    }

    public long getMobileTxBytes() {
        return TrafficStats.getMobileTxBytes() == -1 ? 0 : TrafficStats
                .getMobileTxBytes() / 1024;
    }

    /**
     * The per-UID counters follow the same rule, so a UID with no counter gives 0.
     */
    public long getUidRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid) == -1 ? 0 : TrafficStats
                .getUidRxBytes(uid) / 1024;
    }

    public long getUidTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid) == -1 ? 0 : TrafficStats
                .getUidTxBytes(uid) / 1024;
    }

    public long getUidTcpTxBytes(int uid) {
        return TrafficStats.getUidTcpTxBytes(uid) == -1 ? 0 : TrafficStats
                .getUidTcpTxBytes(uid) / 1024;
    }

    public long getUidTcpRxBytes(int uid) {
        return TrafficStats.getUidTcpRxBytes(uid) == -1 ? 0 : TrafficStats
                .getUidTcpRxBytes(uid) / 1024;
    }

    public long getUidUdpTxBytes(int uid) {
        return TrafficStats.getUidUdpTxBytes(uid) == -1 ? 0 : TrafficStats
                .getUidUdpTxBytes(uid) / 1024;
    }

    public long getUidUdpRxBytes(int uid) {
        return TrafficStats.getUidUdpRxBytes(uid) == -1 ? 0 : TrafficStats
                .getUidUdpRxBytes(uid) / 1024;
    }
    /**
     * Records one snapshot. The total and mobile values stored here are raw TrafficStats byte
     * counts that skip the kilobyte getters. The app values come from getUidRxBytes and
     * getUidTxBytes and are in kilobytes.
     */
    public void datainsert() throws PackageManager.NameNotFoundException {
        long g3_down_total = TrafficStats.getMobileRxBytes();
        long g3_up_total = TrafficStats.getMobileTxBytes();
        long mrdown_total = TrafficStats.getTotalRxBytes();
        long mtup_total = TrafficStats.getTotalTxBytes();
        final PackageManager pm = MyApp.getApp().getPackageManager();
        // Looks up the UID of package com.garbeno; if that package is not installed,
        // PackageManager throws NameNotFoundException and nothing is recorded.
        ApplicationInfo ai = pm.getApplicationInfo("com.garbeno", PackageManager.GET_ACTIVITIES);
        Log.d("!!", "!!" + ai.uid);
        long appdown_total = getInstance().getUidRxBytes(ai.uid);
        long appup_total = getInstance().getUidTxBytes(ai.uid);
        WifiManager wifi = (WifiManager) MyApp.getApp().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connect = (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, in which case no rows are inserted.
        NetworkInfo info = connect.getActiveNetworkInfo();
        if (info != null) {
            // This tests whether the Wi-Fi radio is enabled, not the active network type. With
            // Wi-Fi on and mobile active, only this block runs, so each row is inserted once.
            if (wifi.isWifiEnabled()) {
                // Wi-Fi enabled: six rows, the two device totals, two mobile values and two app
                // values.
                minsert.insertNow(mrdown_total, RX, RXT, NORMAL);
                minsert.insertNow(mtup_total, TX, TXT, NORMAL);
                minsert.insertNow(g3_down_total, RXG, RX3G, NORMAL);
                minsert.insertNow(g3_up_total, TXG, TX3G, NORMAL);
                minsert.insertNow(appdown_total, RXG, APPRXT, NORMAL);
                minsert.insertNow(appup_total, TXG, APPTXT, NORMAL);
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                minsert.insertNow(g3_down_total, RXG, RX3G, NORMAL);
                minsert.insertNow(g3_up_total, TXG, TX3G, NORMAL);
                minsert.insertNow(appdown_total, RXG, APPRXT, NORMAL);
                minsert.insertNow(appup_total, TXG, APPTXT, NORMAL);
            }
        }
    }
}
