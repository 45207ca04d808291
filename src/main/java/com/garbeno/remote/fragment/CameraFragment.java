/*
 * Drives a camera-style infrared remote screen with three trigger modes (single, delayed,
 * continuous) and a power image whose tap sends the "power" code at once, after a 10–20 second
 * countdown, or every 250 ms while held. Each send looks up a code by key in the host
 * RCControlActivity's JSON command string, using an "_r" key variant when such keys exist. The
 * code is wrapped by RemoteJson.SetCode and sent on a background thread through
 * RemoteListActivity.devicesend. The mode, delay, power toggle and hold flag are fields shared
 * between the UI thread, the countdown and the worker threads. A missing code posts message 2 to
 * mHandler, which shows a tip on the main thread.
 */
package com.garbeno.remote.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
 * Serves as the click listener for the three mode buttons, the power image and the delay +/-
 * buttons, and dispatches on the view id.
 */
public class CameraFragment extends Fragment implements View.OnClickListener {


    private LinearLayout mainLinearLayout;
    private LinearLayout irLinearTimer;
    private Button irButtonNub;
    private ImageView irImagePower;
    private Button irButtonOnePower;
    private Button irButtonDelay;
    private Button irButtonContinuity;
    private Button irButtonSub;
    private Button irButtonAdd;

    /**
     * Selected trigger mode: 1 single, 2 delayed, 3 continuous. It starts at 1, so a power tap
     * sends immediately until another mode is chosen.
     */
    private int power = 1;
    /**
     * Delay in seconds, kept between 10 and 20 by the +/- buttons, shown as for example "10S", and
     * put back to 10 when a countdown ends.
     */
    private int Timer = 10;
    /**
     * Local power toggle that decides which argument the next send uses. It starts false, so the
     * first send passes 0 and marks the device on.
     */
    private boolean ispower;
    /**
     * Current countdown, cancelled before a new one starts and in onDestroy.
     */
    private TimeCount time;
    /**
     * Hold flag: set on ACTION_DOWN and cleared on release, cancel or onDestroy. The repeat thread
     * polls it to know when to stop.
     */
    private boolean longClicked;
    /**
     * Read by sendRemote when "_r" keys exist: true picks the plain key, false tries key plus "_r"
     * first.
     */
    private boolean isTakeback = true;
    /**
     * Set by initEven when any command key contains "_r"; it decides which lookup branch
     * sendRemote takes.
     */
    private boolean isExistence = false;
    private String r = "_r";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root is returned unattached and the fragment
        // manager attaches it.
        return inflater.inflate(R.layout.fragment_camera, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because initEven registers a listener on the irImagePower field
        // that initView assigns.
        initView(view);
        initEven(view);
    }

