/*
 * Builds a JSON document describing a gateway device and its child devices and sends it through
 * HttpAgent2.SetSubDevice. Each builder fills Gson beans, serializes them and reparses the text
 * into org.json objects so they can be nested: key g holds the gateway header and key d maps each
 * child's identifier to its entry. upDataSubAws pairs with setSubAws for Zigbee children plus the
 * gateway itself, and upDataRCSubAws pairs with setRCSubAws for remote controls. Both builders
 * return an empty string if a JSONException occurs.
 */
package com.garbeno.util;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.AWSDbean;
import com.garbeno.bean.AWSGbean;
import com.garbeno.bean.Device;
import com.garbeno.http.HttpAgent2;
import com.garbeno.modle.RemoteControl;
import com.garbeno.modle.ZigbeeModle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AWSUtils {
    private static final String AWS_G = "g";
    private static final String AWS_D = "d";
    private static final int AWSG_VERSION = 1;
    private static final String AWS_MAC = "mac";
    private static final String AWS_JSON = "json";
    private static final String AWSD_VERSION = "1.0";

    /**
     * Sends the Zigbee payload; a successful response body is ignored and only a failure's
     * response text is logged.
     */
    public static void upDataSubAws(final ArrayList<ZigbeeModle> zigbeeModles, final Device device) {
        // The payload is built here for the log and again for the request, so setSubAws runs twice
        // per call.
        JLog.e(setSubAws(zigbeeModles, device));
        // The product id comes from the gateway's device type, and the gateway's device id selects
        // the target.
        HttpAgent2.getInstance().SetSubDevice(Utils.getPID(device.getDevicetype()), device.getDeviceId(), setSubAws(zigbeeModles, device), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                JLog.e("上传子设备失败：" + responseString);
            }
        });
    }

    /**
     * Returns the serialized document, or an empty string when a JSONException is thrown, because
     * json is assigned only after the whole object is built. Example: two Zigbee children with
     * distinct MACs give a d object with three keys, the two children plus the gateway.
     */
    public static String setSubAws(ArrayList<ZigbeeModle> zigbeeModles, Device device) {
        String json = "";
        try {
            Gson gson = new Gson();
            JSONObject object = new JSONObject();
            AWSGbean awsGbean = new AWSGbean();
            // The gateway version is turned into a string for the header bean.
            awsGbean.setV(device.getVersion() + "");
            awsGbean.setM(device.getMacAddress());
            awsGbean.setN(device.getDevicename());
            AWSGbean.CBean awsGbeancbean = new AWSGbean.CBean();
            AWSGbean.CBean.AvsBean awsGbeancbeanavsbean = new AWSGbean.CBean.AvsBean();
            // The header's c.avs block carries the mac and json constants and version
            // AWSG_VERSION.
            awsGbeancbeanavsbean.setD(AWS_MAC);
            awsGbeancbeanavsbean.setP(AWS_JSON);
            awsGbeancbeanavsbean.setV(AWSG_VERSION);
            awsGbeancbean.setAvs(awsGbeancbeanavsbean);
            awsGbean.setC(awsGbeancbean);
            // Gson writes the bean to text, then JSONObject reparses it so it can sit under key g.
            String outs = gson.toJson(awsGbean);
            JSONObject ooo = new JSONObject(outs);
            object.put(AWS_G, ooo);
            JSONObject aws = new JSONObject();
            // Each child gets an entry keyed by its Zigbee MAC; a repeated MAC replaces the
            // earlier entry because JSONObject.put overwrites.
            for (int i = 0; i < zigbeeModles.size(); i++) {
                AWSDbean dbean = new AWSDbean();
                AWSDbean.ExBean exBean = new AWSDbean.ExBean();
                AWSDbean.CBean cBean = new AWSDbean.CBean();
                List<Integer> irs= new ArrayList<>();
                    // Children of device type 1 advertise the list 0, 1, 16, 17, 18; every other
                    // type advertises 0 and 1.
                    if (zigbeeModles.get(i).getDeviceType()==1) {
                        irs.add(0);
                        irs.add(1);
                        irs.add(16);
                        irs.add(17);
                        irs.add(18);
                    }else{
                        irs.add(0);
                        irs.add(1);
                    }
                cBean.setAvs(irs);
                exBean.setType(zigbeeModles.get(i).getDeviceType());
                dbean.setC(cBean);
                dbean.setEx(exBean);
                dbean.setM(zigbeeModles.get(i).getZigbeeMac());
                dbean.setN(zigbeeModles.get(i).getName());
                dbean.setV(AWSD_VERSION);
                String outd1 = gson.toJson(dbean);
                JSONObject oo1 = new JSONObject(outd1);
                aws.put(zigbeeModles.get(i).getZigbeeMac(), oo1);
            }
            // The gateway itself is added as a final entry under its own MAC, with the list 0 and
            // 1 and its own device type.
            AWSDbean dbean = new AWSDbean();
            AWSDbean.ExBean exBean = new AWSDbean.ExBean();
            AWSDbean.CBean cBean = new AWSDbean.CBean();
            List<Integer> irs= new ArrayList<>();
            irs.add(0);
            irs.add(1);
            cBean.setAvs(irs);
            exBean.setType(device.getDevicetype());
            dbean.setC(cBean);
            dbean.setEx(exBean);
            dbean.setM(device.getMacAddress());
            // Its display name is the gateway name prefixed with the word Security and a space.
            dbean.setN("Security " + device.getDevicename());
            dbean.setV(AWSD_VERSION);
            String outd1 = gson.toJson(dbean);
            JSONObject oo1 = new JSONObject(outd1);
            // Added last, so it overwrites any child entry that had the same MAC.
            aws.put(device.getMacAddress(), oo1);
            object.put(AWS_D, aws);
            json = object.toString();
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Same request flow as upDataSubAws, but with the remote-control builder, and the payload is
     * built only once.
     */
    public static void upDataRCSubAws(ArrayList<RemoteControl> remoteControls, final Device device) {
        HttpAgent2.getInstance().SetSubDevice(Utils.getPID(device.getDevicetype()), device.getDeviceId(), setRCSubAws(remoteControls, device), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                JLog.e("上传子设备失败：" + responseString);
            }
        });
    }

    /**
     * Builds the same g header as setSubAws, but d holds only remote controls keyed by object id,
     * with no entry for the gateway itself.
     */
    public static String setRCSubAws(ArrayList<RemoteControl> remoteControls, Device device) {
        String json = "";
        try {
            Gson gson = new Gson();
            JSONObject object = new JSONObject();
            AWSGbean awsGbean = new AWSGbean();
            awsGbean.setV(device.getVersion() + "");
            awsGbean.setM(device.getMacAddress());
            awsGbean.setN(device.getDevicename());
            AWSGbean.CBean awsGbeancbean = new AWSGbean.CBean();
            AWSGbean.CBean.AvsBean awsGbeancbeanavsbean = new AWSGbean.CBean.AvsBean();
            awsGbeancbeanavsbean.setD(AWS_MAC);
            awsGbeancbeanavsbean.setP(AWS_JSON);
            awsGbeancbeanavsbean.setV(1);
            awsGbeancbean.setAvs(awsGbeancbeanavsbean);
            awsGbean.setC(awsGbeancbean);
            String outs = gson.toJson(awsGbean);
            JSONObject ooo = new JSONObject(outs);
            object.put(AWS_G, ooo);
            JSONObject aws = new JSONObject();
            for (int i = 0; i < remoteControls.size(); i++) {
                // Remote controls with tId 99 are left out of d; each other one advertises the
                // list 0 and 1 and carries its tId as the ex type.
                if (remoteControls.get(i).gettId() != 99) {
                    AWSDbean dbean = new AWSDbean();
                    AWSDbean.ExBean exBean = new AWSDbean.ExBean();
                    AWSDbean.CBean cBean = new AWSDbean.CBean();
                    List<Integer> irs= new ArrayList<>();
                    irs.add(0);
                    irs.add(1);
                    cBean.setAvs(irs);
                    exBean.setType(remoteControls.get(i).gettId());
                    dbean.setC(cBean);
                    dbean.setEx(exBean);
                    dbean.setM(remoteControls.get(i).getObjectId());
                    dbean.setN(remoteControls.get(i).getVdevicename());
                    dbean.setV(AWSD_VERSION);
                    String outd1 = gson.toJson(dbean);
                    JSONObject oo1 = new JSONObject(outd1);
                    // Keyed by object id, so of two controls sharing an id only the later one
                    // remains.
                    aws.put(remoteControls.get(i).getObjectId(), oo1);
                }
            }
            object.put(AWS_D, aws);
            // The finished document is logged as JSON before it is returned.
            JLog.json(object.toString());
            json = object.toString();
        } catch (JSONException e) {
        }
        return json;
    }
}
