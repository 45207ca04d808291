/*
 * Shows a projector remote-control screen and sends infrared codes through the host activity's
 * device link. Setup parses the activity's command JSON once to fill a "more keys" list. Each
 * button press then re-reads that JSON on a background thread to find the key's code, wraps it
 * with the remote's zip and object id, and sends the bytes. A Handler brings results back to the
 * thread that built the fragment: it refreshes the list, or shows a "not available" tip when a key
 * has no code. Fields such as ismore, ispower and isExistence carry state between presses.
 */
package com.garbeno.remote.fragment;

import android.annotation.TargetApi;
import android.os.Build;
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
import android.widget.TextView;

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
 * Works only inside RCControlActivity, because every path casts getActivity() to that type to
 * reach its remoteControl and device.
 */
public class ProjectorFragment extends Fragment implements View.OnClickListener {

    private LinearLayout mainLinearLayout;
    private FamiliarRefreshRecyclerView mRecyclerView;
    private FrameLayout topFrameLayout;
    private LinearLayout digitLinearLayout;
    private ArrayList<OtherRemote> mainList;
    private ActionButton actionButton;
    private ActionButton actionButtonr;
    private RelativeLayout bottomRelativeLayout;
    private LinearLayout relativeLayoutVoice;
    private TextView tvMorekeyTips;
    /**
     * ismore is true while the extra-key list is hidden. isExistence becomes true once any command
     * key contains "_r". isTakeback picks the branch in sendRemote that looks up the plain key
     * first.
     */
    private boolean  ismore=true,isTakeback=true,isExistence=false;
    /**
     * Marker text looked for inside command keys. Keys holding it are kept out of the visible list
     * and used only as alternate lookups in sendRemote.
     */
    private String r="_r";
    private TVBoxAdapter mAdapter;
    private Button irMore,irDigit;
    /**
     * Built without a Looper argument, so it runs on the thread that constructs the fragment. This
     * lets the send thread ask for UI work through message codes.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                // The getActivity() check skips the toast once the fragment is detached, since
                // getResources() needs an attached host.
                case 2:
                    if (getActivity() != null)
                        XlinkUtils.shortTips(getResources().getString(R.string.not_function));
                    break;
            }
        }
    };
    /**
     * Starts true on every new fragment, whatever power state was stored before. The first power
     * press therefore always sends mode 1.
     */
    private boolean  ispower=true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout params are not resolved
        // against a parent.
        View view = inflater.inflate(R.layout.fragment_projector, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initEven, because initEven uses mRecyclerView, irMore and
        // bottomRelativeLayout, which initView assigns.
        initView(view);
        initEven(view);
    }