    private void initEven(View view) {
        view.findViewById(R.id.irButtonOnePower).setOnClickListener(this);
        view.findViewById(R.id.irButtonDelay).setOnClickListener(this);
        view.findViewById(R.id.irButtonContinuity).setOnClickListener(this);
        view.findViewById(R.id.irButtonSub).setOnClickListener(this);
        view.findViewById(R.id.irButtonAdd).setOnClickListener(this);
        irImagePower.setOnClickListener(this);

        //检查是否有带"_r"的键
        String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
        try {

            JSONObject jsonObject = new JSONObject(remoteControl);
            for (Iterator<String> keyIter = jsonObject.keys(); keyIter.hasNext(); ) {
                String key = keyIter.next();
                // Uses contains rather than a suffix test, so a key with "_r" anywhere counts, for
                // example "power_r".
                if (key.contains(r)) {
                    isExistence = true;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void initView(View view) {
        mainLinearLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
        irLinearTimer = (LinearLayout) view.findViewById(R.id.irLinearTimer);
        irButtonNub = (Button) view.findViewById(R.id.irButtonNub);
        irImagePower = (ImageView) view.findViewById(R.id.irImagePower);
        irButtonOnePower = (Button) view.findViewById(R.id.irButtonOnePower);
        irButtonDelay = (Button) view.findViewById(R.id.irButtonDelay);
        irButtonContinuity = (Button) view.findViewById(R.id.irButtonContinuity);
        irButtonSub = (Button) view.findViewById(R.id.irButtonSub);
        irButtonAdd = (Button) view.findViewById(R.id.irButtonAdd);

        irButtonNub.setText(Timer + "S");

        // rc_color_h is the idle tint; rc_color_y marks the image as active.
        irImagePower.setColorFilter(getResources().getColor(R.color.rc_color_h));
    }


    /**
     * Walks the keys for an exact match, parses that value with Gson as OtherRemote and returns
     * its src. For keys "power" and JSON {"power":{...}}, it returns that entry's src. It returns
     * the sentinel string if no key matches or any step throws.
     */
    private String getRemote(RCControlActivity activity, String keys) {
        String rc_zip = "没有";
        String remoteControl = activity.remoteControl.getRcCommand();
        JLog.json(remoteControl);
        try {

            JSONObject jsonObject = new JSONObject(remoteControl);
            for (Iterator<String> keyIter = jsonObject.keys(); keyIter.hasNext(); ) {
                String key = keyIter.next();

                if (keys.equals(key)) {
                    Object value = jsonObject.get(key);
                    Gson gson = new Gson();
                    OtherRemote otherRemote = gson.fromJson(value.toString(), OtherRemote.class);
                    rc_zip = otherRemote.getSrc();
                    break;
                }
            }
            return rc_zip;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc_zip;
    }


    /**
     * Runs lookup and send on a new thread so they stay off the UI thread. The ispower argument is
     * passed to SetCode with the zip and object id. Without "_r" keys, or with isTakeback true,
     * the plain key is used; otherwise key plus "_r" is tried first, with the plain key as
     * fallback.
     */
    private void sendRemote(final String keys, final int ispower) {

        final RCControlActivity activity = (RCControlActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code;
                if (!isExistence) {
                    String codes = getRemote(activity, keys);
                    if (!codes.equals("没有")) {
                        code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
                                activity.remoteControl.getObjectId());
                        // The send result is only logged.
                        boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                        JLog.i(keys + "\n" + codes + "\n" + isok);
                    } else {
                        JLog.i(keys + "\n" + codes);
                        // Posting to mHandler moves the tip from this worker thread to the main
                        // thread.
                        mHandler.sendEmptyMessage(2);

                    }

                } else {
                    if (isTakeback) {
                        String codes = getRemote(activity, keys);
                        if (!codes.equals("没有")) {
                            code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
                                    activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys + "\n" + codes + "\n" + isok);
                        } else {
                            JLog.i(keys + "\n" + codes);
                            mHandler.sendEmptyMessage(2);
                        }


                    } else {
                        // For example "power_r" is tried before "power".
                        String codes = getRemote(activity, keys + r);
                        if (!codes.equals("没有")) {
                            code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
                                    activity.remoteControl.getObjectId());
                            boolean isok = RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
                            JLog.i(keys + r + "\n" + codes + "\n" + isok);
                        } else {
                            // Falls back to the plain key when the "_r" variant is absent.
                            codes = getRemote(activity, keys);
                            if (!codes.equals("没有")) {
                                code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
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


    /**
     * Resets all three mode buttons to the normal background and removes the hold listener, so the
     * continuous-mode press loop is disarmed once another mode is picked.
     */
    private void initimage() {
        irButtonOnePower.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_channel_normal));
        irButtonDelay.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_channel_normal));
        irButtonContinuity.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_channel_normal));
        irImagePower.setOnTouchListener(null);
    }

    @Override
    public void onClick(View view) {

        // Drops clicks that AntiShake reports as too fast.
        if (AntiShake.isFastDoubleClick()) {// 判断点击不要过快
            return;
        }
        switch (view.getId()) {
            case R.id.irButtonOnePower://点动

                // Each mode case resets the buttons first, then highlights its own button.
                initimage();
                power = 1;
                irButtonOnePower.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_channel_press));
                irLinearTimer.setVisibility(View.GONE);
                break;

            case R.id.irButtonDelay://延时
                initimage();
                power = 2;
                irButtonDelay.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_channel_press));
                irButtonAdd.setVisibility(View.VISIBLE);
                irButtonSub.setVisibility(View.VISIBLE);
                irLinearTimer.setVisibility(View.VISIBLE);
                break;

