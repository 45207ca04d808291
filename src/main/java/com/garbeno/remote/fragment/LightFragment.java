/*
 * Drives an infrared light remote screen: it lists the colour keys of the hosting
 * RCControlActivity's remote and sends the stored code for each pressed button to the device. The
 * remote's command JSON is read in initEven to build the colour list, and read again in getRemote
 * on every send to find a key's code. sendRemote does the lookup and sending on a new thread and
 * reports back through mHandler, which refreshes the list or shows a tip on the main thread. The
 * fields Mode, ispower, isExistence and isTakeback hold state across clicks and decide which key
 * name is sent.
 */
package com.garbeno.remote.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.RemoteJson;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.remote.RCControlActivity;
import com.garbeno.remote.RemoteListActivity;
import com.garbeno.remote.adater.LightColorAdapter;
import com.garbeno.remote.modle.OtherRemote;
import com.garbeno.util.AntiShake;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Must be hosted by RCControlActivity, since every send and parse casts getActivity() to it and
 * reads its remoteControl.
 */
public class LightFragment extends Fragment implements View.OnClickListener {
    /**
     * Mode holds the last mode sent, from 0 to 3; it is only used for the model whose mode keys
     * are separate.
     */
    private int Mode = 0;// 模式循环控制
    private boolean isTakeback = true;// 开关按下抬起状态

    private FamiliarRefreshRecyclerView mRecyclerView;
    private LightColorAdapter mAdapter;

    /**
     * Set to true in initEven when any key name contains the suffix in r; sendRemote then takes
     * the branch that checks isTakeback.
     */
    private boolean isExistence = false;// true开关按下，抬起 ，默认开关不存在
    private ArrayList<OtherRemote> mainList;
    private String r = "_r";// key后缀是否有_r
    /**
     * The Handler is created when the fragment is constructed, so messages from the sending thread
     * are handled on that thread's looper rather than on the background thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent once parsing in initEven finishes, so the adapter redraws with the colour
                // entries just added to mainList.
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                // Sent by sendRemote when getRemote finds no code for a key; the activity check
                // avoids getResources() on a detached fragment.
                case 2:
                    if (getActivity() != null)
                        XlinkUtils.shortTips(getResources().getString(R.string.not_function));//该功能没有此红外码

                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to run first, because initEven uses mRecyclerView, which initView assigns.
        initView(view);
        initEven(view);
    }

    private void initEven(View view) {

        view.findViewById(R.id.irButtonPower).setOnClickListener(this);
        view.findViewById(R.id.irButton4H).setOnClickListener(this);
        view.findViewById(R.id.irButton8H).setOnClickListener(this);
        view.findViewById(R.id.irButtonMode).setOnClickListener(this);
        view.findViewById(R.id.irButtonMultiColor).setOnClickListener(this);


    /*
     * 解析自制遥控器
	 */
        mainList = new ArrayList<>();
        mAdapter = new LightColorAdapter(getActivity(), mainList);
        mRecyclerView.setAdapter(mAdapter);
        // The command string is a JSON object whose keys are button names and whose values are
        // JSON objects that Gson maps to OtherRemote.
        String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();

        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            for (Iterator<String> keyIter = jsonObject.keys(); keyIter.hasNext(); ) {
                String key = keyIter.next();
                Object value = jsonObject.get(key);
                // One matching key anywhere in the object is enough to mark the suffix scheme for
                // all later sends.
                if (key.contains(r)) {
                    isExistence = true;
                }
                Gson gson = new Gson();
                OtherRemote otherRemote = gson.fromJson(value.toString(), OtherRemote.class);

                try {
                    // Only keys whose first "_"-separated part is exactly "c" become colour items,
                    // e.g. "c_red" is listed while "cool" (split gives ["cool"]) is not. Failures
                    // for a single key are swallowed so the other keys are still parsed.
                    if (key.split("_")[0].equals("c")) {

                        otherRemote.setKey(key);
                        otherRemote.setImageIcon(0);
                        mainList.add(otherRemote);
                        JLog.i(value.toString() + "key:" + key);
                    }
                } catch (Exception e) {

                }
            }
            mHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tapping a colour sends that item's full key, such as "c_red", with 2 as the power
        // argument, the same value used by the non-power buttons.
        mAdapter.setmItemOnClickListener(new LightColorAdapter.ItemOnClickListener() {
            @Override
            public void itemOnClickListener(View view, OtherRemote mainBeens) {
                /************************发送红外 ********************************************/
                sendRemote(mainBeens.getKey(), 2);


            }
        });

