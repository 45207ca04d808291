/*
 * Shows a fan remote whose six buttons send infrared codes from the command JSON held by the host
 * RCControlActivity. onViewCreated wires the buttons and scans the JSON once to set isExistence
 * when any key contains "_r". Each press goes to sendRemote, which on a new thread finds a code
 * with getRemote, wraps it with RemoteJson.SetCode and sends it to the activity's device. A
 * missing code posts message 2, so the handler shows the not_function tip.
 */
package com.garbeno.remote.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.RemoteJson;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.remote.RCControlActivity;
import com.garbeno.remote.RemoteListActivity;
import com.garbeno.remote.modle.OtherRemote;
import com.garbeno.util.AntiShake;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 电风扇
 */

public class FanFragment extends Fragment implements View.OnClickListener {
    private LinearLayout mainLinearLayout;
    /**
     * Read only by sendRemote: while true, presses look up the plain key; when false, key + "_r"
     * is tried first, with the plain key as fallback.
     */
    private boolean isTakeback = true;//true是原键值，false是_r键值
    /**
     * Set in onViewCreated before any click can be handled, since clicks are processed on the same
     * thread only after that method returns.
     */
    private boolean isExistence = false;//是否存在_r键值，false不存在，true存在
    private String keySuffix = "_r";//键值结尾

    /**
     * Bound to the Looper of the thread that creates the fragment. Only what 2 is handled, showing
     * the tip when a key has no code, and the activity check skips the tip once the fragment is
     * detached.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (getActivity() != null)
                        XlinkUtils.shortTips(getResources().getString(R.string.not_function));
                    break;

                default:
            }
        }
    };

    /**
     * Power state as this screen tracks it, starting as true; each power press flips it and picks
     * flag 1 or 0.
     */
    private boolean ispower = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fan, null);
    }

    /**
     * Parses the command JSON on every call and returns the src field of the entry whose key
     * matches exactly. A parse failure or a missing key returns the sentinel string that
     * sendRemote checks for.
     */
    private String getRemote(RCControlActivity activity, String keys) {
        String remoteControl = activity.remoteControl.getRcCommand();
        JLog.json(remoteControl);
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                if (keys.equals(key)) {
                    Object value = jsonObject.get(key);
                    Gson gson = new Gson();
                    OtherRemote otherRemote = gson.fromJson(value.toString(), OtherRemote.class);
                    return otherRemote.getSrc();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "没有";
    }

    /**
     * Runs the lookup and send on a new thread. The flag is 1 or 0 for power and 2 for every other
     * button; which key is tried depends on isExistence and isTakeback.
     */
    private void sendRemote(final String keys, final int ispower) {

        // The activity is taken on the calling thread and captured for the worker.
        final RCControlActivity activity = (RCControlActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isExistence) {
                    // no  return "_r"键值
                    String codes = getRemote(activity, keys);
                    if (!codes.equals("没有")) {//本地获取到这个键值
                        // The found code, the remote's zip value and its object id become the
                        // payload sent to the activity's device; the send result is only logged.
                        String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(), activity.remoteControl.getObjectId());
                        boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                        JLog.i(keys + "\n" + codes + "\n" + isok);
                    } else {
                        JLog.i(keys + "\n" + codes);
                        mHandler.sendEmptyMessage(2);
                    }
                } else {
                    //yes return "_r"键值
                    if (isTakeback) {
                        //  return 键值
                        String codes = getRemote(activity, keys);
                        if (!codes.equals("没有")) {//本地获取到这个键值
                            String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(), activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys + "\n" + codes + "\n" + isok);
                        } else {
                            JLog.i(keys + "\n" + codes);
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        // return "_r"键值
                        String codes = getRemote(activity, keys + keySuffix);
                        // Example: "timer" with isTakeback false tries "timer_r", then "timer",
                        // and posts message 2 only if both are missing.
                        if (!codes.equals("没有")) {//本地获取到这个键值
                            String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(), activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys + keySuffix + "\n" + codes + "\n" + isok);
                        } else {
                            codes = getRemote(activity, keys);
                            if (!codes.equals("没有")) {//本地获取到这个键值
                                String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(), activity.remoteControl.getObjectId());
                                boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                                JLog.i(keys + "\n" + codes + "\n" + isok);
                            } else {
                                JLog.i(keys + "\n" + codes);
                                mHandler.sendEmptyMessage(2);
                            }
                        }
                    }
                }
            }
        }).start();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wires the buttons, then scans only the key names for "_r"; the values are not parsed
        // here.
        mainLinearLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
        view.findViewById(R.id.irButtonPower).setOnClickListener(this);
        view.findViewById(R.id.irButtonTimer).setOnClickListener(this);
        view.findViewById(R.id.irButtonMute).setOnClickListener(this);
        view.findViewById(R.id.irButtonSweepWind).setOnClickListener(this);
        view.findViewById(R.id.irButtonConditioner).setOnClickListener(this);
        view.findViewById(R.id.irButtonSweepMode).setOnClickListener(this);

        // The host must be RCControlActivity, or this cast throws outside the try block.
        String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                if (key.contains(keySuffix)) {
                    isExistence = true;
                    // Scanning stops at the first suffixed key, since one is enough to set the
                    // flag.
                    break;
                }
            }
        } catch (Exception e) {
            // Malformed JSON leaves isExistence false, so presses look up plain keys only.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Presses that AntiShake reports as a fast double click are dropped.
        if (!AntiShake.isFastDoubleClick()) {
            switch (view.getId()) {
                // Button ids differ from key names: SweepWind sends "fanspeed", SweepMode sends
                // "mode" and Conditioner sends "oscillation".
                case R.id.irButtonSweepWind:
                    sendRemote("fanspeed", 2);
                    break;
                case R.id.irButtonPower:
                    // First press sends power with flag 1 and records state 0 on remoteControl and
                    // in RCDeviceManage; the next press sends flag 0 and records 1.
                    if (ispower) {
                        sendRemote("power", 1);
                        ((RCControlActivity) getActivity()).remoteControl.setIspower(0);
                        RCDeviceManage.getInstance().setVDevicPower(0, ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                        ispower = false;
                    } else {
                        sendRemote("power", 0);
                        ispower = true;
                        ((RCControlActivity) getActivity()).remoteControl.setIspower(1);
                        RCDeviceManage.getInstance().setVDevicPower(1, ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                    }
                    break;
                case R.id.irButtonTimer:
                    sendRemote("timer", 2);
                    break;
                case R.id.irButtonSweepMode:
                    sendRemote("mode", 2);
                    break;
                case R.id.irButtonMute:
                    sendRemote("mute", 2);
                    break;
                case R.id.irButtonConditioner:
                    sendRemote("oscillation", 2);
                    break;
            }
        }
    }
}
