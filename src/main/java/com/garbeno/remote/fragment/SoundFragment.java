/*
 * Shows a sound-system remote screen inside RCControlActivity and turns each button press into a
 * command sent to the paired device. When the view is created, the layout is relabeled and wired
 * to this fragment's click handler, and the host's JSON command table is scanned once: keys
 * outside the fixed set of standard button names become rows in an extra-keys list that starts
 * hidden. Each press maps to a key name; sendRemote finds that key's code on a background thread
 * through getRemote, builds a payload with RemoteJson.SetCode and passes it to
 * RemoteListActivity.devicesend. Two flags keep the digit pad and the extra-keys list from being
 * open together, and mHandler carries list refreshes and error tips back to the main thread.
 */
package com.garbeno.remote.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

public class SoundFragment extends Fragment implements View.OnClickListener {
    private LinearLayout relativeLayoutVoice;
    private RelativeLayout bottomRelativeLayout;
    private FamiliarRefreshRecyclerView mRecyclerView;
    private TVBoxAdapter mAdapter;
    /**
     * Rows of the extra-keys list, filled once in initEven and shared with mAdapter, which is
     * built on this same list object.
     */
    private ArrayList<OtherRemote> mainList;
    private TextView tvProgram, tvMorekeyTips;
    private FrameLayout topFrameLayout;
    private LinearLayout digitLinearLayout;
    private ActionButton actionButton, actionButtonr;
    /**
     * isdigit true means the digit pad is hidden and ismore true means the extra-keys list is
     * hidden, so both panels start closed. isExistence turns true in initEven if any command key
     * contains rSuffix. isTakeback only chooses which lookup branch sendRemote takes.
     */
    private boolean isdigit = true, ismore = true,isTakeback = true,isExistence = false;
    /**
     * Suffix marking an alternate variant of a key, such as "vol+_r" beside "vol+". Such keys
     * never get their own list row; sendRemote may try them first.
     */
    private String rSuffix="_r";
    private LinearLayout mainLinearLayout;

    /**
     * Runs on the thread that created the fragment, so background work in sendRemote posts here
     * instead of touching views or showing tips itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refreshes the extra-keys list once initEven has filled mainList.
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                // Sent when no code is found for a pressed key; the tip shows only while the
                // fragment is still attached, because getResources needs a host activity.
                case 2:
                    if (getActivity() != null)
                        XlinkUtils.shortTips(getResources().getString(R.string.not_function));
                    break;
            }
        }
    };
    /**
     * Tracks which power code goes out next; the first press sends power with 1, and each later
     * press alternates between 0 and 1.
     */
    private boolean ispower = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the root means the layout_* attributes on the layout's root element are
        // not resolved against container.
        return inflater.inflate(R.layout.fragment_tvbox, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initEven hands the adapter to mRecyclerView, which
        // initView looks up.
        initView(view);
        initEven(view);
    }

