/*
 * Runs infrared learning for one key of one remote control and saves the learned key to that
 * remote's command list. Tapping start sends a learn request to the device on a background thread
 * and starts a 20-second countdown. Pipe broadcasts from the device whose MAC matches are parsed
 * by StudyJson, which posts a message to mHandler. mHandler resets the UI and opens a success or
 * failure dialog. From the success dialog the user can learn again, test the learned code, or save
 * it. Saving appends the key to the remote's rcCommand JSON array, uploads it, and then updates
 * the in-memory map and the local database. The fields code, zip, time and Timer are shared across
 * these steps. onCreate must call initView before initTheme and initEvent, because those use the
 * views and lookups it sets up.
 */
package com.garbeno.remote;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.RemoteJson;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.modle.RemoteControl;
import com.garbeno.remote.modle.OtherRemote;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.util.Utils;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * One screen per key: the receiver, the button and dialog listeners, and the HTTP callback all
 * report to mHandler or change the same views directly.
 */
public class RCStudyActivity extends SwipeBackActivity implements
        View.OnClickListener {

    private ImageButton imgback, imgok;
    private FButton irButtonStarStudy;
    private TextView irTextTips, irTextTimer, textname;
    private RemoteControl remoteControl;
    private String rcobj;
    /**
     * The running countdown, or null when none is running; every reply, failure and onDestroy
     * cancels it and clears it.
     */
    private TimeCount time;
    /**
     * Countdown length in seconds; nothing here decrements it and every reset writes 20 back, so
     * each run lasts 20 * 1000 = 20000 ms.
     */
    private int Timer = 20;
    /**
     * Set true in regFilter just before registering, so onDestroy only unregisters a receiver that
     * was registered.
     */
    private boolean isRegisterBroadcast = false;
    private Device device;
    byte[] pipeData;
    private RelativeLayout theme_table;
    private RelativeLayout set_layout;
    private BaseAnimatorSet bas_in;
    private BaseAnimatorSet bas_out;
    private ImageView irImageHand;
    /**
     * Learned code from the last successful reply; the test button sends it and the save step
     * stores it as src.
     */
    private String code;
    /**
     * Value read from the same reply as code; it is sent with test commands and saved as a string.
     */
    private int zip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcstudy);
        // Views, the device, the key name and the remoteControl lookup must exist before the
        // theme, listeners and receiver use them.
        initView();
        initTheme();
        initEvent();
        regFilter();
    }

    private void regFilter() {
        // 注册广播接收器
        IntentFilter myIntentFilter = new IntentFilter();
        // Pipe data and sync pipe data carry learning replies; connect-fail and send-timeout abort
        // a learn in progress.
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_SUCCESS);
        myIntentFilter.addAction(Constants.BROADCAST_CONNENCT_FAIL);
        myIntentFilter.addAction(Constants.BROADCAST_SEND_OVERTIME);
        isRegisterBroadcast = true;// 修改广播状态
        // Registered through Utils and removed in onDestroy, so a reply cannot reach this screen
        // after it is destroyed.
        Utils.registerReceiver(this, mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The sending device's MAC, used to ignore replies from other devices.
            String mac = intent.getStringExtra("device-mac");// 获取接收数据的mac地址
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                byte[] data = intent.getByteArrayExtra("data");// 获取其中的byte[]数据
                pipeData = data;
                try {
                    // The payload bytes are read as UTF-8 JSON text before parsing.
                    String res = new String(data, "UTF-8");
                    // Only replies from the device chosen in initView are handled; other MACs are
                    // dropped without effect.
                    if (device.getMacAddress().equals(mac)) {
                        StudyJson(res);
                    }
                } catch (UnsupportedEncodingException e) {

                }

            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                // Sync replies are handled exactly like ordinary pipe replies.
                byte[] data = intent.getByteArrayExtra("data");// 获取其中的byte[]数据
                pipeData = data;
                try {
                    String res = new String(data, "UTF-8");
                    if (device.getMacAddress().equals(mac)) {
                        StudyJson(res);
                    }
                } catch (UnsupportedEncodingException e) {

                }
            } else if (action.equals(Constants.BROADCAST_CONNENCT_SUCCESS)
                    || action.equals(Constants.BROADCAST_SEND_SUCCESS)) {

            } else if (action.equals(Constants.BROADCAST_CONNENCT_FAIL)) {
                // Connection failure resets the screen as mHandler does after a reply: the button
                // is enabled, the hand is hidden, the timer text reads 20S and the countdown is
                // cancelled. An error toast follows.
                Timer = 20;
                irButtonStarStudy.setEnabled(true);
                irImageHand.setVisibility(View.GONE);
                irTextTimer.setText(Timer + "S");
                if (time != null) {
                    time.cancel();
                    time = null;
                }
                irTextTips.setText(getResources().getString(R.string.allone_learn_tip));

                XlinkUtils.shortTips(getResources().getString(R.string.ERROR_SL));
            } else if (action.equals(Constants.BROADCAST_SEND_OVERTIME)) {
                // A send timeout gets the same reset, with the timeout message shown instead.
                Timer = 20;
                irButtonStarStudy.setEnabled(true);
                irImageHand.setVisibility(View.GONE);
                irTextTimer.setText(Timer + "S");
                if (time != null) {
                    time.cancel();
                    time = null;
                }
                irTextTips.setText(getResources().getString(R.string.allone_learn_tip));

                XlinkUtils.shortTips(getResources().getString(R.string.TIMEOUT_SL));
            }
        }
    };

    /**
     * Expects {"PL":{"2.1.1.8.254":{"isSuccess":n,...}}}. With isSuccess 1, code and zip are
     * stored and message 1 is sent. Any other value, such as 0, sends message 2. A missing key or
     * bad JSON is only logged, so no dialog appears and the countdown runs on to onFinish.
     */
    private void StudyJson(String res) {
        try {
            JSONObject obj = new JSONObject(res);
            JSONObject p1 = obj.getJSONObject("PL");
            JSONObject OIDjson = p1.getJSONObject("2.1.1.8.254");

            int isSuccess = OIDjson.getInt("isSuccess");
            if (isSuccess == 1) {
                code = OIDjson.getString("code");
                zip = OIDjson.getInt("zip");
                // code and zip are set before the message is posted, so the success dialog's test
                // and save buttons see them.
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the learned code with RemoteJson.SetCode for this remote (rcobj) and sends it through
     * the shared sender in RemoteListActivity. It runs off the main thread. Its only caller, the
     * success dialog's third button, passes ispower 3.
     */
    private void sendRemote(final String codes, final int ispower,
                            final int zip) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                String code = RemoteJson.SetCode(codes, ispower, zip, rcobj);
                RemoteListActivity.devicesend.sendData(code.getBytes(), null,
                        device.getXDevice());
                JLog.i("发送：" + code);
            }
        }).start();

    }

    /**
     * The left button repeats the start sequence from onClick; the right button closes the
     * activity without saving.
     */
    private void MaterialDialogFailBtns() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.isTitleShow(false)
                .content(getResources().getString(R.string.ir_learn_fail))
                .contentGravity(Gravity.CENTER)
                .contentTextSize(20)
                .contentTextColor(
                        getResources().getColor(R.color.main_black))
                .btnText(getResources().getString(R.string.Restudy),
                        getResources().getString(R.string.Endstudy))
                .btnTextColor(
                        getResources()
                                .getColor(R.color.zigbeete_on),
                        getResources()
                                .getColor(
                                        R.color.dialog_color_title))
                .btnTextSize(16f, 16f, 16f)
                .show();

        dialog.setOnBtnClickL(new OnBtnClickL() {// left btn click listener
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        irButtonStarStudy.setEnabled(false);
                        irImageHand.setVisibility(View.VISIBLE);
                        sendStuRemote();
                        // A fresh countdown of 20 * 1000 = 20000 ms that ticks every 1000 ms; the
                        // old one was already cancelled when this dialog opened.
                        time = new TimeCount(Timer * 1000, 1000);
                        time.start();
                        irTextTips.setText(getResources().getString(R.string.Press_hold_remote));
                    }
                },
                new OnBtnClickL() {// right btn click listener
                    @Override
                    public void onBtnClick() {

                        dialog.dismiss();
                        finish();
                    }
                }
        );
    }

    /**
     * Three buttons: learn again, save and close, or test the learned code on the device.
     */
    private void MaterialDialogSuccessBtns() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.isTitleShow(false)
                .btnNum(3)
                .contentGravity(Gravity.CENTER)
                .contentTextSize(20)
                .contentTextColor(
                        getResources().getColor(R.color.main_black))
                .content(getResources().getString(R.string.ir_learn_success))
                .btnText(getResources().getString(R.string.Restudy),
                        getResources().getString(R.string.Completestudy),
                        getResources().getString(R.string.Check))
                .btnTextColor(
                        getResources()
                                .getColor(R.color.zigbeete_on),
                        getResources()
                                .getColor(
                                        R.color.dialog_color_title),
                        getResources()
                                .getColor(
                                        R.color.pickerview_timebtn_nor))
                .btnTextSize(16f, 16f, 16f)
                .show();

        dialog.setOnBtnClickL(new OnBtnClickL() {// left btn click listener
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        irButtonStarStudy.setEnabled(false);
                        irImageHand.setVisibility(View.VISIBLE);
                        sendStuRemote();
                        time = new TimeCount(Timer * 1000, 1000);
                        time.start();

                        irTextTips.setText(getResources().getString(R.string.Press_hold_remote));
                    }
                },
                new OnBtnClickL() {// right btn click listener
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        // Saving shows progress; mHandler message 4 closes the screen on success,
                        // and message 3 leaves it open so the user can try again.
                        ChageVdataRCCommand();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // Test sends the learned code without dismissing the dialog, so it can be
                        // pressed repeatedly before choosing.
                        sendRemote(code, 3, zip);
                    }
                }
        );
    }

    /**
     * Created lazily and set back to null when dismissed, so the next start builds a new dialog
     * with its own message.
     */
    private CustomProgressDialog progressDialog = null;

    private void startProgressDialog(String message) {
        // The message is applied only on creation; if a dialog already exists it is shown again
        // with its old text.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(RCStudyActivity.this);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Builds an entry with kn from the title text and src and zip from the last reply, and appends
     * it to the remote's stored array. It uploads the whole array, and on success takes the
     * server's rc_command as the new value everywhere.
     */
    public void ChageVdataRCCommand(){
        startProgressDialog(getResources().getString(R.string.Saving_keys));
         Gson gson = new Gson();
        OtherRemote otherRemote = new OtherRemote();
        otherRemote.setKn(textname.getText().toString());
        // String concatenation turns a null code into the text "null" rather than failing.
        otherRemote.setSrc(""+code);
        otherRemote.setZip(""+zip);
        String jsonObject = gson.toJson(otherRemote);
        String rccommand = remoteControl.getRcCommand();
        JSONArray jsonArray = null;
        try {
            // If the stored rcCommand is null, or is not a JSON array (unparsable), a new array
            // holding only this key is started.
            jsonArray = rccommand == null ? new JSONArray() : new JSONArray(rccommand);

            // Parsing the Gson output turns the entry into a nested JSON object instead of a
            // quoted string inside the array.
            JSONObject otherRemotes = new JSONObject(jsonObject);
            jsonArray.put(otherRemotes);
            remoteControl.setRcCommand(jsonArray.toString());
            JLog.i(jsonArray.toString());
        } catch (JSONException e) {
            try {
                // Fallback when the stored text cannot be parsed: the entry is written into a new
                // array that replaces the old value.
                jsonArray = new JSONArray();
                JSONObject otherRemotes = new JSONObject(jsonObject);
                jsonArray.put(otherRemotes);
                remoteControl.setRcCommand(jsonArray.toString());
                JLog.i(jsonArray.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // jsonArray is non-null on every path here, because both branches assign it before
        // anything can throw.
        HttpAgent2.getInstance().ChageVdataRCCommand("RemoteDevice", remoteControl.getObjectId(), jsonArray.toString(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Network failure becomes message 3, which closes the progress dialog and shows a
                // failure toast.
                mHandler.sendEmptyMessage(3);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {
                    // The server's rc_command replaces the local copy, the map entry under
                    // objectId, and the database row where objectId matches. A response without
                    // that field is treated as a failure.
                    JSONObject jobj = new JSONObject(s);
                    String rc_command = jobj.getString("rc_command");
                    remoteControl.setRcCommand(rc_command);
                    RCDeviceManage.getInstance().deviceMap.
                            remove(remoteControl.getObjectId());
                    RCDeviceManage.getInstance().deviceMap.
                            put(remoteControl.getObjectId(),remoteControl);
                    ContentValues values = new ContentValues();
                    values.put("rcCommand", rc_command);
                    DataSupport.updateAll(RemoteControl.class, values,
                            "objectId = ?",remoteControl.getObjectId());
                    mHandler.sendEmptyMessage(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(3);
                }


            }
        });
    }

    /**
     * Messages 1 and 2 end a learn attempt with the success or failure dialog; 3 and 4 end a save
     * attempt.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cases 1 and 2 reset the UI identically before their dialogs, so learning again
                // starts from a stopped countdown.
                case 1:
                    Timer = 20;
                    irButtonStarStudy.setEnabled(true);
                    irImageHand.setVisibility(View.GONE);
                    irTextTimer.setText(Timer + "S");
                    if (time != null) {
                        time.cancel();
                        time = null;
                    }
                    irTextTips.setText(getResources().getString(R.string.allone_learn_tip));
                    MaterialDialogSuccessBtns();
                    break;
                case 2:
                    Timer = 20;
                    irButtonStarStudy.setEnabled(true);
                    irImageHand.setVisibility(View.GONE);
                    irTextTimer.setText(Timer + "S");
                    if (time != null) {
                        time.cancel();
                        time = null;
                    }
                    irTextTips.setText(getResources().getString(R.string.allone_learn_tip));

                    MaterialDialogFailBtns();
                    break;
                // Failure keeps the activity open, so the key can be saved again.
                case 3:
                    stopProgressDialog();
                    XlinkUtils.shortTips(getResources().getString(R.string.operation_failed));

                    break;
                // Success closes the screen after the stored command list has been updated.
                case 4:
                    stopProgressDialog();
                    XlinkUtils.shortTips(getResources().getString(R.string.operation_success));
                    finish();
                    break;
            }
        };
    };

    /**
     * Counts down from Timer seconds; it only updates views and never posts to mHandler.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends without a reply, the start state is restored with no dialog,
            // so the user can simply press start again.
            irButtonStarStudy.setEnabled(true);
            irImageHand.setVisibility(View.GONE);
            irTextTimer.setText(Timer + "S");
            irTextTips.setText(getResources().getString(R.string.allone_learn_tip));

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 19500 ms left shows as 19S.
            irTextTimer.setText(millisUntilFinished / 1000 + "S");
        }

    }

    private void initEvent() {
        // Pressing down shows the pressed back image; lifting up closes the activity with a
        // slide-right animation and restores the normal image.
        imgback.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    imgback.setImageResource(R.drawable.top_back);
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    imgback.setImageResource(R.drawable.top_back1);
                }
                // Returning false leaves the touch event unconsumed, so other handlers still
                // receive it.
                return false;
            }
        });
        // This screen has no confirm action, so the OK button is hidden.
        imgok.setVisibility(View.GONE);
    }

    private void initView() {
        irButtonStarStudy = (FButton) findViewById(R.id.irButtonStarStudy);
        irButtonStarStudy.setOnClickListener(this);
        irButtonStarStudy.setShadowEnabled(false);
        irTextTimer = (TextView) findViewById(R.id.irTextTimer);
        imgback = (ImageButton) findViewById(R.id.zigbee_back);
        imgok = (ImageButton) findViewById(R.id.zigbee_ok);
        textname = (TextView) findViewById(R.id.zigbee_title);
        irTextTips = (TextView) findViewById(R.id.irTextTips);
        irImageHand = (ImageView) findViewById(R.id.irImageHand);
        // The extras must hold device-mac, keyname and rc-objectid. device and remoteControl are
        // looked up from the managers here and used later for sending and saving.
        Bundle b = getIntent().getExtras();
        String mac = b.getString("device-mac");
        device = DeviceManage.getInstance().getDevice(mac);
        textname.setText(b.getString("keyname"));
        rcobj = b.getString("rc-objectid");
        bas_in = new BounceTopEnter();
        bas_out = new SlideBottomExit();
        remoteControl = RCDeviceManage
                .getInstance().getVDevices(rcobj);
    }

    /**
     * The header, the settings layout, the start button and the status bar tint all take the same
     * color from the current theme.
     */
    private void initTheme() {
        theme_table = (RelativeLayout) findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) findViewById(R.id.set_layout);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        theme_table.setBackgroundColor(getResources().getColor(
                ThemeUtils.changeTheme(currentTheme)));
        set_layout.setBackgroundColor(getResources().getColor(
                ThemeUtils.changeTheme(currentTheme)));
        irButtonStarStudy.setButtonColor(getResources().getColor(
                ThemeUtils.changeTheme(currentTheme)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the status bar is made translucent so the tint view behind it shows
            // through.
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils
                .changeTheme(currentTheme));

        // 侧滑关闭选项
        setEdgeFromLeft();
        // Swipe-to-close is enabled from the left edge with the exit animation override turned
        // off.
        setOverrideExitAniamtion(false);
    }

    @SuppressLint("InlinedApi")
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
     * Sends the learn request built by RemoteJson.SetStudy for this remote on a background thread;
     * the device's answer arrives later as a pipe broadcast.
     */
    private void sendStuRemote() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String code = RemoteJson.SetStudy(rcobj);
                RemoteListActivity.devicesend.sendData(code.getBytes(), null,
                        device.getXDevice());
                JLog.i("发送:" + code);
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.irButtonStarStudy:
                // The button stays disabled until a reply, failure, timeout or countdown end
                // enables it, which blocks a second overlapping attempt.
                irButtonStarStudy.setEnabled(false);
                irImageHand.setVisibility(View.VISIBLE);
                irTextTips.setText(getResources().getString(R.string.Press_hold_remote));
                sendStuRemote();
                time = new TimeCount(Timer * 1000, 1000);
                time.start();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops further ticks from updating views after the activity is
        // gone.
        if (time != null) {
            time.cancel();
            time = null;
        }
        if (isRegisterBroadcast) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    public void setBasIn(BaseAnimatorSet bas_in) {
        this.bas_in = bas_in;
    }

    public void setBasOut(BaseAnimatorSet bas_out) {
        this.bas_out = bas_out;
    }

}
