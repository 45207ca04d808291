/*
 * Keeps in-memory registries of Zigbee devices, execution devices and per-device result rows in
 * static concurrent maps keyed by MAC strings. Add methods store or replace entries by key. The
 * synchronized getters copy the current map values into a reused list and hand back that same
 * list. Because each getter clears its list before refilling it, a list obtained earlier changes
 * when the getter runs again.
 */
package com.garbeno.manage;

import com.garbeno.bean.addExecutedevice;
import com.garbeno.modle.ZigbeeModle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExcutionManage {
    /**
     * Created lazily by getInstance, but the constructor is public, so other instances can exist;
     * every instance shares the static maps.
     */
    private static ExcutionManage instance;

    public ExcutionManage() {
    }

    public static ConcurrentHashMap<String, ZigbeeModle> deviceMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, addExecutedevice> addMap = new ConcurrentHashMap<>();

    public static ArrayList<ZigbeeModle> listDev = new ArrayList<ZigbeeModle>();
    public static ArrayList<addExecutedevice> listaddExe = new ArrayList<>();

    /**
     * Result rows keyed by Zigbee MAC; getresult flattens these into the instance list result.
     */
    public static ConcurrentHashMap<String, ArrayList<String>> resultMap = new ConcurrentHashMap<>();

    /**
     * 单例模式
     *
     * @return instance
     */
    public static ExcutionManage getInstance() {
        if (instance == null) {
            instance = new ExcutionManage();
        }
        return instance;
    }


    /**
     * 返回设备list
     *
     * @return devices
     */
    public synchronized ArrayList<ZigbeeModle> getDevices() {
        // Clearing first means the list holds exactly the map's current values, in the map's
        // iteration order, which is not insertion order.
        listDev.clear();
        Iterator<Map.Entry<String, ZigbeeModle>> iter = deviceMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, ZigbeeModle> entry = iter.next();

            listDev.add(entry.getValue());
        }
        return listDev;
    }

    /**
     * 返回执行设备list
     *
     * @return devices
     */
    public synchronized ArrayList<addExecutedevice> getaddExecutedevice() {
        listaddExe.clear();
        Iterator<Map.Entry<String, addExecutedevice>> iter = addMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, addExecutedevice> entry = iter.next();
            listaddExe.add(entry.getValue());
        }

        return listaddExe;
    }


    /**
     * 添加到执行设备的集合中
     *
     * @param dev
     */
    public void addExecutedevice(addExecutedevice dev) {
        // Whether or not an entry exists, the new object replaces it under its device MAC, so the
        // last one added wins.
        addExecutedevice device = addMap.get(dev.getDevicemac());
        if (device == null) {
            addMap.put(dev.getDevicemac(), dev);
        } else {
            addMap.put(dev.getDevicemac(), dev);
        }
    }

    /**
     * 添加到设备集合中
     *
     * @param dev
     */
    public void addDevice(ZigbeeModle dev) {
        // The MAC is turned into a string key with "" +, and removeDevice expects the key in this
        // same string form.
        ZigbeeModle device = deviceMap.get("" + dev.getZigbeeMac());
        if (device == null) {
            deviceMap.put("" + dev.getZigbeeMac(), dev);
        } else {
            deviceMap.put("" + dev.getZigbeeMac(), dev);
        }
    }

    public static void removeDevice(String index) {
        deviceMap.remove(index);
    }

    public void updateDevice(ZigbeeModle device) {
        deviceMap.remove("" + device.getZigbeeMac());
        deviceMap.put("" + device.getZigbeeMac(), device);
    }

    /**
     * 返回结果list
     *
     * @return devices
     */
    public synchronized ArrayList<ArrayList<String>> getresult() {
        result.clear();
        Iterator<Map.Entry<String, ArrayList<String>>> iter = resultMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iter.next();

            result.add(entry.getValue());
        }
        return result;
    }

    public void addresult(ArrayList<String> dev, String zigbeemac) {
        // A null MAC becomes the key "null" through string concatenation, so all null-MAC results
        // share one entry and overwrite each other.
        if (zigbeemac != null) {
            resultMap.put(zigbeemac, dev);
        } else {
            resultMap.put("" + zigbeemac, dev);
        }
    }


    // 行
    public ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();

    /**
     * Returns the list last filled by getresult on this instance; it stays empty until getresult
     * has run.
     */
    public ArrayList<ArrayList<String>> initChildData() {
        return result;
    }

}
