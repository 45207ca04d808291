/*
 * Lets the user pick a time of day and a weekly repeat pattern, then hands both back to the
 * calling activity. Incoming extras set the first time shown and the Timer date. The time picker,
 * the preset action sheet and the custom multi-choice dialog each update Timer, wkFlag or the
 * period label, and the OK button packs these into the result Intent. wkFlag is a bitmask: 0x80 is
 * a base bit that is always set, and bits 0x01 through 0x40 stand for Monday through Sunday. So
 * 0x80 alone means run once and 0xFF means every day.
 */
package com.garbeno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.Time;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.CustomMultiChoiceDialog;
import com.evtera.CloseActivityClass;

import java.util.Calendar;
import java.util.Date;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SetTimerActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private RelativeLayout settime_relative,// 选择时间
			repeat_period;// 循环周期

	private ImageButton back;

	private TextView settime_text, every_period;

	private FButton sok;

	private TimePickerView pvTime;

	/**
	 * Starts as 0x80, the run-once value; each repeat choice overwrites it, and it is returned
	 * under the "wk" extra.
	 */
	private int wkFlag = 0x80;// 用于保存界面传回Intent 周期

	/**
	 * Static, set in onCreate and read by the action sheet code to build dialogs and check the
	 * language.
	 */
	private static Context context;

	/**
	 * One entry per arrs element, Monday first; it is given to the multi-choice builder as the
	 * starting checks and replaced by the confirmed selection.
	 */
	private boolean[] boos = { false, false, false, false, false, false, false };

	/**
	 * Sunday takes the highest day bit because the week is ordered Monday first; Everyday 0x7F is
	 * all seven day bits without the 0x80 base bit.
	 */
	private static final int Sunday = 0x40;// 星期天
	private static final int Monday = 0x01;// 星期一
	private static final int Tuesday = 0x02;// 星期二
	private static final int Wednesday = 0x04;// 星期三
	private static final int Thursday = 0x08;// 星期四
	private static final int Friday = 0x10;// 星期五
	private static final int Saturday = 0x20;// 星期六
	private static final int Everyday = 0x7F;// 每天

	/**
	 * Static, so it is shared by every instance; the confirm listener resets it to 0x80 before
	 * adding day bits.
	 */
	public static int Period_Sign = 0x80;// 周期标志，0x80 为基础位

	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;

	/**
	 * Defaults to the moment the activity object is created, then is replaced by the extras or by
	 * the picker.
	 */
	private Date Timer = new Date(System.currentTimeMillis());
	
	private String arrs[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settimer);
		// Added to a shared activity list here and removed again in onDestroy.
		CloseActivityClass.activityList.add(this);
		context = this;
		CrashHandler crashHandler = CrashHandler.init(this);
		// Both arrays must keep the Monday-to-Sunday order, because index i of a checked item is
		// turned into day bit 1<<i.
		if(crashHandler.isZh(this)){
			arrs = new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		}else{
			arrs = new String[]{"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
		}
		// initView must run first: initEvent attaches listeners to the views it looks up.
		initView();
		initEvent();
		// FLAG_TRANSLUCENT_STATUS only exists from API level 19, hence the version check.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.bg);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);

	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
		// Clears the static only if it still points at this instance, so a newer instance's
		// reference is kept.
		if (context == this) {
			context = null;
		}
	}

	private void initEvent() {
		settime_relative.setOnClickListener(this);
		repeat_period.setOnClickListener(this);
		sok.setOnClickListener(this);

		/**
		 * 时间选择器
		 */
		pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		// The picker always opens at the current time, even when the extras have set Timer to
		// another hour and minute.
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		// 时间选择后回调
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				settime_text.setText(Time.getTime(date));
				// Only the picker's date replaces Timer; the repeat choices never touch it.
				Timer = date;
			}
		});

		back.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN shows the pressed image, and ACTION_UP closes the screen with a
				// slide animation; returning false leaves the event to normal handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.back_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.back);
				}
				return false;
			}
		});
	}

	private void initView() {
		settime_relative = (RelativeLayout) findViewById(R.id.settime_relative);
		repeat_period = (RelativeLayout) findViewById(R.id.repeat_period);

		every_period = (TextView) findViewById(R.id.every_period);
		settime_text = (TextView) findViewById(R.id.settime_text);

		back = (ImageButton) findViewById(R.id.img_btn_back_forget);

		sok = (FButton) findViewById(R.id.sok);
		
		Intent intents = getIntent();

		// A value of 0/0 or 0xFF/0xFF shows the current time. Other values are shown without
		// padding, so 9 and 5 read "9:5". Other values also set Timer to that hour and minute;
		// the picker can change it later.
		int hous = intents.getIntExtra("scene-Hour", 0x0);
		int min = intents.getIntExtra("scene-Min", 0x0);
		
		if(hous==0x0&&min==0x0){
			settime_text.setText(Time.getTime(Timer));
		}else if(hous==0xFF&&min==0xFF){
			settime_text.setText(Time.getTime(Timer));
		}else{
			settime_text.setText(hous + ":" + min);
			// Only the hour and minute are replaced, so Timer keeps today's date and the seconds
			// from when it was made; for example, 7 and 30 give today at 07:30.
			Calendar cal = Calendar.getInstance();
			cal.setTime(Timer);
			cal.set(Calendar.HOUR_OF_DAY, hous);
			cal.set(Calendar.MINUTE, min);
			Timer = cal.getTime();
		}

	}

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
	 * 多选对话框弹出
	 * 
	 * @param view
	 */
	public void showMultiChoiceDialog(View view) {
		multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(this);
		CustomMultiChoiceDialog multiChoiceDialog = multiChoiceDialogBuilder
				.setTitle(getResources().getString(R.string.Choice))
				.setMultiChoiceItems(arrs, boos, null,
						true).setPositiveButton(getResources().getString(R.string.ok),
						new PositiveClickListener())
				.setNegativeButton(getResources().getString(R.string.cancel), null).create();
		multiChoiceDialog.show();
	}

	/**
	 * Both language branches act the same, apart from the labels and the title. Position 0 sets
	 * 0x80 (once), 1 sets 0xFF (daily), 2 sets 0x9F = 0x80|0x1F (Monday to Friday), and 3 sets
	 * 0xE0 = 0x80|0x20|0x40 (Saturday and Sunday).
	 */
	private void ActionSheetDialog() {
		CrashHandler crashHandler = CrashHandler.init(context);
		if(crashHandler.isZh(context)){
			final String[] stringItems = { "执行一次", "每天", "工作日", "周末", "自定义" };
			final ActionSheetDialog dialog = new ActionSheetDialog(context,
					stringItems, null);
			dialog.title("重复").titleTextSize_SP(14.5f).show();
			dialog.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						wkFlag = 0x80;
						every_period.setText(getResources().getString(R.string.PerformOnce));
						break;
					case 1:
						wkFlag = 0xFF;
						every_period.setText(getResources().getString(R.string.everyday));
						break;
					case 2:
						wkFlag = 0x9F;
						every_period.setText(getResources().getString(R.string.Weekdays));
						break;
					case 3:
						wkFlag = 0xE0;
						every_period.setText(getResources().getString(R.string.zgwb_weekends));
						break;
					// Resets to run-once before the custom dialog opens, so cancelling it leaves
					// the flag and the label matching each other.
					case 4:
						wkFlag = 0x80;
						every_period.setText(getResources().getString(R.string.PerformOnce));
						showMultiChoiceDialog(view);
						break;
					default:
						break;
					}
					// The sheet is dismissed whichever item was tapped, including an unknown
					// position.
					dialog.dismiss();
				}
			});
		}else{
			final String[] stringItems = { "Execute one time", "Daily", "Weekdays", "Weekends", "Custom" };
			final ActionSheetDialog dialog = new ActionSheetDialog(context,
					stringItems, null);
			dialog.title("Repeat").titleTextSize_SP(14.5f).show();
			dialog.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						wkFlag = 0x80;
						every_period.setText(getResources().getString(R.string.PerformOnce));
						break;
					case 1:
						wkFlag = 0xFF;
						every_period.setText(getResources().getString(R.string.everyday));
						break;
					case 2:
						wkFlag = 0x9F;
						every_period.setText(getResources().getString(R.string.Weekdays));
						break;
					case 3:
						wkFlag = 0xE0;
						every_period.setText(getResources().getString(R.string.zgwb_weekends));
						break;
					case 4:
						wkFlag = 0x80;
						every_period.setText(getResources().getString(R.string.PerformOnce));
						showMultiChoiceDialog(view);
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
			});
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settime_relative:
			pvTime.show();
			break;
		case R.id.repeat_period:
			ActionSheetDialog();
			break;
		case R.id.sok:
			// Returns result code 0 with a fixed "data" value of 2, Timer as a Serializable Date,
			// the wk mask and the label shown on screen.
			Intent intent = new Intent();
			intent.putExtra("data", 2);
			intent.putExtra("Timer", Timer);
			intent.putExtra("wk", wkFlag);
			intent.putExtra("everyperiod", every_period.getText().toString());
			setResult(0, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 周期选择
	 */
	class PositiveClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Starts with a space, and each checked day adds its name and a space, so Monday and
			// Wednesday give " Monday Wednesday ".
			String s = " ";
			// Reset here so that bits from an earlier confirmation do not add up.
			Period_Sign = 0x80;
			boos = multiChoiceDialogBuilder.getCheckedItems();
			for (int i = 0; i < boos.length; i++) {
				if (boos[i]) {
					s = s + arrs[i] + " ";
					// Set inside the loop, so the label ends with the names of all checked days;
					// the check after the loop may then replace it.
					every_period.setText(s);
					// Each addition equals 1<<i: 0→1, 1→2, 2→4, 3→8, 4→16, 5→32, 6→64. Monday plus
					// Wednesday gives 0x80+1+4 = 0x85.
					if (i == 0 || i == 1) {
						Period_Sign += (i + 1);// 周一、周二
					} else if (i == 2) {// 周三
						Period_Sign += (i + 2);
					} else if (i == 3) {// 周四
						Period_Sign += (i + 5);
					} else if (i == 4) {// 周五
						Period_Sign += (i + 12);
					} else if (i == 5) {// 周六
						Period_Sign += (i + 27);
					} else if (i == 6) {// 周日
						Period_Sign += (i + 58);
					}
				}
			}
			wkFlag = Period_Sign;
			// With nothing checked the mask stays 0x80 and the once label replaces the blank text;
			// with all seven checked it is 0xFF and shows the daily label.
			if (wkFlag == 0x80) {
				every_period.setText(getResources().getString(R.string.PerformOnce));
			} else if (wkFlag == 0xFF) {
				every_period.setText(getResources().getString(R.string.everyday));
			}
		}
	}

}
