/*
 * Runs a setup screen that sends the phone's current Wi-Fi SSID, the access point BSSID and a
 * typed password to a device through an Esptouch task, while six ripple images pulse around a
 * device picture. One button both starts and stops the run, and the isconncting flag decides
 * which. Starting turns off password editing, queues staggered handler messages for the ripples
 * and runs EsptouchAsyncTask in the background. On success the SSID and password are saved to
 * preferences, which prefill the field the next time the phone is on the same network, and
 * Scanningdevice opens with the device's BSSID. A failure or a stop restores the input and hides
 * the ripples, and onDestroy cancels the task and clears the handler queue.
 */
package com.garbeno.remote;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jiongbull.jlog.JLog;
import com.garbeno.Nextactivity;
import com.garbeno.R;
import com.garbeno.Scanningdevice;
import com.garbeno.remote.esptochsdk.EsptouchTask;
import com.garbeno.remote.esptochsdk.IEsptouchListener;
import com.garbeno.remote.esptochsdk.IEsptouchResult;
import com.garbeno.remote.esptochsdk.IEsptouchTask;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.edittex.HidablePasswordEditText;

import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RSmartlinkActivity extends SwipeBackActivity {

    private EspWifiAdminSimple mWifiAdmin;// 一键配置功能

    /**
     * True from a start click until the user stops the run or the task reports failure; it is the
     * only thing that decides what the button does.
     */
    private boolean isconncting = false;
    /**
     * Input type of the password field, saved before editing is turned off so the stop and failure
     * paths can set it again.
     */
    private int pwdInputType;
    private FButton btnPeizhi;
    private ImageView device, wave1, wave2, wave3, wave4, wave5, wave6;
    private AnimationSet aniSet, aniSet2, aniSet3, aniSet4, aniSet5, aniSet6;
    /**
     * Gap in milliseconds between the starts of two ripples. Ripple n starts at (n-1)*600 ms, so
     * the sixth starts at 3000 ms.
     */
    private static final int ANIMATIONEACHOFFSET = 600;
    private TextView ssid, hdTitle;// wifi名称
    private HidablePasswordEditText pwdSmartlink;// 智能配置密码输入框
    private RelativeLayout themeTable, set_layout, theme_table;
    private RelativeLayout setLayout;
    private SharedPreferences sp;// config
    private ImageButton Imgback;// 返回

    /**
     * Runs every scheduled UI change on the main thread. The what codes 546 to 1638 are the
     * delayed ripple starts queued by showWaveAnimation, 1 switches the button label to stop, and
     * 2 resets the ripples and the label.
     */
    Handler hand = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 546:
                    wave2.startAnimation(aniSet2);
                    break;
                case 819:
                    wave3.startAnimation(aniSet3);
                    break;
                case 1092:
                    wave4.startAnimation(aniSet4);
                    break;
                case 1365:
                    wave5.startAnimation(aniSet5);
                    break;
                case 1638:
                    wave6.startAnimation(aniSet6);
                    break;
                case 1:
                    btnPeizhi.setText(getResources().getString(R.string.StopConfigurating));
                    break;
                case 2:
                    cancalWaveAnimation();
                    btnPeizhi.setText(getResources().getString(R.string.StartConfigurating));
                    vosobilityGONE();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartlink);

        initView();
        initTheme();
    }

    @Override
    protected void onDestroy() {
        // The task and its Esptouch worker are stopped, and the pending ripple messages are
        // removed, so nothing queued runs against views after the activity is gone.
        if (mTask != null) {
            mTask.cancel(true);
            if (mTask.mEsptouchTask != null) mTask.mEsptouchTask.interrupt();
        }
        hand.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
        mWifiAdmin = new EspWifiAdminSimple(this);// 一键配置
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);// 获取SharedPreferences对象
        setLayout = (RelativeLayout) findViewById(R.id.set_layout);
        themeTable = (RelativeLayout) findViewById(R.id.theme_table);
        hdTitle = (TextView) findViewById(R.id.hd_title);
        ssid = (TextView) findViewById(R.id.ssid);// wifi名称
        pwdSmartlink = (HidablePasswordEditText) findViewById(R.id.pwd_smartlink);// 智能配置密码输入框
        btnPeizhi = (FButton) findViewById(R.id.btn_peizhi);
        device = (ImageView) findViewById(R.id.device);//设备
        wave1 = (ImageView) findViewById(R.id.wave1);// 波纹
        wave2 = (ImageView) findViewById(R.id.wave2);// 波纹
        wave3 = (ImageView) findViewById(R.id.wave3);// 波纹
        wave4 = (ImageView) findViewById(R.id.wave4);// 波纹
        wave5 = (ImageView) findViewById(R.id.wave5);// 波纹
        wave6 = (ImageView) findViewById(R.id.wave6);// 波纹
        Imgback = (ImageButton) findViewById(R.id.img_btn_back_two);// 返回
        aniSet = getNewAnimationSet();
        aniSet2 = getNewAnimationSet();
        aniSet3 = getNewAnimationSet();
        aniSet4 = getNewAnimationSet();
        aniSet5 = getNewAnimationSet();
        aniSet6 = getNewAnimationSet();
        ssid.setText(getSSid());
        // The saved password is filled in only when the saved network name equals the network the
        // phone is on now; otherwise the field keeps its layout default.
        if (sp.getString("WIFI_NAME", "").equals(getSSid())) {
            pwdSmartlink.setText(sp.getString("WIFI_PWM", ""));
        }
        // Any type other than these two keeps the image set in the layout.
        switch (Nextactivity.getType()) {
            case 100:device.setImageResource(R.drawable.rc2);break;
            case 1044:device.setImageResource(R.drawable.ws2cg2);break;
        }
        // A press shows the pressed back icon, and the release sets the exit slide, restores the
        // icon and closes the screen. Returning false leaves the event to the view's own handling.
        Imgback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Imgback.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    Imgback.setImageResource(R.drawable.top_back1);
                    finish();
                }
                return false;
            }
        });
        // Checked shows the password as plain text, and unchecked masks it again. Only the display
        // changes, not the text.
        getShowPwd().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdSmartlink.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdSmartlink.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        btnPeizhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button both starts and stops configuration, and isconncting decides
                // which one happens. The stop branch stops the task and resets the flag and the views.
                if (!isconncting) {
                    isconncting = true;
                    // The ripples are made visible before their animations start, since they are
                    // hidden after a stop or a failure.
                    vosobility();
                    showWaveAnimation();
                    String ss = getSSid();
                    String ps = pwdSmartlink.getText().toString().trim();
                    String apBssid = mWifiAdmin.getWifiConnectedBssid();
                    // Editing is switched off while configuring. The stop branch and the failure
                    // path set the saved input type again.
                    pwdInputType = pwdSmartlink.getInputType();
                    pwdSmartlink.setInputType(InputType.TYPE_NULL);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pwdSmartlink.getWindowToken(), 0);
                    hand.sendEmptyMessage(1);
                    mTask = new EsptouchAsyncTask();
                    // The parameters are positional for doInBackground: SSID, BSSID, password, the
                    // hidden-SSID flag ("NO", so not hidden) and the expected result count ("1").
                    mTask.execute(ss, apBssid, ps, "NO", "1");
                } else {
                    mTask.cancel(true);
                    if (mTask.mEsptouchTask != null) mTask.mEsptouchTask.interrupt();
                    pwdSmartlink.setInputType(pwdInputType);
                    // The queue is cleared before message 2 is sent. Otherwise ripple starts still
                    // pending from showWaveAnimation would fire after the reset and show the
                    // ripples running again.
                    hand.removeCallbacksAndMessages(null);
                    hand.sendEmptyMessage(2);
                    isconncting = false;
                }
            }
        });
    }

    /**
     * Only the first ripple starts at once; the rest are delayed handler messages. With an 1800 ms
     * cycle and 600 ms gaps, about three ripples are at different stages at any moment.
     */
    private void showWaveAnimation() {
        wave1.startAnimation(aniSet);
        hand.sendEmptyMessageDelayed(546, ANIMATIONEACHOFFSET);
        hand.sendEmptyMessageDelayed(819, ANIMATIONEACHOFFSET * 2);
        hand.sendEmptyMessageDelayed(1092, ANIMATIONEACHOFFSET * 3);
        hand.sendEmptyMessageDelayed(1365, ANIMATIONEACHOFFSET * 4);
        hand.sendEmptyMessageDelayed(1638, ANIMATIONEACHOFFSET * 5);
    }

    private void vosobility() {
        wave1.setVisibility(View.VISIBLE);
        wave2.setVisibility(View.VISIBLE);
        wave3.setVisibility(View.VISIBLE);
        wave4.setVisibility(View.VISIBLE);
        wave5.setVisibility(View.VISIBLE);
        wave6.setVisibility(View.VISIBLE);
    }

    private void vosobilityGONE() {
        wave1.setVisibility(View.GONE);
        wave2.setVisibility(View.GONE);
        wave3.setVisibility(View.GONE);
        wave4.setVisibility(View.GONE);
        wave5.setVisibility(View.GONE);
        wave6.setVisibility(View.GONE);
    }

    /**
     * Clearing only stops the animations. vosobilityGONE is called with it to hide the images too.
     */
    private void cancalWaveAnimation() {
        wave1.clearAnimation();
        wave2.clearAnimation();
        wave3.clearAnimation();
        wave4.clearAnimation();
        wave5.clearAnimation();
        wave6.clearAnimation();
    }

    /**
     * The same theme color goes on both layouts, the button and the status bar tint, so the whole
     * screen follows the current theme.
     */
    private void initTheme() {
        theme_table = (RelativeLayout) findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) findViewById(R.id.set_layout);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        theme_table.setBackgroundColor(getResources().getColor(
                ThemeUtils.changeTheme(currentTheme)));
        set_layout.setBackgroundColor(getResources().getColor(
                ThemeUtils.changeTheme(currentTheme)));
        btnPeizhi.setShadowEnabled(false);
        btnPeizhi.setButtonColor(getResources().getColor(
                ThemeUtils.changeTheme(currentTheme)));
        // A translucent status bar (KitKat and later) lets the tint view below draw the theme
        // color behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils
                .changeTheme(currentTheme));// 通知栏所需颜色
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);

    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * WifiInfo reports the SSID in double quotes when it can be read as text, so those are
     * stripped. "\"Home\"" becomes Home, while a value of two characters or fewer is returned
     * unchanged. An empty string is returned when there is no Wi-Fi service or no connection info.
     */
    private String getSSid() {
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                String ssid = wi.getSSID();
                if (ssid.length() > 2 && ssid.charAt(0) == '"'
                        && ssid.charAt(ssid.length() - 1) == '"') {
                    return ssid.substring(1, ssid.length() - 1);
                }
                return ssid;
            }
        } else {
            return "";
        }
        return "";
    }

    /**
     * Each ripple needs its own set so it can be started at its own offset. The scale grows from
     * 1x to 2.3x around the image center while alpha fades from 1 to 0.1. Both repeat forever, and
     * the 1800 ms set duration applies to both children.
     */
    private AnimationSet getNewAnimationSet() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1, 2.3f, 1, 2.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa.setDuration(1800);
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aniAlp = new AlphaAnimation(1, 0.1f);
        aniAlp.setRepeatCount(Animation.INFINITE);
        as.setDuration(1800);
        as.addAnimation(sa);
        as.addAnimation(aniAlp);

        return as;
    }

    /**
     * Most recent task, or null before the first start; onDestroy and the stop branch read it to
     * cancel.
     */
    private EsptouchAsyncTask mTask;

    // 一键配置任务
    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {

        /**
         * Guards the creation of mEsptouchTask, which the UI thread may read and interrupt while
         * the background thread is still building it.
         */
        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;

        @Override
        protected void onPreExecute() {
            if (!isconncting) {
                JLog.i("progress dialog is canceled");
                if (mEsptouchTask != null) {
                    mEsptouchTask.interrupt();
                }
            }
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            // "1" from the start click parses to 1, the number of device results to wait for. A
            // non-numeric value would throw NumberFormatException here.
            int taskResultCount = -1;
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHiddenStr = params[3];
                String taskResultCountStr = params[4];
                boolean isSsidHidden = false;
                // Only the exact string "YES" marks the SSID as hidden; any other value, such as
                // "NO", means visible.
                if (isSsidHiddenStr.equals("YES")) {
                    isSsidHidden = true;
                }
                taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, RSmartlinkActivity.this);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // Runs outside the lock because it blocks until results arrive or the task is
            // interrupted, and holding mLock that long would stall any code waiting on it.
            List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
            return resultList;
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // result.get(0) needs a non-empty list; the first entry alone decides between
            // cancelled, success and failure.
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled
            if (!firstResult.isCancelled()) {
                int count = 0;
                // max results to be handled
                final int maxDisplayCount = 5;
                if (firstResult.isSuc()) {
                    for (IEsptouchResult resultInList : result) {
                        JLog.i("bssid = " + resultInList.getBssid());
                        count++;
                        // The count check runs before the entry is handled, so the fifth entry and
                        // any after it are skipped.
                        if (count >= maxDisplayCount) {
                            break;
                        }

                        cancalWaveAnimation();
                        btnPeizhi.setText(getResources().getString(R.string.StartConfigurating));
                        vosobilityGONE();
                        // 保存配置成功的wifi名称和密码
                        String ss = getSSid();
                        String ps = pwdSmartlink.getText().toString().trim();
                        SharedPreferences.Editor editor = sp.edit();// 更改配置文件
                        editor.putString("WIFI_NAME", ss);
                        editor.putString("WIFI_PWM", ps);
                        editor.commit();
                        // 跳转Scanningdevice界面
                        Bundle b =  new Bundle();
                        // The device BSSID is passed in upper case under "device-mac", together
                        // with the same device type that chose the picture in initView.
                        b.putSerializable("device-mac", resultInList.getBssid().toUpperCase());
                        b.putSerializable("device-type", Nextactivity.getType());
                        Intent intent = new Intent(RSmartlinkActivity.this, Scanningdevice.class);
                        intent.putExtras(b);
                        startActivity(intent);
                        finish();
                    }
                    if (count < result.size()) {
                    }

                } else {
                    // Failure puts the screen back in its idle state: the flag and input type are
                    // restored and the ripples are stopped and hidden, so the button starts a new
                    // run on the next click.
                    isconncting = false;
                    Toast.makeText(RSmartlinkActivity.this, getResources().getString(R.string.Configurationfailed), Toast.LENGTH_SHORT).show();
                    btnPeizhi.setText(getResources().getString(R.string.StartConfigurating));
                    pwdSmartlink.setInputType(pwdInputType);
                    cancalWaveAnimation();
                    vosobilityGONE();
                }

            }
        }
    }

    /**
     * Attached to every task in doInBackground; it passes each result, as it arrives, to
     * onEsptoucResultAddedPerform.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            onEsptoucResultAddedPerform(result);
        }
    };

    private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // 密码显示开关
    private CheckBox getShowPwd() {
        // Looked up again on each call; initView calls it once to attach the show-password
        // listener.
        return (CheckBox) findViewById(R.id.showPwd);
    }

}