            case R.id.irButtonContinuity://长按
                initimage();
                power = 3;
                irButtonContinuity.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_channel_press));
                irLinearTimer.setVisibility(View.GONE);
                break;
            case R.id.irImagePower:
                irImagePower.setColorFilter(getResources().getColor(R.color.rc_color_y));
                if (power == 1) {
                    // The argument sent is the previous state and the stored state is its
                    // opposite. For example, with ispower false it sends ("power", 0) and records
                    // 1 in RCDeviceManage and remoteControl.
                    if (ispower) {
                        sendRemote("power", 1);//状态
                        RCDeviceManage.getInstance().setVDevicPower(0, ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                        ((RCControlActivity) getActivity()).remoteControl.setIspower(0);
                        ispower = false;
                    } else {
                        sendRemote("power", 0);//状态
                        RCDeviceManage.getInstance().setVDevicPower(1, ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                        ispower = true;
                        ((RCControlActivity) getActivity()).remoteControl.setIspower(1);
                    }

                } else if (power == 2) {
                    // Hides +/- during the countdown so the delay cannot change mid-run.
                    irButtonAdd.setVisibility(View.GONE);
                    irButtonSub.setVisibility(View.GONE);
                    if (time != null) {
                        time.cancel();
                    }
                    // Total length is Timer times 1000 ms, ticking each second; for example, 15
                    // gives 15000 ms.
                    time = new TimeCount(Timer * 1000, 1000);
                    time.start();
                } else if (power == 3) {
                    // In this mode the tap sends nothing; it installs a touch listener so a later
                    // press-and-hold drives the sends. The listener consumes touches, so the
                    // image's onClick is not reached again until initimage removes it.
                    irImagePower.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                longClicked = true;
                                irImagePower.setColorFilter(getResources().getColor(R.color.rc_color_y));
                                Thread t = new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // Each pass toggles state and sends, then sleeps 250 ms. A
                                        // one-second hold gives about four sends alternating 0 and
                                        // 1, each on its own thread from sendRemote.
                                        while (longClicked) {
                                            if (ispower) {
                                                sendRemote("power", 1);//状态
                                                RCDeviceManage.getInstance().setVDevicPower(0, ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                                                ((RCControlActivity) getActivity()).remoteControl.setIspower(0);
                                                ispower = false;
                                            } else {
                                                sendRemote("power", 0);//状态
                                                ispower = true;
                                                ((RCControlActivity) getActivity()).remoteControl.setIspower(1);
                                                RCDeviceManage.getInstance().setVDevicPower(1, ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                                            }
                                            try {
                                                sleep(250);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                };
                                t.start();

                            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                irImagePower.setColorFilter(getResources().getColor(R.color.rc_color_h));
                                longClicked = false;
                            }
                            // Returning true claims the whole gesture, so ACTION_UP is delivered
                            // here.
                            return true;
                        }
                    });

                }
                break;
            case R.id.irButtonSub:
                // Lowers only while above 10, so the minimum shown is 10S.
                if (10 < Timer) {
                    Timer--;
                }
                irButtonNub.setText(Timer + "S");
                break;
            case R.id.irButtonAdd:
                // Raises only while below 20, so the maximum is 20S.
                if (Timer < 20) {
                    Timer++;
                }
                irButtonNub.setText(Timer + "S");
                break;
        }
    }

    /**
     * Countdown for delayed mode. Created on the UI thread in onClick, so its callbacks run there
     * and may touch views.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔

        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the default delay and the +/- buttons, then toggles and sends like single
            // mode.
            Timer = 10;
            irButtonAdd.setVisibility(View.VISIBLE);
            irButtonSub.setVisibility(View.VISIBLE);
            irButtonNub.setText(Timer + "S");
            if (ispower) {
                sendRemote("power", 1);//状态
                ((RCControlActivity) getActivity()).remoteControl.setIspower(0);
                RCDeviceManage.getInstance().setVDevicPower(0, ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                ispower = false;
            } else {
                sendRemote("power", 0);//状态
                ispower = true;
                ((RCControlActivity) getActivity()).remoteControl.setIspower(1);
                RCDeviceManage.getInstance().setVDevicPower(1, ((RCControlActivity) getActivity()).remoteControl.getObjectId());
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division floors the value; for example, 14999 ms shows "14S".
            irButtonNub.setText(millisUntilFinished / 1000 + "S");
        }
    }

    /**
     * Created on the main thread with the fragment, so message 2 from worker threads is handled
     * there. The getActivity check skips the tip once the fragment is detached.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (getActivity() != null)
                        XlinkUtils.shortTips(getResources().getString(R.string.not_function));
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        // Cancelling the countdown stops onFinish from sending after destruction. Clearing
        // longClicked ends any running hold loop.
        super.onDestroy();
        if (time != null) {
            time.cancel();
            time = null;
        }
        longClicked = false;
    }
}
