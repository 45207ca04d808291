/*
 * Hosts a swipe-back registration screen whose ViewPager shows a phone page and an email page when
 * CrashHandler's isZh check returns true, and only the email page otherwise. onCreate must call
 * initView before initEvent, because initView builds the fragments list, sets line_width and finds
 * the ViewPager that initEvent then wires up. initTheme runs last and applies the theme colour to
 * the header and the status bar. An underline follows the scroll, and changeState recolours and
 * rescales the two tab labels on each page change.
 */
package com.garbeno;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.garbeno.fragment.EmailRegisterFragment;
import com.garbeno.fragment.PhoenRegisterFragment;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RegisterActivity extends SwipeBackActivity {

	private RelativeLayout theme_table;
	private ImageButton imgback,imgok;
	private TextView textname;
	/**
	 * tab_app carries the phone label and tab_game the email label; tab_app is hidden when only
	 * the email page exists.
	 */
	private TextView tab_app, tab_game;//两项tab
	
	/**
	 * Underline width in pixels, set to the display width divided by the page count; for example,
	 * 1080 px with two pages gives 540.
	 */
	private int line_width; 
	private View line;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private RelativeLayout set_layout;
	/**
	 * Points at the running instance from onCreate until onDestroy, and stays null between those
	 * calls.
	 */
	public static  RegisterActivity register;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zigbeegw_thp);
		// Kept in the shared activity list until onDestroy removes it.
		CloseActivityClass.activityList.add(this);
		register=this;
		initView();
		initEvent();
		 //设置风格
		 initTheme();
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		// Cleared only if it still points at this instance, so a newer instance is not unset when
		// an older one is torn down.
		if (register == this) {
			register = null;
		}
		super.onDestroy();
	}
	
	  /**
	   * The same theme colour resource from ThemeUtils.changeTheme is used for both header layouts
	   * and the status bar tint. On API 19 and above the status bar is made translucent first, so
	   * the tint view can show behind it.
	   */
	  private void initTheme(){
		  theme_table=(RelativeLayout)findViewById(R.id.theme_table);
		  set_layout=(RelativeLayout)findViewById(R.id.set_layout);
		  ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		  theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));//设置背景
		  set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		  if (Build.VERSION.SDK_INT >= 19) {
	          setTranslucentStatus(true);
	      }
	      SystemBarTintManager tintManager = new SystemBarTintManager(this);
	      tintManager.setStatusBarTintEnabled(true);
	      tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));//通知栏所需颜色
	      setEdgeFromLeft();
		  setOverrideExitAniamtion(false);
	  }
	  private void initEvent(){
		 //设置ViewPager的适配器
		 viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return fragments.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				
				return fragments.get(position);
			}
		});		 
		 viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changeState(position);
				
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				// position is the index of the left page and arg2 is its pixel offset; the int
				// division runs before the value is widened to float. For example, with two pages,
				// line_width 540, position 0 and offset 300: 0*540 + 300/2 = 150.
				float tagerX=position*line_width+arg2/fragments.size();//获得游标点
				// A zero duration moves the underline in step with the finger, with no lag.
				ViewPropertyAnimator.animate(line).translationX(tagerX).setDuration(0);//游标进行移动
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		 // Tapping a tab only changes the ViewPager page; colour and scale then follow through
		 // onPageSelected and changeState.
		 tab_game.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		}); 
		 tab_app.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		 
		 // On press the back icon swaps to its pressed image; on release the activity finishes and
		 // the icon is restored. Returning false leaves the touch event unconsumed.
		 imgback.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_DOWN) 
					{
						imgback.setImageResource(R.drawable.top_back);
					} 
					else if(event.getAction()==MotionEvent.ACTION_UP)
					{
						RegisterActivity.this.finish();
						imgback.setImageResource(R.drawable.top_back1);
					}
					return false;
				}
			});
		 //获得更多设备的下的title文字显示
		 imgok.setVisibility(View.GONE);
		 textname.setText(getResources().getString(R.string.new_personal));
	
}
	  /**
	   * The selected tab gets the theme colour at 1.2x scale and the other goes back to black at
	   * 1.0x. Position 0 is the phone tab when both pages exist; otherwise the email tab is selected.
	   */
	  private void changeState(int position){
		  ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		  if(position==0 && fragments.size()>1){
			  tab_app.setTextColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
			  tab_game.setTextColor(getResources().getColor(R.color.main_black));
			  ViewPropertyAnimator.animate(tab_app).scaleX(1.2f).setDuration(200);
			  ViewPropertyAnimator.animate(tab_app).scaleY(1.2f).setDuration(200);
			  ViewPropertyAnimator.animate(tab_game).scaleX(1.0f).setDuration(200);
			  ViewPropertyAnimator.animate(tab_game).scaleY(1.0f).setDuration(200);
		  }else{
			  tab_game.setTextColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
			  tab_app.setTextColor(getResources().getColor(R.color.main_black));
			  ViewPropertyAnimator.animate(tab_app).scaleX(1.0f).setDuration(200);
			  ViewPropertyAnimator.animate(tab_app).scaleY(1.0f).setDuration(200);;
			  ViewPropertyAnimator.animate(tab_game).scaleX(1.2f).setDuration(200);
			  ViewPropertyAnimator.animate(tab_game).scaleY(1.2f).setDuration(200);
			  
		  }
		  
	  }
	/**
	 * Finds the header and tab views, labels both tabs, and gives tab_app the themed colour at
	 * 1.2x scale at once, before branching on locale.
	 */
	private void initView(){
		  //获得头部参数设置
		  imgback=(ImageButton)findViewById(R.id.zigbee_back);
		  imgok=(ImageButton)findViewById(R.id.zigbee_ok);
		  textname=(TextView)findViewById(R.id.zigbee_title);
		  LinearLayout Empty=(LinearLayout)findViewById(R.id.Empty);
		  //隐藏
		  Empty.setVisibility(View.GONE);
		  
		   tab_game=(TextView)findViewById(R.id.tab_game);
		   tab_app=(TextView)findViewById(R.id.tab_app);
		   line=findViewById(R.id.line);
		  /**
		   *  修改选中的颜色值
		   */
		  ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		  line.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		  tab_app.setTextColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		  tab_game.setTextColor(getResources().getColor(R.color.main_black));
		  tab_game.setText(getResources().getString(R.string.email_register));
		  tab_app.setText(getResources().getString(R.string.phone_register));
		  ViewPropertyAnimator.animate(tab_app).scaleX(1.2f).setDuration(0);
		  ViewPropertyAnimator.animate(tab_app).scaleY(1.2f).setDuration(0);
		  // In the single-page branch tab_app is hidden, and changeState(0) takes its else branch
		  // because the list holds one entry, so the email tab ends up highlighted. The two-page
		  // branch keeps the initial tab_app highlight.
		  if(!CrashHandler.init(this).isZh(this)){
			  //非中国区
			  fragments = new ArrayList<Fragment>();
			  fragments.add(new EmailRegisterFragment());
			  // With one page the underline spans the whole display width; for example, 1080/1 =
			  // 1080.
			  line_width=(RegisterActivity.this).getWindowManager().getDefaultDisplay().getWidth()/fragments.size();
			  line.getLayoutParams().width = line_width;//动态设置游标的宽度
			  // requestLayout is needed so that the width changed directly on the layout params
			  // takes effect.
			  line.requestLayout();
			  // viewPager is assigned in both branches, and initEvent needs it to be non-null.
			  viewPager=(ViewPager)findViewById(R.id.id_content);
			  tab_app.setVisibility(View.GONE);
			  changeState(0);
		  }else{
			  fragments = new ArrayList<Fragment>();
			  fragments.add(new PhoenRegisterFragment());
			  fragments.add(new EmailRegisterFragment());
			  
			   line_width=(RegisterActivity.this).getWindowManager().getDefaultDisplay().getWidth()/fragments.size();
			  line.getLayoutParams().width = line_width;//动态设置游标的宽度/两部分
			  line.requestLayout();
			  viewPager=(ViewPager)findViewById(R.id.id_content);
		  }
	}
	
		/**
		 * Sets or clears the translucent status flag bit in the window attributes, then writes the
		 * attributes back; it is only called with true here.
		 */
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
	
}
