/*
 * Exercises the air detector's screens against replies pushed through DetectorRun. open() taps the
 * detector so its main screen starts and has sent its first query. Later steps open the more,
 * alarm, unit, language, log, firmware and chart screens from the intents each click records. Each
 * write the app makes to the device is checked with waitSent on the exact text sent, and device
 * answers are injected with send. Screens are closed after every test.
 */
package com.garbeno;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.zigbee.Zigbee_Controldiary;

import io.xlink.wifi.sdk.XlinkAgent;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.garbeno.DetectorRun.next;
import static com.garbeno.DetectorRun.send;
import static com.garbeno.DetectorRun.text;
import static com.garbeno.DetectorRun.waitSent;
import static com.garbeno.DetectorRun.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirScreensTest {
	private static final String MAC = "ACCF23000413";
	private Air2Activity air;

	/** Taps the air detector in the device list; the screen asks for the unit and the readings. */
	private void open() throws Exception {
		// istmpec is static and survives between tests; zeroing it means any value read later
		// comes from this test's own reports.
		Air2Activity.istmpec = 0;
		Intent i = DetectorRun.tap(Constants.AIR_PRODUCTID, MAC, 1043, "2.1.1.7.253");
		air = Robolectric.buildActivity(Air2Activity.class, i).setup().get();
		// Waiting for this query ensures the answers the test sends next follow the screen's own
		// request.
		waitSent(MAC, "\"OID\":[\"2.1.1.7.240\"]");
	}

	private AirMoreActivity more() {
		air.findViewById(R.id.zigbee_ok).performClick();
		return next(air, AirMoreActivity.class);
	}

	private static String page(ViewPager pager, int page, int id) {
		// Pager pages are tagged with their position and exist only once created, so the third
		// page needs setCurrentItem and an idle first.
		return ((TextView) pager.findViewWithTag(page).findViewById(id)).getText().toString();
	}

	/** Closes the test's main screens (see AppRun.closeAll). */
	@After
	public void closeScreens() throws Exception {
		AppRun.closeAll();
	}

	@Test
	public void showsTheAirGauges() throws Exception {
		open();
		send(MAC, "{\"PL\":{\"2.1.1.7.248\":{\"language\":\"CN\",\"istmpec\":1},"
				+ "\"2.1.1.7.240\":{\"AQI\":120,\"PM25\":60,\"CHCO\":150,\"temp\":\"25\",\"humidity\":\"40\"}}}");
		// With istmpec 1 the 25 °C reading shows in °F: 25 × 9 / 5 + 32 = 77.0.
		waitText(air, R.id.air2_temp, "77.0" + air.getString(R.string.fCompany));
		assertEquals("40%", text(air, R.id.air2_hum));
		ViewPager pager = (ViewPager) air.findViewById(R.id.air2_pager);
		assertEquals("120", page(pager, 0, R.id.tdata));
		assertEquals(air.getString(R.string.Mildpollution), page(pager, 0, R.id.tdisplay));
		assertEquals("60", page(pager, 1, R.id.tdata));
		assertEquals(air.getString(R.string.good), page(pager, 1, R.id.tdisplay));
		pager.setCurrentItem(2);
		DetectorRun.idle();
		// CHCO 150 appears as 0.15, a thousandth of the raw value.
		assertEquals("0.15", page(pager, 2, R.id.tdata));
		assertEquals(air.getString(R.string.Mildpollution), page(pager, 2, R.id.tdisplay));
	}

	@Test
	public void setsTheAlarmLimitsUnitAndLanguage() throws Exception {
		open();
		AirMoreActivity more = more();
		// The more screen asks for both limit objects when it opens; the replies set °F, then
		// limits in hundredths, so 6500 is 65 and -4000 is -40.
		waitSent(MAC, "\"OID\":[\"2.1.1.7.24\",\"2.1.1.7.25\"]");
		send(MAC, "{\"PL\":{\"2.1.1.7.248\":{\"language\":\"CN\",\"istmpec\":1}}}");
		send(MAC, "{\"PL\":{\"2.1.1.7.24\":{\"t_ckup\":6500,\"t_cklow\":-4000,\"t_ckvalid_up\":0,\"t_ckvalid_low\":0},"
				+ "\"2.1.1.7.25\":{\"h_ckup\":9900,\"h_cklow\":100,\"h_ckvalid_up\":0,\"h_ckvalid_low\":0}}}");

		more.findViewById(R.id.Temphumalarmset).performClick();
		AirTHPAlarmActivity alarm = next(more, AirTHPAlarmActivity.class);
		waitSent(MAC, "\"OID\":[\"2.1.1.7.24\",\"2.1.1.7.25\"]");
		// picking the upper limit offers the current 65 and turns its alarm on
		alarm.findViewById(R.id.btn_temp_up).performClick();
		DetectorRun.clickInDialog(alarm.getString(android.R.string.ok));
		// Confirming the picker unchanged sends the same limits with only t_ckvalid_up switched to
		// 1.
		waitSent(MAC, "\"2.1.1.7.24\":{\"t_ckup\":6500,\"t_cklow\":-4000,\"t_ckvalid_up\":1,\"t_ckvalid_low\":0}");
		send(MAC, "{\"PL\":{\"2.1.1.7.24\":{\"t_ckup\":3000,\"t_cklow\":-1000,\"t_ckvalid_up\":1,\"t_ckvalid_low\":0},"
				+ "\"2.1.1.7.25\":{\"h_ckup\":8000,\"h_cklow\":2000,\"h_ckvalid_up\":0,\"h_ckvalid_low\":0}}}");
		// The new report in hundredths, 3000, -1000 and 8000, shows as 30, -10 and 80.
		waitText(alarm, R.id.t_temp_up, " :30");
		assertEquals(" :-10", text(alarm, R.id.t_temp_low));
		assertEquals(" :80", text(alarm, R.id.t_hum_up));
		alarm.findViewById(R.id.hum_low_togb).performClick();
		waitSent(MAC, "\"2.1.1.7.25\":{\"h_ckup\":8000,\"h_cklow\":2000,\"h_ckvalid_up\":0,\"h_ckvalid_low\":1}");
		// with the full 0-100 range the lower picker offers 1, not the wrapped-round 99
		send(MAC, "{\"PL\":{\"2.1.1.7.25\":{\"h_ckup\":10000,\"h_cklow\":0,\"h_ckvalid_up\":0,\"h_ckvalid_low\":1}}}");
		waitText(alarm, R.id.t_hum_up, " :100");
		alarm.findViewById(R.id.btn_hum_low).performClick();
		DetectorRun.clickInDialog(alarm.getString(android.R.string.ok));
		// The prefix stops after h_cklow, so the check holds whatever flags follow; 100 is the
		// chosen 1 in hundredths.
		waitSent(MAC, "\"2.1.1.7.25\":{\"h_ckup\":10000,\"h_cklow\":100,");

		// the unit screen starts on the detector's °F, and °C is set
		more.findViewById(R.id.Temperature_unit_set).performClick();
		SingleChoiceActivity unit = next(more, SingleChoiceActivity.class);
		// The unit screen marks °F because the detector reported istmpec 1; picking CN_re sends 0,
		// and the test waits for the mark only after echoing that back.
		assertEquals(View.VISIBLE, unit.findViewById(R.id.img_US).getVisibility());
		unit.findViewById(R.id.CN_re).performClick();
		waitSent(MAC, "\"2.1.1.7.250\":0");
		send(MAC, "{\"PL\":{\"2.1.1.7.250\":0}}");
		AppRun.waitFor(() -> unit.findViewById(R.id.img_CN).getVisibility() == View.VISIBLE);
		assertEquals(0, Air2Activity.istmpec);

		more.findViewById(R.id.btn_device_language_set).performClick();
		SingleChoiceActivity language = next(more, SingleChoiceActivity.class);
		// The language screen starts on CN, the language in the earlier report.
		assertEquals(View.VISIBLE, language.findViewById(R.id.img_CN).getVisibility());
		language.findViewById(R.id.US_re).performClick();
		waitSent(MAC, "\"2.1.1.7.247\":\"US\"");
		send(MAC, "{\"PL\":{\"2.1.1.7.247\":\"US\"}}");
		AppRun.waitFor(() -> language.findViewById(R.id.img_US).getVisibility() == View.VISIBLE);
	}

	@Test
	public void moreScreenRenamesShowsLogsAndFirmwareAndDeletes() throws Exception {
		open();
		AirMoreActivity more = more();
		more.findViewById(R.id.More_Feedback).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) pop.getContentView().findViewById(R.id.chage_device_name)).setText("Bedroom");
		pop.getContentView().findViewById(R.id.device_chage_define).performClick();
		// The new name is written to the device under the same name key that was passed to
		// DetectorRun.tap.
		waitSent(MAC, "\"2.1.1.7.253\":\"Bedroom\"");
		more.findViewById(R.id.Swichalarmdiary).performClick();
		// Each log and firmware entry only has to open its screen.
		next(more, Zigbee_Controldiary.class);
		more.findViewById(R.id.rl_isonlie).performClick();
		next(more, OnLineDiaryActivity.class);
		more.findViewById(R.id.Check_firmware_update).performClick();
		next(more, TestFirmwareVersionActivity.class);
		more.findViewById(R.id.Release_connection).performClick();
		// Confirming the release must close the air screen and, in the background, drop the device
		// from the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DetectorRun.idle();
		assertTrue(air.isFinishing());
		AppRun.waitFor(() -> DeviceManage.getInstance().getDevice(MAC) == null);
	}

	@Test
	public void chartsTheTemperatureHistoryInTheDetectorsUnit() throws Exception {
		open();
		// Stamped with the current time so both readings fall on the last of the seven days.
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		for (String t : new String[] { "-20", "30" }) {
			AppRun.cloud().pushMessage(DetectorRun.deviceId, "{\"message\":{\"TVOC\":1,\"PM25\":60,\"CHCO\":150,\"temp\":\"" + t
					+ "\",\"humidity\":\"40\",\"PM10\":30,\"AQI\":50},\"time\":\"" + now + "\",\"airMac\":\"" + MAC + "\"}", false);
		}
		// The chart is opened only once both pushes are stored as messages for this address.
		AppRun.waitFor(() -> DataSupport.where("Zigbeemac == ?", MAC).find(MessageModle.class).size() == 2);
		// Sets istmpec to 1 so the chart uses °F.
		send(MAC, "{\"PL\":{\"2.1.1.7.248\":{\"language\":\"CN\",\"istmpec\":1},"
				+ "\"2.1.1.7.240\":{\"AQI\":50,\"PM25\":60,\"CHCO\":150,\"temp\":\"26\",\"humidity\":\"40\"}}}");
		air.findViewById(R.id.air2_temp).performClick();
		AirChartActivity chart = next(air, AirChartActivity.class);
		assertEquals(chart.getString(R.string.fCompany), text(chart, R.id.tunit));
		final RecyclerView days = (RecyclerView) chart.findViewById(R.id.mRecyclerView7day);
		AppRun.waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 7);
		RecyclerView.ViewHolder today = days.getAdapter().onCreateViewHolder(days, 0);
		// Position 6 is the last of the seven days; 41.0 °F is 5 °C, the mean of -20 and 30.
		days.getAdapter().onBindViewHolder(today, 6);
		assertEquals("41.0", ((TextView) today.itemView.findViewById(R.id.tData)).getText().toString());
		// the day's lowest, -20 °C, is -4 °F: the 7-day chart reaches 10 below it
		assertEquals(-14f, ((LineChartView) chart.findViewById(R.id.curve_7day)).getMaximumViewport().bottom, 0f);
	}

	@Test
	public void showsAGasAlarmThatComesWhileTheAppIsInFront() throws Exception {
		DetectorRun.tap(Constants.GAS_PRODUCTID, "ACCF23000414", 1044, "2.1.1.9.253");
		// A push for the gas detector carrying an alarm notification while the app is in front.
		XlinkAgent.eventNotify(DetectorRun.deviceId, 1, "{\"value\":{\"notification\":{\"body_loc_key\":\"GASH_1044\","
				+ "\"body_loc_args\":[\"2026-12-16 08:00:00\"],\"title\":\"Kitchen\",\"sound\":\"alarm.mp3\"}}}");
		final android.app.Application app = RuntimeEnvironment.getApplication();
		AppRun.waitFor(() -> {
			// peek leaves the intent queued, so getNextStartedActivity below still gets it.
			Intent i = shadowOf(app).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(AlarmActivity.class.getName());
		});
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("Kitchen", text(alarm, R.id.alarm_title));
		// The GASH_1044 key is shown as the serious gas text.
		assertEquals(alarm.getString(R.string.Gas_Serious), text(alarm, R.id.alarm_content));
	}
}
