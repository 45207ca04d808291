/*
 * Drives an infrared air-conditioner remote screen: it loads the saved state of the activity's
 * remoteControl into local fields and icons, and on each button press changes one setting, builds
 * a command and sends it on a background thread. How the command is built depends on
 * remoteControl.getVersion(). Versions 1, 3 and 4 look up a named entry in the rcCommand JSON
 * through getV1Remote or getV3Remote, while version 2 assembles a code from a comma-separated
 * template in getV2Remote. After each mode, speed, PutWind and temperature action, mHandler writes
 * Temp, Mode, WindDirection and WindSppd back to remoteControl and RCDeviceManage. initView must
 * run before initEven and initData, which use the views it binds.
 */
package com.garbeno.remote.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.garbeno.util.Stringtotype;
import com.garbeno.view.dialog.CustomProgressDialog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler reaches the shared state through ((RCControlActivity)
 * getActivity()).remoteControl, so the fragment only works while attached to an RCControlActivity;
 * under any other host activity the cast throws ClassCastException.
 */
public class AirConditioner extends Fragment implements View.OnClickListener {
    /**
     * Shown together with the mode, wind and temperature indicators while the unit is on, and
     * hidden while it is off; initData and the power branches toggle it.
     */
    private View irView;
    private LinearLayout relativeLayoutVoice;

    private CardView cCardview;//管理电器 灯 空调 扫地机
    private TextView irTextTemp;//显示温度  如：24°  在自动、除湿、送风模式下显示 - -°
    /**
     * Holds a fixed label that initEven sets once from R.string.ac_commands_temperature; the
     * current temperature value itself is shown in irTextTemp.
     */
    private TextView irTextVolume;//温度
    private ImageView irImageWind;//表示 风的大小
    private ImageView irImageModel;//表示 风的模式
    /**
     * Visible when WindDirection is 1 or 3, hidden for 0 and 2 while the unit is on.
     */
    private ImageView irImageud;//表示 上下扫风
    /**
     * Visible when WindDirection is 2 or 3, hidden for 0 and 1 while the unit is on.
     */
    private ImageView irImagerl;//表示 左右扫风

    /**
     * Target temperature in degrees. The plus and minus buttons clamp it to 16..30, and initData
     * falls back to 26 when the stored value is 0.
     */
    private int Temp = 26;//温度
    /**
     * Per the case comments below: 0 auto, 1 cool, 2 dry, 3 fan, 4 heat. The mode button cycles
     * 0→1→2→3→4→0, temperature changes are accepted only in 1 and 4, and the wind speed button
     * does nothing in 2.
     */
    private int Mode = 1;//模式
    /**
     * Sweep state 0..3: 0 neither, 1 up-down only, 2 left-right only, 3 both, as the irImageud and
     * irImagerl visibility switches show. The PutWind button steps it and wraps from 3 back to 0.
     */
    private int WindDirection = 3;//扫风
    /**
     * Fan speed: 0 means auto and 1..3 are levels in versions 1, 3 and 4. In version 2 it wraps at
     * the number of entries in the command's "speed" object, so it can go above 3.
     */
    private int WindSppd;//风速
    /**
     * Left-right and up-down sweep flags for version 2, each 0 or 1, split from WindDirection.
     * getV2Remote uses them to pick the windl "l0"/"l1" and windu "u0"/"u1" sections.
     */
    private int v2winrl = 1;
    private int v2winud = 1;
    /**
     * True while the unit is off. initData sets it from remoteControl.getIspower() == 1, and every
     * button except power acts only when it is false; otherwise the openairpowe tip is shown. The
     * power button flips it.
     */
    private boolean ispower = true;
    private boolean issleep = false;

