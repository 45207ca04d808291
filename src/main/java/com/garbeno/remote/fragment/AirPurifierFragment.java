/*
 * Shows an air-purifier remote panel whose buttons each send a named infrared command through the
 * hub device. When the view is created it scans the remote's JSON command map for any key
 * containing "_r" and records whether such suffixed commands exist. On a click, sendRemote works
 * on a background thread. It finds the command's src by exact key, wraps it with
 * RemoteJson.SetCode, and sends the bytes through RemoteListActivity.devicesend. A missing command
 * posts message 2 to the handler, which shows a "not function" tip. The power button also toggles
 * and records the remote's power state.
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

public class AirPurifierFragment extends Fragment implements View.OnClickListener{

    private LinearLayout mainLinearLayout;
    /**
     * When true, the plain key is used even if suffixed commands exist. When false, the suffixed
     * key is tried first and the plain key is the fallback.
     */
    private boolean isTakeback = true;
    private boolean isExistence = false;
    /**
     * Appended to a command name to form the alternate key, so "power" becomes "power_r".
     */
    private String suffix = "_r";

    /**
     * Lets the background send thread hand the "not function" tip back to this handler's looper
     * thread. Only what == 2 is acted on.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // The fragment may already be detached when the message arrives, and
                    // getResources() needs an attached activity.
                    if (getActivity() != null)
                        XlinkUtils.shortTips(getResources().getString(R.string.not_function));
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_air_purifier,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainLinearLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
        view.findViewById(R.id.irButtonPower).setOnClickListener(this);
        view.findViewById(R.id.irButtonSleep).setOnClickListener(this);
        view.findViewById(R.id.irButtonTimer).setOnClickListener(this);
        view.findViewById(R.id.irButtonSweepWind).setOnClickListener(this);
        view.findViewById(R.id.irButtonConditioner).setOnClickListener(this);
        view.findViewById(R.id.irButtonSweepMode).setOnClickListener(this);
        view.findViewById(R.id.irButtonLock).setOnClickListener(this);
        view.findViewById(R.id.irButtonUnlock).setOnClickListener(this);
        // Assumes the host is RCControlActivity. getRcCommand() must be a JSON object whose keys
        // are command names.
        String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter= jsonObject.keys();
            String key;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                // Uses contains, not endsWith, so a suffix anywhere in a key counts.
                if (key.contains(suffix)){
                    isExistence = true;
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Local power toggle that starts at true. The first press sends power with flag 1 and records
     * state 0. The next press sends flag 0 and records state 1.
     */
    private boolean ispower = true;


    /**
     * 通过传递红外的key值来判断有没有这个红外指令
     * @param keys 匹配红外key值
     */
    private String getRemote(RCControlActivity activity, String keys){
        // Re-parses the whole command map on every lookup and logs it through JLog.json.
        String remoteControl = activity.remoteControl.getRcCommand();
        JLog.json(remoteControl);

        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter= jsonObject.keys();
            String key;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                // Exact, case-sensitive match. The first matching key wins, and its value is
                // converted to text and parsed by Gson into OtherRemote.
                if (keys.equals(key)){
                    Object value = jsonObject.get(key);
                    Gson gson = new Gson();
                    OtherRemote otherRemote = gson.fromJson(value.toString(),OtherRemote.class);
                    return otherRemote.getSrc();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The sentinel for "no such command", also returned when parsing fails. Callers compare
        // codes against this same literal.
        return "没有";
    }

    /**
     * 发送红外，存在带后缀的指令且不使用原指令时先尝试带后缀的key，没有则使用原key
     * @param keys 匹配标识符
     */
    private void sendRemote(final String keys, final int ispower){
        // The activity is captured on the calling thread before the worker starts, because the
        // lookups and sends below run off the UI thread.
        final RCControlActivity activity = (RCControlActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no suffixed keys in the map, only the plain key is looked up.
                if (!isExistence){
                    String codes = getRemote(activity, keys);
                    if (!codes.equals("没有")) {
                        // SetCode combines the stored src, the power flag, and the remote's zip
                        // and object id. The result is sent as bytes in the platform default
                        // charset.
                        String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(), activity.remoteControl.getObjectId());
                        // The send result is only logged, never reported to the user.
                        boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                        JLog.i(keys + "\n" + codes + "\n" + isok);
                    } else {
                        JLog.i(keys + "\n" + codes);
                        mHandler.sendEmptyMessage(2);
                    }
                }else {
                    if (isTakeback){
                        String codes = getRemote(activity, keys);
                        if (!codes.equals("没有")) {
                            String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(), activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys + "\n" + codes + "\n" + isok);
                        } else {
                            JLog.i(keys + "\n" + codes);
                            mHandler.sendEmptyMessage(2);
                        }
                    }else {
                        // Suffixed lookup first, for example "lock_r". If it is absent, the code
                        // falls back to "lock" below.
                        String codes = getRemote(activity, keys+suffix);
                        if (!codes.equals("没有")){
                            String code = RemoteJson.SetCode(codes,ispower,((RCControlActivity)getActivity()).remoteControl.getZip(),((RCControlActivity)getActivity()).remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(),null,((RCControlActivity)getActivity()).device.getXDevice());
                            JLog.i(keys+suffix+"\n"+codes+"\n"+isok);
                        }else {
                            codes = getRemote(activity, keys);
                            if (!codes.equals("没有")) {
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
    public void onClick(View view) {
        // Clicks are handled only when AntiShake.isFastDoubleClick() returns false.
        if (!AntiShake.isFastDoubleClick()) {
            switch (view.getId()) {
                // Button ids do not match command names. For example, irButtonSweepWind sends
                // "fanspeed" and irButtonConditioner sends "sterilize". Every button except power
                // passes flag 2.
                case R.id.irButtonSweepWind:
                    sendRemote("fanspeed", 2);
                    break;
                case R.id.irButtonPower:
                    // The command goes out on a worker thread, while the state update below runs
                    // right away on the UI thread. The local flag, the remote model and
                    // RCDeviceManage's stored power value are kept in step.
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
                case R.id.irButtonSleep:
                    sendRemote("sleep", 2);
                    break;
                case R.id.irButtonTimer:
                    sendRemote("timer", 2);
                    break;
                case R.id.irButtonConditioner:
                    sendRemote("sterilize", 2);
                    break;
                case R.id.irButtonSweepMode:
                    sendRemote("anion", 2);
                    break;
                case R.id.irButtonLock:
                    sendRemote("lock", 2);
                    break;
                case R.id.irButtonUnlock:
                    sendRemote("unlock", 2);
                    break;
            }
        }
    }
}
