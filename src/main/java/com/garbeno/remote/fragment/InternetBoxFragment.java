/*
 * Shows a set-top box remote whose fixed buttons, "more" list and two floating action buttons all
 * end in sendRemote. sendRemote looks up the key's code in the JSON command map held by the
 * hosting RCControlActivity, encodes it with RemoteJson.SetCode and sends it through
 * RemoteListActivity.devicesend on a worker thread. initEven reads the key set once: keys outside
 * the fixed button set fill the more list, and any key containing "_r" marks that alternate codes
 * exist. Which panel is open lives in isdigit and ismore, shared by the action buttons and the
 * More and Digit buttons; initView must run before initEven because the listeners use the views it
 * looks up.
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

/**
 * The host activity must be an RCControlActivity, since every key path casts getActivity() to it
 * and reads remoteControl and device from it.
 */
public class InternetBoxFragment extends Fragment implements View.OnClickListener {
    private FamiliarRefreshRecyclerView mRecyclerView;
    /**
     * Holds only the command keys with no fixed button, in the order the JSON iterator returns
     * them.
     */
    private ArrayList<OtherRemote> mainList;
    private TVBoxAdapter mAdapter;
    private  ActionButton actionButton;
    private  ActionButton actionButtonr;
    private   RelativeLayout bottomRelativeLayout;
    private LinearLayout relativeLayoutVoice;
    private FrameLayout topFrameLayout;
    private LinearLayout mainLinearLayout;
    private LinearLayout digitLinearLayout;
    private TextView tvMorekeyTips;
    private Button irMore;
    private Button irDigit;
    /**
     * isdigit and ismore are true while their panel is closed, so false means that panel is
     * showing; every toggle closes the other panel before opening its own, so at most one is
     * false.
     */
    private boolean isdigit = true;
    private boolean ismore = true;
    /**
     * Consulted only when isExistence is set: true sends the plain key, false tries the "_r"
     * variant first and falls back to the plain key.
     */
    private boolean isTakeback = true;
    /**
     * Set by initEven as soon as any command key contains r.
     */
    private boolean isExistence = false;
    /**
     * Suffix appended to a key name to form its alternate code key, e.g. "ok" becomes "ok_r".
     */
    private String r = "_r";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_tvbox, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first: initEven's listeners and the list setup use mRecyclerView,
        // digitLinearLayout, irMore, irDigit and bottomRelativeLayout, which initView assigns.
        initView(view);
        initEven(view);

    }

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

        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set to
        // the intrinsic minimum size first or the icon would not draw at its size.
        Drawable img = getResources().getDrawable(
                R.drawable.rc_ott_home);
        img.setBounds(0, 0,img.getMinimumWidth(),img.getMinimumHeight());
        // The input button is relabelled as home; onClick still sends the "boot" key for it.
        Button Input=(Button) view.findViewById(R.id.irButtonInput);
        Input.setText(getResources().getString(R.string.tv_home));
        Input.setCompoundDrawables(null,img,null,null);

        // The list view starts GONE below, so mainList is filled before the user can first open
        // it.
        mainList = new ArrayList<>();
        mAdapter = new TVBoxAdapter(getActivity(), mainList);
        mRecyclerView.setAdapter(mAdapter);
       // The command string is a JSON object mapping key names to code objects; the same string is
       // parsed again on each lookup in getRemote.
       String rc= ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
        try {
            JSONObject jsonObject = new JSONObject(rc);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            while(keyIter.hasNext()){
                key = keyIter.next();
                  // Any key containing "_r" counts, e.g. "ok_r" and also "sub_ratio": both set
                  // isExistence and neither reaches the list, while a key such as "guide" is not
                  // in the fixed set and becomes a list item.
                  if (key.contains(r)){
                      // the remote has alternate "_r" codes
                      isExistence=true;
                  } else if (!java.util.Arrays.asList("power", "boot", "menu", "back", "mute", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                          "-/--", "vol+", "vol-", "up", "down", "left", "right", "ok", "ch+", "ch-").contains(key)) {
                      // keys without a fixed button go to the more list
                      OtherRemote otherRemote = new Gson().fromJson(jsonObject.get(key).toString(), OtherRemote.class);
                      // The key name lives only in the JSON key, not in its value, so it is copied
                      // in here for the item click to look the code up again.
                      otherRemote.setKey(key);
                      mainList.add(otherRemote);
                  }
            }
        } catch (Exception e) {
            // On a parse failure the items added so far stay, the remaining keys are skipped and
            // the user sees no message.
            e.printStackTrace();
        }
        // Hidden to match ismore starting true (list closed).
        mRecyclerView.setVisibility(View.GONE);


        mAdapter.setmItemOnClickListener(new TVBoxAdapter.ItemOnClickListener() {
            @Override
            public void itemOnClickListener(View view, OtherRemote mainBeens) {
                // List items use mode 2, the same as every ordinary button.
                sendRemote(mainBeens.getKey(),2);
            }
        });

        // The list is fixed once built, so pull refresh and load more are turned off.
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        actionButton = (ActionButton) view.findViewById(R.id.action_button);
        actionButtonr = (ActionButton) view.findViewById(R.id.action_buttonr);
        actionButton.setVisibility(View.GONE);
        actionButtonr.setVisibility(View.GONE);
        // Looks up the same view initView already stored.
        bottomRelativeLayout= (RelativeLayout) view.findViewById(R.id.bottomRelativeLayout);
        actionButton.setSize(48);
        actionButtonr.setSize(48);
        actionButtonr.show();
        actionButton.show();
        // Mirrors the Digit button: opening closes the more list first; closing also hides
        // bottomRelativeLayout, which holds both panels.
        actionButtonr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isdigit) {
                    bottomRelativeLayout.setVisibility(View.GONE);
                    digitLinearLayout.setVisibility(View.GONE);
                    Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    a.setInterpolator(new AccelerateInterpolator());
                    // Starting at the current time plays the slide-out at once instead of waiting
                    // for the view's first drawn frame.
                    a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    digitLinearLayout.setAnimation(a);
                    isdigit = true;
                    irDigit.setBackgroundResource(R.drawable.rc_number);

                } else {
                    if (!ismore) {

                        mRecyclerView.setVisibility(View.GONE);
                        Animation a = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.slide_out_bottom);
                        a.setInterpolator(new AccelerateInterpolator());
                        a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        mRecyclerView.setAnimation(a);
                        ismore = true;
                        irMore.setBackgroundResource(R.drawable.rc_omit);
                    }
                    irDigit.setBackgroundResource(R.drawable.rc_control_down);
                    digitLinearLayout.setVisibility(View.VISIBLE);
                    // The slide-in comes from AnimationUtils.makeInChildBottomAnimation, while the
                    // slide-out uses the slide_out_bottom resource.
                    digitLinearLayout.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                    // Raises the panel above its siblings in the shared container so it is drawn
                    // on top.
                    digitLinearLayout.bringToFront();
                    isdigit = false;
                    bottomRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Mirrors the More button: opening closes the digit panel first; closing also hides
        // bottomRelativeLayout.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ismore) {

                    mRecyclerView.setVisibility(View.GONE);
                    Animation a = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.slide_out_bottom);
                    a.setInterpolator(new AccelerateInterpolator());
                    a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    mRecyclerView.setAnimation(a);
                    ismore = true;
                    irMore.setBackgroundResource(R.drawable.rc_omit);
                    bottomRelativeLayout.setVisibility(View.GONE);
                } else {
                    if (!isdigit) {
                        digitLinearLayout.setVisibility(View.GONE);
                        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        a.setInterpolator(new AccelerateInterpolator());
                        a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        digitLinearLayout.setAnimation(a);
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
     * Stores the views the toggles and list need and hides bottomRelativeLayout so both panels
     * start closed.
     */
    private void initView(View view) {
        mainLinearLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);

        topFrameLayout = (FrameLayout) view.findViewById(R.id.topFrameLayout);
        digitLinearLayout= (LinearLayout) view.findViewById(R.id.digitLinearLayout);
        relativeLayoutVoice= (LinearLayout) view.findViewById(R.id.relativeLayoutVoice);
        mRecyclerView = (FamiliarRefreshRecyclerView) view.findViewById(R.id.mRecyclerView);

        tvMorekeyTips = (TextView) view.findViewById(R.id.tv_morekey_tips);

        bottomRelativeLayout= (RelativeLayout) view.findViewById(R.id.bottomRelativeLayout);
        bottomRelativeLayout.setVisibility(View.GONE);
        irMore= (Button) view.findViewById(R.id.irButtonMore);
        irDigit= (Button) view.findViewById(R.id.irButtonDigit);

    }

    /**
     * 获取对应的红外码
     * @param keys
     * @return
     */
    private String getRemote(RCControlActivity activity, String keys){
        // Parses the whole command map on every call and scans its keys for an exact,
        // case-sensitive match; the matching value becomes an OtherRemote whose src is returned.
        String rc= activity.remoteControl.getRcCommand();
        // Logs the full command map on every key press.
        JLog.json(rc);
        try {
            JSONObject jsonObject = new JSONObject(rc);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            while(keyIter.hasNext()){
                key = keyIter.next();
                if (keys.equals( key)){
                    Object value = jsonObject.get(key);
                    Gson gson=new Gson();
                    OtherRemote otherRemote=gson.fromJson(value.toString(),OtherRemote.class);
                    return otherRemote.getSrc();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sentinel for both "key absent" and "parse failed"; sendRemote compares against this
        // exact string, so the two must change together.
        return "没有";
    }


    /**
     * 发送按键
     * @param keys
     * @param ispower
     */
    private void sendRemote(String keys,int ispower){
        // Captured on the calling thread before the worker starts; the worker never calls
        // getActivity() itself.
        final RCControlActivity activity = (RCControlActivity) getActivity();
        // Each press starts its own thread, so the send order of rapid presses is not guaranteed.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Example: with isExistence set and isTakeback false, pressing up looks for
                // "up_r", then "up", and shows the not-available tip only if both are absent.
                if (!isExistence){
                    String codes=getRemote(activity, keys);
                    if (!codes.equals("没有")){
                        // ispower is 1 or 0 for the two alternating power presses and 2 for every
                        // other key; zip and objectId come from the current remote.
                        String code= RemoteJson.SetCode(codes,ispower,activity.remoteControl.getZip(),activity.remoteControl.getObjectId());
                        // The send result is only logged; a failed send shows the user nothing.
                        boolean isok=  RemoteListActivity.devicesend.sendData( code.getBytes(),null,activity.device.getXDevice());
                        JLog.i(keys+"\n"+codes+"\n"+isok);
                    }else{
                        JLog.i(keys+"\n"+codes);
                        // UI work cannot run on this worker, so the tip is requested through
                        // mHandler with what 2.
                        mHandler.sendEmptyMessage(2);
                    }
                }else {
                    if (isTakeback){
                        String codes=getRemote(activity, keys);
                        if (!codes.equals("没有")){
                            String code= RemoteJson.SetCode(codes,ispower,activity.remoteControl.getZip(),activity.remoteControl.getObjectId());
                            boolean isok=  RemoteListActivity.devicesend.sendData( code.getBytes(),null,activity.device.getXDevice());
                            JLog.i(keys+"\n"+codes+"\n"+isok);
                        }else{
                            JLog.i(keys+"\n"+codes);
                            mHandler.sendEmptyMessage(2);
                        }
                    }else {
                        // Alternate path: the "_r" code is tried first.
                        String codes=getRemote(activity, keys+r);
                        if (!codes.equals("没有")){
                            String code= RemoteJson.SetCode(codes,ispower,activity.remoteControl.getZip(),activity.remoteControl.getObjectId());
                            boolean isok=  RemoteListActivity.devicesend.sendData( code.getBytes(),null,activity.device.getXDevice());
                            JLog.i(keys+r+"\n"+codes+"\n"+isok);
                        }else{
                            // Fallback to the plain key when no "_r" code exists for it.
                            codes=getRemote(activity, keys);
                            if (!codes.equals("没有")){
                                String code= RemoteJson.SetCode(codes,ispower,activity.remoteControl.getZip(),activity.remoteControl.getObjectId());
                                boolean isok=  RemoteListActivity.devicesend.sendData( code.getBytes(),null,activity.device.getXDevice());
                                JLog.i(keys+"\n"+codes+"\n"+isok);
                            }else{
                                JLog.i(keys+"\n"+codes);
                                mHandler.sendEmptyMessage(2);
                            }
                        }
                    }

                }

            }
        }).start();

    }
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * messages from sendRemote's worker are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // what 1 refreshes the more list.
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // A message can arrive after the fragment has left its activity, when
                    // getResources() would throw, so the tip is skipped then.
                    if (getActivity() != null)
                        XlinkUtils.shortTips(getResources().getString(R.string.not_function));
                    break;
            }
        }
    };
    /**
     * Alternates the power code: true means the next press sends mode 1, false means mode 0.
     */
    private boolean ispower=true;
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View view) {
        // The whole switch is skipped whenever AntiShake.isFastDoubleClick() returns true, so such
        // a click sends nothing and toggles no panel.
        if (!AntiShake.isFastDoubleClick()){


        switch (view.getId()) {
            case R.id.irButtonPower:
                // Trace: the first press sends "power" with 1 and stores power 0 in both
                // remoteControl and RCDeviceManage; the second sends 0 and stores 1; the third
                // repeats the first.
                if (ispower){
                    sendRemote("power",1);
                    ((RCControlActivity)getActivity()).remoteControl.setIspower(0);
                    RCDeviceManage.getInstance().setVDevicPower(0,((RCControlActivity)getActivity()).remoteControl.getObjectId());
                    ispower=false;
                }else{
                    sendRemote("power",0);
                    ispower=true;
                    ((RCControlActivity)getActivity()).remoteControl.setIspower(1);
                    RCDeviceManage.getInstance().setVDevicPower(1,((RCControlActivity)getActivity()).remoteControl.getObjectId());
                }
                // falls through: the power key also sends the home key
            case R.id.irButtonInput:

                // The key name is "boot" although the button shows the home label.
                sendRemote("boot",2);
                break;
            case R.id.irButtonMenu:
                sendRemote("menu",2);
                break;
            case R.id.irButtonBack:
                sendRemote("back",2);
                break;
            case R.id.irButtonMute:
                sendRemote("mute",2);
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
            case R.id.irButtonDotDash:
                // Key name for the dot-dash button.
                sendRemote("-/--",2);
                break;
            case R.id.irButton0:
                sendRemote("0",2);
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
            case R.id.irButtonMore:
                // Opening the list first closes the digit panel, so only one panel is visible at a
                // time. Opening also shows bottomRelativeLayout, which holds both panels.
                if (!ismore) {
                    // Closing through this button leaves bottomRelativeLayout visible, unlike
                    // actionButton's close path.
                    mRecyclerView.setVisibility(View.GONE);
                    Animation a = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.slide_out_bottom);
                    a.setInterpolator(new AccelerateInterpolator());
                    a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    mRecyclerView.setAnimation(a);
                    ismore = true;
                    irMore.setBackgroundResource(R.drawable.rc_omit);
                } else {
                    if (!isdigit) {
                        digitLinearLayout.setVisibility(View.GONE);
                        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        a.setInterpolator(new AccelerateInterpolator());
                        a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        digitLinearLayout.setAnimation(a);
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
                break;
            case R.id.irButtonDigit:
                // Same toggle as actionButtonr, except closing here leaves bottomRelativeLayout
                // visible; opening closes the more list first so only one panel shows.
                if (!isdigit) {
                    digitLinearLayout.setVisibility(View.GONE);
                    Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    a.setInterpolator(new AccelerateInterpolator());
                    a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    digitLinearLayout.setAnimation(a);
                    isdigit = true;
                    irDigit.setBackgroundResource(R.drawable.rc_number);

                } else {
                    if (!ismore) {

                        mRecyclerView.setVisibility(View.GONE);
                        Animation a = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.slide_out_bottom);
                        a.setInterpolator(new AccelerateInterpolator());
                        a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        mRecyclerView.setAnimation(a);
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
                break;
            case R.id.irButtonProgramAdd:
                // Program up and down use the key names "ch+" and "ch-".
                sendRemote("ch+",2);
                break;
            case R.id.irButtonProgramMinus:
                sendRemote("ch-",2);
                break;
            // Ids without a case do nothing.
            default:
        }}
    }
}
