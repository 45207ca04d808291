/*
 * Collects MessageModle objects in a static concurrent map keyed by Zigbee MAC plus creation date.
 * getMessage copies the current values into one reused list. Messages with the same MAC and date
 * collapse to one entry, the last one added.
 */
package com.garbeno.manage;

import com.garbeno.modle.MessageModle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageData {
    private static MessageData instance;

    public MessageData() {
    }

    public static ConcurrentHashMap<String, MessageModle> deviceMap = new ConcurrentHashMap<>();

    /**
     * Shared result list for getMessage; each call clears and refills it in the map's unordered
     * iteration order.
     */
    List<MessageModle> messageModles = new ArrayList<>();

    /**
     * 单例模式
     *
     * @return instance
     */
    public static MessageData getInstance() {
        if (instance == null) {
            instance = new MessageData();
        }
        return instance;
    }


    /**
     * 返回消息list
     *
     * @return devices
     */
    public synchronized List<MessageModle> getMessage() {
        messageModles.clear();
        Iterator<Map.Entry<String, MessageModle>> iter = deviceMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, MessageModle> entry = iter.next();

            messageModles.add(entry.getValue());
        }
        return messageModles;
    }

    /**
     * 添加到消息list中
     *
     * @param message
     */
    public void addMessagee(MessageModle message) {
        // The key is the MAC text followed directly by the create date text, with no separator.
        MessageModle device = deviceMap.get(message.getZigbeemac() + message.getCreate_date());

        if (device == null) {
            deviceMap.put(message.getZigbeemac() + message.getCreate_date(), message);
        } else {
            deviceMap.put(message.getZigbeemac() + message.getCreate_date(), message);
        }
    }


}
