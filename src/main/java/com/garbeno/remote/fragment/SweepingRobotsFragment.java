/*
 * Remote-control screen for a sweeping robot: each button click maps to a key name, looks up that
 * key's code in the activity's remote command JSON, wraps it with RemoteJson.SetCode and sends it
 * to the device on a background thread. When the view is created, the command JSON is scanned once
 * for any key containing the suffix, and the result is stored in isExistence. sendRemote uses
 * isExistence and isTakeback to choose which key to look up. When no code is found, the worker
 * posts message 2 to mHandler, which shows a short tip on the main thread.
 */
package com.garbeno.remote.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.RemoteJson;
import com.garbeno.remote.RCControlActivity;
import com.garbeno.remote.RemoteListActivity;
import com.garbeno.remote.modle.OtherRemote;
import com.garbeno.util.AntiShake;

import java.util.Iterator;

import org.json.JSONObject;

public class SweepingRobotsFragment extends Fragment implements View.OnClickListener {
    /**
     * When true, sendRemote looks up the plain key even if suffixed keys exist.
     */
    private boolean isTakeback = true;
    /**
     * Set to true in initEvenr when any command key contains suffix. It stays false if the command
     * JSON fails to parse.
     */
    private boolean isExistence = false;
    /**
     * Matched with contains, not endsWith, so a suffixed key is detected wherever the text appears
     * in it.
     */
    private String suffix = "_r";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sweeping_robots,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initEvenr casts getActivity() to RCControlActivity, so this fragment must be hosted by
        // that activity.
        initEvenr(view);
    }

    // 返回指定键的码值，找不到时返回"没有"
    private String getRemote(RCControlActivity activity, String keys) {
        // The same sentinel is returned when the key is absent and when parsing fails; every
        // caller tests for this exact string.
        String code = "没有";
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
                    // The matched value is mapped to OtherRemote with Gson, and its src field is
                    // the code that gets sent.
                    OtherRemote otherRemote = gson.fromJson(value.toString(), OtherRemote.class);
                    code = otherRemote.getSrc();
                    return code;
                }
            }
        } catch (Exception e) {
            // Malformed JSON, or a value Gson cannot map, is logged here and falls through to the
            // sentinel.
            e.printStackTrace();
        }
        return code;
    }

    private void sendRemote(String keys, int ispower) {
        // The activity is read on the calling thread before the worker starts, and the worker uses
        // that reference.
        final RCControlActivity activity = (RCControlActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // There are three paths. With no suffixed keys, or with isTakeback true, only the
                // plain key is tried. Otherwise keys+suffix is tried first and the plain key is
                // the fallback. Example: with isExistence true and isTakeback false, "up" looks
                // for "up_r" first and then "up".
                if (!isExistence) {
                    String codes = getRemote(activity, keys);
                    if (!codes.equals("没有")){
                        // SetCode combines the code with ispower and the remote's zip and
                        // objectId. sendData's boolean result is only logged, so a failed send
                        // gives no feedback to the user.
                        String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
                                activity.remoteControl.getObjectId());
                        boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                        JLog.i(keys + "\n" + codes + "\n" + isok);
                    }else {
                        JLog.i(keys + "\n" + codes);
                        // The worker thread must not touch the UI, so the "not recorded" tip goes
                        // through mHandler.
                        mHandler.sendEmptyMessage(2);
                    }
                } else if (isTakeback){
                    String codes = getRemote(activity, keys);
                    if (!codes.equals("没有")){
                        String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
                                activity.remoteControl.getObjectId());
                        boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                        JLog.i(keys + "\n" + codes + "\n" + isok);
                    }else {
                        JLog.i(keys + "\n" + codes);
                        mHandler.sendEmptyMessage(2);
                    }
                } else {
                    String codes = getRemote(activity, keys + suffix);//搜索 带_r的键
                    if (!codes.equals("没有")){
                        String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
                                activity.remoteControl.getObjectId());
                        boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                        JLog.i(keys + suffix + "\n" + codes + "\n" + isok);
                    } else {
                        codes = getRemote(activity, keys);//没有_r 就搜原键
                        if (!codes.equals("没有")){
                            String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
                                    activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys + "\n" + codes + "\n" + isok);
                        }else {
                            JLog.i(keys + "\n" + codes);
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                }
            }
        }).start();
    }

    private void initEvenr(View view) {
        view.findViewById(R.id.irButtonTimer).setOnClickListener(this);
        view.findViewById(R.id.irButtonAutomatic).setOnClickListener(this);
        view.findViewById(R.id.irButtonClean).setOnClickListener(this);

        view.findViewById(R.id.irButtonUp).setOnClickListener(this);
        view.findViewById(R.id.irButtonDown).setOnClickListener(this);
        view.findViewById(R.id.irButtonLeft).setOnClickListener(this);
        view.findViewById(R.id.irButtonRight).setOnClickListener(this);
        view.findViewById(R.id.irButtonOk).setOnClickListener(this);
        view.findViewById(R.id.irButtonHome).setOnClickListener(this);
        view.findViewById(R.id.irButtonZ).setOnClickListener(this);

        // The suffix scan runs once per view creation, and sendRemote reuses the cached flag on
        // every click.
        String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                if (key.contains(suffix)) {
                    isExistence = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // A click that AntiShake reports as a fast repeat is dropped without sending anything.
        if (!AntiShake.isFastDoubleClick()) {
            switch (view.getId()) {
                // Every button passes ispower 2. Each key string must match a key in the command
                // JSON exactly. For example, Home sends "charge" and Clean sends "edgewise".
                case R.id.irButtonTimer:
                    sendRemote("timer", 2);
                    break;
                case R.id.irButtonHome:
                    sendRemote("charge", 2);
                    break;
                case R.id.irButtonAutomatic:
                    sendRemote("auto", 2);
                    break;
                case R.id.irButtonClean:
                    sendRemote("edgewise", 2);
                    break;
                case R.id.irButtonZ:
                    sendRemote("z", 2);
                    break;
                case R.id.irButtonUp:
                    sendRemote("up", 2);
                    break;
                case R.id.irButtonDown:
                    sendRemote("down", 2);
                    break;
                case R.id.irButtonLeft:
                    sendRemote("left", 2);
                    break;
                case R.id.irButtonRight:
                    sendRemote("right", 2);
                    break;
                case R.id.irButtonOk:
                    sendRemote("ok", 2);
                    break;
            }
        }
    }

    /**
     * A Handler built without an explicit Looper binds to the thread that constructs the fragment.
     * That is how posts from the worker end up on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://未录制该功能
                    // The fragment may already be detached when the message arrives; without this
                    // check getResources() would fail.
                    if (getActivity() != null)
                        XlinkUtils.shortTips(getResources().getString(R.string.not_function));
                    break;
            }
        }
    };

}
