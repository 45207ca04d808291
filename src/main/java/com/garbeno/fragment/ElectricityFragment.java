/*
 * Shows one period of electricity use (7, 30 or 90 days, picked by matching the fragment argument
 * against string resources) as a line chart, with the period's kWh total and a cost equal to the
 * entered rate times that total. Chart points and x labels come from static lists that other code
 * fills through the static setters, one pair per period. The kWh totals are read from static
 * fields of whichever host activity the fragment sits in. The receiver is registered in onAttach
 * and redraws everything on a "datalable" broadcast. The submit button stores the rate in the
 * "money" preferences and refreshes only the two text views, not the chart.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.garbeno.ElectricityActivity;
import com.garbeno.R;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.line.WXSportStatistics;
import com.garbeno.zigbee.ZigbeeElectricityActivity;

import java.util.ArrayList;

public class ElectricityFragment extends Fragment implements WXSportStatistics.SelectItem {
	private static final String ARG_PARAM1 = "param1";
	/**
	 * Shared by every instance and null until a setter runs; the Nine pair feeds the 90-day chart,
	 * the Year pair the 30-day chart and the unprefixed pair the 7-day chart.
	 */
	private static ArrayList<String> NineXAxisShowLable;
	private static ArrayList<Entry> NineYAxisShowLable;
	private static ArrayList<String> YearXAxisShowLable;
	private static ArrayList<Entry> YearYAxisShowLable;
	private static ArrayList<String> XAxisShowLable;// 用于表示横坐标刻度
	private static ArrayList<Entry> YAxisShowLable;// 用于表示纵坐标刻度
	private String mParam1;
	LineChart elctricitychart;
	View view;
	private TextView texttotal;
	private EditText inputspend;
	private TextView allspend;
	private WXSportStatistics wxs_statistics;
	private FButton buttonsubmit;
	private SharedPreferences sp;
	/**
	 * Registered with an IntentFilter for "datalable" only, and run on the main thread, so inidata
	 * can touch the views directly.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean result = intent.getAction().equals("datalable");
			try {
				if (result) {
					// The chart, the kWh total and the cost text are redrawn from the new data.
					inidata();
				}

			} catch (Exception e) {
			}
		}
	};
	/**
	 * Set in onAttach so that onDestroy unregisters only a receiver that was actually registered.
	 */
	private boolean isRegisterBroadcast = false;

	/**
	 * param1 must equal one of the sevenday, thirtydays or ninetydays strings; any other value
	 * makes inidata and the submit button do nothing.
	 */
	public static ElectricityFragment newInstance(String param1) {
		ElectricityFragment fragment = new ElectricityFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_electricity, container, false);
		// The "money" file keeps the rate as a string under "totalcost"; "0.5" is used until the
		// user submits one.
		sp = getActivity().getSharedPreferences("money", Context.MODE_PRIVATE);

		String iszigbee = sp.getString("totalcost", "0.5");
		// initview has to run first because it binds inputspend, and the rate must be in the
		// EditText before inidata, which parses it back from there.
		initview();
		inputspend.setText(iszigbee + "");
		inidata();
		return view;
	}

	/**
	 * Parses the rate, picks the period branch from mParam1, styles and fills the chart, then
	 * writes the kWh and cost texts; for example a rate of 0.5 and a 12 kWh total give "…6.0". Any
	 * exception, such as an unparseable rate or a null mParam1, is swallowed and leaves the views
	 * as they were.
	 */
	private void inidata() {
		try {
			String textinputspend = inputspend.getText().toString();
			float floatipnutspend = Float.parseFloat(textinputspend);
			if (mParam1.equals(getResources().getString(R.string.sevenday))) {
				String t1 = getResources().getString(R.string.sunelectricity);
				// The resource is a format pattern; the branch puts its day count (7, 30 or 90)
				// into it.
				t1 = String.format(t1, 7);
				elctricitychart = (LineChart) view.findViewById(R.id.elctricitychart);
				setLineChart(elctricitychart);
				loadLineChartData(elctricitychart, getYAxisShowLable(), getXAxisShowLable());
				texttotal.setText(t1 + total(ZigbeeElectricityActivity.one, ElectricityActivity.one) + getResources().getString(R.string.kwh));
				float totalcost = floatipnutspend * total(ZigbeeElectricityActivity.one, ElectricityActivity.one);

				allspend.setText(getResources().getString(R.string.totalcost) + totalcost);
			} else if (mParam1.equals(getResources().getString(R.string.thirtydays))) {
				String t1 = getResources().getString(R.string.sunelectricity);
				t1 = String.format(t1, 30);
				elctricitychart = (LineChart) view.findViewById(R.id.elctricitychart);
				setLineChart(elctricitychart);
				loadLineChartData(elctricitychart, getYearYAxisShowLable(), getYearXAxisShowLable());
				texttotal.setText(t1 + total(ZigbeeElectricityActivity.two, ElectricityActivity.two) + getResources().getString(R.string.kwh));
				float totalcost = floatipnutspend * total(ZigbeeElectricityActivity.two, ElectricityActivity.two);
				allspend.setText(getResources().getString(R.string.totalcost) + totalcost);
			} else if (mParam1.equals(getResources().getString(R.string.ninetydays))) {
				String t1 = getResources().getString(R.string.sunelectricity);
				t1 = String.format(t1, 90);
				elctricitychart = (LineChart) view.findViewById(R.id.elctricitychart);
				setLineChart(elctricitychart);
				loadLineChartData(elctricitychart, getNineYAxisShowLable(), getNineXAxisShowLable());
				texttotal.setText(t1 + total(ZigbeeElectricityActivity.th, ElectricityActivity.th) + getResources().getString(R.string.kwh));
				float totalcost = floatipnutspend * total(ZigbeeElectricityActivity.th, ElectricityActivity.th);
				allspend.setText(getResources().getString(R.string.totalcost) + totalcost);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("datalable");
		isRegisterBroadcast = true;
		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		if (isRegisterBroadcast) {
			// onDestroy runs before onDetach, so getActivity() still returns the activity that
			// registered the receiver.
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	private void initview() {
		elctricitychart = (LineChart) view.findViewById(R.id.elctricitychart);
		texttotal = (TextView) view.findViewById(R.id.texttotal);
		inputspend = (EditText) view.findViewById(R.id.inputspend);
		allspend = (TextView) view.findViewById(R.id.allspend);
		buttonsubmit = (FButton) view.findViewById(R.id.buttonsubmit);
		wxs_statistics = (WXSportStatistics) view.findViewById(R.id.wxs_statistics);

		ThemeUtils.Theme currenttheme = ThemeUtils.getCurrentTheme(getActivity());
		// The button colour follows the current theme, mapped to a colour resource by ThemeUtils.
		buttonsubmit.setButtonColor(getActivity().getResources().getColor(ThemeUtils.changeTheme(currenttheme)));
		buttonsubmit.setShadowEnabled(false);
		// Unlike inidata this handler does not reload the chart; it only recomputes the two texts
		// with the new rate.
		buttonsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is parsed before it is stored, so only a rate that parses is what the
				// next onCreateView loads.
				String textinputspend = inputspend.getText().toString();
				float floatipnutspend;
				try {
					floatipnutspend = Float.parseFloat(textinputspend);
				} catch (NumberFormatException e) {
					return;
				}
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("totalcost", textinputspend);
				// commit writes synchronously, so the stored rate is in place before the texts
				// below are updated.
				ed.commit();
				if (mParam1.equals(getResources().getString(R.string.sevenday))) {
					String t1 = getResources().getString(R.string.sunelectricity);
					t1 = String.format(t1, 7);
					texttotal.setText(t1 + total(ZigbeeElectricityActivity.one, ElectricityActivity.one) + getResources().getString(R.string.kwh));
					float totalcost = floatipnutspend * total(ZigbeeElectricityActivity.one, ElectricityActivity.one);
					allspend.setText(getResources().getString(R.string.totalcost) + totalcost);
				} else if (mParam1.equals(getResources().getString(R.string.thirtydays))) {
					String t1 = getResources().getString(R.string.sunelectricity);
					t1 = String.format(t1, 30);
					texttotal.setText(t1 + total(ZigbeeElectricityActivity.two, ElectricityActivity.two) + getResources().getString(R.string.kwh));
					float totalcost = floatipnutspend * total(ZigbeeElectricityActivity.two, ElectricityActivity.two);
					allspend.setText(getResources().getString(R.string.totalcost) + totalcost);
				} else if (mParam1.equals(getResources().getString(R.string.ninetydays))) {
					String t1 = getResources().getString(R.string.sunelectricity);
					t1 = String.format(t1, 90);
					texttotal.setText(t1 + total(ZigbeeElectricityActivity.th, ElectricityActivity.th) + getResources().getString(R.string.kwh));
					float totalcost = floatipnutspend * total(ZigbeeElectricityActivity.th, ElectricityActivity.th);
					allspend.setText(getResources().getString(R.string.totalcost) + totalcost);
				}
			}
		});
	}

	/** The period's total kWh, from the screen that hosts this fragment. */
	private float total(float zigbee, float wifi) {
		// A host that is not ElectricityActivity gets the Zigbee value; this includes a null host
		// after detaching, since instanceof is false for null.
		return getActivity() instanceof ElectricityActivity ? wifi : zigbee;
	}

	// 设置表格形式
	private void setLineChart(LineChart chart) {
		// Styling only, with no data; inidata calls it before every loadLineChartData, so the
		// settings are reapplied on each redraw.
		chart.setDescription(" ");
		chart.setDrawGridBackground(false);
		chart.setScaleEnabled(true);
		chart.setDoubleTapToZoomEnabled(true);
		chart.setGridBackgroundColor(getResources().getColor(R.color.done_text_color_normal));

		chart.setDescriptionColor(Color.WHITE);// 描述字体颜色
		chart.setDescriptionTextSize(12f);// 设置描述字体大小
		Legend mLegend = chart.getLegend();
		mLegend.setForm(Legend.LegendForm.LINE);// legend
		mLegend.setFormSize(2f);
		mLegend.setTextColor(getResources().getColor(R.color.done_text_color_normal));// 设置字体顏色
		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(false);// 轴默认显示灰色，可以隐藏。
		xAxis.setSpaceBetweenLabels(3);
		xAxis.setAxisLineColor(getResources().getColor(R.color.done_text_color_normal));
		xAxis.setTextColor(getResources().getColor(R.color.done_text_color_normal));
		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTextColor(ColorTemplate.getHoloBlue()); // left y-axis
		// The left axis always starts at zero, so usage bars are drawn from a zero baseline.
		leftAxis.setAxisMinValue(0f);
		leftAxis.setDrawGridLines(true);
		leftAxis.setDrawAxisLine(true);// 轴默认显示灰色，可以隐藏。
		leftAxis.setDrawLabels(true);
		// This later call replaces the holo-blue colour set on the left axis above.
		leftAxis.setTextColor(getResources().getColor(R.color.done_text_color_normal));
		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setDrawAxisLine(false);
		rightAxis.setDrawLabels(false);
		rightAxis.setTextColor(getResources().getColor(R.color.done_text_color_normal));
	}

	/**
	 * Builds a single filled data set from the y entries and pairs it with the x label strings;
	 * each entry's x index refers to a position in XAxisLable. Values are not drawn on the points,
	 * only circles.
	 */
	private void loadLineChartData(LineChart chart, ArrayList<Entry> YAxisLable, ArrayList<String> XAxisLable) {
		ArrayList<LineDataSet> allLinesList = new ArrayList<LineDataSet>();

		LineDataSet dataSet1 = new LineDataSet(YAxisLable, getResources().getString(R.string.u_v_ll));
		dataSet1.setColor(getResources().getColor(R.color.book_loading_book));
		dataSet1.setLineWidth(1.2f);
		dataSet1.setCircleSize(1.8f);
		dataSet1.setValueTextColor(getResources().getColor(R.color.book_loading_book));
		dataSet1.setHighLightColor(getResources().getColor(R.color.book_loading_book));
		dataSet1.setDrawValues(false);
		dataSet1.setDrawCircles(true);
		dataSet1.setDrawFilled(true);
		dataSet1.setCircleColor(getResources().getColor(R.color.book_loading_book));
		allLinesList.add(dataSet1);
		LineData mChartData = new LineData(XAxisLable, allLinesList);
		chart.setData(mChartData);

		// The 1500 ms x animation replays on every redraw, so each broadcast animates the chart
		// again.
		chart.animateX(1500);
	}

	/**
	 * These static accessors are the only way chart data enters; since the fields are static,
	 * setting them affects every instance, and they must be set before inidata runs, either before
	 * onCreateView or ahead of a "datalable" broadcast.
	 */
	public static ArrayList<String> getXAxisShowLable() {
		return XAxisShowLable;
	}

	public static void setXAxisShowLable(ArrayList<String> xAxisShowLable) {
		XAxisShowLable = xAxisShowLable;
	}

	public static ArrayList<Entry> getYAxisShowLable() {
		return YAxisShowLable;
	}

	public static void setYAxisShowLable(ArrayList<Entry> yAxisShowLable) {
		YAxisShowLable = yAxisShowLable;
	}

	public static ArrayList<String> getYearXAxisShowLable() {
		return YearXAxisShowLable;
	}

	public static void setYearXAxisShowLable(ArrayList<String> yearXAxisShowLable) {
		YearXAxisShowLable = yearXAxisShowLable;
	}

	public static ArrayList<Entry> getYearYAxisShowLable() {
		return YearYAxisShowLable;
	}

	public static void setYearYAxisShowLable(ArrayList<Entry> yearYAxisShowLable) {
		YearYAxisShowLable = yearYAxisShowLable;
	}

	public static ArrayList<Entry> getNineYAxisShowLable() {
		return NineYAxisShowLable;
	}

	public static void setNineYAxisShowLable(ArrayList<Entry> nineYAxisShowLable) {
		NineYAxisShowLable = nineYAxisShowLable;
	}

	public static ArrayList<String> getNineXAxisShowLable() {
		return NineXAxisShowLable;
	}

	public static void setNineXAxisShowLable(ArrayList<String> nineXAxisShowLable) {
		NineXAxisShowLable = nineXAxisShowLable;
	}

	/**
	 * Only the wxs_statistics id is handled: the picked item becomes both its top and bottom
	 * selection before ShowView refreshes it; other ids are ignored.
	 */
	@Override
	public void onSelectItem(int vid, int item) {
		switch (vid) {
		case R.id.wxs_statistics:
			wxs_statistics.select = item;
			wxs_statistics.selectbottom = item;
			wxs_statistics.ShowView();
			break;
		}
	}
}
