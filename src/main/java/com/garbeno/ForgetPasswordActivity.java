/*
 * Hosts the password-reset pages in a ViewPager with two tabs. The phone fragment is added only
 * when CrashHandler reports a Chinese locale, and its tab is hidden otherwise, while the e-mail
 * fragment is always last. An underline under the tabs is sized to the screen width divided by the
 * page count and slides by page index. changeState gives the current page's tab the theme colour.
 */
package com.garbeno;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garbeno.fragment.EmailForgetFragment;
import com.garbeno.fragment.PhoenForgetFragment;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.ThemeUtils;

import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 忘记密码: hosts the reset by phone (Chinese locale only, as on RegisterActivity) and by e-mail.
 */
public class ForgetPasswordActivity extends SwipeBackActivity {
	private TextView tab_app, tab_game;
	private ViewPager viewPager;
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * The theme colour resource, kept so changeState can reuse it for the selected tab.
	 */
	private int color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbeegw_thp);
		color = ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this));
		findViewById(R.id.theme_table).setBackgroundColor(getResources().getColor(color));
		findViewById(R.id.set_layout).setBackgroundColor(getResources().getColor(color));
		findViewById(R.id.line).setBackgroundColor(getResources().getColor(color));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(color);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);

		((TextView) findViewById(R.id.zigbee_title)).setText(R.string.acct_forget_title);
		findViewById(R.id.zigbee_ok).setVisibility(View.GONE);
		findViewById(R.id.zigbee_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tab_app = (TextView) findViewById(R.id.tab_app);
		tab_game = (TextView) findViewById(R.id.tab_game);
		tab_app.setText(R.string.phone_register);
		tab_game.setText(R.string.email_register);
		// Adding the phone page first makes it index 0; without it the list holds only the e-mail
		// page.
		if (CrashHandler.init(this).isZh(this)) {
			fragments.add(new PhoenForgetFragment());
		} else {
			tab_app.setVisibility(View.GONE);
		}
		fragments.add(new EmailForgetFragment());
		final View line = findViewById(R.id.line);
		// Example: a 1080 px screen with two pages gives 540 px; with one page the line spans the
		// whole width.
		line.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth() / fragments.size();
		line.requestLayout();

		viewPager = (ViewPager) findViewById(R.id.id_content);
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
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				line.setTranslationX(position * line.getWidth());
				changeState(position);
			}
		});
		tab_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		tab_game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the last page, which is the e-mail page at index 1 or index 0 depending
				// on locale.
				viewPager.setCurrentItem(fragments.size() - 1);
			}
		});
		changeState(0);
	}

	/** The tab of the page shown takes the theme colour. */
	private void changeState(int position) {
		// Decides by fragment type rather than index, because index 0 is the e-mail page when the
		// phone page is absent.
		boolean phone = fragments.get(position) instanceof PhoenForgetFragment;
		tab_app.setTextColor(getResources().getColor(phone ? color : R.color.main_black));
		tab_game.setTextColor(getResources().getColor(phone ? R.color.main_black : color));
	}
}
