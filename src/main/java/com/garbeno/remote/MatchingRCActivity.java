/*
 * Lets the user find which infrared remote-code set for a chosen brand and device type works with
 * their appliance, then saves it as a virtual device. On creation a background thread asks the
 * Ykan SDK for candidate remotes, sorts them by order number and passes them to the main-thread
 * handler, which shows the candidate at index s. The user steps through candidates, sends a test
 * power, on or volume code through the hub device, and confirms one. The activity then fetches
 * that candidate's details, re-registering the SDK device id and retrying on two specific error
 * codes. It uploads the record, sends power codes to the hub and opens the control screen;
 * background threads reach the UI through mHandler messages 1 to 6.
 */
package com.garbeno.remote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.json.RemoteJson;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.modle.RemoteControl;
import com.garbeno.remote.adater.MatchingAdapter;
import com.garbeno.remote.modle.EchoRemote;
import com.garbeno.remote.modle.OtherRemote;
import com.garbeno.remote.sdk.api.JsonParser;
import com.garbeno.remote.sdk.api.YkanSDKManager;
import com.garbeno.remote.sdk.ir.YkanIRInterface;
import com.garbeno.remote.sdk.ir.YkanIRInterfaceImpl;
import com.garbeno.remote.sdk.ir.model.KeyCode;
import com.garbeno.remote.sdk.ir.model.MatchRemoteControl;
import com.garbeno.remote.sdk.ir.model.MatchRemoteControlResult;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.AntiShake;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.dialog.MDDialog;
import com.evtera.MyApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchingRCActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * rctype picks the header icon and the test key, and is stored as the virtual device type; bid
     * is the brand id given to the matching query.
     */
    private int rctype, bid;
    private String name;
    private Device device;
    private ImageView type;
    private TextView brand, model, tTips, textname;
    private LinearLayout okorno;
    /**
     * Index into controlResult.getRs() of the candidate now shown; the same index selects the rid
     * fetched by runnables and the name shown in the naming dialog.
     */
    private int s = 0;
    private YkanIRInterface ykanInterface;
    private MatchRemoteControlResult controlResult; //匹配结果
    /**
     * Set from the naming dialog before its empty check, and copied into remoteControl when
     * message 2 is handled.
     */
    private String vdevicename;//虚拟名称
    /**
     * Holds the first entry of the details list parsed in runnables; message 2 completes it with
     * name, MAC and type before upload.
     */
    RemoteControl remoteControl;
    private boolean isOnLongClick;
    private PlusThread plusThread;
    private Button power;
    private ImageButton imgback, imgok;
    private ScrollView mScrollView;
    /**
     * True while the detail scroll view is visible, so the next tap on imgok shows the list;
     * onItemClick sets it back to true when it returns to the detail view.
     */
    private boolean ismore = true;
    private ListView mListView;
    private MatchingAdapter mAdapter;
    private RelativeLayout theme_table, set_layout;
    /**
     * Backing list of mAdapter; filled from controlResult.getRs() in the same order, so a list
     * position can be used directly as s.
     */
    private ArrayList<MatchRemoteControl> mMatchRemoteControls; //匹配列表
    private String appID = "YOUR_APP_ID";

    /**
     * Runs on a plain Thread because getRemoteMatched is a blocking SDK call; it replaces
     * controlResult and reports through message 1.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d("runable", " bid:" + bid + "rctype:" + rctype);
            String iszh;
            // The query language is "zh" when Utils.isZh reports Chinese, otherwise "en"; the
            // other runnables repeat this choice.
            if (Utils.isZh(MyApp.getApp())) {
                iszh = "zh";
            } else {
                iszh = "en";
            }
            controlResult = ykanInterface.getRemoteMatched(bid, rctype, 4, 1, iszh);
            // Sorting here fixes the order that s indexes, which later message handling and the
            // adapter list rely on.
            Collections.sort(controlResult.getRs(), new Comparator<MatchRemoteControl>() {
                @Override
                public int compare(MatchRemoteControl lhs, MatchRemoteControl rhs) {
                    return lhs.getOrderNo().compareTo(rhs.getOrderNo());
                }
            });

            mHandler.sendEmptyMessage(1);
        }
    };
    /**
     * Fetches details of the candidate at index s, started after the naming dialog is confirmed
     * and again after re-registration via message 6.
     */
    Runnable runnables = new Runnable() {
        @Override
        public void run() {

            String iszh;
            if (Utils.isZh(MyApp.getApp())) {
                iszh = "zh";
            } else {
                iszh = "en";
            }
            JsonParser mgJsonParser = new JsonParser();
            // Reads s at the moment the thread runs, so s must still point at the confirmed
            // candidate.
            String remotecontrols = ykanInterface.getRemoteDetailsb(controlResult.getRs().get(s).getRid(), 1, iszh);

            if (remotecontrols != null && !remotecontrols.equals("")) {
                try {
                    // An error reply is a JSON object with "error" and "code"; a successful reply
                    // is a JSON array, which makes this constructor throw and sends control to the
                    // catch block. An object without "error" also throws at getString.
                    JSONObject jsonObject = new JSONObject(remotecontrols);
                    jsonObject.getString("error");
                    int code = jsonObject.getInt("code");

                    switch (code) {
                        case 10004:
                            // For code 10004 the SDK device id becomes the hub's device id with
                            // "1" appended; for 10005, "2". A fresh YkanIRInterfaceImpl is created
                            // so later calls use it.
                            String mPassWord = device.getDeviceId() + "1";
                            YkanSDKManager.getInstance().setDeviceId(mPassWord);
                            ykanInterface = new YkanIRInterfaceImpl();
                            // Message 5 starts runregister, whose message 6 reruns this runnable,
                            // so each of these two codes retries the details fetch once per reply.
                            mHandler.sendEmptyMessage(5);
                            break;
                        case 10005:
                            String mPassWord1 = device.getDeviceId() + "2";
                            YkanSDKManager.getInstance().setDeviceId(mPassWord1);
                            ykanInterface = new YkanIRInterfaceImpl();
                            mHandler.sendEmptyMessage(5);
                            break;
                        default:
                            // Any other error code ends the flow with the add-failed tip;
                            // showAddFail posts to the handler because this code is off the main
                            // thread.
                            showAddFail();
                            break;
                    }
                } catch (JSONException e) {
                    // 不是错误对象时，按遥控器列表解析
                    Type type = new TypeToken<List<RemoteControl>>() {
                    }.getType();
                    // Parses the array reply as a list of RemoteControl and keeps the first entry,
                    // which message 2 then completes and uploads.
                    List<RemoteControl> listResult = (List<RemoteControl>) mgJsonParser.parseObjecta(remotecontrols, type);
                    remoteControl = listResult.get(0);
                    mHandler.sendEmptyMessage(2);
                }
            } else {
                showAddFail();
            }
        }
    };
    /**
     * Registers the current SDK device id and logs the raw reply; message 6 is sent whatever the
     * reply holds.
     */
    Runnable runregister = new Runnable() {
        @Override
        public void run() {
            String iszh;
            if (Utils.isZh(MyApp.getApp())) {
                iszh = "zh";
            } else {
                iszh = "en";
            }
            String deviceResult = ykanInterface.registerDevice(iszh);
            JLog.json(deviceResult);
            mHandler.sendEmptyMessage(6);

        }
    };
    /**
     * Created on the main thread as a field of the activity, so every case here runs on the UI
     * thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1: candidates have arrived. Hide the loading dialog, set the type
                    // icon, fill the list and show the first candidate. An rctype with no case
                    // keeps the layout's default image.
                    stopProgressDialog();
                    switch (rctype) {
                        case 1:
                            type.setImageResource(R.drawable.yk_ctrl_d_stb);
                            break;
                        case 2:
                            type.setImageResource(R.drawable.yk_ctrl_d_tv);
                            break;
                        case 3:
                            type.setImageResource(R.drawable.yk_ctrl_d_dvd);
                            break;
                        case 5:
                            type.setImageResource(R.drawable.yk_ctrl_d_projector);
                            break;
                        case 6:
                            type.setImageResource(R.drawable.yk_ctrl_d_fan);
                            break;
                        case 7:
                            type.setImageResource(R.drawable.yk_ctrl_d_air);
                            break;
                        case 8:
                            type.setImageResource(R.drawable.yk_ctrl_d_light);
                            break;
                        case 10:
                            type.setImageResource(R.drawable.yk_ctrl_d_internet_box);
                            break;
                        case 12:
                            type.setImageResource(R.drawable.yk_ctrl_d_sweeper);
                            break;
                        case 13:
                            type.setImageResource(R.drawable.yk_ctrl_d_type_audio);
                            break;
                        case 14:
                            type.setImageResource(R.drawable.yk_ctrl_d_camera);
                            break;
                        case 15:
                            type.setImageResource(R.drawable.yk_ctrl_d_air_purifier);
                            break;
                        case 99:
                            type.setImageResource(R.drawable.yk_ctrl_d_camera);
                            break;


                    }

                    brand.setText(name);
                    // Copies every candidate into the adapter list; repeated on each message 1, so
                    // a second delivery would duplicate entries.
                    for (int i = 0; i < controlResult.getRs().size(); i++) {
                        mMatchRemoteControls.add(controlResult.getRs().get(i));
                        JLog.i(controlResult.getRs().get(i).getOrderNo());
                    }
                    // Collections.sort is stable and the source is already sorted by the same key,
                    // so this keeps list positions equal to getRs() indexes.
                    Collections.sort(mMatchRemoteControls, new Comparator<MatchRemoteControl>() {
                        @Override
                        public int compare(MatchRemoteControl lhs, MatchRemoteControl rhs) {
                            return lhs.getOrderNo().compareTo(rhs.getOrderNo());
                        }
                    });
                    mAdapter.notifyDataSetChanged();
                    // Message 4 renders the candidate at s, here index 0.
                    mHandler.sendEmptyMessage(4);
                    break;

                case 2:

                    // Message 2: the details have been fetched; attach the user's name, the hub
                    // MAC and rctype, then upload the JSON.
                    remoteControl.setVdevicename(vdevicename);
                    remoteControl.setDevicemac(device.getMacAddress());
                    remoteControl.setVdevicetype(rctype);
                    Gson gson = new Gson();
                    String jsonObject = gson.toJson(remoteControl);
                    putdata(jsonObject);

                    break;
                case 3:
                    // Message 3 advances s without wrapping, stopping at the last candidate, then
                    // re-renders.
                    if (s < controlResult.getSm() - 1) {
                        s++;
                    }
                    mHandler.sendEmptyMessage(4);
                    break;
                case 4:
                    // Guards against an empty result, where getRs().get(s) would throw.
                    if (controlResult.getRs().isEmpty()) {
                        break;
                    }

                    String tips = String.format(getResources().getString(R.string.RcisControllable), controlResult.getRs().get(s).getName());
                    tTips.setText(tips);
                    // Shows a 1-based position, for example s = 0 with getSm() = 5 gives "1/5",
                    // followed by name and model on the next line.
                    String s2 = String.format(getResources().getString(R.string.matchingrc), s + 1 + "/" + controlResult.getSm());
                    model.setText(s2 + "\n" + controlResult.getRs().get(s).getName() + "-" + controlResult.getRs().get(s).getRmodel());
                    break;

                case 5:
                    //如果不说已注册，注册一下APP key
                    new Thread(runregister).start();
                    break;
                case 6:
                    //注册后重新获取遥控器详情
                    new Thread(runnables).start();
                    break;
            }

        }
    };
    private CustomProgressDialog progressDialog = null;


    /**
     * initView must run before initEven, because initEven sets listeners on imgback and imgok,
     * which initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchingrc);
        initView();
        initEven();
        initTheme();


    }

    private void initEven() {
        // Swaps the back icon on press and finishes with a slide animation on release.
        imgback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imgback.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    MatchingRCActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    imgback.setImageResource(R.drawable.top_back1);
                }
                // Returning false leaves the event unconsumed, so default touch handling still
                // runs.
                return false;
            }
        });
        imgok.setImageResource(R.drawable.um_more_pressed);
        imgok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imgok.setImageResource(R.drawable.um_more_normal);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    imgok.setImageResource(R.drawable.um_more_pressed);
                    // Each release flips between the candidate list and the detail view.
                    if (ismore) {
                        mListView.setVisibility(View.VISIBLE);
                        mScrollView.setVisibility(View.GONE);
                        ismore = false;
                    } else {
                        mListView.setVisibility(View.GONE);
                        mScrollView.setVisibility(View.VISIBLE);
                        ismore = true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Colours the title bar and the settings area with the current theme colour; on API 19 and up
     * it makes the status bar translucent and tints it with the same colour.
     */
    private void initTheme() {

        theme_table = (RelativeLayout) findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) findViewById(R.id.set_layout);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);

        theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags
     * unchanged.
     */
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

    private void initView() {

        // Extras rctype, bid, name and device-mac are read here; the hub Device is found by MAC
        // through DeviceManage.
        Bundle b = this.getIntent().getExtras();
        rctype = b.getInt("rctype");
        bid = b.getInt("bid");
        name = b.getString("name");
        String mac = b.getString("device-mac");
        device = DeviceManage.getInstance().getDevice(mac);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mListView = (ListView) findViewById(R.id.listView);
        mMatchRemoteControls = new ArrayList<>();
        mAdapter = new MatchingAdapter(this, mMatchRemoteControls);
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(this);

        ykanInterface = new YkanIRInterfaceImpl();
        startProgressDialog(getResources().getString(R.string.loading));
        controlResult = new MatchRemoteControlResult();
        new Thread(runnable).start();
        type = (ImageView) findViewById(R.id.type);
        brand = (TextView) findViewById(R.id.brand);
        model = (TextView) findViewById(R.id.Model);
        tTips = (TextView) findViewById(R.id.t_tips);
        okorno = (LinearLayout) findViewById(R.id.okorno);
        findViewById(R.id.upper).setOnClickListener(this);
        findViewById(R.id.lower).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.Determine).setOnClickListener(this);
        power = (Button) findViewById(R.id.power);
        power.setOnClickListener(this);
        // For rctype 1 the test button becomes a volume-up button, matching the "vol+" key sent in
        // onClick.
        if (rctype == 1) {
            power.setBackgroundResource(R.drawable.rc_vol);
            power.setText(getResources().getString(R.string.tv_volume_add));
        }
        imgback = (ImageButton) findViewById(R.id.zigbee_back);
        imgok = (ImageButton) findViewById(R.id.zigbee_ok);
        textname = (TextView) findViewById(R.id.zigbee_title);
        textname.setText(getResources().getString(R.string.add_rcs));
    }


    /**
     * Asks for a name for the virtual device, prefilled as "name-model" of candidate s; the view
     * list comes from controlResult, not from the parameter.
     */
    private void ShowMDDialog(final RemoteControl remoteControl) {

        MDDialog mdDialog = new MDDialog.Builder(this)
                .setContentView(R.layout.content_dialog)
                .setContentViewOperator(new MDDialog.ContentViewOperator() {
                    @Override
                    public void operate(View contentView) {
                        EditText et = (EditText) contentView.findViewById(R.id.edit0);
                        et.setText(controlResult.getRs().get(s).getName() + "-" + controlResult.getRs().get(s).getRmodel());

                    }
                }).setTitle(this.getResources().getString(R.string.set_rc_name))
                .setPositiveButtonMultiListener(new MDDialog.OnMultiClickListener() {
                    @Override
                    public void onClick(View clickedView, View contentView) {
                        EditText et = (EditText) contentView.findViewById(R.id.edit0);
                        vdevicename = et.getText().toString();

                        // An empty name only shows a toast and leaves the dialog flow at this
                        // point.
                        if (TextUtils.isEmpty(et.getText())) {
                            T.showToast(MatchingRCActivity.this, getResources().getString(R.string.name_isempty));
                        } else {

                            // A new virtual device is fetched only while fewer than 30 are
                            // registered in RCDeviceManage; otherwise a tip is shown.
                            if (RCDeviceManage.getInstance().getVDevices().size()<30) {

                                startProgressDialog(getResources().getString(R.string.loading));
                                new Thread(runnables).start();
                            }else
                            {
                                XlinkUtils.shortTips(MatchingRCActivity.this.getResources().getString(R.string.sorry_deviceover));
                            }
                        }

                    }
                })
                .setWidthMaxDp(600)
                .setShowButtons(true)

                .create();
        mdDialog.show();


    }


    /**
     * Stores the remote as a "RemoteDevice" record through HttpAgent2. On success the server's
     * reply, parsed as a RemoteControl, becomes the device record used from then on.
     */
    private void putdata(String jsonObject) {

        HttpAgent2.getInstance().Puttablets("RemoteDevice", jsonObject, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {
                JLog.e("失败responseString:" + responseString);
                XlinkUtils.shortTips(getResources().getString(R.string.add_fail));
                stopProgressDialog();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String responseString) {
                // The dialog is stopped here and again below; the second call does nothing because
                // stopProgressDialog nulls the field.
                try {
                    stopProgressDialog();
                } catch (Exception e) {

                }
                Gson gson = new Gson();
            // The server reply supplies the objectId that is passed to the control screen and put
            // into the code beans.
            RemoteControl remoteControl  =gson.fromJson(responseString,RemoteControl.class);
                RCDeviceManage.getInstance().addVDevice(remoteControl);

                stopProgressDialog();
                XlinkUtils.shortTips(getResources().getString(R.string.add_success));
                // Broadcasts "updataRC" so other screens can refresh their remote lists.
                MyApp.getApp().sendBroad("updataRC", 0);

                // Sends the power codes to the hub on a background thread, while this activity
                // goes on to launch the control screen.
                sendCode(remoteControl);
                Intent intent = new Intent();
                intent.putExtra("device-mac", device.getMacAddress());
                intent.putExtra("rc-objectid", remoteControl.getObjectId());
                intent.putExtra("vdevice-name", remoteControl.getVdevicename());
                intent.setClass(MatchingRCActivity.this, RCControlActivity.class);
                startActivity(intent);
                // Finishes the earlier brand and type pickers through their static isactivity
                // references, so going back skips them.
                if (BrandActivity.isactivity != null) {
                    BrandActivity.isactivity.finish();
                }
                if (RCTypeActivity.isactivity != null) {
                    RCTypeActivity.isactivity.finish();
                }
                finish();
            }


        });

    }

    /**
     * Builds a two-entry payload for the hub. The first bean has ispower 1 and the second has
     * ispower 0, each with a code taken from the saved command set, then sends it as JSON bytes.
     */
    private void sendCode(final RemoteControl remoteControl) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Gson gson = new Gson();

                EchoRemote echoRemote = new EchoRemote();
                EchoRemote.PLBean plBean = new EchoRemote.PLBean();
                List<EchoRemote.PLBean.Bean> beenList = new ArrayList<>();

                EchoRemote.PLBean.Bean bean = new EchoRemote.PLBean.Bean();
                EchoRemote.PLBean.Bean bean1 = new EchoRemote.PLBean.Bean();

                // For tId 8 the keys are "power" and "poweroff"; for tId 7 they depend on version;
                // any other tId uses "power" for both beans.
                if (remoteControl.gettId() == 8) {
                    bean.setCode(getRemote(remoteControl.getRcCommand(), "power"));
                    bean.setIspower(1);
                    bean.setObjectId(remoteControl.getObjectId());
                    bean.setZip(remoteControl.getZip());

                    bean1.setCode(getRemote(remoteControl.getRcCommand(), "poweroff"));
                    bean1.setIspower(0);
                    bean1.setObjectId(remoteControl.getObjectId());
                    bean1.setZip(remoteControl.getZip());
                } else if (remoteControl.gettId() == 7) {

                    // Versions 1 and 3 use "on" and "off", version 4 uses "power" twice; any other
                    // version leaves both beans without code, objectId or zip.
                    switch (remoteControl.getVersion()) {
                        case 1:
                            bean.setCode(getRemote(remoteControl.getRcCommand(), "on"));
                            bean.setIspower(1);
                            bean.setObjectId(remoteControl.getObjectId());
                            bean.setZip(remoteControl.getZip());

                            bean1.setCode(getRemote(remoteControl.getRcCommand(), "off"));
                            bean1.setIspower(0);
                            bean1.setObjectId(remoteControl.getObjectId());
                            bean1.setZip(remoteControl.getZip());

                            break;
                        case 3:
                            bean.setCode(getRemote(remoteControl.getRcCommand(), "on"));
                            bean.setIspower(1);
                            bean.setObjectId(remoteControl.getObjectId());
                            bean.setZip(remoteControl.getZip());

                            bean1.setCode(getRemote(remoteControl.getRcCommand(), "off"));
                            bean1.setIspower(0);
                            bean1.setObjectId(remoteControl.getObjectId());
                            bean1.setZip(remoteControl.getZip());
                            break;
                        case 4:
                            bean.setCode(getRemote(remoteControl.getRcCommand(), "power"));
                            bean.setIspower(1);
                            bean.setObjectId(remoteControl.getObjectId());
                            bean.setZip(remoteControl.getZip());

                            bean1.setCode(getRemote(remoteControl.getRcCommand(), "power"));
                            bean1.setIspower(0);
                            bean1.setObjectId(remoteControl.getObjectId());
                            bean1.setZip(remoteControl.getZip());


                            break;

                    }
                } else {
                    bean.setCode(getRemote(remoteControl.getRcCommand(), "power"));
                    bean.setIspower(1);
                    bean.setObjectId(remoteControl.getObjectId());
                    bean.setZip(remoteControl.getZip());

                    bean1.setCode(getRemote(remoteControl.getRcCommand(), "power"));
                    bean1.setIspower(0);
                    bean1.setObjectId(remoteControl.getObjectId());
                    bean1.setZip(remoteControl.getZip());
                }


                beenList.add(bean);
                beenList.add(bean1);
                plBean.setValue(beenList);

                // CID is fixed at 30011; SID, SN and TEID come from Json helpers and the app id.
                echoRemote.setCID(30011);
                echoRemote.setSID(Json.getSIDD());
                echoRemote.setSN(Json.mgetSN());
                echoRemote.setTEID("" + MyApp.getApp().getAppid());
                echoRemote.setPL(plBean);

                String jsonObject = gson.toJson(echoRemote);
                JLog.json(jsonObject);

                // Sent through the static sender in RemoteListActivity to the hub's XDevice.
                RemoteListActivity.devicesend.sendData(jsonObject.getBytes(), null, device.getXDevice());

            }
        }).start();

    }


    /**
     * Returns the src field of the command stored under key keys in a JSON object of commands. For
     * example, with {"power":{...},"poweroff":{...}} and keys "poweroff" it returns the second
     * entry's src.
     */
    private String getRemote(String remoteControl, String keys) {
        String key = null;
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            Iterator<String> keyIter = jsonObject.keys();

            while (keyIter.hasNext()) {
                key = keyIter.next();
                Object value = jsonObject.get(key);
                Gson gson = new Gson();
                // Every value up to the match is parsed as OtherRemote, so a value that fails to
                // parse before the wanted key leads to the fallback.
                OtherRemote otherRemote = gson.fromJson(value.toString(), OtherRemote.class);
                if (keys.equals(key))
                    return otherRemote.getSrc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when the key is absent or parsing fails, and then sent to the hub as the code.
        return "没有";
    }


    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        AntiShake util = new AntiShake();
        // A click is ignored when AntiShake.check returns true for the view id.
        if (util.check(v.getId())) {

        } else {
            switch (v.getId()) {
                case R.id.upper:
                    okorno.setVisibility(View.GONE);
                    // Previous, with wraparound: with getSm() = 3, s = 0 becomes 2.
                    if (s > 0) {
                        s--;
                    } else if (s == 0) {
                        s = controlResult.getSm() - 1;
                    }
                    mHandler.sendEmptyMessage(4);
                    break;

                case R.id.lower:
                    okorno.setVisibility(View.GONE);
                    // Next, with wraparound: with getSm() = 3, s = 2 becomes 0.
                    if (s < controlResult.getSm() - 1) {
                        s++;
                    } else if (s == controlResult.getSm() - 1) {
                        s = 0;
                    }
                    mHandler.sendEmptyMessage(4);
                    break;

                case R.id.power:
                    okorno.setVisibility(View.VISIBLE);
                    // Shows the confirm row and a tip matching the key about to be sent.
                    if (rctype == 1) {
                        String tips = String.format(getResources().getString(R.string.Voiceisadd), controlResult.getRs().get(s).getName());
                        tTips.setText(tips);

                    } else {
                        String tips = String.format(getResources().getString(R.string.Poweisopen), controlResult.getRs().get(s).getName());
                        tTips.setText(tips);
                    }
                    // The code is built and sent off the main thread. rctype 1 sends "vol+", 7
                    // sends "on", and others send "power" from candidate s's command map.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //类型1发送 vol+ 键码
                            if (rctype == 1) {
                                String code = RemoteJson.SetCode(controlResult.getRs().get(s).getRcCommand().get("vol+").getSrcCode(), 2, controlResult.getRs().get(s).getZip(), "");
                                RemoteListActivity.devicesend.sendData(code.getBytes(), null, device.getXDevice());
                            } else if (rctype == 7) {
                                String code = RemoteJson.SetCode(controlResult.getRs().get(s).getRcCommand().get("on").getSrcCode(), 2, controlResult.getRs().get(s).getZip(), "");
                                RemoteListActivity.devicesend.sendData(code.getBytes(), null, device.getXDevice());
                            } else {
                                String code = RemoteJson.SetCode(controlResult.getRs().get(s).getRcCommand().get("power").getSrcCode(), 2, controlResult.getRs().get(s).getZip(), "");
                                RemoteListActivity.devicesend.sendData(code.getBytes(), null, device.getXDevice());
                            }
                        }
                    }).start();

                    break;

                case R.id.cancel:
                    okorno.setVisibility(View.GONE);

                    // "Not working" moves on to the next candidate without wrapping, so at the
                    // last one it stays there.
                    if (s < controlResult.getSm() - 1) {
                        s++;
                    }
                    mHandler.sendEmptyMessage(4);
                    break;
                case R.id.Determine:
                    okorno.setVisibility(View.GONE);

                    // Opening the naming dialog is what leads on to the details fetch and upload.
                    ShowMDDialog(remoteControl);
                    break;


            }
        }
    }

    /**
     * The message is set only when a new dialog is created; since stopProgressDialog nulls the
     * field, each start after a stop uses the new message.
     */
    private void startProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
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
     * Posts to mHandler so a caller on a background thread can dismiss the dialog and show the tip
     * on the UI thread.
     */
    private void showAddFail() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stopProgressDialog();
                XlinkUtils.shortTips(getResources().getString(R.string.add_fail));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        mMatchRemoteControls.get(position);
        JLog.i(mMatchRemoteControls.get(position).getBeRmodel());
        // The position can be used as s because the adapter list and controlResult.getRs() share
        // the same order.
        s = position;
        okorno.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        ismore = true;
        mHandler.sendEmptyMessage(4);
    }

    class PlusThread extends Thread {


        @Override
        public void run() {
            while (isOnLongClick) {

                try {
                    Log.i("发送码库", "发送1：" + controlResult.getRs().get(s).getRcCommand());

                    Thread.sleep(3000);
                    mHandler.sendEmptyMessage(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                super.run();
            }

        }
    }
}