    /**
     * Fragments of the lookup key for versions 1, 3 and 4. A version 3 key concatenates Modev3,
     * WindSppdv3, Tempv3, WindDirection1v3, WindDirection2v3 and sleep, for example "r_" + "s2_" +
     * "24_" + "u1_" + "l1_" + "p0" = "r_s2_24_u1_l1_p0". A version 1 key is WindSppdv3 + Modev3 +
     * Tempv3 with no separators. Version 4 looks up Modev3 or WindSppdv3 on its own.
     */
    private String Modev3 = "r_";//制冷
    private String Tempv3 = "26_";
    private String WindDirection1v3="u1";
    private String WindDirection2v3="l1";
    private String WindSppdv3="s0_";
    /**
     * Only ever assigned "p0" in this class, so every version 3 key ends with it.
     */
    private String sleep="p0";

    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so a
     * non-null value means a dialog was created and has not been dismissed yet.
     */
    private CustomProgressDialog progressDialog = null;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment, normally the main thread. Its messages therefore run there after the
     * current click handler has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Posted by onClick right after a send thread has been started. It runs once
                // onClick returns, not when sendRemote's thread finishes, so the dialog closes
                // without waiting for the send.
                case 1:
                    stopProgressDialog();
                    ((RCControlActivity) getActivity()).remoteControl.setTemp(Temp);
                    ((RCControlActivity) getActivity()).remoteControl.setMode(Mode);
                    ((RCControlActivity) getActivity()).remoteControl.setWindDirection(WindDirection);
                    ((RCControlActivity) getActivity()).remoteControl.setWindSppd(WindSppd);
                    // Also hands the same four values to RCDeviceManage, keyed by the remote's
                    // object id. The power state is not stored here; the power branches store it
                    // through setVDevicPower.
                    RCDeviceManage.getInstance().setVDevicAir(Temp, Mode, WindDirection, WindSppd,
                            ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                    break;
            }
        }

        ;
    };

    /**
     * Inflates fragment_air_conditioner without a parent; the returned view is passed to
     * onViewCreated, which does all the setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_air_conditioner, null);
    }

    /**
     * Binds the views before wiring listeners, because initEven and the initData call at its end
     * read and set the fields that initView fills. Swapping the two calls would dereference null
     * views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEven(view);
    }

    /**
     * Sets the temperature label and registers this fragment as click listener for the nine
     * buttons handled in onClick. It then loads the stored state with initData, so the first click
     * already sees the saved values.
     */
    private void initEven(View view) {
        //温度
        irTextVolume.setText(getResources().getString(R.string.ac_commands_temperature));

        //模式
        view.findViewById(R.id.irButtonMode).setOnClickListener(this);
        //电源键
        view.findViewById(R.id.irButtonPower).setOnClickListener(this);
        //旋转摇风
        view.findViewById(R.id.irButtonSweepWind).setOnClickListener(this);
        //制冷
        view.findViewById(R.id.irButtonModelCool).setOnClickListener(this);
        //制热
        view.findViewById(R.id.irButtonModelHeat).setOnClickListener(this);
        //放风
        view.findViewById(R.id.irButtonPutWind).setOnClickListener(this);
        //风速
        view.findViewById(R.id.irButtonWindSppd).setOnClickListener(this);

        //温度加号
        view.findViewById(R.id.irButtonVolumeAdd).setOnClickListener(this);
        //温度减号
        view.findViewById(R.id.irButtonVolumeMinus).setOnClickListener(this);
        //初始化数据
        initData();
    }

    /**
     * Copies the stored power state, temperature, mode, sweep and speed from remoteControl into
     * the fields and icons, and prepares the key fragments that each version's send path needs.
     * Versions 1, 3 and 4 fill the ...v3 strings, and version 2 fills v2winrl and v2winud instead.
     * A version outside 1..4 gets only the power visibility, leaving Temp, Mode and the rest at
     * their field defaults.
     */
    private void initData() {
        //空调关机状态
        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 1) {
            // A stored getIspower() of 1 means the unit is off. All status indicators are hidden
            // and ispower becomes true, which blocks every button except power.
            ispower = true;
            irView.setVisibility(View.GONE);
            irImageud.setVisibility(View.GONE);
            irImageWind.setVisibility(View.GONE);
            irImagerl.setVisibility(View.GONE);
            irImageModel.setVisibility(View.GONE);
            irTextTemp.setVisibility(View.GONE);
        } else {//开机状态
            // Any other stored value, 0 included, is treated as on.
            ispower = false;
            irView.setVisibility(View.VISIBLE);
            irImageud.setVisibility(View.VISIBLE);
            irImageWind.setVisibility(View.VISIBLE);
            irImagerl.setVisibility(View.VISIBLE);
            irImageModel.setVisibility(View.VISIBLE);
            irTextTemp.setVisibility(View.VISIBLE);
        }
        //初始化模式，扫风，风速
        switch (((RCControlActivity) getActivity()).remoteControl.getVersion()) {
            // Version 1 keys have no separators, so Tempv3 is the bare number, for example "26".
            case 1://v1
                //温度
                if (((RCControlActivity) getActivity()).remoteControl.getTemp() != 0) {
                    Temp = ((RCControlActivity) getActivity()).remoteControl.getTemp();
                } else {
                    // A stored 0 is taken as unset, so the 26-degree default is used.
                    Temp = 26;
                }
                Tempv3=Temp+"";
                //模式
                Mode = ((RCControlActivity) getActivity()).remoteControl.getMode();
                // Auto, dry and fan show "- -°" because these modes take no temperature; cool and
                // heat show Temp. A Mode outside 0..4 leaves Modev3, the text and the icon
                // unchanged.
                switch (Mode) {

                    case 0://自动
                        Modev3 = "a";
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_auto);
                        break;
                    case 1://制冷
                        Modev3 = "r";
                        irTextTemp.setText(Temp + "°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_snow);
                        break;
                    case 2://除湿
                        Modev3 = "d";
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_arefaction);
                        break;
                    case 3://放风
                        Modev3 = "w";
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_blowing_in);
                        break;
                    case 4://制热
                        Modev3 = "h";
                        irTextTemp.setText(Temp + "°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_sun);
                        break;
                }
                //扫风 上下
                WindDirection = ((RCControlActivity) getActivity()).remoteControl.getWindDirection();
                // The icons are only adjusted while getIspower() is 0, that is, on. When the unit
                // is off, the block above has already hidden both sweep icons and they stay
                // hidden.
                switch (WindDirection) {

                    case 0:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.GONE);
                            irImageud.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.GONE);
                            irImageud.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.VISIBLE);
                            irImageud.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.VISIBLE);
                            irImageud.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                //风速
                WindSppd = ((RCControlActivity) getActivity()).remoteControl.getWindSppd();
                // A speed outside 0..3 leaves the wind icon as it was.
                switch (WindSppd) {

                    case 0://自动
                        irImageWind.setImageResource(R.drawable.rc_air_volume_auto);
                        break;
                    case 1://风速1
                        irImageWind.setImageResource(R.drawable.rc_air_volume_1);
                        break;
                    case 2://风速2
                        irImageWind.setImageResource(R.drawable.rc_air_volume_2);
                        break;
                    case 3://风速3
                        irImageWind.setImageResource(R.drawable.rc_air_volume_3);
                        break;

                }
                // Version 1 always uses "a" as the speed part of its key, whatever WindSppd is.
                // Cool at 26 degrees therefore looks up "ar26".
                WindSppdv3="a";
                break;
            // Version 2 keeps only the numeric fields. getV2Remote builds its code from Mode,
            // Temp, WindSppd, ispower and the two sweep flags, so no key strings are prepared
            // here.
            case 2:

                //温度
                if (((RCControlActivity) getActivity()).remoteControl.getTemp() != 0) {
                    Temp = ((RCControlActivity) getActivity()).remoteControl.getTemp();
                } else {
                    Temp = 26;
                }
                //模式
                Mode = ((RCControlActivity) getActivity()).remoteControl.getMode();
                // Only the display is updated for the mode; the matching mode section is picked
                // later inside getV2Remote.
                switch (Mode) {

                    case 0://自动
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_auto);
                        break;
                    case 1://制冷
                        irTextTemp.setText(Temp + "°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_snow);
                        break;
                    case 2://除湿
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_arefaction);
                        break;
                    case 3://放风
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_blowing_in);
                        break;
                    case 4://制热
                        irTextTemp.setText(Temp + "°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_sun);
                        break;
                }
                //扫风 上下
                WindDirection = ((RCControlActivity) getActivity()).remoteControl.getWindDirection();
                // Same visibility rule as version 1. In addition, the two sweep flags are set
                // whatever the power state is, so getV2Remote has them ready once the unit is
                // switched on.
                switch (WindDirection) {

                    case 0:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.GONE);
                            irImageud.setVisibility(View.GONE);
                        }
                        // Splits WindDirection into the version 2 flags: the left-right part goes
                        // to v2winrl and the up-down part to v2winud. 0 clears both, and 3 sets
                        // both.
                        v2winrl = 0;
                        v2winud = 0;
                        break;
                    case 1:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.GONE);
                            irImageud.setVisibility(View.VISIBLE);
                        }
                        v2winrl = 0;
                        v2winud = 1;
                        break;
                    case 2:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.VISIBLE);
                            irImageud.setVisibility(View.GONE);
                        }
                        v2winrl = 1;
                        v2winud = 0;
                        break;
                    case 3:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.VISIBLE);
                            irImageud.setVisibility(View.VISIBLE);
                        }
                        v2winrl = 1;
                        v2winud = 1;
                        break;
                }
                //风速
                WindSppd = ((RCControlActivity) getActivity()).remoteControl.getWindSppd();
                switch (WindSppd) {

                    case 0://自动
                        irImageWind.setImageResource(R.drawable.rc_air_volume_auto);
                        break;
                    case 1://风速1
                        irImageWind.setImageResource(R.drawable.rc_air_volume_1);
                        break;
                    case 2://风速2
                        irImageWind.setImageResource(R.drawable.rc_air_volume_2);
                        break;
                    case 3://风速3
                        irImageWind.setImageResource(R.drawable.rc_air_volume_3);
                        break;

                }
                break;
            // Version 3 needs every fragment to end with an underscore. Modev3 gets its underscore
            // after the switch, and Tempv3 is rebuilt with one.
            case 3:
                //温度
                if (((RCControlActivity) getActivity()).remoteControl.getTemp() != 0) {
                    Temp = ((RCControlActivity) getActivity()).remoteControl.getTemp();
                } else {
                    Temp = 26;
                }
                //模式
                Mode = ((RCControlActivity) getActivity()).remoteControl.getMode();
                switch (Mode) {

                    case 0://自动
                        Modev3 = "a";
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_auto);
                        break;
                    case 1://制冷
                        Modev3 = "r";
                        irTextTemp.setText(Temp + "°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_snow);
                        break;
                    case 2://除湿
                        Modev3 = "d";
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_arefaction);
                        break;
                    case 3://放风
                        Modev3 = "w";
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_blowing_in);
                        break;
                    case 4://制热
                        Modev3 = "h";
                        irTextTemp.setText(Temp + "°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_sun);
                        break;
                }
                //扫风 上下
                WindDirection = ((RCControlActivity) getActivity()).remoteControl.getWindDirection();
                switch (WindDirection) {

                    case 0:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.GONE);
                            irImageud.setVisibility(View.GONE);
                        }

                        // The sweep parts follow the icon states one to one: the up-down flag
                        // becomes u0_/u1_ and the left-right flag becomes l0_/l1_.
                        WindDirection1v3="u0_";
                        WindDirection2v3="l0_";
                        break;
                    case 1:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.GONE);
                            irImageud.setVisibility(View.VISIBLE);
                        }
                        WindDirection1v3="u1_";
                        WindDirection2v3="l0_";
                        break;
                    case 2:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.VISIBLE);
                            irImageud.setVisibility(View.GONE);
                        }
                        WindDirection1v3="u0_";
                        WindDirection2v3="l1_";
                        break;
                    case 3:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.VISIBLE);
                            irImageud.setVisibility(View.VISIBLE);
                        }
                        WindDirection1v3="u1_";
                        WindDirection2v3="l1_";
                        break;
                }
                //风速
                WindSppd = ((RCControlActivity) getActivity()).remoteControl.getWindSppd();
                switch (WindSppd) {
                    case 0://自动
                        irImageWind.setImageResource(R.drawable.rc_air_volume_auto);
                        break;
                    case 1://风速1
                        irImageWind.setImageResource(R.drawable.rc_air_volume_1);
                        break;
                    case 2://风速2
                        irImageWind.setImageResource(R.drawable.rc_air_volume_2);
                        break;
                    case 3://风速3
                        irImageWind.setImageResource(R.drawable.rc_air_volume_3);
                        break;

                }
                // The separator is added once, after the mode switch. For example, Mode 4,
                // WindSppd 1 and Temp 22 give Modev3 "h_", Tempv3 "22_" and WindSppdv3 "s1_".
                Modev3=Modev3+"_";
                Tempv3=Temp+"_";
                WindSppdv3="s"+WindSppd+"_";
                sleep="p0";
                break;
            // Version 4 uses whole-word keys looked up on their own: "ma", "mr", "md", "mw", "mh"
            // for the modes and "sa", "sh", "sm", "sl" for speeds 0..3. onClick sends temperature
            // and sweep as the step keys "+", "-" and "swing", so Tempv3 and the direction strings
            // are not set here.
            case 4://格力 新电
                //温度
                if (((RCControlActivity) getActivity()).remoteControl.getTemp() != 0) {
                    Temp = ((RCControlActivity) getActivity()).remoteControl.getTemp();
                } else {
                    Temp = 26;
                }
                //模式
                Mode = ((RCControlActivity) getActivity()).remoteControl.getMode();
                switch (Mode) {

                    case 0://自动
                        Modev3 = "ma";
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_auto);
                        break;
                    case 1://制冷
                        Modev3 = "mr";
                        irTextTemp.setText(Temp + "°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_snow);
                        break;
                    case 2://除湿
                        Modev3 = "md";
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_arefaction);
                        break;
                    case 3://放风
                        Modev3 = "mw";
                        irTextTemp.setText("- -°");
                        irImageModel.setImageResource(R.drawable.rc_air_blowing_in);
                        break;
                    case 4://制热
                        Modev3 = "mh";
                        irTextTemp.setText(Temp + "°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_sun);
                        break;
                }
                //扫风 上下
                WindDirection = ((RCControlActivity) getActivity()).remoteControl.getWindDirection();
                switch (WindDirection) {

                    case 0:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.GONE);
                            irImageud.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.GONE);
                            irImageud.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.VISIBLE);
                            irImageud.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (((RCControlActivity) getActivity()).remoteControl.getIspower() == 0) {
                            irImagerl.setVisibility(View.VISIBLE);
                            irImageud.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                //风速
                WindSppd = ((RCControlActivity) getActivity()).remoteControl.getWindSppd();
                switch (WindSppd) {

                    case 0://自动
                        WindSppdv3="sa";
                        irImageWind.setImageResource(R.drawable.rc_air_volume_auto);
                        break;
                    case 1://风速1
                        WindSppdv3="sh";
                        irImageWind.setImageResource(R.drawable.rc_air_volume_1);
                        break;
                    case 2://风速2
                        WindSppdv3="sm";
                        irImageWind.setImageResource(R.drawable.rc_air_volume_2);
                        break;
                    case 3://风速3
                        WindSppdv3="sl";
                        irImageWind.setImageResource(R.drawable.rc_air_volume_3);
                        break;

                }

                break;
        }
    }

    /**
     * Binds every view reference the rest of the class uses; it must run before initEven and
     * initData.
     */
    private void initView(View view) {
        relativeLayoutVoice = (LinearLayout) view.findViewById(R.id.relativeLayoutVoice);
        cCardview = (CardView) view.findViewById(R.id.cCardview);
        irImageud = (ImageView) view.findViewById(R.id.irImageud);
        irImagerl = (ImageView) view.findViewById(R.id.irImagerl);
        irTextTemp = (TextView) view.findViewById(R.id.irTextTemp);
        irTextVolume = (TextView) view.findViewById(R.id.irTextVolume);
        irImageWind = (ImageView) view.findViewById(R.id.irImageWind);
        irImageModel = (ImageView) view.findViewById(R.id.irImageModel);
        irView = (View) view.findViewById(R.id.irView);
    }

    /**
     * Parses remoteControl.getRcCommand() as a JSON object and scans its top-level keys for one
     * equal to keys. The matching value is read through Gson as an OtherRemote, and its getSrc()
     * is returned. If the key is missing, the JSON cannot be parsed or Gson fails, the result is
     * the empty string, and the callers pass that to sendRemote unchanged.
     */
    private String getV1Remote(String keys) {
        JLog.i("keys:" + keys);
        String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                // The match is exact and case-sensitive, and the first equal key ends the scan.
                if (keys.equals(key)) {
                    Object value = jsonObject.get(key);
                    Gson gson = new Gson();
                    // value.toString() turns the nested JSON value back into text so that Gson can
                    // map it onto OtherRemote.
                    OtherRemote otherRemote = gson.fromJson(value.toString(), OtherRemote.class);
                    return otherRemote.getSrc();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Performs the same lookup as getV1Remote, including the empty-string result on any failure.
     * Version 3 calls it with full keys such as "r_s0_26_u1_l1_p0", and the version 4 mode branch
     * calls it with words such as "mr".
     */
    private String getV3Remote(String keys) {
        JLog.i("keys:" + keys);
        String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            while (keyIter.hasNext()) {
                key = keyIter.next();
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
        return "";
    }

    /**
     * Builds a version 2 code from a template instead of looking up a finished one. The
     * comma-separated "tpl" string becomes an array of slots. Sections chosen by the current state
     * map slot indexes, given as strings, to replacement text, and the slots are then joined with
     * no separator. For example, with tpl "x,y,z", if the chosen sections together set only
     * {"1":"q"}, the result is "xqz".
     */
    private String getV2Remote() {
        String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
        String keyis = "";
        try {
            JSONObject jsonObject = new JSONObject(remoteControl);
            // The template is required; if "tpl" is missing, the JSONException is caught below and
            // "" is returned.
            String tpl = jsonObject.getString("tpl");
            String[] keysb = tpl.split(",");

            // Sections are applied in a fixed order: mode, temperature, power, speed, then up-down
            // and left-right sweep. When two sections write the same slot, the later one wins.
            JSONObject mode = jsonObject.getJSONObject("mode");
            // Mode selects mode.a, r, d, w or h. A Mode outside 0..4 applies no mode section, and
            // the template text stays in those slots.
            switch (Mode) {

                case 0://自动
                    JSONObject a = mode.getJSONObject("a");
                    Iterator<String> keyItera = a.keys();
                    while (keyItera.hasNext()) {
                        String key = keyItera.next();
                        Object value = a.get(key);
                        // Each key of the section is converted to a slot index, so key "3"
                        // overwrites the fourth template part.
                        keysb[Stringtotype.stringToInt(key)] = value.toString();
                    }
                    break;
                case 1://制冷
                    JSONObject r = mode.getJSONObject("r");
                    Iterator<String> keyIterr = r.keys();
                    while (keyIterr.hasNext()) {
                        String key = keyIterr.next();
                        Object value = r.get(key);
                        keysb[Stringtotype.stringToInt(key)] = value.toString();
                    }
                    break;
                case 2://除湿
                    JSONObject d = mode.getJSONObject("d");
                    Iterator<String> keyIterd = d.keys();
                    while (keyIterd.hasNext()) {
                        String key = keyIterd.next();
                        Object value = d.get(key);
                        keysb[Stringtotype.stringToInt(key)] = value.toString();
                    }
                    break;
                case 3://放风
                    JSONObject w = mode.getJSONObject("w");
                    Iterator<String> keyIterw = w.keys();
                    while (keyIterw.hasNext()) {
                        String key = keyIterw.next();
                        Object value = w.get(key);
                        keysb[Stringtotype.stringToInt(key)] = value.toString();
                    }
                    break;
                case 4://制热
                    JSONObject h = mode.getJSONObject("h");
                    Iterator<String> keyIterh = h.keys();
                    while (keyIterh.hasNext()) {
                        String key = keyIterh.next();
                        Object value = h.get(key);
                        keysb[Stringtotype.stringToInt(key)] = value.toString();
                    }
                    break;
            }

            JSONObject tem = jsonObject.getJSONObject("tem");
            // The temperature section is keyed by the plain number, for example tem["24"]. A
            // missing entry throws JSONException, and the method returns "" because keyis is only
            // filled once every required section has been applied.
            JSONObject Temps = tem.getJSONObject(Temp + "");
            Iterator<String> keyIterTemps = Temps.keys();
            while (keyIterTemps.hasNext()) {
                String key = keyIterTemps.next();
                Object value = Temps.get(key);
                keysb[Stringtotype.stringToInt(key)] = value.toString();
            }

            JSONObject power = jsonObject.getJSONObject("power");
            JSONObject Powers;
            // ispower false means on, so the "on" section is used. The power branches in onClick
            // flip ispower before calling this method, so the new state is the one encoded.
            if (!ispower) {
                Powers = power.getJSONObject("on");
            } else {
                Powers = power.getJSONObject("off");
            }
            Iterator<String> keyIterPowers = Powers.keys();
            while (keyIterPowers.hasNext()) {
                String key = keyIterPowers.next();
                Object value = Powers.get(key);
                keysb[Stringtotype.stringToInt(key)] = value.toString();
            }

            JSONObject speed = jsonObject.getJSONObject("speed");
            // Speed sections are named "s" plus WindSppd, for example "s2". The version 2 speed
            // button wraps WindSppd at the number of entries in "speed", so when those entries are
            // named s0..s(n-1), every value reached names an existing section.
            JSONObject speeds = speed.getJSONObject("s" + WindSppd);
            Iterator<String> keyIterspeed = speeds.keys();
            while (keyIterspeed.hasNext()) {
                String key = keyIterspeed.next();
                Object value = speeds.get(key);
                keysb[Stringtotype.stringToInt(key)] = value.toString();
            }
            // The sweep sections are optional. A command without "windu" or "windl", or without
            // the chosen u/l entry, keeps the template text in those slots, because these inner
            // catches swallow the error.
            try {
                JSONObject windu = jsonObject.getJSONObject("windu");
                JSONObject windus = windu.getJSONObject("u" + v2winud);
                Iterator<String> keyIterwindu = windus.keys();
                while (keyIterwindu.hasNext()) {
                    String key = keyIterwindu.next();
                    Object value = windus.get(key);
                    keysb[Stringtotype.stringToInt(key)] = value.toString();
                }
            } catch (Exception e) {
            }
            try {
                JSONObject windl = jsonObject.getJSONObject("windl");
                JSONObject windls = windl.getJSONObject("l" + v2winrl);
                Iterator<String> keyIterwindl = windls.keys();
                while (keyIterwindl.hasNext()) {
                    String key = keyIterwindl.next();
                    Object value = windls.get(key);
                    keysb[Stringtotype.stringToInt(key)] = value.toString();
                }
            } catch (Exception e) {
            }

            // Joins the slots in order with no separator. This is reached only when the mode,
            // temperature, power and speed lookups all succeeded.
            for (int i = 0; i < keysb.length; i++) {
                keyis += keysb[i];
            }
        } catch (JSONException e) {
            // keyis is still empty at this point, so an empty code is returned.
            e.printStackTrace();
        }


        return keyis;
    }

    /**
     * Reads the activity on the calling UI thread, then encodes and sends on a new thread so the
     * click handler does not block. The code is built by RemoteJson.SetCode from codes, the
     * ispower argument, the remote's zip and its object id. Its bytes go through
     * RemoteListActivity.devicesend to the activity's XDevice. Callers pass 1 when switching on, 0
     * when switching off and 2 for every other command.
     */
    private void sendRemote(final String codes, final int ispower) {
        final RCControlActivity activity = (RCControlActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JLog.i(codes);
                String code = RemoteJson.SetCode(codes, ispower, activity.remoteControl.getZip(),
                        activity.remoteControl.getObjectId());

                // getBytes() uses the platform default charset. Each call starts its own thread,
                // so two quick commands are not guaranteed to go out in click order.
                RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
            }
        }).start();
    }

    /**
     * Most branches follow one pattern: if the unit is on (ispower false), update the local field
     * and icons, build the version-specific code, start sendRemote and post message 1 so mHandler
     * stores the state; if it is off, show the openairpowe tip. The power button is handled
     * whatever ispower is.
     */
    @Override
    public void onClick(View v) {
        String keys = "";
        // Clicks for which AntiShake.isFastDoubleClick() returns true are dropped before any state
        // changes.
        if (!AntiShake.isFastDoubleClick()) {
            switch (v.getId()) {
                //上下左右
                case R.id.irButtonSweepWind:
                    switch (((RCControlActivity) getActivity()).remoteControl.getVersion()) {
                        default:
                            break;
                    }
                    break;
                // Jumps straight to cool (Mode 1) instead of stepping through the mode cycle. Mode
                // is assigned before each send, so getV2Remote reads the new mode and mHandler
                // stores it.
                case R.id.irButtonModelCool://制冷

                    if (!ispower) {
                        startProgressDialog(getResources().getString(R.string.sending));
                        irTextTemp.setText(Temp + "°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_snow);
                        switch (((RCControlActivity) getActivity()).remoteControl.getVersion()) {
                            case 1://v1
                                Modev3 = "r";
                                // With the version 1 speed part "a", mode "r" and Tempv3 "26",
                                // this looks up "ar26".
                                keys = WindSppdv3 + Modev3 + Tempv3;
                                Mode=1;
                                sendRemote(getV1Remote(keys),2);
                                break;
                            case 2://v2
                                Mode=1;
                                sendRemote(getV2Remote(),2);
                                break;
                            case 3://v3
                                Modev3 = "r_";
                                // Full version 3 key with the new mode prefix, for example
                                // "r_s0_26_u1_l1_p0".
                                keys = Modev3 + WindSppdv3 + Tempv3 + WindDirection1v3 + WindDirection2v3 + sleep;
                                Mode=1;
                                sendRemote(getV3Remote(keys),2);
                                break;
                            case 4://格力
                                // Version 4 needs only the mode word, here "mr".
                                Modev3 = "mr";
                                Mode=1;
                                sendRemote(getV1Remote(Modev3),2);
                                break;
                        }

                        mHandler.sendEmptyMessage(1);
                    } else {
                        XlinkUtils.shortTips(getResources().getString(R.string.openairpowe));
                    }
                    break;
                // Mirrors the cool branch with Mode 4, the mode keys "h", "h_" and "mh", and the
                // sun icon.
                case R.id.irButtonModelHeat://制热
                    if (!ispower) {
                        startProgressDialog(getResources().getString(R.string.sending));
                        irTextTemp.setText(Temp + "°");
                        irImageModel.setImageResource(R.drawable.rc_air_box_sun);
                        switch (((RCControlActivity) getActivity()).remoteControl.getVersion()) {
                            case 1://v1
                                Modev3 = "h";
                                keys = WindSppdv3 + Modev3 + Tempv3;
                                Mode=4;
                                sendRemote(getV1Remote(keys),2);
                                break;
                            case 2://v2
                                Mode=4;
                                sendRemote(getV2Remote(),2);
                                break;
                            case 3://v3
                                Modev3 = "h_";
                                keys = Modev3 + WindSppdv3 + Tempv3 + WindDirection1v3 + WindDirection2v3 + sleep;
                                Mode=4;
                                sendRemote(getV3Remote(keys),2);
                                break;
                            case 4://格力
                                Modev3 = "mh";
                                Mode=4;
                                sendRemote(getV1Remote(Modev3),2);
                                break;
                        }

                        mHandler.sendEmptyMessage(1);
                    } else {
                        XlinkUtils.shortTips(getResources().getString(R.string.openairpowe));
                    }
                    break;


                //电源键
                case R.id.irButtonPower:
                    // The power branches show no sending dialog and post nothing to mHandler. Each
                    // one stores the new power flag directly with remoteControl.setIspower and
                    // RCDeviceManage.setVDevicPower, using the same encoding as initData: 0 after
                    // switching on and 1 after switching off.
                    switch (((RCControlActivity) getActivity()).remoteControl.getVersion()) {
                        case 1://v1

                            // Switching on: ispower is cleared, the "on" entry is looked up,
                            // sendRemote gets 1, and the indicators become visible.
                            if (ispower) {
                                keys = "on";
                                ispower = false;
                                sendRemote(getV1Remote(keys),1);
                                ((RCControlActivity) getActivity()).remoteControl.setIspower(0);
                                RCDeviceManage.getInstance().setVDevicPower(0,
                                        ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                                irView.setVisibility(View.VISIBLE);
                                irImageud.setVisibility(View.VISIBLE);
                                irImageWind.setVisibility(View.VISIBLE);
                                irImagerl.setVisibility(View.VISIBLE);
                                irImageModel.setVisibility(View.VISIBLE);
                                irTextTemp.setVisibility(View.VISIBLE);

                            } else {
                                // Switching off with the "off" entry and flag 0; the indicators
                                // are hidden again to match initData's off state.
                                keys = "off".toString();
                                ispower = true;
                                sendRemote(getV1Remote(keys),0);
                                ((RCControlActivity) getActivity()).remoteControl.setIspower(1);
                                RCDeviceManage.getInstance().setVDevicPower(1,
                                        ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                                irView.setVisibility(View.GONE);
                                irImageud.setVisibility(View.GONE);
                                irImageWind.setVisibility(View.GONE);
                                irImagerl.setVisibility(View.GONE);
                                irImageModel.setVisibility(View.GONE);
                                irTextTemp.setVisibility(View.GONE);
                            }
                            break;
                        case 2://v2
                            // Version 2 has no on/off entries. ispower is flipped first, so
                            // getV2Remote selects the power "on" or "off" section for the new
                            // state.
                            if (ispower) {
                                ispower = false;
                                sendRemote(getV2Remote(),1);
                                ((RCControlActivity) getActivity()).remoteControl.setIspower(0);
                                RCDeviceManage.getInstance().setVDevicPower(0,
                                        ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                                irView.setVisibility(View.VISIBLE);
                                irImageud.setVisibility(View.VISIBLE);
                                irImageWind.setVisibility(View.VISIBLE);
                                irImagerl.setVisibility(View.VISIBLE);
                                irImageModel.setVisibility(View.VISIBLE);
                                irTextTemp.setVisibility(View.VISIBLE);
                            } else {
                                ispower = true;
                                sendRemote(getV2Remote(),0);
                                ((RCControlActivity) getActivity()).remoteControl.setIspower(1);
                                RCDeviceManage.getInstance().setVDevicPower(1,
                                        ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                                irView.setVisibility(View.GONE);
                                irImageud.setVisibility(View.GONE);
                                irImageWind.setVisibility(View.GONE);
                                irImagerl.setVisibility(View.GONE);
                                irImageModel.setVisibility(View.GONE);
                                irTextTemp.setVisibility(View.GONE);
                            }
                            break;
                        case 3://v3
                            if (ispower) {
                                keys = "on";
                                ispower = false;
                                sendRemote(getV3Remote(keys),1);
                                ((RCControlActivity) getActivity()).remoteControl.setIspower(0);
                                RCDeviceManage.getInstance().setVDevicPower(0,
                                        ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                                irView.setVisibility(View.VISIBLE);
                                irImageud.setVisibility(View.VISIBLE);
                                irImageWind.setVisibility(View.VISIBLE);
                                irImagerl.setVisibility(View.VISIBLE);
                                irImageModel.setVisibility(View.VISIBLE);
                                irTextTemp.setVisibility(View.VISIBLE);

                            } else {
                                keys = "off".toString();
                                ispower = true;
                                sendRemote(getV3Remote(keys),0);
                                ((RCControlActivity) getActivity()).remoteControl.setIspower(1);
                                RCDeviceManage.getInstance().setVDevicPower(1,
                                        ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                                irView.setVisibility(View.GONE);
                                irImageud.setVisibility(View.GONE);
                                irImageWind.setVisibility(View.GONE);
                                irImagerl.setVisibility(View.GONE);
                                irImageModel.setVisibility(View.GONE);
                                irTextTemp.setVisibility(View.GONE);
                            }
                            break;
                        case 4://格力 新电
                            if (ispower) {
                                // Version 4 sends the same "power" entry in both directions; only
                                // the sendRemote flag (1 or 0) and the stored state differ.
                                keys = "power";
                                ispower = false;
                                sendRemote(getV1Remote(keys),1);
                                ((RCControlActivity) getActivity()).remoteControl.setIspower(0);
                                RCDeviceManage.getInstance().setVDevicPower(0,
                                        ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                                irView.setVisibility(View.VISIBLE);
                                irImageud.setVisibility(View.VISIBLE);
                                irImageWind.setVisibility(View.VISIBLE);
                                irImagerl.setVisibility(View.VISIBLE);
                                irImageModel.setVisibility(View.VISIBLE);
                                irTextTemp.setVisibility(View.VISIBLE);
                            } else {
                                keys = "power";
                                ispower = true;
                                sendRemote(getV1Remote(keys),0);
                                ((RCControlActivity) getActivity()).remoteControl.setIspower(1);
                                RCDeviceManage.getInstance().setVDevicPower(1,
                                        ((RCControlActivity) getActivity()).remoteControl.getObjectId());
                                irView.setVisibility(View.GONE);
                                irImageud.setVisibility(View.GONE);
                                irImageWind.setVisibility(View.GONE);
                                irImagerl.setVisibility(View.GONE);
                                irImageModel.setVisibility(View.GONE);
                                irTextTemp.setVisibility(View.GONE);
                            }
                            break;
                    }
                    break;
                case R.id.irButtonWindSppd://风速

                    if (!ispower) {
                        // In dry mode the press is dropped silently: no tip, no dialog and no
                        // send.
                        if (Mode != 2) {//除湿没有风
                            startProgressDialog(getResources().getString(R.string.sending));
                            switch (((RCControlActivity) getActivity()).remoteControl.getVersion()) {
                                case 1://v1
                                    // Versions 1, 3 and 4 cycle the speed 0→1→2→3→0, with 0 shown
                                    // as auto.
                                    WindSppd++;
                                    if (WindSppd > 3) {
                                        WindSppd = 0;
                                    }
                                    switch (WindSppd) {

                                        case 0://自动
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_auto);
                                            break;
                                        case 1://风速1
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_1);
                                            break;
                                        case 2://风速2
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_2);
                                            break;
                                        case 3://风速3
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_3);
                                            break;
                                    }
                                    // Version 1 keeps "a" as its speed part, so the key stays, for
                                    // example, "ar26"; only the icon and WindSppd change.
                                    WindSppdv3="a";

                                    keys = WindSppdv3 + Modev3 + Tempv3;
                                    sendRemote(getV1Remote(keys),2);
                                    break;
                                case 2://v2
                                    String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
                                    try {
                                        JSONObject jsonObject = new JSONObject(remoteControl);
                                        JSONObject speed = jsonObject.getJSONObject("speed");
                                        // Counts the entries of the command's "speed" object. With
                                        // 3 entries, WindSppd 2 becomes 3, which is not below 3,
                                        // so it wraps to 0. If "speed" is missing, the exception
                                        // is caught before WindSppd changes, and getV2Remote is
                                        // still called afterwards.
                                        int i = 0;
                                        Iterator<String> keyIterspeed = speed.keys();
                                        String key;
                                        while (keyIterspeed.hasNext()) {
                                            key = keyIterspeed.next();
                                            speed.get(key);
                                            i++;
                                        }
                                        WindSppd++;
                                        // Wraps to 0 once WindSppd reaches the entry count.
                                        // Any value above 3 falls through to the level-3 icon.
                                        if (WindSppd >= i) {
                                            WindSppd = 0;
                                        }
                                        switch (WindSppd) {

                                            case 0://自动
                                                irImageWind.setImageResource(R.drawable.rc_air_volume_auto);
                                                break;
                                            case 1://风速1
                                                irImageWind.setImageResource(R.drawable.rc_air_volume_1);
                                                break;
                                            case 2://风速2
                                                irImageWind.setImageResource(R.drawable.rc_air_volume_2);
                                                break;
                                            case 3://风速3
                                                irImageWind.setImageResource(R.drawable.rc_air_volume_3);
                                                break;
                                            default:
                                                irImageWind.setImageResource(R.drawable.rc_air_volume_3);
                                                break;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    sendRemote(getV2Remote(),2);
                                    break;
                                case 3://v3
                                    WindSppd++;
                                    if (WindSppd > 3) {
                                        WindSppd = 0;
                                    }
                                    switch (WindSppd) {

                                        case 0://自动
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_auto);
                                            break;
                                        case 1://风速1
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_1);
                                            break;
                                        case 2://风速2
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_2);
                                            break;
                                        case 3://风速3
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_3);
                                            break;

                                    }
                                    // WindSppd 3 gives "s3_", so the key becomes, for example,
                                    // "r_s3_26_u1_l1_p0".
                                    WindSppdv3="s"+WindSppd+"_";
                                    keys = Modev3 + WindSppdv3 + Tempv3 + WindDirection1v3 + WindDirection2v3 + sleep;
                                    sendRemote(getV3Remote(keys),2);
                                    break;
                                case 4://格力 新电
                                    WindSppd++;
                                    if (WindSppd > 3) {
                                        WindSppd = 0;
                                    }
                                    switch (WindSppd) {

                                        case 0://自动
                                            WindSppdv3="sa";
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_auto);
                                            break;
                                        case 1://风速1
                                            WindSppdv3="sh";
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_1);
                                            break;
                                        case 2://风速2
                                            WindSppdv3="sm";
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_2);
                                            break;
                                        case 3://风速3
                                            WindSppdv3="sl";
                                            irImageWind.setImageResource(R.drawable.rc_air_volume_3);
                                            break;

                                    }
                                    // Version 4 sends only the speed word, for example "sh" for
                                    // level 1.
                                    sendRemote(getV1Remote(WindSppdv3),2);
                                    break;
                            }

                            // Posted only when the speed branch actually ran, that is, outside dry
                            // mode.
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        XlinkUtils.shortTips(getResources().getString(R.string.openairpowe));
                    }
                    break;

                case R.id.irButtonMode://模式
                    if (!ispower) {
                        // Mode advances before anything is sent, so a press while in cool (1)
                        // selects dry (2), and a press in heat (4) returns to auto (0).
                        Mode++;
                        if (Mode > 4) {
                            Mode = 0;
                        }
                        startProgressDialog(getResources().getString(R.string.sending));
                        switch (((RCControlActivity) getActivity()).remoteControl.getVersion()) {
                            case 1://v1
                                switch (Mode) {

                                    case 0://自动
                                        Modev3 = "a";
                                        // Version 1 auto, dry and fan keys leave out the
                                        // temperature, for example "aa" for auto. Cool and heat
                                        // append Tempv3, for example "ah26".
                                        keys = WindSppdv3 + Modev3;
                                        irTextTemp.setText("- -°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_auto);
                                        break;
                                    case 1://制冷
                                        Modev3 = "r";
                                        keys = WindSppdv3 + Modev3 + Tempv3;
                                        irTextTemp.setText(Temp + "°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_snow);
                                        break;
                                    case 2://除湿
                                        Modev3 = "d";
                                        keys = WindSppdv3 + Modev3;
                                        irTextTemp.setText("- -°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_arefaction);
                                        break;
                                    case 3://放风
                                        Modev3 = "w";
                                        keys = WindSppdv3 + Modev3;
                                        irTextTemp.setText("- -°");
                                        irImageModel.setImageResource(R.drawable.rc_air_blowing_in);
                                        break;
                                    case 4://制热
                                        Modev3 = "h";
                                        keys = WindSppdv3 + Modev3 + Tempv3;
                                        irTextTemp.setText(Temp + "°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_sun);
                                        break;
                                }
                                sendRemote(getV1Remote(keys),2);
                                break;
                            case 2://v2
                                // Mode was already advanced above, so getV2Remote picks the new
                                // mode's section.
                                sendRemote(getV2Remote(),2);
                                break;
                            case 3://v3
                                switch (Mode) {

                                    case 0://自动
                                        Modev3 = "a_";
                                        // Auto has no temperature: WindSppdv3 already ends in "_",
                                        // and the extra "_" leaves the temperature slot empty, for
                                        // example "a_s0__u1_l1_p0".
                                        keys = Modev3 + WindSppdv3+"_" + WindDirection1v3 + WindDirection2v3 + sleep;
                                        irTextTemp.setText("- -°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_auto);
                                        break;
                                    case 1://制冷
                                        Modev3 = "r_";
                                        keys = Modev3 + WindSppdv3 + Tempv3 + WindDirection1v3 + WindDirection2v3 + sleep;
                                        irTextTemp.setText(Temp + "°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_snow);
                                        break;
                                    case 2://除湿
                                        Modev3 = "d_";
                                        // Dry sends a fixed speed "s1" with an empty temperature
                                        // slot, for example "d_s1__u1_l1_p0". WindSppd and
                                        // WindSppdv3 are left unchanged.
                                        keys = Modev3 + "s1__" + WindDirection1v3 + WindDirection2v3 + sleep;
                                        irTextTemp.setText("- -°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_arefaction);
                                        break;
                                    case 3://放风
                                        Modev3 = "w_";
                                        // Fan also sends the fixed "s1" speed but keeps Tempv3,
                                        // for example "w_s1_26_u1_l1_p0", even though the display
                                        // shows "- -°".
                                        keys = Modev3 + "s1_" + Tempv3 + WindDirection1v3 + WindDirection2v3 + sleep;
                                        irImageModel.setImageResource(R.drawable.rc_air_blowing_in);
                                        irTextTemp.setText("- -°");
                                        break;
                                    case 4://制热
                                        Modev3 = "h_";
                                        keys = Modev3 + WindSppdv3 + Tempv3 + WindDirection1v3 + WindDirection2v3 + sleep;
                                        irTextTemp.setText(Temp + "°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_sun);
                                        break;
                                }
                                sendRemote(getV3Remote(keys),2);
                                break;
                            case 4://格力 新电
                                switch (Mode) {

                                    case 0://自动
                                        Modev3 = "ma";
                                        irTextTemp.setText("- -°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_auto);
                                        break;
                                    case 1://制冷
                                        Modev3 = "mr";
                                        irTextTemp.setText(Temp + "°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_snow);
                                        break;
                                    case 2://除湿
                                        Modev3 = "md";
                                        irTextTemp.setText("- -°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_arefaction);
                                        break;
                                    case 3://放风
                                        Modev3 = "mw";
                                        irTextTemp.setText("- -°");
                                        irImageModel.setImageResource(R.drawable.rc_air_blowing_in);
                                        break;
                                    case 4://制热
                                        Modev3 = "mh";
                                        irTextTemp.setText(Temp + "°");
                                        irImageModel.setImageResource(R.drawable.rc_air_box_sun);
                                        break;
                                }
                                // getV3Remote performs the same lookup as getV1Remote, so the mode
                                // word is resolved the same way as in the other version 4
                                // branches.
                                sendRemote(getV3Remote(Modev3),2);
                                break;
                        }
                        mHandler.sendEmptyMessage(1);
                    } else {
                        XlinkUtils.shortTips(getResources().getString(R.string.openairpowe));
                    }
                    break;

                // Steps WindDirection 0→1→2→3→0 and shows the matching sweep icons. Versions 2 and
                // 3 also derive their sweep fields from the new value before sending.
                case R.id.irButtonPutWind://上下左右放风
                    if (!ispower) {
                        startProgressDialog(getResources().getString(R.string.sending));
                        switch (((RCControlActivity) getActivity()).remoteControl.getVersion()) {
                            case 1://v1
                                WindDirection++;
                                if (WindDirection > 3) {
                                    WindDirection = 0;
                                }
                                switch (WindDirection) {

                                    case 0:
                                        irImagerl.setVisibility(View.GONE);
                                        irImageud.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        irImagerl.setVisibility(View.GONE);
                                        irImageud.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        irImagerl.setVisibility(View.VISIBLE);
                                        irImageud.setVisibility(View.GONE);
                                        break;
                                    case 3:
                                        irImagerl.setVisibility(View.VISIBLE);
                                        irImageud.setVisibility(View.VISIBLE);
                                        break;

                                }

                                break;
                            case 2://v2
                                WindDirection++;
                                if (WindDirection > 3) {
                                    WindDirection = 0;
                                }
                                switch (WindDirection) {

                                    case 0:
                                        v2winud = 0;
                                        v2winrl = 0;
                                        irImagerl.setVisibility(View.GONE);
                                        irImageud.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        v2winud = 1;
                                        v2winrl = 0;
                                        irImagerl.setVisibility(View.GONE);
                                        irImageud.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        v2winud = 0;
                                        v2winrl = 1;
                                        irImagerl.setVisibility(View.VISIBLE);
                                        irImageud.setVisibility(View.GONE);
                                        break;
                                    case 3:
                                        v2winud = 1;
                                        v2winrl = 1;
                                        irImagerl.setVisibility(View.VISIBLE);
                                        irImageud.setVisibility(View.VISIBLE);
                                        break;

                                }
                                // The flags set just above feed the windu and windl sections in
                                // getV2Remote, so they must be assigned before this call.
                                sendRemote(getV2Remote(),2);
                                break;
                            case 3://v3
                                WindDirection++;
                                if (WindDirection > 3) {
                                    WindDirection = 0;
                                }
                                switch (WindDirection) {

                                    case 0:
                                        irImagerl.setVisibility(View.GONE);
                                        irImageud.setVisibility(View.GONE);
                                        WindDirection1v3="u0_";
                                        WindDirection2v3="l0_";
                                        break;
                                    case 1:
                                        irImagerl.setVisibility(View.GONE);
                                        irImageud.setVisibility(View.VISIBLE);
                                        WindDirection1v3="u1_";
                                        WindDirection2v3="l0_";
                                        break;
                                    case 2:
                                        irImagerl.setVisibility(View.VISIBLE);
                                        irImageud.setVisibility(View.GONE);
                                        WindDirection1v3="u0_";
                                        WindDirection2v3="l1_";
                                        break;
                                    case 3:
                                        irImagerl.setVisibility(View.VISIBLE);
                                        irImageud.setVisibility(View.VISIBLE);
                                        WindDirection1v3="u1_";
                                        WindDirection2v3="l1_";
                                        break;

                                }
                                // WindDirection 2, for example, gives "u0_" and "l1_", so the key
                                // becomes "r_s0_26_u0_l1_p0".
                                keys = Modev3 + WindSppdv3 + Tempv3 + WindDirection1v3 + WindDirection2v3 + sleep;
                                sendRemote(getV3Remote(keys),2);
                                break;
                            case 4://格力 新电
                                WindDirection++;
                                if (WindDirection > 3) {
                                    WindDirection = 0;
                                }
                                switch (WindDirection) {

                                    case 0:
                                        irImagerl.setVisibility(View.GONE);
                                        irImageud.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        irImagerl.setVisibility(View.GONE);
                                        irImageud.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        irImagerl.setVisibility(View.VISIBLE);
                                        irImageud.setVisibility(View.GONE);
                                        break;
                                    case 3:
                                        irImagerl.setVisibility(View.VISIBLE);
                                        irImageud.setVisibility(View.VISIBLE);
                                        break;

                                }
                                // Version 4 sends the single "swing" entry on every press; the
                                // four-state WindDirection only drives the icons and the stored
                                // value.
                                sendRemote(getV1Remote("swing"),2);
                                break;

                        }

                        mHandler.sendEmptyMessage(1);
                    } else {
                        XlinkUtils.shortTips(getResources().getString(R.string.openairpowe));
                    }
                    break;

                case R.id.irButtonVolumeAdd://温度加号
                    if (!ispower) {
                        // Outside cool and heat the press does nothing and shows no tip.
                        if (Mode == 1 || Mode == 4) {//制冷 || 制热状态下升温
                            startProgressDialog(getResources().getString(R.string.sending));
                            switch (((RCControlActivity) getActivity()).remoteControl.getVersion()) {
                                case 1://v1
                                    Temp++;
                                    // Clamped at 30: a press at 30 still sends a code for 30.
                                    if (Temp > 30) {
                                        Temp = 30;
                                    }
                                    irTextTemp.setText(Temp + "°");
                                    // Version 1 keeps Tempv3 as the bare number, so Temp 27 in
                                    // cool gives "ar27".
                                    Tempv3=Temp+"";
                                    keys = WindSppdv3 + Modev3 + Tempv3;
                                    sendRemote(getV1Remote(keys),2);
                                    break;
                                case 2://v2
                                    Temp++;
                                    if (Temp > 30) {
                                        Temp = 30;
                                    }
                                    irTextTemp.setText(Temp + "°");
                                    sendRemote(getV2Remote(),2);
                                    break;
                                case 3://v3
                                    Temp++;
                                    if (Temp > 30) {
                                        Temp = 30;
                                    }
                                    irTextTemp.setText(Temp + "°");
                                    // Version 3 needs the trailing underscore, for example "27_".
                                    Tempv3=Temp+"_";
                                    keys = Modev3 + WindSppdv3 + Tempv3 + WindDirection1v3 + WindDirection2v3 + sleep;
                                    sendRemote(getV3Remote(keys),2);
                                    break;
                                case 4://格力 新电
                                    Temp++;
                                    if (Temp > 30) {
                                        Temp = 30;
                                    }
                                    irTextTemp.setText(Temp + "°");
                                    // Version 4 sends a relative "+" step; the absolute Temp is
                                    // only shown and stored.
                                    sendRemote(getV1Remote("+"),2);
                                    break;

                            }

                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        XlinkUtils.shortTips(getResources().getString(R.string.openairpowe));
                    }
                    break;
                case R.id.irButtonVolumeMinus://温度减号
                    if (!ispower) {
                        if (Mode == 1 || Mode == 4) {//制冷 || 制热状态下降温
                            startProgressDialog(getResources().getString(R.string.sending));
                            switch (((RCControlActivity) getActivity()).remoteControl.getVersion()) {
                                case 1://v1
                                    Temp--;
                                    if (Temp < 16) {
                                        // Clamped at 16 the same way, so a press at 16 sends 16
                                        // again.
                                        Temp = 16;
                                    }
                                    irTextTemp.setText(Temp + "°");
                                    Tempv3=Temp+"";
                                    keys = WindSppdv3 + Modev3 + Tempv3;
                                    sendRemote(getV1Remote(keys),2);
                                    break;
                                case 2://v2
                                    Temp--;
                                    if (Temp < 16) {
                                        Temp = 16;
                                    }
                                    irTextTemp.setText(Temp + "°");
                                    sendRemote(getV2Remote(),2);
                                    break;
                                case 3://v3
                                    Temp--;
                                    if (Temp < 16) {
                                        Temp = 16;
                                    }
                                    irTextTemp.setText(Temp + "°");
                                    // Rebuilt with the version 3 separator, for example "25_".
                                    Tempv3=Temp+"_";
                                    keys = Modev3 + WindSppdv3 + Tempv3 + WindDirection1v3 + WindDirection2v3 + sleep;
                                    sendRemote(getV3Remote(keys),2);
                                    break;
                                case 4://格力 新电
                                    Temp--;
                                    if (Temp < 16) {
                                        Temp = 16;
                                    }
                                    irTextTemp.setText(Temp + "°");
                                    // Relative "-" step for version 4, matching the "+" used for
                                    // raising the temperature.
                                    sendRemote(getV1Remote("-"),2);
                                    break;

                            }
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        XlinkUtils.shortTips(getResources().getString(R.string.openairpowe));
                    }
                    break;
            }
        }
    }

    /**
     * Creates the dialog only when none exists, so the message is set just on creation. A call
     * while a dialog is still open reuses it and keeps its old message.
     */
    private void startProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Dismisses and drops the dialog, so the next startProgressDialog builds a fresh one with the
     * new message. With no dialog, nothing happens.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
