/*
 * Manages remote-control virtual devices in a static concurrent map keyed by objectId, mirrored
 * into LitePal database rows. Edits go first to the server through HttpAgent2. Only on success
 * does the handler update the in-memory object, write the same columns with DataSupport.updateAll
 * and broadcast "updataRC" with 0. On failure it calls HttpAgent2 Login with the status and
 * response and broadcasts "updataRC" with 1. Lookups rebuild a sorted list from the map, and
 * clearAllVDevice wipes memory together with the matching rows.
 */
package com.garbeno.manage;

import android.content.ContentValues;

import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.http.HttpAgent2;
import com.garbeno.json.RemoteJson;
import com.garbeno.modle.RemoteControl;
import com.garbeno.remote.RemoteListActivity;
import com.evtera.MyApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.litepal.crud.DataSupport;

public class RCDeviceManage {
    private static RCDeviceManage instance;

    public RCDeviceManage() {
    }

    public static ConcurrentHashMap<String, RemoteControl> deviceMap = new ConcurrentHashMap<>();


    /**
     * The reference is final but the contents are not: getVDevices clears and refills this one
     * list on every call.
     */
    public static final ArrayList<RemoteControl> listDev = new ArrayList<RemoteControl>();

    /**
     * 单例模式
     * @return
     */
    public static RCDeviceManage getInstance() {
        if (instance == null) {
            instance = new RCDeviceManage();
        }
        return instance;
    }

