/*
 * Collects feedback text and an optional contact and passes them to a mail app through a SENDTO
 * mailto intent. onCreate adds the activity to CloseActivityClass.activityList, and onDestroy
 * removes it. init must run before ineve, because the touch listeners use the buttons and fields
 * that init looks up. The back button and the BACK key close the screen with a slide animation.
 * The ok button closes it only after a mail app has been started.
 */
package com.garbeno;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * @Description 反馈码单独界面
 */
public class FeedBackactivity extends SwipeBackActivity {
	private ImageButton back, ok;
	private RelativeLayout set_layout, theme_table;
	private EditText et_feedback, et_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		CloseActivityClass.activityList.add(this);
		init();
		ineve();
		initTheme();
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		// for theme
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(FeedBackactivity.this); // 当前主题
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		// 设置滑动返回
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	/**
	 * Sets or clears only the translucent-status bit and writes the params back so the window
	 * applies them.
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

	private void ineve() {
		back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed image on ACTION_DOWN; on ACTION_UP it finishes with a
				// left-to-right slide and sets the image back.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					FeedBackactivity.this.finish();
					FeedBackactivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		ok.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ok.setImageResource(R.drawable.top_ok);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					String content = et_feedback.getText().toString();
					String contact = et_contact.getText().toString();
					// An empty feedback field sends nothing and only shows a prompt; a contact on
					// its own is not enough.
					if (!TextUtils.isEmpty(content)) {
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setType("text/plain");
						
						intent.putExtra(Intent.EXTRA_SUBJECT, "智能家居- 信息反馈");
						// The contact goes on its own line after the text: content "slow" and
						// contact "x" give "slow\nx". An empty contact leaves the text unchanged.
						intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(contact) ? content : content + "\n" + contact);
						// setData clears the type given by setType just above, so the intent
						// resolves on the mailto URI alone.
						intent.setData(Uri.parse("mailto:feedback@mail.example"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// If no app handles mailto, startActivity throws
						// ActivityNotFoundException. The screen then stays open with a message,
						// and the success toast and finish are skipped.
						try {
							startActivity(intent);
							Toast.makeText(getApplicationContext(), "提交成功，感谢您的反馈我们将及时改进！", Toast.LENGTH_SHORT).show();
							FeedBackactivity.this.finish();
						} catch (ActivityNotFoundException e) {
							T.showShort(FeedBackactivity.this, "未找到邮件应用，无法提交反馈");
						}
					} else {
						T.showShort(FeedBackactivity.this, "亲,多说几句嘛!么么哒！");
					}
					// Runs on every ACTION_UP, whether or not anything was sent.
					ok.setImageResource(R.drawable.top_ok_on);
				}
				return false;
			}
		});
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.img_back_feedback);
		ok = (ImageButton) findViewById(R.id.feedback_ok);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		et_contact = (EditText) findViewById(R.id.et_contact);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is handled here. It closes the screen with the same
		// slide animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