        // The list is fixed after parsing, so paging and pull-to-refresh are turned off.
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);

    }

    private void initView(View view) {

		/*初始化控件*/

        mRecyclerView = (FamiliarRefreshRecyclerView) view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setVisibility(View.VISIBLE);

    }


    /**
     * Toggle for the power button: true means the next press sends "power", false means it sends
     * "poweroff".
     */
    private boolean ispower = true;// 判断开关

    /*获取key对应的编码*/
    private String getRemote(RCControlActivity activity, String keys) {
        // The JSON is parsed again on every lookup, so each send reflects the remote's current
        // command string.
        String remoteControl = activity.remoteControl.getRcCommand();
        JLog.json(remoteControl);
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            for (Iterator<String> keyIter = jsonObject.keys(); keyIter.hasNext(); ) {
                String key = keyIter.next();
                // Only an exact key match counts; the first match returns its src field, and a
                // parse error or no match falls through to the sentinel.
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
        // This sentinel string is what sendRemote compares against to decide between sending and
        // showing the missing-code tip.
        return "没有";

    }

    /*
    * 发送指令
    * */
    private void sendRemote(final String keys, final int ispower) {
        // The activity is captured before the thread starts, so the background work does not call
        // getActivity() itself.
        final RCControlActivity activity = (RCControlActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {

                /*自制遥控器*/
                if (!isExistence) {
                    // Without the suffix scheme the plain key is looked up; a found code is
                    // wrapped by RemoteJson.SetCode with the power flag, zip and object id, then
                    // sent as bytes through RemoteListActivity.devicesend.
                    String codes = getRemote(activity, keys);
                    if (!codes.equals("没有")) {
                        String code = RemoteJson.SetCode(codes, ispower,
                                activity.remoteControl.getZip(),
                                activity.remoteControl.getObjectId());
                        boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                        JLog.i(keys + "\n" + codes + "\n" + isok);
                    } else {
                        JLog.i(keys + "\n" + codes);
                        mHandler.sendEmptyMessage(2);
                    }
                }/*开关单独处理*/
                else {
                    // With isTakeback true this branch sends exactly like the branch above, using
                    // the plain key.
                    if (isTakeback) {
                        String codes = getRemote(activity, keys);
                        if (!codes.equals("没有")) {
                            String code = RemoteJson.SetCode(codes, ispower,
                                    activity.remoteControl.getZip(),
                                    activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys + "\n" + codes + "\n" + isok);
                        } else {
                            JLog.i(keys + "\n" + codes);
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        // Otherwise the suffixed key, e.g. "power_r", is tried first.
                        String codes = getRemote(activity, keys + r);
                        if (!codes.equals("没有")) {/*发送开关按下指令*/
                            String code = RemoteJson.SetCode(codes, ispower,
                                    activity.remoteControl.getZip(),
                                    activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys + r + "\n" + codes + "\n" + isok);
                        }
                        else {
                            // If the suffixed key has no code, the plain key is tried before the
                            // tip is shown.
                            codes = getRemote(activity, keys);
                            if (!codes.equals("没有")) {
                                String code = RemoteJson.SetCode(codes, ispower,
                                        activity.remoteControl.getZip(),
                                        activity.remoteControl.getObjectId());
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

        // AntiShake.isFastDoubleClick filters repeated taps, so such a tap sends nothing and
        // changes no state.
        if (!AntiShake.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.irButtonMode: // 模式
                    // For this one model name the mode button steps through four separate keys;
                    // all other models send the single "mode" key.
                    if (((RCControlActivity) getActivity()).remoteControl.getRmodel().equals("24键")) {

                        // Mode is advanced before it is used, so starting from 0 the presses send
                        // flash, smooth, strobe, fade, then flash again.
                        Mode += 1;
                        if (Mode > 3) {
                            Mode = 0;
                        }
                        switch (Mode) {
                            case 0:
                                sendRemote("fade", 2);//淡出
                                break;
                            case 1:
                                sendRemote("flash", 2);//闪屏
                                break;
                            case 2:
                                sendRemote("smooth", 2);//平滑
                                break;
                            case 3:
                                sendRemote("strobe", 2);//滴答
                                break;
                        }
                    } else {
                        sendRemote("mode", 2);//模式
                    }
                    break;
                case R.id.irButton4H: //4H
                    sendRemote("4h", 2);//定时4小时
                    break;
                case R.id.irButton8H://8H
                    sendRemote("8h", 2);//定时8小时
                    break;
                case R.id.irButtonMultiColor: //多彩 爆闪
                    sendRemote("multicolor", 2);//多彩
                    break;
                case R.id.irButtonPower: // 开关灯
                    // The first press sends "power" with flag 1 and records power 0 both on the
                    // remote object and through RCDeviceManage for its object id; the next press
                    // sends "poweroff" with flag 0 and records 1.
                    if (ispower) {
                        sendRemote("power", 1);
                        ((RCControlActivity) getActivity()).remoteControl.setIspower(0);
                        RCDeviceManage.getInstance().setVDevicPower(0, ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                        ispower = false;
                    } else {
                        // ispower is flipped right after the send thread is started, before the
                        // code is actually sent, so the next tap toggles even if this send fails.
                        sendRemote("poweroff", 0);
                        ispower = true;
                        ((RCControlActivity) getActivity()).remoteControl.setIspower(1);
                        RCDeviceManage.getInstance().setVDevicPower(1, ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                    }
                    break;
            }
        }
    }
}
