/*
 * Shows a DVD remote screen whose fixed buttons and a list of extra keys send infrared codes for
 * the remote held by the host RCControlActivity. initEven reads that remote's command JSON. It
 * lists each key that is neither a fixed-button key nor contains "_r" as an extra item, and it
 * notes whether any key contains "_r". Every press goes to sendRemote, which on a new thread looks
 * up the code with getRemote, wraps it with RemoteJson.SetCode and sends it to the activity's
 * device; a missing code posts a message that shows a tip on the handler's thread. initView must
 * run before initEven, which uses the list view that initView finds.
 */
package com.garbeno.remote.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.scalified.fab.ActionButton;
import com.garbeno.R;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.RemoteJson;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.remote.RCControlActivity;
import com.garbeno.remote.RemoteListActivity;
import com.garbeno.remote.adater.TVBoxAdapter;
import com.garbeno.remote.modle.OtherRemote;
import com.garbeno.util.AntiShake;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * DVD
 */

public class DvdFragment extends Fragment implements View.OnClickListener {

    private FrameLayout topFrameLayout;
    private Button irMore;
    private Button irDigit;
    /**
     * Holds the extra, non-standard keys. It starts hidden and is opened or closed by both
     * irButtonMore and the floating action button.
     */
    private FamiliarRefreshRecyclerView mRecyclerView;
    private TVBoxAdapter mAdapter;
    /**
     * Backing list for mAdapter, filled once in initEven from the command JSON.
     */
    private ArrayList<OtherRemote> mainList;
    private LinearLayout mainLinearLayout;
    private ActionButton actionButton;
    private ActionButton actionButtonr;
    private RelativeLayout bottomRelativeLayout;
    private LinearLayout relativeLayoutProgram;
    private static final int ACTION_BUTTON_POST_DELAY_MS = 3000;
    /**
     * True while the extra-key panel is collapsed; both toggle handlers flip it and pick the more
     * button's icon from it.
     */
    private boolean ismore = true;//缩小按钮是否收起
    /**
     * Read only by sendRemote: while true, a press looks up the plain key even when "_r" keys
     * exist; when false, it tries key + "_r" first.
     */
    private boolean isTakeback = true;//true是原键值，false是_r键值
    /**
     * Set in initEven if any key contains "_r" anywhere, not only at the end; "stop_r" and "a_rx"
     * both count.
     */
    private boolean isExistence = false;//是否存在_r键值，false不存在，true存在
    private String keySuffix = "_r";//键值结尾


    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment. Worker threads in sendRemote post here to reach the UI. What 1 refreshes the
     * extra-key list; what 2 shows the not_function tip.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Skips the tip once the fragment has no activity: a worker may post after the
                    // screen is gone, and getResources needs an attached fragment.
                    if (getActivity() != null)
                        XlinkUtils.shortTips(getResources().getString(R.string.not_function));
                    break;

