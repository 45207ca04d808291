/*
 * Keeps a screen open while waiting for a device reply, drives a progress bar one step per second,
 * and closes the screen once the bar passes 99. onCreate finds the views, wires the back button,
 * registers a receiver for four device actions and sends the first timer message; onDestroy
 * unregisters the receiver and cancels the timer. Pipe broadcasts are decoded as UTF-8 JSON and
 * handed to BackOK. For a reply whose CID is 30012, BackOK can close the screen early with a
 * success or error toast.
 */
package com.garbeno;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.http.Constants;
import com.garbeno.view.loading.HorizontalProgressBarWithNumber;
import com.garbeno.view.loading.SpinnerLoader;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Updeviceversion extends Activity {
    /**
     * Code carried by every timer message, so removeMessages can cancel whichever tick is still
     * queued.
     */
    private static final int MSG_PROGRESS_UPDATE = 0x110;
    SpinnerLoader onespinnerloader;
    private ImageButton back;
    private static final String TAG =null;
    /**
     * Last raw payload from either pipe action, stored after the JSON handling whether or not that
     * handling succeeded.
     */
    byte [] pipeData;
    /**
     * Stays false until the receiver is registered, so onDestroy only unregisters a receiver that
     * was actually set up.
     */
    private boolean isRegisterBroadcast=false;
    private TextView text_loding;
    private HorizontalProgressBarWithNumber mProgressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updevice_version);
        //添加Activity到堆栈
        CloseActivityClass.activityList.add(this);

        initView();
        initData();

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);

        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        isRegisterBroadcast = true;
        Utils.registerReceiver(Updeviceversion.this, mBroadcastReceiver, myIntentFilter);

        // The first tick runs at once; after that the handler reschedules itself every 1000 ms.
        mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);

    }

    @Override
    protected void onDestroy()
    {
        if (isRegisterBroadcast)
            Updeviceversion.this.unregisterReceiver(mBroadcastReceiver);
        // Drops a pending tick, so the handler cannot advance the bar or call finish after the
        // screen is destroyed.
        mHandler.removeMessages(MSG_PROGRESS_UPDATE);
        CloseActivityClass.activityList.remove(this);
        super.onDestroy();
    }

    /**
     * Each tick raises the bar by one, then either finishes or schedules the next tick. If the bar
     * starts at 0, the tick sent at second n-1 sets n. The 100th tick, about 99 seconds after the
     * first, sets 100, passes the > 99 test and closes the screen.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int progress = mProgressBar.getProgress();
            // The pre-increment means the value just written is the one tested below.
            mProgressBar.setProgress(++progress);
            if (progress > 99)
            {
                mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                finish();
                return;
            }
            mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 1000);

        }
    };


    private void initData() {

        // Down shows the pressed icon; up closes the screen with a slide animation and restores
        // the normal icon.
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    back.setImageResource(R.drawable.top_back);
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    //关闭Activity
                    Updeviceversion.this.finish();
                    //切换动画
                    Updeviceversion.this.overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    back.setImageResource(R.drawable.top_back1);
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });

    }

    /**
     * Both pipe actions take the same path. The device-changed and device-sync actions are
     * registered too, but they match no branch here, so they are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action, but BackOK uses it only in a log line.
            String mac = intent.getStringExtra("device-mac");
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                byte[] data = intent.getByteArrayExtra("data");

                String res = null;
                try {
                    // A JSONException from BackOK is printed and swallowed, so a malformed reply
                    // simply leaves the timer running.
                    res = new String(data, "UTF-8");
                    try {
                        BackOK(res, mac);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (UnsupportedEncodingException e) {
                }

                pipeData = data;


            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                byte[] data = intent.getByteArrayExtra("data");
                String res = null;
                try {
                    res = new String(data, "UTF-8");
                    try {

                        BackOK(res, mac);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } catch (UnsupportedEncodingException e) {
                }

                pipeData = data;



            }
        }
    };
    private void initView() {

        text_loding = (TextView)findViewById(R.id.text_loding);
        onespinnerloader = (SpinnerLoader)findViewById(R.id.one);
        back  = (ImageButton) findViewById(R.id.img_btn_back_test);
        mProgressBar = (HorizontalProgressBarWithNumber) findViewById(R.id.id_progressbar01);

    }
    /**
     * Parses the reply, which must hold a "PL" object and an int "CID"; otherwise a JSONException
     * goes back to the receiver. Only CID 30012 acts. A flag "2.1.1.4.6" of false or 0 means
     * success, true or 1 means error, and either result shows a toast and closes the screen.
     */
    private void BackOK(String res,String mac) throws JSONException {
        Log.i(TAG, "" + mac+"BackOK1");
        JSONObject json = new JSONObject(res);
        Log.i(TAG, "BackOK2");
        JSONObject PLjson = json.getJSONObject("PL");
        int CID = json.getInt("CID");
        Log.i(TAG, "BackOK3");
        if (CID == 30012){

            try {
                // Boolean form. If the value isn't a boolean, getBoolean throws, the catch
                // swallows it and the int form below gets its turn. If it is a boolean, the int
                // read below throws instead, so only one toast appears.
                boolean on = PLjson.getBoolean("2.1.1.4.6");
                if(on!=true){

                    // The results are discarded. A missing "type" or "softwareVer" throws into the
                    // catch, so neither the toast nor finish happens.
                    PLjson.getInt("type");
                    PLjson.getString("softwareVer");
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.gpio_success), Toast.LENGTH_SHORT).show();
                    finish();

                }else{
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.operator_error),Toast.LENGTH_SHORT).show();
                    finish();

                }


            }catch (Exception e){

            }
            // the same flag may also arrive as 0/1 instead of a boolean
            try {
                boolean on =false;
                // Only exactly 1 counts as set; 0 or any other number takes the success path, so 2
                // also gives the success toast.
                if (PLjson.getInt("2.1.1.4.6")==1){
                    on=true;
                }
                if(on!=true){

                    PLjson.getInt("type");
                    PLjson.getString("softwareVer");
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.gpio_success), Toast.LENGTH_SHORT).show();
                    finish();

                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.operator_error), Toast.LENGTH_SHORT).show();
                    finish();

                }


            }catch (Exception e){

            }




        }
    }

    //监听返回按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen here and is consumed. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closes with the same slide animation as the on-screen back button.
            Updeviceversion.this.finish();
            //切换动画
            Updeviceversion.this.overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
