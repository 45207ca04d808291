/*
 * A TV remote screen. It reads the IR command JSON of its host RCControlActivity, shows keys that
 * have no fixed button in a collapsible list, and sends the stored code for each pressed key.
 * onClick and the list's item listener map a press to a key name and pass it to sendRemote.
 * sendRemote runs on a worker thread: getRemote finds the key's src, RemoteJson.SetCode wraps it,
 * and the bytes go to the activity's device through RemoteListActivity.devicesend. The digit
 * keypad and the extra-key list share bottomRelativeLayout and are toggled through isdigit and
 * ismore. The host must be an RCControlActivity whose remoteControl is set before onViewCreated.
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
import com.garbeno.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Click handler for every fixed remote button. The toggle logic in onClick is repeated in the two
 * floating action buttons wired in initEven.
 */
public class TVFragment extends Fragment implements  View.OnClickListener  {

    /**
     * Shared container for both panels. It is made visible when either panel opens and hidden when
     * the open panel is closed.
     */
    private RelativeLayout bottomRelativeLayout;                                                           /* 底部展开区域 */
    /**
     * Their backgrounds switch between rc_omit or rc_number and rc_control_down, so the button
     * shows whether its panel is open.
     */
    private Button irMore ,irDigit;
    private TextView tvMorekeyTips;
    private FrameLayout topFrameLayout;
    private LinearLayout mainLinearLayout;
    private LinearLayout digitLinearLayout;                                                                /* 数键键盘 */
    private LinearLayout relativeLayoutVoice;                                                              /* 语音 */
    private FamiliarRefreshRecyclerView mRecyclerView;
    private ActionButton actionButton,actionButtonr;

    private TVBoxAdapter mAdapter;
    /**
     * True means the digit keypad is hidden. Opening the keypad sets it to false.
     */
    private boolean isdigit = true;
    /**
     * True means the extra-key list is hidden. This matches mRecyclerView being set to GONE during
     * setup.
     */
    private boolean ismore = true;
    /**
     * Used only when isExistence is true. When true, the next send uses the plain key; when false,
     * it tries the key plus "_r" first. It is one flag shared across all keys.
     */
    private boolean isTakeback = true;                                                                      /* 是否带返回按键 */
    /**
     * Set during setup if any command key contains "_r". This switches sendRemote into its
     * alternating mode for the rest of the fragment's life.
     */
    private boolean isExistence = false;                                                                    /* 是否存在R */
    /**
     * Keys listed in the extra-key panel. The adapter holds this same list, so entries added later
     * appear after notifyDataSetChanged.
     */
    private ArrayList<OtherRemote> mainList;
    /**
     * Suffix that marks the alternate code of a key, for example "ok_r" for "ok".
     */
    private String r = "_r";

