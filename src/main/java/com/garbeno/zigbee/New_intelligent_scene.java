/*
 * Holds the draft of one scene in fields filled first from the launching intent and then from the
 * results of the condition and output pickers, and hands them to IntelligentPop when OK is tapped.
 * The start is kept as choice plus hour1, mins1 and wkFlag, and a trigger device as OID and ONOFF.
 * Each picked output is added to ExcutionManage's execute list, which the Executedevice adapter
 * shows; ExcutionManage.addMap is cleared on every create before the adapter takes that list. The
 * static instance lets other screens reach the open editor and is cleared only while it still
 * points at this one.
 */
package com.garbeno.zigbee;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.adapter.Executedevice;
import com.garbeno.bean.addExecutedevice;
import com.garbeno.manage.ExcutionManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.view.pop.IntelligentPop;
import com.evtera.CloseActivityClass;

import java.util.Date;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Edits a scene: its start (manual, a time from SetTimerActivity through Conditional_choice, or a
 * trigger device), the output device it acts on (Execution_condition) and the execute devices
 * (ExcutionManage); OK asks its name in IntelligentPop, which sends the scene and closes this screen
 * through instance.
 * A gateway scene opened from the scene list comes with its extras (FrdAdapterextends).
 */
public class New_intelligent_scene extends SwipeBackActivity implements View.OnClickListener {
	public static New_intelligent_scene instance = null;
	private static final int CONDITION = 0, OUTPUT = 1;
	private String mac;
	/** "1" manual start, "2" timed start, as Conditional_choice marks it. */
	private String choice = "1";
	private int hour1, mins1, hour2, mins2, wkFlag;
	private String OID = "";
	private boolean ONOFF;
	private TextView conditionText, outputText;
	private Executedevice executes;
	private ImageButton imgback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_intelligent_scene);
		CloseActivityClass.activityList.add(this);
		instance = this;
		Intent intent = getIntent();
		mac = intent.getStringExtra("device-mac");
		String name = intent.getStringExtra("device-name");
		((TextView) findViewById(R.id.zigbee_title)).setText(name != null ? name : getResources().getString(R.string.zgw_new_scene));
		conditionText = (TextView) findViewById(R.id.scene_condition_text);
		outputText = (TextView) findViewById(R.id.scene_output_text);
		// Any nonzero scene-TimeEnable marks a timed scene, and the weekday flags are read only
		// then, so a manual scene starts with wkFlag 0.
		if (intent.getIntExtra("scene-TimeEnable", 0) != 0) {
			choice = "2";
		}
		hour1 = intent.getIntExtra("scene-Hour", 0);
		mins1 = intent.getIntExtra("scene-Min", 0);
		wkFlag = choice.equals("2") ? intent.getIntExtra("scene-Wk", 0) : 0;
		// countTime is split by Time.hous and Time.cal into hour2 and mins2, which go to
		// IntelligentPop.
		int countTime = intent.getIntExtra("scene-countTime", 0);
		hour2 = Time.hous(countTime);
		mins2 = Time.cal(countTime);
		String listtext = intent.getStringExtra("scene-Listtext");
		conditionText.setText(listtext != null ? listtext : getResources().getString(R.string.zgw_manual));
		if (intent.getStringExtra("scene-Load") != null) {
			try {
				// scene-Load is a JSON array of strings joined with "/", so ["Lamp","Plug"] gives
				// "Lamp/Plug"; an array that fails to parse leaves the output text as it was.
				JSONArray load = new JSONArray(intent.getStringExtra("scene-Load"));
				String loads = "";
				for (int i = 0; i < load.length(); i++) {
					loads = loads + (i == 0 ? "" : "/") + load.getString(i);
				}
				outputText.setText(loads);
			} catch (JSONException e) {
			}
		}
		ExcutionManage.addMap.clear();
		executes = new Executedevice(this, ExcutionManage.getInstance().getaddExecutedevice());
		((ListView) findViewById(R.id.scene_execute_list)).setAdapter(executes);
		findViewById(R.id.scene_condition).setOnClickListener(this);
		findViewById(R.id.scene_output).setOnClickListener(this);
		findViewById(R.id.zigbee_ok).setOnClickListener(this);
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		initTheme();
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scene_condition:
			Intent condition = new Intent(this, Conditional_choice.class);
			// Passes the current choice, "1" or "2", along to the picker.
			condition.putExtra("choice", choice);
			startActivityForResult(condition, CONDITION);
			break;
		case R.id.scene_output:
			startActivityForResult(new Intent(this, Execution_condition.class), OUTPUT);
			break;
		case R.id.zigbee_ok:
			// IntelligentPop receives the draft values as they stand at tap time.
			new IntelligentPop(this, hour1, mins1, hour2, mins2, wkFlag, OID, ONOFF, mac)
					.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	/** The gateway OID of a device's state: an output's port 1, or a sensor's state. */
	private static String oid(int deviceType, int index) {
		// Types 1, 67 and 68, the same ones Zigbee_Activity treats as outputs, get the port-1 OID:
		// type 1 at index 3 gives "2.1.1.3.1.30.3.1". Any other type at index 5 gives
		// "2.1.1.3.4.20.5".
		return deviceType == 1 || deviceType == 67 || deviceType == 68 ? "2.1.1.3.1.30." + index + ".1"
				: "2.1.1.3.4.20." + index;
	}

	/**
	 * RESULT_OK: a trigger device {name, text, onoff, deviceType, index}; 1: the output device, the
	 * same extras; 0 from Conditional_choice: data 1 manual, 2 timed with Timer, wk and everyperiod.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker closed without data changes nothing.
		if (data == null)
			return;
		// Only the first two branches use this string.
		String device = data.getStringExtra("name") + " " + data.getCharSequenceExtra("text");
		// resultCode is tested first: RESULT_OK (-1) and 1 match whatever the request, so a
		// Conditional_choice result must come back with another code, such as 0, to reach the
		// requestCode branches.
		if (resultCode == RESULT_OK) {
			OID = oid(data.getIntExtra("deviceType", 0), data.getIntExtra("index", 0));
			// A trigger device replaces the condition text but leaves choice, hour1, mins1 and
			// wkFlag as they were.
			ONOFF = data.getBooleanExtra("onoff", false);
			conditionText.setText(device);
		} else if (resultCode == 1) {
			String OUTOID = oid(data.getIntExtra("deviceType", 0), data.getIntExtra("index", 0));
			outputText.setText(device);
			// each output the scene runs, keyed by its OID, with the state it is switched to
			ExcutionManage.getInstance().addExecutedevice(new addExecutedevice(OUTOID, data.getStringExtra("name"),
					data.getIntExtra("deviceType", 0), "" + data.getCharSequenceExtra("text"),
					data.getBooleanExtra("onoff", false)));
			// The adapter gets the list again and is refreshed so the new output shows at once;
			// outputText shows only the latest pick, while the list keeps them all.
			executes.setDevices(ExcutionManage.getInstance().getaddExecutedevice());
			executes.notifyDataSetChanged();
		} else if (requestCode == CONDITION && data.getIntExtra("data", 0) == 1) {
			choice = "1";
			// A manual start clears the weekday flags; hour1 and mins1 keep their last values.
			wkFlag = 0;
			conditionText.setText(getResources().getString(R.string.zgw_manual));
		} else if (requestCode == CONDITION && data.getIntExtra("data", 0) == 2) {
			choice = "2";
			Date timer = (Date) data.getSerializableExtra("Timer");
			hour1 = Time.getHour(timer);
			mins1 = Time.getMinute(timer);
			// wk falls back to the current wkFlag when the picker sends none.
			wkFlag = data.getIntExtra("wk", wkFlag);
			conditionText.setText(Time.getTime(timer) + "  " + data.getStringExtra("everyperiod"));
		}
	}

	private void initTheme() {
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		findViewById(R.id.theme_table).setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
}
