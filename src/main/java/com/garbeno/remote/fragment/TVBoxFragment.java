/*
 * Runs a TV-box remote-control screen. It inflates a keypad layout and routes every keypad button
 * through one click handler, which turns each press into an infrared command sent on a background
 * thread. The command table is a JSON string held by the host RCControlActivity's remoteControl.
 * getRemoteCode parses it once to fill the "more" list with keys outside the standard keypad set,
 * while getRemote parses it again on every press to look up one key's src. The digit pad and the
 * more list share the bottom area and are toggled so that at most one is open; isdigit and ismore
 * track this. onViewCreated must call initView before initEven, because the listeners and
 * getRemoteCode use the views that initView finds.
 */
package com.garbeno.remote.fragment;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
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

public class TVBoxFragment extends Fragment implements View.OnClickListener{

    private FamiliarRefreshRecyclerView mRecyclerView;
    private TVBoxAdapter mAdapter;
    private LinearLayout relativeLayoutVoice;
    private LinearLayout digitLinearLayout;
    private FrameLayout topFrameLayout;
    private LinearLayout mainLinearLayout;
    private TextView tvMorekeyTips;
    /**
     * isdigit and ismore are true while their panel is hidden, so "!isdigit" means the digit pad
     * is open. getRemoteCode sets isExistence to true when any command key contains keySuffix.
     * sendRemote then uses isTakeback to choose between the plain key and the suffixed key.
     */
    private boolean isdigit=true,ismore=true,isTakeback=true,isExistence=false;
    private RelativeLayout bottomRelativeLayout;
    private ArrayList<OtherRemote> mainList;
    /**
     * Keys containing this suffix are variants of another key. getRemoteCode leaves them out of
     * the more list, and sendRemote tries key plus suffix first when isExistence is true and
     * isTakeback is false.
     */
    private String keySuffix="_r";
    private Button irMore,irDigit;
    private ActionButton actionButton,actionButtonr;
    /**
     * Cached in onViewCreated so the worker thread in sendRemote can read remoteControl and device
     * without calling getActivity().
     */
    private RCControlActivity hostActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tvbox, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        hostActivity = (RCControlActivity) getActivity();
        // initView has to run first: initEven and getRemoteCode dereference mRecyclerView,
        // digitLinearLayout, irDigit and irMore, which initView assigns.
        initView(view);
        initEven(view);
    }

    /**
     * Registers this fragment as listener for all keypad buttons, turns the input button into a
     * home button, hides the menu button and builds the more list. It then sets up the two
     * floating action buttons, which repeat the digit and more toggles of onClick.
     */
    private void initEven(View view) {
        view.findViewById(R.id.irButtonPower).setOnClickListener(this);
        view.findViewById(R.id.irButtonInput).setOnClickListener(this);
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
        //输入键改为主页键
        Drawable img = getResources().getDrawable(R.drawable.rc_ott_home);
        // setCompoundDrawables draws the drawable at its current bounds, so the bounds must be set
        // to its intrinsic minimum size first or it would not show.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        Button input = (Button)view.findViewById(R.id.irButtonInput);
        input.setText(getResources().getString(R.string.tv_home));
        input.setCompoundDrawables(null, img, null, null);
        // The menu button is hidden, so the "boot" command is reached from the relabelled input
        // button, which onClick maps to "boot".
        view.findViewById(R.id.irButtonMenu).setVisibility(View.GONE);
        // Called before the action buttons are set up; it needs mRecyclerView from initView and
        // leaves the list hidden.
        getRemoteCode();

        actionButton = (ActionButton)view.findViewById(R.id.action_button);
        actionButtonr = (ActionButton)view.findViewById(R.id.action_buttonr);
        bottomRelativeLayout=(RelativeLayout)view.findViewById(R.id.bottomRelativeLayout);
        //set size
        actionButton.setSize(48);
        actionButtonr.setSize(48);
        // make sure to call show() after you have initialized all the params and sizes
        actionButtonr.show();
        actionButton.show();

        // Behaves like the irButtonDigit case of onClick: it closes the digit pad if open,
        // otherwise it closes the more list if open and slides the digit pad in.
        actionButtonr. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isdigit){
                    bottomRelativeLayout.setVisibility(View.GONE);
                    digitLinearLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    animation.setInterpolator(new AccelerateInterpolator());
                    // A view animation attached with setAnimation starts only once its start time
                    // is set; setting it to now makes the slide-out play on the next draw.
                    animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    digitLinearLayout.setAnimation(animation);
                    isdigit = true;
                    irDigit.setBackgroundResource(R.drawable.rc_number);
                } else {
                    if (!ismore) {
                        mRecyclerView.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        mRecyclerView.setAnimation(animation);
                        ismore = true;
                        irMore.setBackgroundResource(R.drawable.rc_omit);
                    }
                    irDigit.setBackgroundResource(R.drawable.rc_control_down);
                    digitLinearLayout.setVisibility(View.VISIBLE);
                    digitLinearLayout.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                    digitLinearLayout.bringToFront();
                    isdigit = false;
                    bottomRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Behaves like the irButtonMore case of onClick: it closes the more list if open,
        // otherwise it closes the digit pad if open and slides the list in.
        actionButton. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ismore){
                    mRecyclerView.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    mRecyclerView.setAnimation(animation);
                    ismore = true;
                    irMore.setBackgroundResource(R.drawable.rc_omit);
                    bottomRelativeLayout.setVisibility(View.GONE);
                }else {
                    if (!isdigit) {
                        digitLinearLayout.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        digitLinearLayout.setAnimation(animation);
                        isdigit = true;
                        irDigit.setBackgroundResource(R.drawable.rc_number);
                    }
                    irMore.setBackgroundResource(R.drawable.rc_control_down);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRecyclerView.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                    mRecyclerView.bringToFront();
                    ismore = false;
                    bottomRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only looks up views into fields; it sets no listeners or state.
     */
    private void initView(View view) {
        mainLinearLayout=(LinearLayout)view.findViewById(R.id.mainLinearLayout);
        topFrameLayout=(FrameLayout) view.findViewById(R.id.topFrameLayout);
        digitLinearLayout=(LinearLayout)view.findViewById(R.id.digitLinearLayout);
        relativeLayoutVoice = (LinearLayout) view.findViewById(R.id.relativeLayoutVoice);
        mRecyclerView = (FamiliarRefreshRecyclerView) view.findViewById(R.id.mRecyclerView);
        tvMorekeyTips=(TextView) view.findViewById(R.id.tv_morekey_tips);
        bottomRelativeLayout = (RelativeLayout) view.findViewById(R.id.bottomRelativeLayout);
        irMore =(Button)view.findViewById(R.id.irButtonMore);
        irDigit=(Button)view.findViewById(R.id.irButtonDigit);
    }

    //遥控按键点击
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // AntiShake drops a click that follows the previous one too closely, so a quick double tap
        // sends one command.
        if(AntiShake.isFastDoubleClick()){
            return;
        }
        // Every keypad key maps to a command key from getRemoteCode's standard set and is sent
        // with flag 2; power is the only key that sends another flag.
        switch (v.getId()) {
            case R.id.irButtonPower://电源
                // ispower starts true, so the first press sends "power" with flag 1, sets the
                // remote's power to 0 and passes 0 with the object id to RCDeviceManage. The next
                // press sends flag 0 and stores 1, and later presses alternate.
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
                // Sent after either power branch. Each sendRemote call starts its own thread, so
                // the order of this send and the power send is not fixed.
                sendRemote("boot",2);
                break;
            case R.id.irButtonVolumeAdd://加音量
                sendRemote("vol+",2);
                break;

            case R.id.irButtonVolumeMinus://减音量
                sendRemote("vol-",2);
                break;
            case R.id.irButtonMute://静音
                sendRemote("mute",2);
                break;
            case R.id.irButtonBack://返回
                sendRemote("back",2);
                break;
            case R.id.irButtonMenu://打开家庭界面
                sendRemote("boot",2);
                break;
            case R.id.irButtonInput://主页
                sendRemote("boot",2);
                break;
            case R.id.irButtonProgramAdd://频道加
                sendRemote("ch+",2);
                break;
            case R.id.irButtonProgramMinus://频道减
                sendRemote("ch-",2);
                break;
            case R.id.irButtonUp://上
                sendRemote("up",2);
                break;
            case R.id.irButtonDown://下
                sendRemote("down",2);
                break;
            case R.id.irButtonLeft://左
                sendRemote("left",2);
                break;
            case R.id.irButtonRight://右
                sendRemote("right",2);
                break;
            case R.id.irButtonOk://确
                sendRemote("ok",2);
                break;
            case R.id.irButtonDotDash://-/--
                sendRemote("-/--",2);
                break;
            case R.id.irButton0://0
                sendRemote("0",2);
                break;
            case R.id.irButton1:
                sendRemote("1",2);
                break;


            case R.id.irButton2:
                sendRemote("2",2);
            break;

            case R.id.irButton3:
                sendRemote("3",2);
            break;

            case R.id.irButton4:
                sendRemote("4",2);
            break;

            case R.id.irButton5:
                sendRemote("5",2);
            break;

            case R.id.irButton6:
                sendRemote("6",2);
            break;

            case R.id.irButton7:
                sendRemote("7",2);
            break;

            case R.id.irButton8:
                sendRemote("8",2);
            break;

            case R.id.irButton9:
                sendRemote("9",2);
                break;


            case R.id.irButtonDigit://数字
                // Example starting with both panels hidden: a digit press takes the else branch,
                // skips the more-list block, shows the pad and sets isdigit false. A second digit
                // press takes the first branch, hides the pad and the bottom bar.
                if(!isdigit){
                    digitLinearLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    digitLinearLayout.setAnimation(animation);
                    isdigit=true;
                    irDigit.setBackgroundResource(R.drawable.rc_number);
                    bottomRelativeLayout.setVisibility(View.GONE);
                }else{
                    if (!ismore) {
                        mRecyclerView.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        mRecyclerView.setAnimation(animation);
                        ismore = true;
                        irMore.setBackgroundResource(R.drawable.rc_omit);
                        bottomRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    irDigit.setBackgroundResource(R.drawable.rc_control_down);
                    digitLinearLayout.setVisibility(View.VISIBLE);
                    digitLinearLayout.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                    digitLinearLayout.bringToFront();
                    isdigit=false;
                    bottomRelativeLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.irButtonMore://更多
                // Example with the digit pad open: a more press takes the else branch, closes the
                // pad, sets isdigit true, shows the list and sets ismore false. Another more press
                // hides the list and the bottom bar.
                if(!ismore){
                    mRecyclerView.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    mRecyclerView.setAnimation(animation);
                    ismore = true;
                    irMore.setBackgroundResource(R.drawable.rc_omit);
                    bottomRelativeLayout.setVisibility(View.GONE);
                }else{
                        if(!isdigit){
                            digitLinearLayout.setVisibility(View.GONE);
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                            animation.setInterpolator(new AccelerateInterpolator());
                            animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                            digitLinearLayout.setAnimation(animation);
                            isdigit=true;
                            irDigit.setBackgroundResource(R.drawable.rc_number);
                            bottomRelativeLayout.setVisibility(View.VISIBLE);
                        }
                        irMore.setBackgroundResource(R.drawable.rc_control_down);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerView.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                        mRecyclerView.bringToFront();
                        ismore=false;
                        bottomRelativeLayout.setVisibility(View.VISIBLE);
                    }

                break;
        }
    }

    //获取指令码,非标准按键放入更多列表
    private void getRemoteCode(){
        mainList=new ArrayList<>();
        mAdapter = new TVBoxAdapter(getActivity(),mainList);
        mRecyclerView.setAdapter(mAdapter);
        // rcCommand must be a JSON object of key to command object. If parsing fails, the
        // exception is caught, the list keeps whatever was added so far and message 1 is not sent.
        String remoteControl =((RCControlActivity) getActivity()).remoteControl.getRcCommand();
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                Object value =jsonObject.get(key);
                if(key.contains(keySuffix)) {
                    isExistence=true;
                }
                Gson gson = new Gson();
                OtherRemote otherRemote= gson.fromJson(value.toString(), OtherRemote.class);
                // This set matches the keys onClick sends, so those commands appear on the keypad
                // and not in the more list.
                if (!(key.equals("0") || key.equals("1")|| key.equals("2")|| key.equals("3") ||key.equals("4")||key.equals("5")||key.equals("6")
                        ||key.equals("7")||key.equals("8")||key.equals("9")||key.equals("power")
                        ||key.equals("mute")||key.equals("back")||key.equals("boot")
                        ||key.equals("-/--")||key.equals("vol+")||key.equals("vol-")||key.equals("up")
                        ||key.equals("down")||key.equals("left")||key.equals("right")||key.equals("ok")||key.equals("ch+")
                        ||key.equals("ch-")
                        )){
                    otherRemote.setKey(key);
                    otherRemote.setImageIcon(0);
                    if (!key.contains(keySuffix)) {
                        mainList.add(otherRemote);
                        JLog.i(value.toString() + "key:" + key);
                    }

                }
            }
            // The adapter refresh goes through mHandler and runs on a later pass of the handler's
            // message loop.
            mHandler.sendEmptyMessage(1);

        } catch (Exception e) {

            e.printStackTrace();
        }
        // The list starts hidden and is shown only by the more button or actionButton.
        mRecyclerView.setVisibility(View.GONE);
        mAdapter.setmItemOnClickListener(new TVBoxAdapter.ItemOnClickListener() {
            @Override
            public void itemOnClickListener(View view, OtherRemote mainBeens) {
                // Items from the more list are sent with flag 2, like the non-power keypad keys.
                sendRemote(mainBeens.getKey(),2);
            }
        });
        // Paging and pull-to-refresh are turned off because the list is built in full from
        // rcCommand.
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
    }

    /**
     * Created without an explicit Looper, so it handles messages on the thread that constructs the
     * fragment. sendRemote's worker thread posts message 2 here so the tip is shown on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // getResources needs the fragment to be attached; a message that arrives after
                    // detaching shows nothing.
                    if (getActivity() != null)
                        XlinkUtils.shortTips(getResources().getString(R.string.not_function));
                    break;
            }
        }
    };

    //取单个key获取数据
    private String getRemote(String keys){
        // Re-reads and re-parses the whole command JSON on every call and scans for an exact key
        // match. It returns that entry's src. It returns the sentinel string when no key matches
        // or when parsing throws; sendRemote compares against that same sentinel.
        String remoteControl =hostActivity.remoteControl.getRcCommand();
        JLog.json(remoteControl);
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                Object value =jsonObject.get(key);
                if(keys.equals(key)){
                    Gson gson = new Gson();
                    OtherRemote otherRemote= gson.fromJson(value.toString(), OtherRemote.class);
                    return  otherRemote.getSrc();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return "没有";
    }

    /**
     * Field used by the power case in onClick; inside sendRemote the parameter of the same name
     * hides it.
     */
    private boolean ispower=true;
    //发送指令
    private void sendRemote(final String keys, final int ispower){
       new Thread(new Runnable() {
           @Override
           public void run() {
               // Without any suffixed key in the table, only the plain key is looked up.
               if(!isExistence) {
                   String codes = getRemote(keys);
                   if (!codes.equals("没有")) {
                       String code = RemoteJson.SetCode(codes,ispower, hostActivity.remoteControl.getZip(),hostActivity.remoteControl.getObjectId());
                       boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, hostActivity.device.getXDevice());
                       JLog.i(keys + "\n" + codes + "\n" + isok);
                   } else {
                       JLog.i(keys + "\n" + codes);
                       mHandler.sendEmptyMessage(2);
                   }
               }else{
                   // Suffixed keys exist but isTakeback is set, so the plain key is used as in the
                   // first branch.
                   if(isTakeback){
                       String codes = getRemote(keys);
                       if (!codes.equals("没有")) {
                           String code = RemoteJson.SetCode(codes,ispower, hostActivity.remoteControl.getZip(),hostActivity.remoteControl.getObjectId());
                           boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, hostActivity.device.getXDevice());
                           JLog.i(keys + "\n" + codes + "\n" + isok);
                       } else {
                           JLog.i(keys + "\n" + codes);
                           mHandler.sendEmptyMessage(2);
                       }

                   }else {
                       // Example with keys "ok" and "ok_r": "ok_r" is found and sent. If only "ok"
                       // exists, the plain lookup below sends it. If neither exists, the tip is
                       // shown.
                       String codes = getRemote(keys + keySuffix);
                       if (!codes.equals("没有")) {
                           String code = RemoteJson.SetCode(codes,ispower, hostActivity.remoteControl.getZip(),hostActivity.remoteControl.getObjectId());
                           boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, hostActivity.device.getXDevice());
                           JLog.i(keys + keySuffix + "\n" + codes + "\n" + isok);
                       } else {
                           // Falls back to the plain key when the table has no suffixed variant
                           // for this key.
                           codes=getRemote(keys);
                           if(!codes.equals("没有")){
                               String code = RemoteJson.SetCode(codes,ispower, hostActivity.remoteControl.getZip(),hostActivity.remoteControl.getObjectId());
                               boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, hostActivity.device.getXDevice());
                               JLog.i(keys +"\n" + codes + "\n" + isok);
                           }else
                            {
                           JLog.i(keys + "\n" + codes);
                           mHandler.sendEmptyMessage(2);
                       }
                       }
                   }
               }
           }
       }).start();
    }

}