    /**
     * Bound to the Looper of the thread that constructs the fragment. Worker threads from
     * sendRemote post here so that their UI work does not run off that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 1 refreshes the list after parsing; what 2 shows the not_function tip when a
            // key has no stored code.
            switch (msg.what){
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // A worker thread can post after the fragment has detached. The null check
                    // skips getResources(), which would throw in that case.
                    if (getActivity() != null)
                        XlinkUtils.shortTips(getResources().getString(R.string.not_function));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_tvbox, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initEven uses mRecyclerView, irMore, irDigit and
        // digitLinearLayout, which it assigns.
        initView(view);
        initEven(view);
    }

    /**
     * Wires the listeners and fills the extra-key list from the command JSON. It also attaches the
     * two floating buttons that toggle the panels.
     */
    private void initEven(View view) {
        /**
         * 查找控件
         */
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

        mainList = new ArrayList<>();
        mAdapter = new TVBoxAdapter(getActivity(),mainList);
        // Setting the adapter before parsing means the list is never shown without one.
        mRecyclerView.setAdapter(mAdapter);

        // The cast throws if the host is not an RCControlActivity. The command string is a JSON
        // object keyed by key name, whose values are parsed as OtherRemote.
        String remoteControl = ((RCControlActivity)getActivity()).remoteControl.getRcCommand();
        try {
            // A null or malformed string, or any value that Gson cannot parse, jumps to the catch.
            // Entries added so far stay in mainList, but message 1 is not sent.
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                Object value = jsonObject.get(key);
                // Each key is checked before filtering, so an "_r" key sets the flag even though
                // it is never listed.
                if (key.contains(r)){ isExistence = true; }
                Gson gson = new Gson();
                OtherRemote otherRemote = gson.fromJson(value.toString(), OtherRemote.class);
                // Keys that already have a fixed button are excluded. For example, keys {"power",
                // "home", "home_r"} set isExistence, add only "home" to the list, and skip
                // "home_r".
                if (!key.equals("0") && !key.equals("1") && !key.equals("2") && !key.equals("3") && !key.equals("4")
                        && !key.equals("5") && !key.equals("6") && !key.equals("7") && !key.equals("8") && !key.equals("9")
                        && !key.equals("power") && !key.equals("signal") && !key.equals("mute") && !key.equals("back")
                        && !key.equals("-/--") && !key.equals("vol+") && !key.equals("vol-") && !key.equals("up")
                        && !key.equals("down") && !key.equals("left")&& !key.equals("right") && !key.equals("ok")
                        && !key.equals("menu") && !key.equals("ch+") && !key.equals("ch-")){
                    otherRemote.setKey(key);
                    otherRemote.setImageIcon(0);
                    if (!key.contains(r)){
                        mainList.add(otherRemote);
                        JLog.i(value.toString()+ "key:" +key);
                    }
                }
            }
            // The refresh is posted rather than called, so it runs on the handler's thread after
            // setup returns.
            mHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list starts hidden, consistent with ismore being true.
        mRecyclerView.setVisibility(View.GONE);


        mAdapter.setmItemOnClickListener(new TVBoxAdapter.ItemOnClickListener() {
            @Override
            public void itemOnClickListener(View view, OtherRemote mainBeens) {
                // List items are sent with power argument 2, the same as every non-power button.
                sendRemote(mainBeens.getKey(),2);
            }
        });

        mRecyclerView.setLoadMoreEnabled(false);    // 是否启用加载更多
        mRecyclerView.setPullRefreshEnabled(false); // 是否启用下拉刷新


        /**
         * 数键键盘与其他按键的显示与隐藏
         */
        actionButton = (ActionButton)view.findViewById(R.id.action_button);
        actionButtonr = (ActionButton)view.findViewById(R.id.action_buttonr);
        bottomRelativeLayout = (RelativeLayout) view.findViewById(R.id.bottomRelativeLayout);

        actionButton.setSize(48.0F); // 设置大小
        actionButtonr.setSize(48.0F); // 设置大小

        actionButtonr.show();
        actionButton.show();
        actionButtonr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keypad open: hide it and the shared container, and play slide_out_bottom
                // starting now.
                if (!isdigit){                                      // false --> 数键键盘显示
                    JLog.i("点击这个-->5");
                    bottomRelativeLayout.setVisibility(View.GONE);
                    digitLinearLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    digitLinearLayout.setAnimation(animation);
                    isdigit = true;
                    irDigit.setBackgroundResource(R.drawable.rc_number);
                }else {                                             // true  --> 数键键盘隐藏
                    JLog.i("点击这个-->6");
                    // Before the keypad opens, the extra-key list is closed if it is open, so that
                    // only one panel shows at a time.
                    if (!ismore){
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
                    // Raises the keypad above its siblings in the parent's drawing order.
                    digitLinearLayout.bringToFront();
                    isdigit = false;
                    bottomRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // List open: close it, restore the rc_omit icon and hide the shared container.
                if (!ismore){
                    JLog.i("点击这个-->7");
                    mRecyclerView.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    mRecyclerView.setAnimation(animation);
                    ismore = true;
                    irMore.setBackgroundResource(R.drawable.rc_omit);
                    bottomRelativeLayout.setVisibility(View.GONE);
                }else {
                    JLog.i("点击这个-->8");
                    // The keypad is closed first if it is open, so that the list opens alone.
                    if (!isdigit){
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
     * Looks up the views used by the toggles. It must run before initEven.
     */
    private void initView(View view){
        mainLinearLayout        = (LinearLayout)    view.findViewById(R.id.mainLinearLayout);
        topFrameLayout          = (FrameLayout)     view.findViewById(R.id.topFrameLayout);
        digitLinearLayout       = (LinearLayout)    view.findViewById(R.id.digitLinearLayout);
        relativeLayoutVoice     = (LinearLayout)    view.findViewById(R.id.relativeLayoutVoice);
        mRecyclerView           = (FamiliarRefreshRecyclerView) view.findViewById(R.id.mRecyclerView);
        tvMorekeyTips           = (TextView)        view.findViewById(R.id.tv_morekey_tips);
        bottomRelativeLayout    = (RelativeLayout)  view.findViewById(R.id.bottomRelativeLayout);
        irMore                  = (Button)          view.findViewById(R.id.irButtonMore);
        irDigit                 = (Button)          view.findViewById(R.id.irButtonDigit);
    }

    /**
     * Starts true, so the first power press takes the on-to-off branch and sends "power" with 1.
     */
    private boolean ispower = true;                                     /* 是否开机，记录的电源状态0是关机，1是开机 */

    /**
     * 获取红外命令
     * @param keys
     * @return
     */
    private String getRemote(RCControlActivity activity, String keys){
        String remoteControl = activity.remoteControl.getRcCommand();
        // Logs the full command JSON on every lookup.
        JLog.json(remoteControl);
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                if (keys.equals(key)){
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
     * 发送红外命令
     * @param keys          按键值
     * @param ispower       电源参数 -- 电源键为0或1，其他按键为2
     */
    private void sendRemote(final String keys, final int ispower){
        // The activity is read on the calling thread and captured for the worker. The worker does
        // not call getActivity() itself.
        final RCControlActivity activity = (RCControlActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without any "_r" keys, each press sends the plain key's code, or shows the
                // not_function tip if the key is absent.
                if (!isExistence){                                                                                              // 不存在R
                    String codes = getRemote(activity, keys);
                    if (!codes.equals("没有")){
                        // SetCode receives the raw src, the power argument, and the remote's zip
                        // and objectId. Its string result is sent as bytes.
                        String code = RemoteJson.SetCode(codes,ispower,activity.remoteControl.getZip(),activity.remoteControl.getObjectId());
                        // The send result is only logged. A false result does not raise the tip.
                        boolean isok   =  RemoteListActivity.devicesend.sendData(code.getBytes(),null, activity.device.getXDevice());
                        JLog.i(keys + "\n"+codes + "\n" +isok);
                    }else {
                        JLog.i(keys + "\n"+codes);
                        mHandler.sendEmptyMessage(2);
                    }
                }else {
                    // Alternating mode. With isTakeback true, the plain code is sent and the flag
                    // flips to false, so the next press of any key tries its "_r" code.
                    if (isTakeback){
                        String codes = getRemote(activity, keys);
                        if (!codes.equals("没有")){
                            String code = RemoteJson.SetCode(codes,ispower,activity.remoteControl.getZip(),activity.remoteControl.getObjectId());
                            boolean isok   =  RemoteListActivity.devicesend.sendData(code.getBytes(),null, activity.device.getXDevice());
                            JLog.i(keys + "\n"+codes + "\n" +isok);
                            isTakeback = false;
                        }else {
                            JLog.i(keys + "\n"+codes);
                            mHandler.sendEmptyMessage(2);
                        }
                    }else {
                        // Example: press "ok", which sends "ok" and sets the flag to false. Press
                        // "up": if "up_r" exists it is sent and the flag returns to true;
                        // otherwise "up" is sent and the flag stays false.
                        String codes = getRemote(activity, keys + r);
                        if (!codes.equals("没有")){
                            String code = RemoteJson.SetCode(codes,ispower,activity.remoteControl.getZip(),activity.remoteControl.getObjectId());
                            boolean isok   =  RemoteListActivity.devicesend.sendData(code.getBytes(),null, activity.device.getXDevice());
                            JLog.i(keys + r+ "\n"+codes + "\n" +isok);
                            isTakeback = true;
                        }else {
                            // Fallback when the "_r" code is missing. isTakeback is left false, so
                            // later presses still try the "_r" form first.
                            codes = getRemote(activity, keys);
                            if (!codes.equals("没有")){
                                String code = RemoteJson.SetCode(codes,ispower,activity.remoteControl.getZip(),activity.remoteControl.getObjectId());
                                boolean isok   =  RemoteListActivity.devicesend.sendData(code.getBytes(),null, activity.device.getXDevice());
                                JLog.i(keys + "\n"+codes + "\n" +isok);
                            }else {
                                JLog.i(keys + "\n"+codes);
                                mHandler.sendEmptyMessage(2);
                            }
                        }

                    }
                }
            }
        }).start();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View view) {
        // Clicks that Utils.isFastDoubleClick() reports as too quick are dropped entirely,
        // including the panel toggles.
        if (!Utils.isFastDoubleClick()) {
            switch (view.getId()){
                case R.id.irButtonPower:
                    // Turning off sends "power" with 1; turning on sends it with 0. Each branch
                    // also records the new state as 0 or 1 on remoteControl and in RCDeviceManage
                    // under the remote's objectId.
                    if (ispower){                                                                                       // 开机-->关机
                        sendRemote("power",1);
                        ((RCControlActivity)   getActivity()).remoteControl.setIspower(0);
                        RCDeviceManage.getInstance().setVDevicPower(0,((RCControlActivity)   getActivity()).remoteControl.getObjectId());
                        ispower = false;
                    }else {                                                                                             // 关机-->开机
                        sendRemote("power",0);
                        ispower = true;
                        ((RCControlActivity)   getActivity()).remoteControl.setIspower(1);
                        RCDeviceManage.getInstance().setVDevicPower(1,((RCControlActivity)   getActivity()).remoteControl.getObjectId());
                    }
                    break;
                case R.id.irButtonInput:
                    sendRemote("signal",2);
                    break;
                case R.id.irButtonMenu:
                    sendRemote("menu",2);
                    break;
                case R.id.irButtonMute:                                             // 静音
                    sendRemote("mute",2);
                    break;
                case R.id.irButtonBack:                                             // 返回
                    sendRemote("back",2);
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
                case R.id.irButtonDotDash:                                          // 节目键--/--
                    sendRemote("-/--",2);
                    break;
                case R.id.irButton0:
                    sendRemote("0",2);
                    break;
                case R.id.irButtonVolumeAdd:                                        // 增加音量
                    sendRemote("vol+",2);
                    break;
                case R.id.irButtonVolumeMinus:                                      // 减少音量
                    sendRemote("vol-",2);
                    break;
                case R.id.irButtonUp:                                               // 上
                    sendRemote("up",2);
                    break;
                case R.id.irButtonDown:                                             // 下
                    sendRemote("down",2);
                    break;
                case R.id.irButtonLeft:                                             // 左
                    sendRemote("left",2);
                    break;
                case R.id.irButtonRight:                                            // 右
                    sendRemote("right",2);
                    break;
                case R.id.irButtonOk:                                               // ok
                    sendRemote("ok",2);
                    break;
                // Same toggle as actionButton: close the list if it is open; otherwise close the
                // keypad and open the list.
                case R.id.irButtonMore:                                             // 其他按键触摸展开
                    if (!ismore){
                        JLog.i("点击这个-->1");
                        mRecyclerView.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        mRecyclerView.setAnimation(animation);
                        ismore = true;
                        irMore.setBackgroundResource(R.drawable.rc_omit);
                        bottomRelativeLayout.setVisibility(View.GONE);
                    }else {
                        JLog.i("点击这个-->2");
                        if (!isdigit){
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
                    break;
                // Same toggle as actionButtonr. The close branch here also hides mRecyclerView and
                // the shared container.
                case R.id.irButtonDigit:
                    if (!isdigit){
                        JLog.i("点击这个-->3");
                        digitLinearLayout.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        digitLinearLayout.setAnimation(animation);
                        isdigit = true;
                        irDigit.setBackgroundResource(R.drawable.rc_number);
                        mRecyclerView.setVisibility(View.GONE);
                        bottomRelativeLayout.setVisibility(View.GONE);
                    }else {
                        JLog.i("点击这个-->4");
                        if (!ismore){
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
                    break;
                // Channel up and down are sent as "ch+" and "ch-", keys that the setup filter
                // keeps out of the extra-key list.
                case R.id.irButtonProgramAdd:
                    sendRemote("ch+",2);
                    break;
                case R.id.irButtonProgramMinus:
                    sendRemote("ch-",2);
                    break;

                default:
                    break;
            }
        }
    }

}