    /**
     * 返回所有设备List
     * @return
     */
    public synchronized ArrayList<RemoteControl> getVDevices() {
        listDev.clear();
        Iterator<Map.Entry<String, RemoteControl>> iter = deviceMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, RemoteControl> entry = iter.next();
            listDev.add(entry.getValue());
        }
        // Sorts by tId ascending, then by device name; for example, tIds 2, 1, 1 with names "b"
        // and "a" on the two 1s give the order (1,"a"), (1,"b"), (2,...).
        Collections.sort(listDev, new Comparator<RemoteControl>() {

            @Override
            public int compare(RemoteControl lhs, RemoteControl rhs) {
                int type1 = lhs.gettId();
                int type2 = rhs.gettId();

                return type1 != type2 ? type1 - type2 : lhs.getVdevicename().compareTo(rhs.getVdevicename());
            }
        });
        return listDev;
    }

    /**
     * 返回指定设备
     * @param ObjectId
     * @return
     */
    public synchronized RemoteControl getVDevices(String ObjectId) {
        // Synchronized methods are reentrant, so calling getVDevices here under the same lock is
        // allowed. Each lookup rebuilds and re-sorts the whole list before the linear search, and
        // returns null if no objectId matches.
        RemoteControl dev = null;
        ArrayList<RemoteControl> devices = this.getVDevices();
        for (RemoteControl device : devices) {

            if (device.getObjectId().equals(ObjectId)) {
                dev = device;
                break;
            }
        }
        return dev;
    }

    /**
     * 保存新设备到数据库中
     * @param device
     */
    public void saveVDevice(RemoteControl device) {
        // Persists the object through LitePal; addVDevice calls this only for objects not yet in
        // memory.
        device.save();
    }


    /**
     * 修改设备的名字
     */
    public void setVDeviceName(final String devicename, final String ovjectid) {
        // The new name is applied locally only after the server accepts it, so a rejected rename
        // leaves memory and database unchanged.
        HttpAgent2.getInstance().ChageVdataName("RemoteDevice", ovjectid, devicename, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpAgent2.getInstance().Login(MyApp.getApp(),statusCode,responseString);
                MyApp.getApp().sendBroad("updataRC", 1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // If the device has left memory before the reply arrives, neither the object nor
                // the database row is updated and no success broadcast is sent.
                RemoteControl device = deviceMap.get(ovjectid);
                if (device != null) {
                    device.setVdevicename(devicename);
                    deviceMap.remove(device.getObjectId());
                    deviceMap.put(device.getObjectId(), device);
                    ContentValues values = new ContentValues();
                    values.put("vdevicename", devicename);
                    // Updates every row with this objectId, keeping the stored name in step with
                    // the in-memory object.
                    DataSupport.updateAll(RemoteControl.class, values, "objectId = ?", ovjectid);
                    MyApp.getApp().sendBroad("updataRC", 0);
                }
            }
        });
    }

    /**
     * 修改设备的空调值
     */
    public void setVDevicAir(final int Temp, final int Mode, final int WindDirection, final int WindSppd, final String ovjectid) {

        // Sends temperature, mode, wind direction and speed together; on success all four are set
        // on the object and written as columns Temp, Mode, WindDirection and WindSppd.
        HttpAgent2.getInstance().ChageVdataAir("RemoteDevice", ovjectid, Temp, Mode,WindDirection,WindSppd, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpAgent2.getInstance().Login(MyApp.getApp(),statusCode,responseString);
                MyApp.getApp().sendBroad("updataRC", 1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RemoteControl device = deviceMap.get(ovjectid);
                if (device != null) {
                    device.setTemp(Temp);
                    device.setMode(Mode);
                    device.setWindDirection(WindDirection);
                    device.setWindSppd(WindSppd);
                    deviceMap.remove(device.getObjectId());
                    deviceMap.put(device.getObjectId(), device);
                    ContentValues values = new ContentValues();
                    values.put("Temp", Temp);
                    values.put("Mode", Mode);
                    values.put("WindDirection", WindDirection);
                    values.put("WindSppd", WindSppd);
                    DataSupport.updateAll(RemoteControl.class, values, "objectId = ?", ovjectid);
                    MyApp.getApp().sendBroad("updataRC", 0);
                }
            }
        });
    }

    /**
     * 修改设备电源状态
     */
    public void setVDevicPower(final int power, final String ovjectid) {
        // Same pattern as the rename: the power value reaches the object and the ispower column
        // only after the server reports success.
        HttpAgent2.getInstance().ChageVdataPower("RemoteDevice", ovjectid, power, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {  HttpAgent2.getInstance().Login(MyApp.getApp(),statusCode,responseString);
                MyApp.getApp().sendBroad("updataRC", 1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RemoteControl device = deviceMap.get(ovjectid);
                if (device != null) {
                    device.setIspower(power);
                    deviceMap.remove(device.getObjectId());
                    deviceMap.put(device.getObjectId(), device);
                    ContentValues values = new ContentValues();
                    values.put("ispower", power);
                    DataSupport.updateAll(RemoteControl.class, values, "objectId = ?", ovjectid);
                    MyApp.getApp().sendBroad("updataRC", 0);
                }
            }
        });
    }

    /**
     * 删除设备
     *
     * @param ovjectid
     */
    public void removeVDevice(final String ovjectid) {

        HttpAgent2.getInstance().Deletedata("RemoteDevice", ovjectid, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpAgent2.getInstance().Login(MyApp.getApp(),statusCode,responseString);
                MyApp.getApp().sendBroad("updataRC", 1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Before local state is dropped, a delete echo message built from the objectId is
                // sent through RemoteListActivity's static devicesend to that activity's current
                // device. Both static fields must therefore be set when this reply arrives.
                RemoteListActivity.devicesend.sendData(RemoteJson.deleteECHO(ovjectid).getBytes(), null, RemoteListActivity.device.getXDevice());
                deviceMap.remove(ovjectid);
                DataSupport.deleteAll(RemoteControl.class, "objectId = ?", ovjectid);
                MyApp.getApp().sendBroad("updataRC", 0);

            }
        });
    }

    /**
     * 添加设备到内存中
     *
     * @param dev
     */
    public void addVDevice(RemoteControl dev) {
        // An existing entry is kept and the passed object is discarded, so a later copy with the
        // same objectId neither replaces memory nor gets saved; only a first-seen object is stored
        // and persisted.
        RemoteControl device = deviceMap.get(dev.getObjectId());
        if (device != null) {
            deviceMap.put(dev.getObjectId(), device);
        } else {
            device = dev;
            deviceMap.put(dev.getObjectId(), device);
            saveVDevice(device);
        }
    }

    /**
     * 清空内存和数据库中设备
     */
    public synchronized void clearAllVDevice() {
        // Deletes database rows only for objectIds currently in memory, then empties the map and
        // the list; rows whose objectId is not in memory stay in the database.
        for (RemoteControl device : this.getVDevices()) {
            DataSupport.deleteAll(RemoteControl.class, "objectId = ?", device.getObjectId());
        }
        deviceMap.clear();
        listDev.clear();
        JLog.i("清空数据++++clearAllDevice");
    }


}