    /**
     * Digit buttons get listeners too, but their onClick cases send nothing.
     */
    private void initEven(View view) {
        view.findViewById(R.id.irButtonPower).setOnClickListener(this);
        view.findViewById(R.id.irButtonHome).setOnClickListener(this);
        view.findViewById(R.id.irButtonMenu).setOnClickListener(this);
        view.findViewById(R.id.irButtonBack).setOnClickListener(this);
        view.findViewById(R.id.irButtonMute).setOnClickListener(this);

        view.findViewById(R.id.irButton1).setOnClickListener(this);
        view.findViewById(R.id.irButton2).setOnClickListener(this);
        view.findViewById(R.id.irButton3).setOnClickListener(this);
        view.findViewById(R.id.irButton4).setOnClickListener(this);
        view.findViewById(R.id.irButton5).setOnClickListener(this);
        view.findViewById(R.id.irButton6).setOnClickListener(this);
        view.findViewById(R.id.irButton7).setOnClickListener(this);
        view.findViewById(R.id.irButton8).setOnClickListener(this);
        view.findViewById(R.id.irButton9).setOnClickListener(this);
        view.findViewById(R.id.irButtonDotDash).setOnClickListener(this);
        view.findViewById(R.id.irButton0).setOnClickListener(this);

        view.findViewById(R.id.irButtonVolumeAdd).setOnClickListener(this);
        view.findViewById(R.id.irButtonVolumeMinus).setOnClickListener(this);

        view.findViewById(R.id.irButtonUp).setOnClickListener(this);
        view.findViewById(R.id.irButtonDown).setOnClickListener(this);
        view.findViewById(R.id.irButtonLeft).setOnClickListener(this);
        view.findViewById(R.id.irButtonRight).setOnClickListener(this);
        view.findViewById(R.id.irButtonOk).setOnClickListener(this);
        view.findViewById(R.id.irButtonMore).setOnClickListener(this);
        view.findViewById(R.id.irButtonDigit).setOnClickListener(this);
        view.findViewById(R.id.irButtonProgramAdd).setOnClickListener(this);
        view.findViewById(R.id.irButtonProgramMinus).setOnClickListener(this);
        // The list is created empty and handed to the adapter before it is filled. Message 1 then
        // triggers notifyDataSetChanged so the rows appear.
        mainList = new ArrayList<OtherRemote>();
        mAdapter = new TVBoxAdapter(getActivity(), mainList);
        mRecyclerView.setAdapter(mAdapter);
        // Parsed once here to build the list. getRemote parses the same string again on every key
        // press.
        String remoteControl =   ((RCControlActivity)getActivity()).remoteControl.getRcCommand();
        try{

            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator keyIter = jsonObject.keys();
            String key;
            Object value;
            while (keyIter.hasNext()) {
                key = (String) keyIter.next();
                value = jsonObject.get(key);



                // Uses contains, not endsWith, so "_r" anywhere in a key counts. Example: keys
                // power, input, input_r set isExistence true and list only "input"; power is left
                // out because it has its own button.
                if(key.contains(r)){
                    isExistence=true;
                }
                // Each value is decoded to OtherRemote before filtering, so a value that fails to
                // decode ends the whole loop through the catch below.
                Gson gson = new Gson();
                OtherRemote otherRemote = gson.fromJson(value.toString(), OtherRemote.class);
                // keys without a dedicated button go into the "more" list
                if(!key.equals("power")
                        &&!key.equals("brightness")
                        &&!key.equals("mute")
                        &&!key.equals("back")
                        &&!key.equals("homepage")
                        &&!key.equals("vol+")
                        &&!key.equals("vol-")
                        &&!key.equals("up")
                        &&!key.equals("down")
                        &&!key.equals("left")
                        &&!key.equals("right")
                        &&!key.equals("ok")
                        &&!key.equals("menu")
                        &&!key.equals("ch+")
                        &&!key.equals("ch-")) {
                    otherRemote.setKey(key);
                    otherRemote.setImageIcon(0);
                    // Only keys without the marker are listed. Marker keys are still decoded and
                    // keyed, but are then dropped.
                    if (!key.contains(r)){
                        mainList.add(otherRemote);
                        JLog.i(value.toString() + "key:" + key);
                    }
                }

            }
            // Inside the try, so a command string that is not valid JSON skips this refresh. Any
            // entries added before the failure stay in the list, and the rest of setup still runs.
            mHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hidden at start to match ismore being true, so the first toggle shows it.
        mRecyclerView.setVisibility(View.GONE);
        // List taps send with mode 2, the same as the fixed non-power buttons, using the entry's
        // stored key.
        mAdapter.setmItemOnClickListener(new TVBoxAdapter.ItemOnClickListener() {
            @Override
            public void itemOnClickListener(View view, OtherRemote mainBeens) {

                sendRemote(mainBeens.getKey(),2);
            }
        });
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        actionButton = (ActionButton) view.findViewById(R.id.action_button);
        actionButtonr = (ActionButton) view.findViewById(R.id.action_buttonr);
        bottomRelativeLayout = (RelativeLayout) view.findViewById(R.id.bottomRelativeLayout);
        actionButton.setSize(48);
        actionButtonr.setSize(48);
        actionButtonr.show();
        actionButton.show();
        // Second floating button sends the same "brightness" key as irButtonDigit.
        actionButtonr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                sendRemote("brightness",2);

            }
        });
        // Same show/hide toggle as the irButtonMore case in onClick. Both flip the shared ismore
        // flag, so either control can close what the other opened.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ismore) {
                    mRecyclerView.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    animation.setInterpolator(new AccelerateInterpolator());
                    // Setting the start time to now makes the slide-out run at once instead of
                    // waiting for the next layout pass.
                    animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    mRecyclerView.setAnimation(animation);
                    ismore = true;
                    irMore.setBackgroundResource(R.drawable.rc_omit);
                    bottomRelativeLayout.setVisibility(View.GONE);

                } else {
                    irMore.setBackgroundResource(R.drawable.rc_control_down);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRecyclerView.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                    // bringToFront draws the list above its siblings so it is not covered when
                    // shown.
                    mRecyclerView.bringToFront();
                    ismore = false;
                    bottomRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initView(View view) {
        mainLinearLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
        topFrameLayout = (FrameLayout) view.findViewById(R.id.topFrameLayout);
        digitLinearLayout=(LinearLayout) view.findViewById(R.id.digitLinearLayout);
        relativeLayoutVoice=(LinearLayout) view.findViewById(R.id.relativeLayoutVoice);
        mRecyclerView = (FamiliarRefreshRecyclerView) view.findViewById(R.id.mRecyclerView);
        tvMorekeyTips=(TextView) view.findViewById(R.id.tv_morekey_tips);
        bottomRelativeLayout = (RelativeLayout) view.findViewById(R.id.bottomRelativeLayout);
        irMore=(Button) view.findViewById(R.id.irButtonMore);
        irDigit= (Button) view.findViewById(R.id.irButtonDigit);
        // The digit button shows a brightness icon to match the "brightness" key it sends.
        irDigit.setBackgroundResource(R.drawable.rc_brightness);

    }

    // returns the key's code, or "没有" when the key is not found
    private String getRemote(RCControlActivity activity, String keys) {
        // Sentinel that the send paths compare against to detect a missing key.
        String getRc  = "没有";
        String remoteControl =   activity.remoteControl.getRcCommand();
        JLog.json( remoteControl);
        try{

            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator keyIter = jsonObject.keys();
            String key;
            Object value;
            while (keyIter.hasNext()) {
                key = (String) keyIter.next();

                // JSON object keys are unique, so at most one entry matches and its src is
                // returned at once. A parse or decode error is logged and falls through to the
                // sentinel.
                if(keys.equals(key)) {
                    value = jsonObject.get(key);
                    Gson gson = new Gson();
                    OtherRemote otherRemote = gson.fromJson(value.toString(), OtherRemote.class);
                    return otherRemote.getSrc();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getRc;
    }

    /**
     * ispower here is a mode value passed on to RemoteJson.SetCode, not the field with the same
     * name. Power sends 1 or 0; every other key sends 2.
     */
    private void sendRemote(final String keys,final int ispower) {

        final RCControlActivity activity = (RCControlActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Without any "_r" keys, only the plain key is tried. A miss posts message 2 so
                // the tip toast shows on the handler's thread.
                if(!isExistence) {
                    String codes = getRemote(activity, keys);
                    if(!codes.equals("没有")) {
                        // The host screen was taken before the thread started, so the send
                        // still runs after the fragment has detached.
                        String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(), activity.remoteControl.getObjectId());
                        // The wrapped code goes out as bytes of the platform default charset to
                        // the activity's device. The boolean result is only logged.
                        boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                        JLog.i(keys + "\n" + codes + "\n" + isok);
                    }else {
                        JLog.i(keys + "\n" + codes);
                        mHandler.sendEmptyMessage(2);
                    }
                }else {
                    // isTakeback is true at start and nothing here changes it, so this branch
                    // looks up only the plain key.
                    if (isTakeback) {
                        String codes = getRemote(activity, keys);
                        if (!codes.equals("没有")) {
                            String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(), activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys + "\n" + codes + "\n" + isok);
                        }else {
                            JLog.i(keys + "\n" + codes);
                            mHandler.sendEmptyMessage(2);
                        }
                    }else{

                        // try the "_r" variant first, then fall back to the plain key
                        String codes = getRemote(activity, keys+r);
                        if (!codes.equals("没有")) {
                            String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(), activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys + r+"\n" + codes + "\n" + isok);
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

    /**
     * TargetApi only quiets lint about newer APIs for this method. It does not stop the method
     * from running on older devices.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // Presses that AntiShake judges too close to the previous one are dropped whole, including
        // the power toggle and list toggle.
        if (!AntiShake.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.irButtonPower:
                    // Each press alternates the mode (1, then 0, then 1...). It records the
                    // matching state both on remoteControl and in RCDeviceManage under the
                    // remote's object id. The stored value is 0 after a mode-1 send and 1 after a
                    // mode-0 send.
                    if(ispower){

                        sendRemote("power",1);
                        ((RCControlActivity) getActivity()).remoteControl.setIspower(0);
                        RCDeviceManage.getInstance().setVDevicPower(0,((RCControlActivity) getActivity()).remoteControl.getObjectId());
                        ispower=false;
                    }else{

                        sendRemote("power",0);
                        ispower=true;
                        ((RCControlActivity) getActivity()).remoteControl.setIspower(1);
                        RCDeviceManage.getInstance().setVDevicPower(1,((RCControlActivity) getActivity()).remoteControl.getObjectId());
                    }
                    break;
                case R.id.irButtonHome:
                    sendRemote("homepage",2);

                    break;
                case R.id.irButtonMute:
                    sendRemote("mute",2);

                    break;
                // These digit and dot-dash cases fall into empty branches, so the presses are
                // accepted and do nothing.
                case R.id.irButton1:

                    break;
                case R.id.irButton2:

                    break;
                case R.id.irButton3:

                    break;
                case R.id.irButton4:

                    break;
                case R.id.irButton5:

                    break;
                case R.id.irButton6:

                    break;
                case R.id.irButton7:

                    break;
                case R.id.irButton8:

                    break;
                case R.id.irButton9:

                    break;
                case R.id.irButtonDotDash:

                    break;
                case R.id.irButton0:

                    break;
                case R.id.irButtonBack:

                    sendRemote("back",2);

                    break;
                case R.id.irButtonMenu:

                    sendRemote("menu",2);
                    break;

                case R.id.irButtonVolumeAdd:

                    sendRemote("vol+",2);

                    break;
                case R.id.irButtonVolumeMinus:

                    sendRemote("vol-",2);

                    break;

                case R.id.irButtonUp:

                    sendRemote("up",2);

                    break;
                case R.id.irButtonDown:

                    sendRemote("down",2);

                    break;
                case R.id.irButtonLeft:

                    sendRemote("left",2);

                    break;
                case R.id.irButtonRight:

                    sendRemote("right",2);

                    break;
                case R.id.irButtonOk:

                    sendRemote("ok",2);

                    break;
                case R.id.irButtonProgramAdd:

                    sendRemote("ch+",2);

                    break;
                case R.id.irButtonProgramMinus:

                    sendRemote("ch-",2);

                    break;
                // Flips the extra-key panel. The button icon switches between rc_omit (hidden) and
                // rc_control_down (shown), and the bottom bar's visibility follows the list.
                case R.id.irButtonMore:

                    if (!ismore) {
                        mRecyclerView.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        mRecyclerView.setAnimation(animation);
                        ismore = true;
                        irMore.setBackgroundResource(R.drawable.rc_omit);
                        bottomRelativeLayout.setVisibility(View.GONE);

                    } else {

                        irMore.setBackgroundResource(R.drawable.rc_control_down);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerView.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                        mRecyclerView.bringToFront();
                        ismore = false;
                        bottomRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Sends with mode 2 like other non-power keys. With no "brightness" code in the
                // command JSON, the tip toast appears.
                case R.id.irButtonDigit:

                    sendRemote("brightness",2);

                    break;
            }
        }
    }



}