    /**
     * Routes every remote button to onClick, then builds the extra-keys list from the host's
     * command JSON and wires its rows to sendRemote. The host must be an RCControlActivity whose
     * remoteControl is already set, or the cast or the lookup fails.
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

        mainList = new ArrayList<>();
        mAdapter = new TVBoxAdapter(getActivity(), mainList);
        mRecyclerView.setAdapter(mAdapter);
        // The command table is a JSON object whose keys are button names and whose values are
        // objects that Gson maps onto OtherRemote.
        String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                Object value = jsonObject.get(key);
                // Any single key with the suffix is enough to switch sendRemote into its
                // suffix-aware branches for every press.
                if (key.contains(rSuffix)){
                    isExistence = true;
                }
                Gson gson = new Gson();
                OtherRemote otherRemote = gson.fromJson(value.toString(), OtherRemote.class);
                // Keys that already have a fixed button on screen are skipped, so only extra
                // functions become list rows. For example, with keys power, eq and eq_r, power is
                // skipped, eq becomes a row and eq_r is left out by the suffix check below, though
                // it still set isExistence.
                if (!key.equals("0") && !key.equals("1") && !key.equals("2") && !key.equals("3") && !key.equals("4") && !key.equals("5") && !key.equals("6")
                        && !key.equals("7") && !key.equals("8") && !key.equals("9") && !key.equals("power") && !key.equals("signal")
                        && !key.equals("mute") && !key.equals("play") && !key.equals("pause") && !key.equals("-/--") && !key.equals("vol+")
                        && !key.equals("vol-") && !key.equals("up") && !key.equals("down") && !key.equals("left")
                        && !key.equals("right") && !key.equals("ok") && !key.equals("menu") && !key.equals("ch+") && !key.equals("ch-")) {
                    otherRemote.setKey(key);
                    // Icon 0 is given to every row built here.
                    otherRemote.setImageIcon(0);
                    if (!key.contains(rSuffix)) {
                        mainList.add(otherRemote);
                        JLog.i(value.toString() + "key:" + key);
                    }
                }
            }
            // The refresh goes through mHandler rather than calling the adapter directly. If the
            // JSON fails to parse, the catch below skips this refresh and the list keeps whatever
            // rows were added before the failure.
            mHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hidden to match the starting state of ismore; the More buttons reveal it.
        mRecyclerView.setVisibility(View.GONE);
        mAdapter.setmItemOnClickListener(new TVBoxAdapter.ItemOnClickListener() {
            @Override
            public void itemOnClickListener(View view, OtherRemote mainBeens) {
                // Extra keys always go out with the same 2 used for ordinary buttons, keyed by the
                // row's stored key name.
                sendRemote(mainBeens.getKey(),2);
            }
        });
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
    }

    /**
     * Looks up the panels and relabels three shared layout buttons for this device type. Their ids
     * stay the same, so onClick maps them to menu, play and pause instead of what the ids suggest.
     */
    private void initView(View view) {
        mainLinearLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
        topFrameLayout = (FrameLayout) view.findViewById(R.id.topFrameLayout);
        digitLinearLayout = (LinearLayout) view.findViewById(R.id.digitLinearLayout);
        relativeLayoutVoice = (LinearLayout) view.findViewById(R.id.relativeLayoutVoice);
        mRecyclerView = (FamiliarRefreshRecyclerView) view.findViewById(R.id.mRecyclerView);
        tvMorekeyTips = (TextView) view.findViewById(R.id.tv_morekey_tips);
        bottomRelativeLayout = (RelativeLayout) view.findViewById(R.id.bottomRelativeLayout);
        tvProgram = (TextView) view.findViewById(R.id.rc_text_program);
        // The program row's label is set to change_music; its plus and minus buttons send cut+ and
        // cut- in onClick.
        tvProgram.setText(getResources().getString(R.string.change_music));

        Resources resources = this.getResources();
        Button inputButton = (Button) view.findViewById(R.id.irButtonInput);
        inputButton.setText(getResources().getString(R.string.allone_menu));
        Drawable drawable = resources.getDrawable(R.drawable.rc_menu);
        // setCompoundDrawables draws with the drawable's own bounds, so without this setBounds
        // call the icon would have zero size and not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        inputButton.setCompoundDrawables(null, drawable, null, null);

        Button backButton = (Button) view.findViewById(R.id.irButtonBack);
        backButton.setText(getResources().getString(R.string.play));
        drawable = resources.getDrawable(R.drawable.rc_dvd_play);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        backButton.setCompoundDrawables(null, drawable, null, null);

        Button menuButton = (Button) view.findViewById(R.id.irButtonMenu);
        menuButton.setText(getResources().getString(R.string.pause));
        drawable = resources.getDrawable(R.drawable.rc_dvd_stop);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        menuButton.setCompoundDrawables(null, drawable, null, null);

        // The two floating buttons repeat the on-screen toggles: actionButtonr behaves like
        // irButtonDigit and actionButton like irButtonMore.
        actionButton = (ActionButton) view.findViewById(R.id.action_button);
        actionButtonr = (ActionButton) view.findViewById(R.id.action_buttonr);
        bottomRelativeLayout = (RelativeLayout) view.findViewById(R.id.bottomRelativeLayout);
        actionButton.setSize(48.0F);
        actionButtonr.setSize(48.0F);
        actionButtonr.show();
        actionButton.show();
        actionButtonr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Digit pad open: slide it out, mark it hidden and hide the shared bottom area as
                // well.
                if (!isdigit) {
                    digitLinearLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    animation.setInterpolator(new AccelerateInterpolator());
                    //设置开始时间
                    animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    digitLinearLayout.setAnimation(animation);
                    isdigit = true;
                    bottomRelativeLayout.setVisibility(View.GONE);
                } else {
                    // Opening the pad first closes the extra-keys list if it is open, so the two
                    // panels never show at the same time.
                    if (!ismore) {
                        mRecyclerView.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        animation.setInterpolator(new AccelerateInterpolator());
                        //设置开始时间
                        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        mRecyclerView.setAnimation(animation);
                        ismore = true;
                    }
                    digitLinearLayout.setVisibility(View.VISIBLE);
                    // bringToFront puts the pad above its siblings in the parent, since both
                    // panels are drawn in the same place.
                    digitLinearLayout.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                    digitLinearLayout.bringToFront();
                    isdigit = false;
                    // The bottom area stays visible whenever either panel is open and is hidden
                    // only when the open panel is closed.
                    bottomRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same logic as the digit toggle with the roles swapped: close the list if it is
                // open, otherwise close the pad if needed and open the list.
                if (!ismore) {
                    mRecyclerView.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    animation.setInterpolator(new AccelerateInterpolator());
                    //设置开始时间
                    animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                    mRecyclerView.setAnimation(animation);
                    ismore = true;
                    bottomRelativeLayout.setVisibility(View.GONE);
                } else {
                    if (!isdigit) {
                        digitLinearLayout.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        animation.setInterpolator(new AccelerateInterpolator());
                        //设置开始时间
                        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        digitLinearLayout.setAnimation(animation);
                        isdigit = true;
                    }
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
     * Finds the entry whose key exactly equals keys and returns its src field. The command JSON is
     * parsed again on every call, so changes to the host's remoteControl are picked up. The
     * sentinel string at the end is returned when no key matches or parsing throws, and callers
     * compare against that exact literal.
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
                    // The loop stops at the first match; JSON object keys are unique, so at most
                    // one entry can match.
                    return otherRemote.getSrc();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "没有";
    }

    /**
     * Sends the code for one key on a new thread so the lookup and device send stay off the main
     * thread. ispower is passed through to RemoteJson.SetCode unchanged; a missing code posts
     * message 2 for the error tip.
     */
    private void sendRemote(final String keys, final int ispower) {
        // The activity is read here on the calling thread so the background thread does not call
        // getActivity itself.
        final RCControlActivity activity = (RCControlActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No suffixed keys in this command table, so only the plain key is tried.
                if (!isExistence){
                    String codes = getRemote(activity, keys);
                    if (!codes.equals("没有")) {
                        String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
                                activity.remoteControl.getObjectId());
                        // The payload string is sent as bytes in the platform default charset to
                        // the host's device; the returned success flag is only logged.
                        boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                        JLog.i(keys + "\n" + codes + "\n" + isok);
                    } else {
                        JLog.i(keys + "\n" + codes);
                        mHandler.sendEmptyMessage(2);
                    }
                }else {
                    // Suffixed keys exist, but with isTakeback true the plain key is still used.
                    if (isTakeback){
                        String codes = getRemote(activity, keys);
                        if (!codes.equals("没有")) {
                            String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
                                    activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys + "\n" + codes + "\n" + isok);
                        } else {
                            JLog.i(keys + "\n" + codes);
                            mHandler.sendEmptyMessage(2);
                        }
                    }else {
                        // With isTakeback false the suffixed variant wins, for example vol+_r
                        // before vol+; the plain key is tried only if no variant exists, and the
                        // tip appears only if both are missing.
                        String codes = getRemote(activity, keys+rSuffix);
                        if (!codes.equals("没有")) {
                            String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
                                    activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys+rSuffix + "\n" + codes + "\n" + isok);
                        } else {
                            codes = getRemote(activity, keys);
                            if (!codes.equals("没有")) {
                                String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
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
    public void onClick(View v) {
        // Presses that AntiShake reports as a fast double click are dropped entirely, including
        // panel toggles and power.
        if (!AntiShake.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.irButtonPower:
                    // Each power press flips the local flag and also records the opposite value on
                    // the host's remoteControl and in RCDeviceManage for this object id. For
                    // example, the first press sends power with 1 and stores 0, and the next press
                    // sends power with 0 and stores 1.
                    if (ispower) {
                        sendRemote("power", 1);
                        ((RCControlActivity) getActivity()).remoteControl.setIspower(0);
                        RCDeviceManage.getInstance().setVDevicPower(0,((RCControlActivity) getActivity()).remoteControl.getObjectId());
                        ispower = false;
                    } else {
                        sendRemote("power", 0);
                        ispower = true;
                        ((RCControlActivity) getActivity()).remoteControl.setIspower(1);
                        RCDeviceManage.getInstance().setVDevicPower(1,((RCControlActivity) getActivity()).remoteControl.getObjectId());
                    }
                    break;
                case R.id.irButtonMute:
                    sendRemote("mute", 2);
                    break;
                // Back, Menu and Input were relabeled in initView, so these ids send play, pause
                // and menu.
                case R.id.irButtonBack:
                    sendRemote("play", 2);
                    break;
                case R.id.irButtonMenu:
                    sendRemote("pause", 2);
                    break;
                case R.id.irButtonInput:
                    sendRemote("menu", 2);
                    break;
                // Same toggle as actionButton: the extra-keys list and the digit pad close each
                // other before one opens.
                case R.id.irButtonMore:
                    if (!ismore) {
                        mRecyclerView.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        animation.setInterpolator(new AccelerateInterpolator());
                        //设置开始时间
                        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        mRecyclerView.setAnimation(animation);
                        ismore = true;
                        bottomRelativeLayout.setVisibility(View.GONE);
                    } else {
                        if (!isdigit) {
                            digitLinearLayout.setVisibility(View.GONE);
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                            animation.setInterpolator(new AccelerateInterpolator());
                            //设置开始时间
                            animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                            digitLinearLayout.setAnimation(animation);
                            isdigit = true;
                        }
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerView.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                        mRecyclerView.bringToFront();
                        ismore = false;
                        bottomRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Same toggle as actionButtonr; the digit keys below only work while the pad is
                // shown.
                case R.id.irButtonDigit:
                    if (!isdigit) {
                        digitLinearLayout.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                        animation.setInterpolator(new AccelerateInterpolator());
                        //设置开始时间
                        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                        digitLinearLayout.setAnimation(animation);
                        isdigit = true;
                        bottomRelativeLayout.setVisibility(View.GONE);
                    } else {
                        if (!ismore) {
                            mRecyclerView.setVisibility(View.GONE);
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                            animation.setInterpolator(new AccelerateInterpolator());
                            //设置开始时间
                            animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                            mRecyclerView.setAnimation(animation);
                            ismore = true;
                        }
                        digitLinearLayout.setVisibility(View.VISIBLE);
                        digitLinearLayout.setAnimation(AnimationUtils.makeInChildBottomAnimation(getActivity()));
                        digitLinearLayout.bringToFront();
                        isdigit = false;
                        bottomRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.irButton1:
                    sendRemote("1", 2);
                    break;
                case R.id.irButton2:
                    sendRemote("2", 2);
                    break;
                case R.id.irButton3:
                    sendRemote("3", 2);
                    break;
                case R.id.irButton4:
                    sendRemote("4", 2);
                    break;
                case R.id.irButton5:
                    sendRemote("5", 2);
                    break;
                case R.id.irButton6:
                    sendRemote("6", 2);
                    break;
                case R.id.irButton7:
                    sendRemote("7", 2);
                    break;
                case R.id.irButton8:
                    sendRemote("8", 2);
                    break;
                case R.id.irButton9:
                    sendRemote("9", 2);
                    break;
                // The key name -/-- is one of the fixed names filtered out of the extra-keys list
                // in initEven.
                case R.id.irButtonDotDash:
                    sendRemote("-/--", 2);
                    break;
                case R.id.irButton0:
                    sendRemote("0", 2);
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

                // The program buttons send cut+ and cut-, which are not in initEven's fixed-key
                // filter, while ch+ and ch- are.
                case R.id.irButtonProgramAdd:
                    sendRemote("cut+", 2);
                    break;
                case R.id.irButtonProgramMinus:
                    sendRemote("cut-", 2);
                    break;
                // Volume keys also go through sendRemote, so they can switch to vol+_r or vol-_r
                // when suffixed keys exist and isTakeback is false.
                case R.id.irButtonVolumeAdd:
                    sendRemote("vol+", 2);
                    break;
                case R.id.irButtonVolumeMinus:
                    sendRemote("vol-", 2);
                    break;
            }
        }
    }
}
