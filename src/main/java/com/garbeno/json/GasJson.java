/*
 * Builds JSON request strings for a gas device, all sharing one envelope: SN and SID read from
 * Json at call time, a CID, the cached TEID, and a PL payload. Requests with CID 30021 put a list
 * of OID strings under PL.OID. Requests with CID 30011 map one OID key directly to the value being
 * set. Every builder is a static, stateless method that returns the serialized string, or null
 * after printing the stack trace when a JSONException is thrown. The GAS_OID constants supply the
 * OID strings for both forms.
 */
package com.garbeno.json;

import com.evtera.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasJson {

    /**
     * Evaluated once, when the class is initialized, so every request carries the app id as it was
     * at that moment, converted to a string; MyApp must already be available by then.
     */
    private static String TEIDS = MyApp.getApp().getAppid() + "";

    /**
     * MESSAGE_BASIC and MESSAGE_DEVICENAME appear in both forms: as entries in an OID list for CID
     * 30021 and as PL keys in the matching CID 30011 setters.
     */
    public static class GAS_OID {
        public static final String MESSAGE_DATA = "2.1.1.9.240"; //获取燃气实时数据

        public static final String MESSAGE_DEVICENAME = "2.1.1.9.253"; //燃气设备
        public static final String MESSAGE_DEVICE_BASIC = "2.1.1.2.1"; //燃气基础设备词条

        public static final String MESSAGE_BASIC = "2.1.1.9.248"; //燃气阀门操作
        public static final String MUTE = "2.1.1.9.249"; //燃气设备消声
        public static final String MESSAGE_LANGUAGE = "2.1.1.9.247";  //语言设置

        public static final String MESSAGE_CHECK = "2.1.1.9.245"; //自检
        public static final String MESSAGE_TEMPARLRM = "2.1.1.9.24"; //燃气温度报警
        public static final String MESSAGE_BEEPSOUND = "2.1.1.9.246"; //燃气开关蜂鸣

    }

    /**
     * Asks for two OIDs in one message, giving for example
     * {"SN":…,"CID":30021,"SID":…,"TEID":…,"PL":{"OID":["2.1.1.9.240","2.1.1.9.248"]}}; the array
     * keeps its order, but JSONObject does not keep key order.
     */
    public static String GetDeviceGasDate() {
        String s = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("SN", Json.mgetSN());
            obj.put("CID", 30021);
            obj.put("SID", Json.getSIDD());
            obj.put("TEID", TEIDS);
            JSONObject data = new JSONObject();
            JSONArray tada = new JSONArray();
            tada.put(GAS_OID.MESSAGE_DATA);
            tada.put(GAS_OID.MESSAGE_BASIC);
            data.put("OID", tada);
            obj.put("PL", data);
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Same envelope and CID as GetDeviceGasDate, but it lists the device-name and device-basic
     * OIDs instead.
     */
    public static String GetDeviceMessage() {
        String s = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("SN", Json.mgetSN());
            obj.put("CID", 30021);
            obj.put("SID", Json.getSIDD());
            obj.put("TEID", TEIDS);
            JSONObject data = new JSONObject();
            JSONArray tada = new JSONArray();
            tada.put(GAS_OID.MESSAGE_DEVICENAME);
            tada.put(GAS_OID.MESSAGE_DEVICE_BASIC);
            data.put("OID", tada);
            obj.put("PL", data);
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Always sends the value 1 under the MUTE OID; no parameter allows any other value.
     */
    public static String setMute() {
        String s = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("SN", Json.mgetSN());
            obj.put("CID", 30011);
            obj.put("SID", Json.getSIDD());
            obj.put("TEID", TEIDS);
            JSONObject data = new JSONObject();
            data.put(GAS_OID.MUTE, 1);
            obj.put("PL", data);
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * Sends devicename as the value of the MESSAGE_DEVICENAME key; with org.json a null value
     * removes the key, which leaves PL empty.
     */
    public static String SetGasName(String devicename) {
        String s = null;

        try {
            JSONObject obj = new JSONObject();
            obj.put("SN", Json.mgetSN());
            obj.put("CID", 30011);
            obj.put("SID", Json.getSIDD());
            obj.put("TEID", TEIDS);
            JSONObject data = new JSONObject();
            data.put(GAS_OID.MESSAGE_DEVICENAME, devicename);
            obj.put("PL", data);
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * Generic single-OID query: the caller's OID is wrapped in a one-element array, so
     * GetGasMessage(GAS_OID.MUTE) yields PL {"OID":["2.1.1.9.249"]}.
     */
    public static String GetGasMessage(String OID) {
        String s = null;

        try {
            JSONObject obj = new JSONObject();
            obj.put("SN", Json.mgetSN());
            obj.put("CID", 30021);
            obj.put("SID", Json.getSIDD());
            obj.put("TEID", TEIDS);
            JSONObject data = new JSONObject();
            JSONArray tada = new JSONArray();
            tada.put(OID);
            data.put("OID", tada);
            obj.put("PL", data);
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * Nests both values in one object under MESSAGE_TEMPARLRM, so (60, 1) gives PL
     * {"2.1.1.9.24":{"t_ckup":60,"t_ckvalid_up":1}}; the first argument goes under the key t_ckup.
     */
    public static String SetGasTempAlarm(int ckup, int t_ckvalid_up) {
        String s = null;

        try {
            JSONObject obj = new JSONObject();
            obj.put("SN", Json.mgetSN());
            obj.put("CID", 30011);
            obj.put("SID", Json.getSIDD());
            obj.put("TEID", TEIDS);
            JSONObject data = new JSONObject();
            JSONObject temp = new JSONObject();
            temp.put("t_ckup", ckup);
            temp.put("t_ckvalid_up", t_ckvalid_up);
            data.put(GAS_OID.MESSAGE_TEMPARLRM, temp);
            obj.put("PL", data);
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * check is passed through unchanged as the value of MESSAGE_CHECK; no range is enforced here.
     */
    public static String SetGasCheck(int check) {
        String s = null;

        try {
            JSONObject obj = new JSONObject();
            obj.put("SN", Json.mgetSN());
            obj.put("CID",30011);
            obj.put("SID", Json.getSIDD());
            obj.put("TEID", TEIDS);
            JSONObject data = new JSONObject();
            data.put(GAS_OID.MESSAGE_CHECK, check);
            obj.put("PL", data);
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * The language string is sent exactly as given, under MESSAGE_LANGUAGE.
     */
    public static String SetGasLanguage(String language) {
        String s = null;

        try {
            JSONObject obj = new JSONObject();
            obj.put("SN", Json.mgetSN());
            obj.put("CID", 30011);
            obj.put("SID", Json.getSIDD());
            obj.put("TEID", TEIDS);
            JSONObject data = new JSONObject();
            data.put(GAS_OID.MESSAGE_LANGUAGE, language);
            obj.put("PL", data);
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * onoff is sent unchanged under MESSAGE_BASIC, the same OID that GetDeviceGasDate lists in its
     * query.
     */
    public static String SetGasManipulator(int onoff) {
        String s = null;

        try {
            JSONObject obj = new JSONObject();
            obj.put("SN", Json.mgetSN());
            obj.put("CID", 30011);
            obj.put("SID", Json.getSIDD());
            obj.put("TEID", TEIDS);
            JSONObject data = new JSONObject();
            data.put(GAS_OID.MESSAGE_BASIC, onoff);
            obj.put("PL", data);
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

}
