/*
 * Builds the side-menu view: it binds the menu rows, shows the user's nickname and a day/night
 * toggle, and sends each row click to another screen, a browser, or a user-profile request. The
 * isyejian flag is shared by initView and the toggle branch of onClick, and both apply the same
 * two color sets, so a re-created view keeps the current mode. While the fragment is attached, a
 * receiver registered in onAttach and removed in onDetach refreshes the nickname and weather text.
 * getBitmapFromUrl and getBytes are static helpers that download an image and decode it.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.MainActivity;
import com.garbeno.R;
import com.garbeno.SetupActivity;
import com.garbeno.UserManagement;
import com.garbeno.bean.Userbean;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.Open_Url;
import com.garbeno.wifi.Moblie_travel_diaary;
import com.garbeno.zigbee.Intelligent_scene;
import com.evtera.MyApp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends Fragment implements View.OnClickListener {
    protected static final String TAG = "MenuFragment";
    private View view;
    private TextView Mobiletraveldiary;//移动旅行日记
    private TextView HeimanMall;//智能家居云商城
    private TextView Intelligentscene;//智能场景
    private TextView tvMySettings;//我的设置
    private RelativeLayout PersonalCenter;//个人中心
    private ImageView imgweather;//天气
    private TextView textweather;//天气

    private TextView name;//昵称
	private ImageView img_yejian;
	private TextView  tvKeyboard;//虚拟键盘
    private TextView tvUtils;//小工具
	/**
	 * True means night styling (night handle drawable, heng_text colors). It starts true, so a new
	 * fragment opens in night styling, and only the toggle click flips it.
	 */
	boolean isyejian=true;
	Bitmap bmImg;
    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or process restore.
     */
    public MenuFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.layout_menu, container, false);
        // initView must run before initEvent, because initEvent uses fields that only initView
        // assigns; in the other order it would throw a NullPointerException.
        initView();
        initEvent();
        return view;
    }

    private void initEvent() {
        PersonalCenter.setOnClickListener(this);
        HeimanMall.setOnClickListener(this);
        Intelligentscene.setOnClickListener(this);
        Mobiletraveldiary.setOnClickListener(this);
        tvMySettings.setOnClickListener(this);
		tvKeyboard.setOnClickListener(this);
        tvUtils.setOnClickListener(this);
        img_yejian.setOnClickListener(this);
    }


    private void initView() {
        PersonalCenter= (RelativeLayout) view.findViewById(R.id.PersonalCenter);
        HeimanMall= (TextView) view.findViewById(R.id.HeimanMall);
        Intelligentscene= (TextView) view.findViewById(R.id.Intelligentscene);
        Mobiletraveldiary= (TextView) view.findViewById(R.id.Mobiletraveldiary);
        tvMySettings= (TextView) view.findViewById(R.id.tvMySettings);
        name= (TextView) view.findViewById(R.id.name);
		tvKeyboard= (TextView) view.findViewById(R.id.tvKeyboard);
        tvUtils= (TextView) view.findViewById(R.id.tvUtils);
		// The nickname is read from Userbean only when the view is created; later changes arrive
		// through mBroadcastReceiver.
		name.setText(Userbean.getNickName());
        imgweather= (ImageView) view.findViewById(R.id.imgweather);
        textweather= (TextView) view.findViewById(R.id.textweather);
		img_yejian= (ImageView) view.findViewById(R.id.img_yejian);
		// Mirrors the toggle branch in onClick so a re-created view matches isyejian. tvMySettings
		// is not recolored in either branch and keeps its layout color.
		if (isyejian){
			img_yejian.setImageResource(R.drawable.datepicker_handle_night);
			name.setTextColor(getResources().getColor(R.color.heng_text));
			HeimanMall.setTextColor(getResources().getColor(R.color.heng_text));
			Intelligentscene.setTextColor(getResources().getColor(R.color.heng_text));
			Mobiletraveldiary.setTextColor(getResources().getColor(R.color.heng_text));
			tvKeyboard.setTextColor(getResources().getColor(R.color.heng_text));
            tvUtils.setTextColor(getResources().getColor(R.color.heng_text));
		}else {
			img_yejian.setImageResource(R.drawable.datepicker_handle_day);
			name.setTextColor(getResources().getColor(R.color.white));
			HeimanMall.setTextColor(getResources().getColor(R.color.white));
			Intelligentscene.setTextColor(getResources().getColor(R.color.white));
			Mobiletraveldiary.setTextColor(getResources().getColor(R.color.white));
			tvKeyboard.setTextColor(getResources().getColor(R.color.white));
            tvUtils.setTextColor(getResources().getColor(R.color.white));
		}
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The receiver is registered on the activity, so it lives from attach to detach rather
        // than with the view, which is why onReceive checks getView().
        IntentFilter myIntentFilter=new IntentFilter();
        myIntentFilter.addAction(Constants.CHANGE_NAME);
        myIntentFilter.addAction("UserName");
        myIntentFilter.addAction("weather");
        //注册广播
        activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    @Override
    public void onDetach() {
        // Unregister before super.onDetach while getActivity() still returns the activity it was
        // registered on; once detached, getActivity() returns null.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDetach();
    }
    private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast can arrive after onAttach but before onCreateView, when the view fields
            // are still null.
            if (getView() == null) {
                return;
            }
            // CHANGE_NAME carries the new name in the "username" extra; "UserName" has no payload
            // and re-reads Userbean; "weather" pulls its text from MainActivity's static getter.
            if(action.equals(Constants.CHANGE_NAME)){
                String data= intent.getStringExtra("username");
                name.setText(data);
            }else if(action.equals("UserName")){
                name.setText(Userbean.getNickName());
            }else if (intent.getAction().equals("weather")) {
                Log.i(TAG,MainActivity.getWeatherurl());
                textweather.setText(MainActivity.getWeather());
            }
        }
    };

    @Override
    public void onClick(final View v){
        switch (v.getId()){
            case R.id.img_yejian:
				// Switching to day broadcasts "yejian" with 0, and switching to night broadcasts
				// it with 1, so other listeners learn the new mode. Example: isyejian true sends
				// 0, sets the day handle and white text, then stores false.
				if(isyejian){
					MyApp.getApp().sendBroad("yejian", 0);
					img_yejian.setImageResource(R.drawable.datepicker_handle_day);
					name.setTextColor(getResources().getColor(R.color.white));
					HeimanMall.setTextColor(getResources().getColor(R.color.white));
					Intelligentscene.setTextColor(getResources().getColor(R.color.white));
					Mobiletraveldiary.setTextColor(getResources().getColor(R.color.white));
					tvKeyboard.setTextColor(getResources().getColor(R.color.white));
                    tvUtils.setTextColor(getResources().getColor(R.color.white));
					isyejian=false;
				}else {
					MyApp.getApp().sendBroad("yejian", 1);
					img_yejian.setImageResource(R.drawable.datepicker_handle_night);
					name.setTextColor(getResources().getColor(R.color.heng_text));
					HeimanMall.setTextColor(getResources().getColor(R.color.heng_text));
					Intelligentscene.setTextColor(getResources().getColor(R.color.heng_text));
					Mobiletraveldiary.setTextColor(getResources().getColor(R.color.heng_text));
					tvKeyboard.setTextColor(getResources().getColor(R.color.heng_text));
                    tvUtils.setTextColor(getResources().getColor(R.color.heng_text));
					isyejian=true;
				}
                break;
            case R.id.PersonalCenter:
                //将用户信息返回按顺序分别是nickname.cellphone.email
                getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE).getString("USER_NAME","");
                // UserManagement is started right after the request is issued, not in a callback,
                // so it opens whether or not the request succeeds.
                HttpAgent2.getInstance().onGetuser(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.i("onGetuser:",responseString.toString());
                        JSONObject json;
                        try {
                            // "id" and "nickname" are required: a missing key throws
                            // JSONException, which skips the rest, including the broadcast. Phone
                            // and email each have their own try, so a missing one does not stop
                            // the other.
                            json = new JSONObject(responseString);
                            Userbean.setUserName(json.getString("id"));
                            Userbean.setNickName(json.getString("nickname"));
                            try {
                                Userbean.setCellPhone(json.getString("phone"));
                            }catch (Exception e){
                                
							}
                            try{
                                Userbean.setEmail(json.getString("email"));
                            }catch (Exception e1){
                                
							}
                            // The CHANGE_NAME broadcast carries the fetched nickname. The receiver
                            // registered in onAttach listens for this action.
                            MyApp.getInstance().sendBroad(Constants.CHANGE_NAME,2,json.getString("nickname"));
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                });
                Intent it = new Intent(getActivity(),UserManagement.class);
                startActivity(it);
                break;
            case R.id.HeimanMall:
                // Opens a fixed shop address through Open_Url instead of an in-app screen.
                Open_Url.startBrower(this.getActivity(),"https://mall.example/shop/view_shop.htm?user_number_id=0");
                break;
            case R.id.Intelligentscene:
                startActivity(new Intent(getActivity(), Intelligent_scene.class));
                break;
            case R.id.Mobiletraveldiary:
                startActivity(new Intent(getActivity(),Moblie_travel_diaary.class));
                break;
            case R.id.tvMySettings:
                startActivity(new Intent(getActivity(),SetupActivity.class));
                break;

        }
    }
    /**
     * Reads the whole response body into memory and decodes it. Returns null when the URL is
     * malformed, reading fails, or the bytes are not a decodable image. It does blocking network
     * I/O, so Android rejects it on the main thread.
     */
    public static Bitmap getBitmapFromUrl(String imgUrl) {
        URL url;
        Bitmap bitmap = null;
        BufferedInputStream bis = null;
        try {
            url = new URL(imgUrl);
            InputStream is = url.openConnection().getInputStream();
            bis = new BufferedInputStream(is);
            // The bytes are read from is itself. bis is kept so the finally block can close it,
            // and closing the wrapper also closes is.
            byte  b[]= getBytes(is);
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    //将图片转化成字节数组
    public static byte[] getBytes(InputStream is) throws IOException{
        // Reads in 1024-byte chunks until read returns -1, appending only len bytes each time; a
        // short read of 300 bytes adds 300, not 1024. An empty stream gives a zero-length array,
        // and the stream is left open for the caller.
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        byte[] b=new byte[1024];
        int len;
        while(true){
            len=is.read(b, 0, 1024);
            if(len==-1)
                break;
            baos.write(b, 0, len);
            baos.flush();
        }
        byte[] bytes=baos.toByteArray();
        return bytes;
    }
}