                default:
            }
        }
    };

    /**
     * Power state as this screen tracks it, starting as true; each power press flips it and
     * chooses the flag passed to sendRemote (1, then 0, then 1 and so on).
     */
    private boolean ispower = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dvd, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to come first, because initEven sets the adapter on mRecyclerView, which
        // initView looks up.
        initView(view);
        initEven(view);
    }

    /**
     * Wires the fixed buttons to onClick and builds the extra-key list from the remote's command
     * JSON, a JSON object whose values each deserialize to OtherRemote.
     */
    private void initEven(View view) {
        view.findViewById(R.id.irButtonPower).setOnClickListener(this);
        view.findViewById(R.id.irButtonHome).setOnClickListener(this);
        view.findViewById(R.id.irButtonMute).setOnClickListener(this);
        view.findViewById(R.id.irButtonBack).setOnClickListener(this);
        view.findViewById(R.id.irButtonMenu).setOnClickListener(this);
        view.findViewById(R.id.irButtonPlay).setOnClickListener(this);
        view.findViewById(R.id.irButtonPause).setOnClickListener(this);
        view.findViewById(R.id.irButtonMore).setOnClickListener(this);
        view.findViewById(R.id.irButtonDigit).setOnClickListener(this);
        view.findViewById(R.id.irButtonUp).setOnClickListener(this);
        view.findViewById(R.id.irButtonDown).setOnClickListener(this);
        view.findViewById(R.id.irButtonLeft).setOnClickListener(this);
        view.findViewById(R.id.irButtonRight).setOnClickListener(this);
        view.findViewById(R.id.irButtonOk).setOnClickListener(this);


        mainList = new ArrayList<>();
        mAdapter = new TVBoxAdapter(getActivity(), mainList);
        mRecyclerView.setAdapter(mAdapter);
        // The host must be RCControlActivity; any other activity fails this cast with a
        // ClassCastException, which is thrown outside the try block.
        String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                Object value = jsonObject.get(key);
                // One key with "_r" is enough; nothing in this loop resets the flag.
                if (key.contains(keySuffix)) {
                    isExistence = true;//是否存在"_ r"的键值
                }
                Gson gson = new Gson();
                OtherRemote otherRemote = gson.fromJson(value.toString(), OtherRemote.class);
                // Keys of the fixed on-screen buttons are left out. For keys {"power", "eject",
                // "eject_r"}, only "eject" is added: "power" is in this set, and "eject_r" passes
                // this check but is dropped below because it carries the suffix.
                if (!(key.equals("0") || key.equals("1") || key.equals("2") || key.equals("3") || key.equals("4") ||
                        key.equals("5") || key.equals("6") || key.equals("7") || key.equals("8") || key.equals("9") ||
                        key.equals("power") || key.equals("signal") ||
                        key.equals("mute") || key.equals("back") || key.equals("homepage") ||
                        key.equals("-/--") || key.equals("vol+") || key.equals("vol-") ||
                        key.equals("up") || key.equals("down") || key.equals("left") || key.equals("right") ||
                        key.equals("ok") || key.equals("menu") || key.equals("ch+") || key.equals("ch-"))) {
                    // Each item keeps its JSON key, so a tap can send that same key back through
                    // sendRemote.
                    otherRemote.setKey(key);
                    otherRemote.setImageIcon(0);
                    if (!key.contains(keySuffix)) {
                        mainList.add(otherRemote);
                        JLog.i(value.toString() + "key:" + key);
                    }
                }
            }
            // The list was filled synchronously; the refresh is posted so notifyDataSetChanged
            // runs on a later pass of the handler's loop. If parsing throws part way, items added
            // so far stay, but this message is skipped.
            mHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list starts hidden, which matches ismore starting as true.
        mRecyclerView.setVisibility(View.GONE);
        // A tap on an extra item sends its stored key with flag 2, the same flag as the other
        // non-power buttons.
        mAdapter.setmItemOnClickListener(new TVBoxAdapter.ItemOnClickListener() {
            @Override
            public void itemOnClickListener(View view, OtherRemote mainBeens) {
                sendRemote(mainBeens.getKey(), 2);
            }
        });

        // The list is built once from local JSON, so load-more and pull-to-refresh are switched
        // off.
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);

    }

    /**
     * Parses the activity's command JSON on each call and scans its keys for an exact match,
     * returning that entry's src field. A parse or deserialize failure and a missing key both
     * return the sentinel string that callers compare against. The whole JSON is logged on every
     * call.
     */
    private String getRemote(RCControlActivity activity, String keys) {
        String remoteControl = activity.remoteControl.getRcCommand();
        JLog.json(remoteControl);
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                // Exact, case-sensitive match: asking for "power_r" never returns the "power"
                // entry.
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
     * Chooses and sends one key's code on a new thread. ispower is passed on to
     * RemoteJson.SetCode: the power button passes 1 or 0, and every other caller here passes 2.
     * Which JSON key is looked up depends on isExistence and isTakeback, and any miss posts
     * message 2 instead of sending.
     */
    private void sendRemote(final String keys, final int ispower) {
        // The activity is read once on the calling thread and captured for the worker.
        final RCControlActivity activity = (RCControlActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No "_r" key exists, so only the plain key is tried.
                if (!isExistence) {
                    // no  return "_r"键值
                    String codes = getRemote(activity, keys);
                    if (!codes.equals("没有")) {//本地获取到这个键值
                        // The code, the remote's zip value and its object id are combined into the
                        // payload, whose bytes go to the activity's device through the shared
                        // devicesend; the boolean result is only logged.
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
                        // Trace: "ok" with isTakeback false looks up "ok_r" first. If that entry
                        // is absent, the else branch falls back to "ok", and the tip appears only
                        // when both lookups miss.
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

    /**
     * Finds the views this screen toggles and sets up two floating action buttons. actionButtonr
     * sends "stop", and actionButton toggles the extra-key panel the same way irButtonMore does in
     * onClick.
     */
    private void initView(View view) {
        mainLinearLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
        topFrameLayout = (FrameLayout) view.findViewById(R.id.topFrameLayout);
        relativeLayoutProgram = (LinearLayout) view.findViewById(R.id.relativeLayoutProgram);
        mRecyclerView = (FamiliarRefreshRecyclerView) view.findViewById(R.id.mRecyclerView);
        irMore = (Button) view.findViewById(R.id.irButtonMore);
        irDigit = (Button) view.findViewById(R.id.irButtonDigit);
        // The digit button is given the stop icon, and onClick sends "stop" for it.
        irDigit.setBackgroundResource(R.drawable.rc_stop);
        actionButton = (ActionButton) view.findViewById(R.id.action_button);
        actionButtonr = (ActionButton) view.findViewById(R.id.action_buttonr);
        bottomRelativeLayout = (RelativeLayout) view.findViewById(R.id.bottomRelativeLayout);
        // Both floating buttons get the same size and are shown straight away.
        actionButton.setSize(48.0F);
        actionButtonr.setSize(48.0F);
        actionButtonr.show();

        actionButton.show();
        actionButtonr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRemote("stop", 2);
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ismore false means the panel is open, so this branch collapses it. The list and
                // bottom panel go GONE, a slide-out animation with an accelerating interpolator is
                // attached, and the more button shows rc_omit.
                if (!ismore) {
                    mRecyclerView.setVisibility(View.GONE);
                    bottomRelativeLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    mRecyclerView.setAnimation(animation);
                    ismore = true;
                    irMore.setBackgroundResource(R.drawable.rc_omit);
                } else {
                    // Opening: the icon changes to rc_control_down, the list and bottom panel
                    // become visible with an enter-from-bottom animation, and bringToFront makes
                    // the list draw above its siblings.
                    irMore.setBackgroundResource(R.drawable.rc_control_down);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    bottomRelativeLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                    mRecyclerView.bringToFront();
                    ismore = false;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Presses that AntiShake reports as a fast double click are dropped. Otherwise each fixed
        // button id maps to one JSON key.
        if (!AntiShake.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.irButtonPower:
                    //电源
                    if (ispower) {
                        // First press (ispower true): sends power with flag 1, then sets the
                        // stored state and RCDeviceManage's record for this object id to 0. The
                        // next press sends flag 0 and sets both back to 1.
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
                case R.id.irButtonMute:
                    //静音
                    sendRemote("mute", 2);
                    break;
                case R.id.irButtonBack:
                    //返回
                    sendRemote("back", 2);
                    break;
                case R.id.irButtonMenu:
                    //菜单
                    sendRemote("menu", 2);
                    break;
                case R.id.irButtonPlay:
                    //播放
                    sendRemote("play", 2);
                    break;
                case R.id.irButtonPause:
                    //暂停
                    sendRemote("pause", 2);
                    break;
                // Same toggle as actionButton in initView. Both share ismore, so either one can
                // close what the other opened.
                case R.id.irButtonMore:
                    //缩小按钮
                    if (!ismore) {
                        mRecyclerView.setVisibility(View.GONE);
                        bottomRelativeLayout.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        mRecyclerView.setAnimation(animation);
                        ismore = true;
                        irMore.setBackgroundResource(R.drawable.rc_omit);
                    } else {
                        irMore.setBackgroundResource(R.drawable.rc_control_down);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        bottomRelativeLayout.setVisibility(View.VISIBLE);
                        mRecyclerView.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                        mRecyclerView.bringToFront();
                        ismore = false;
                    }

                    break;
                // This id sends "stop", not a digit.
                case R.id.irButtonDigit:
                    sendRemote("stop", 2);
                    break;
                case R.id.irButtonUp:
                    // 向上
                    sendRemote("up", 2);
                    break;
                case R.id.irButtonDown:
                    // 向下
                    sendRemote("down", 2);
                    break;
                case R.id.irButtonLeft:
                    // 向左
                    sendRemote("left", 2);
                    break;
                case R.id.irButtonRight:
                    // 向右
                    sendRemote("right", 2);
                    break;
                case R.id.irButtonOk:
                    // 确定
                    sendRemote("ok", 2);
                    break;
            }
        }
    }
}
