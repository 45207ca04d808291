package com.garbeno;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtera.MyApp;
import com.garbeno.util.Utils;
import com.garbeno.zigbee.Zigbee_Controldiary;

/**
 * 报警界面: an alarm that comes while the app is in front (Utils.ShowDialog). It sounds and
 * vibrates as the alarm notification does until it is closed; "records" opens the device's
 * alarm diary.
 */
public class AlarmActivity extends Activity {
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		final Intent intent = getIntent();
		final String name = intent.getStringExtra("alarm_name");
		final int type = intent.getIntExtra("alarm_type", 0);
		String text = intent.getStringExtra("alarm_text");
		String loc_key = intent.getStringExtra("Body_loc_key");
		((ImageView) findViewById(R.id.alarm_img)).setImageResource(
				Utils.setIamgDevice(this, loc_key == null ? "" : Utils.GetAlarm(loc_key), type));
		((TextView) findViewById(R.id.alarm_title)).setText(name);
		((TextView) findViewById(R.id.alarm_content)).setText(text == null ? "" : text);
		String gwName = intent.getStringExtra("GatewayName");
		((TextView) findViewById(R.id.alarm_time)).setText(intent.getStringExtra("Timer")
				+ (gwName == null ? "" : "  " + gwName));

		findViewById(R.id.alarm_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.alarm_records).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(AlarmActivity.this, Zigbee_Controldiary.class);
				it.putExtra("device-name", name);
				it.putExtra("device-type", type);
				it.putExtra("gateway-mac", intent.getStringExtra("GatewayMac"));
				it.putExtra("zigbeeMac", intent.getStringExtra("zigbeeMac"));
				startActivity(it);
				finish();
			}
		});

		// 声音: "message.mp3" (or none) is the phone's own sound, "lowpower" the low-power tone,
		// any other the alarm tone, which repeats until the screen closes.
		String sound = intent.getStringExtra("sound");
		if (!MyApp.getApp().getSpUtil().isAllowVoice()) {
			// the sound switch of the settings is off
		} else if (sound == null || sound.equals("message.mp3")) {
			Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		} else {
			player = MediaPlayer.create(this, sound.contains("lowpower") ? R.raw.alarm_lowpower : R.raw.alarm_smoke);
			if (player != null) {
				player.setLooping(true);
				player.start();
			}
		}
		if (MyApp.getApp().getSpUtil().isAllowVibrate()) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{100, 1000, 300, 1000}, -1);
		}
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
