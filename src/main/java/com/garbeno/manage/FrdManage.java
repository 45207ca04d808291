/*
 * Holds FrdBean scene records in a static concurrent map keyed by gateway MAC joined with scene
 * id. For example, MAC "AB" and scene 3 give the key "AB3". Beans are added or replaced by that
 * key and looked up by rebuilding the list and scanning it. They are removed by building the same
 * key from a MAC and an int id.
 */
package com.garbeno.manage;

import com.jiongbull.jlog.JLog;
import com.garbeno.bean.FrdBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FrdManage {
    private static FrdManage instance;

    public FrdManage() {
    }

    public static ArrayList<FrdBean> listFrd = new ArrayList<>();
    public static ConcurrentHashMap<String, FrdBean> frdMap = new ConcurrentHashMap<>();

    /**
     * 单例模式
     *
     * @return instance
     */
    public static FrdManage getInstance() {
        if (instance == null) {
            instance = new FrdManage();
        }
        return instance;
    }


    /**
     * 返回FrdBean list
     *
     * @return devices
     */
    public synchronized ArrayList<FrdBean> getFrdBean() {
        // The returned list is shared and refilled on each call, so a caller holding it across
        // calls sees the later contents.
        listFrd.clear();
        Iterator<Map.Entry<String, FrdBean>> iter = frdMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, FrdBean> entry = iter.next();
            listFrd.add(entry.getValue());
        }
        return listFrd;
    }

    /**
     * Linear scan returns the first bean whose built key equals scenst, or null when none matches;
     * callers must pass the key in the same MAC-plus-id form.
     */
    public FrdBean getFrdBean(String scenst) {
        FrdBean dev = null;
        ArrayList<FrdBean> devices = this.getFrdBean();
        for (FrdBean device : devices) {
            String sd = device.getGW_mac() + device.getSceneId();
            if (sd.equals(scenst)) {
                dev = device;
                break;
            }
        }
        return dev;
    }

    /**
     * 添加到场景list中
     *
     * @param dev
     */
    public void addFrdBean(FrdBean dev) {
        FrdBean device = frdMap.get(dev.getGW_mac() + dev.getSceneId());
        if (device == null) {
            frdMap.put(dev.getGW_mac() + dev.getSceneId(), dev);
        } else {
            frdMap.put(dev.getGW_mac() + dev.getSceneId(), dev);
        }
    }

    /**
     * 删除场景
     *
     * @param Mac
     * @param SceneId
     */
    public void removeScene(String Mac, int SceneId) {
        frdMap.remove(Mac + SceneId);
        JLog.i("删除场景" + Mac + SceneId);
    }

}
