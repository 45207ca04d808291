/*
 * Control screen for a Zigbee plug. A ViewPager holds two fragments, a power page and a USB power
 * page, and two indicator images mark the selected one. The relay state, USB state, index and name
 * come from the launching intent's extras and are kept in static fields that static getters expose
 * without an instance. init must build the views and pager before ieven reads the extras and wires
 * the back and more buttons. The more button opens Zigbee_Controldiary with the gateway MAC, name,
 * device type 67 and the intent's zigbeeMac.
 */
package com.garbeno.zigbee;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.fragment.ZigbeeSowerSupplyFragment;
import com.garbeno.fragment.ZigbeeUSBSowerSupplyFragment;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class Zigbee_ZPlug extends SwipeBackActivity implements
		View.OnClickListener {

	protected static final String TAG = "Socket_Control";
	private ImageButton img_btn_back_control,img_btn_more;
	boolean isAuthConnect=false;
	/**
	 * Static, so every screen instance shares one value and the most recently opened screen's
	 * extras overwrite it.
	 */
	private static boolean Switch;
	private static boolean UsbSwitch;
	private static boolean isOnline;
	private static int Index;
	private static String name;
	/**
	 * Set to the most recently created screen. onDestroy clears it while it still refers to that screen.
	 */
	public static Zigbee_ZPlug instance = null;
	private ImageView img_indicator, img_indicator2;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments;
	private TextView pule_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socket_control);
		CloseActivityClass.activityList.add(this);
		init();
		ieven();
		// Assigned only after init and ieven have set up the views and the static state.
		instance = this;
		
		 if (Build.VERSION.SDK_INT >= 19) {  
			 setTranslucentStatus(true);  
           }  
		 // 创建状态栏的管理实例  
		 SystemBarTintManager tintManager = new SystemBarTintManager(this);  
           // 激活状态栏设置  
		 tintManager.setStatusBarTintEnabled(true);   
           // Apply the specified drawable or color resource to the system bars.  
		 tintManager.setStatusBarTintResource(R.color.plugtable_bg); 
	
		 setEdgeFromLeft();
		 setOverrideExitAniamtion(false);

	}
	@TargetApi(Build.VERSION_CODES.KITKAT)  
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
	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	/**
	 * getBoolean and getInt return false and 0 for missing keys, so an absent Relayonoff, Usbonoff
	 * or Index sets off, off and 0.
	 */
	private void ieven() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			setSwitch(b.getBoolean("Relayonoff"));
            setUsbSwitch(b.getBoolean("Usbonoff"));
		}
		setIndex(b.getInt("Index"));
		// Kept in a static field so the more button can put it into Zigbee_Controldiary's extras.
		name=b.getString("Name");
		pule_name.setText(b.getString("Name"));
		img_btn_back_control.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 img_btn_back_control.setImageResource(R.drawable.back_p);
				 }else if(event.getAction() == MotionEvent.ACTION_UP){
					 // The slide animation is requested before finish, so leaving slides the
					 // screen out to the right.
					 overridePendingTransition(
								android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
					 Zigbee_ZPlug.this.finish();
					 img_btn_back_control.setImageResource(R.drawable.back);
				 }
				return false;
			}
		});
		img_btn_more.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 img_btn_more.setImageResource(R.drawable.more_p);
				 }else if(event.getAction() == MotionEvent.ACTION_UP){
					 img_btn_more.setImageResource(R.drawable.more);
					 // Re-reads the launching extras on every tap to forward zigbeeMac; 67 is
					 // boxed to an Integer by putSerializable.
					 Bundle b = Zigbee_ZPlug.this.getIntent().getExtras();
					 Bundle c = new Bundle();
					 c.putSerializable("gateway-mac", Zigbee_Activity.getMac());
					 c.putSerializable("device-name", name);
					 c.putSerializable("device-type", 67);
					 c.putSerializable("zigbeeMac", b.getString("zigbeeMac"));
					 Intent inten = new Intent();
					 inten.putExtras(c);
					 inten.setClass(Zigbee_ZPlug.this ,Zigbee_Controldiary.class);
					 startActivity(inten);
				 }
				return false;
			}
		});



	}

	/**
	 * The order of mFragments sets the page index: 0 is the power fragment and 1 is the USB
	 * fragment, which setTab relies on.
	 */
	private void init() {
		img_btn_back_control = (ImageButton) findViewById(R.id.img_btn_back_control);
		img_btn_more = (ImageButton) findViewById(R.id.img_btn_more);
		pule_name=(TextView) this.findViewById(R.id.pule_name);
		img_indicator = (ImageView) findViewById(R.id.img_indicator);
		img_indicator2 = (ImageView) findViewById(R.id.img_indicator2);
		mViewPager = (ViewPager) findViewById(R.id.socketviewpager);
		// 构造适配器
		mFragments = new ArrayList<Fragment>();
		Fragment mTab01 = new ZigbeeSowerSupplyFragment();
		Fragment mTab02 = new ZigbeeUSBSowerSupplyFragment();
		mFragments.add(mTab01);
		mFragments.add(mTab02);
		// Returns the same two fragment instances from the list instead of creating new ones per
		// position.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		// 设置适配器
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageSelected(int position) {
				// Reads the pager's current item and moves the focus indicator to match.
				int i = mViewPager.getCurrentItem();
				setTab(i);
			}
		});
	}


	/**
	 * Page 0 focuses the first indicator and page 1 the second; any other value leaves both images
	 * unchanged.
	 */
	private void setTab(int i) {
		switch (i) {
		case 0:
			img_indicator.setImageResource(R.drawable.device_shop_image_indicator_focus);
			img_indicator2.setImageResource(R.drawable.device_shop_image_indicator_unfocus);
			break;
		case 1:
			img_indicator.setImageResource(R.drawable.device_shop_image_indicator_unfocus);
			img_indicator2.setImageResource(R.drawable.device_shop_image_indicator_focus);
			break;
			
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. Back returns true; other keys go to default
		// handling.
		if (keyCode == 4) {
			this.finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		
	}
	public static boolean isOnline() {
		return isOnline;
	}

	/**
	 * An instance method that writes the static field, so a call through any instance changes the
	 * value seen by all.
	 */
	public void setOnline(boolean isOnline) {
		Zigbee_ZPlug.isOnline = isOnline;
	}
	public static boolean isSwitch() {
		return Switch;
	}

	public static void setSwitch(boolean _switch) {
		Switch = _switch;
	}
	public static boolean isUsbSwitch() {
		return UsbSwitch;
	}

	public static void setUsbSwitch(boolean usbSwitch) {
		UsbSwitch = usbSwitch;
	}
	public static int getIndex() {
		return Index;
	}
	public static void setIndex(int index) {
		Index = index;
	}

}
