package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.garbeno.ElectricityActivity;
import com.garbeno.R;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.zigbee.ZigbeeElectricityActivity;

import java.util.ArrayList;

/**
 * One energy chart page (7 days, 30 days or the third period) with its kWh total and cost. The
 * host activity fills the static axis lists, sets its one/two/th totals, then sends "datalable".
 * Both ZigbeeElectricityActivity and the WiFi ElectricityActivity host it; the totals are read
 * from whichever is the host.
 */
public class ZigbeeElectriciFragment extends Fragment {
	private static final String ARG_PARAM1 = "param1";
	private static ArrayList<String> XAxisShowLable, YearXAxisShowLable, NineXAxisShowLable;
	private static ArrayList<Entry> YAxisShowLable, YearYAxisShowLable, NineYAxisShowLable;
	private String mParam1;
	private View view;
	private TextView texttotal, allspend;
	private EditText inputspend;
	private SharedPreferences sp;
	private boolean isRegisterBroadcast = false;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("datalable".equals(intent.getAction()) && view != null) {
				inidata();
			}
		}
	};

	public static ZigbeeElectriciFragment newInstance(String param1) {
		ZigbeeElectriciFragment fragment = new ZigbeeElectriciFragment();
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
		view = inflater.inflate(R.layout.fragment_electricity, container, false);
		sp = getActivity().getSharedPreferences("money", Context.MODE_PRIVATE);
		texttotal = (TextView) view.findViewById(R.id.texttotal);
		inputspend = (EditText) view.findViewById(R.id.inputspend);
		allspend = (TextView) view.findViewById(R.id.allspend);
		inputspend.setText(sp.getString("totalcost", "0.5"));
		FButton buttonsubmit = (FButton) view.findViewById(R.id.buttonsubmit);
		buttonsubmit.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(getActivity()))));
		buttonsubmit.setShadowEnabled(false);
		buttonsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp.edit().putString("totalcost", inputspend.getText().toString()).commit();
				showTotal();
			}
		});
		inidata();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isRegisterBroadcast = true;
		activity.registerReceiver(mBroadcastReceiver, new IntentFilter("datalable"));
	}

	@Override
	public void onDestroy() {
		if (isRegisterBroadcast) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	/** 0 seven days, 1 thirty days, 2 the third page, -1 an unknown period. */
	private int page() {
		if (getResources().getString(R.string.sevenday).equals(mParam1))
			return 0;
		if (getResources().getString(R.string.thirtydays).equals(mParam1))
			return 1;
		if (getResources().getString(R.string.ninetydays).equals(mParam1)
				|| getResources().getString(R.string.zga_twelve_months).equals(mParam1))
			return 2;
		return -1;
	}

	private void inidata() {
		int page = page();
		if (page < 0)
			return;
		ArrayList<Entry> y = page == 0 ? YAxisShowLable : page == 1 ? YearYAxisShowLable : NineYAxisShowLable;
		ArrayList<String> x = page == 0 ? XAxisShowLable : page == 1 ? YearXAxisShowLable : NineXAxisShowLable;
		if (y != null && x != null) {
			loadLineChartData((LineChart) view.findViewById(R.id.elctricitychart), y, x);
		}
		showTotal();
	}

	/** Total kWh of the period and its cost at the rate typed in (a rate that is not a number counts 0). */
	private void showTotal() {
		int page = page();
		if (page < 0)
			return;
		boolean wifi = getActivity() instanceof ElectricityActivity;
		float total = page == 0 ? (wifi ? ElectricityActivity.one : ZigbeeElectricityActivity.one)
				: page == 1 ? (wifi ? ElectricityActivity.two : ZigbeeElectricityActivity.two)
				: (wifi ? ElectricityActivity.th : ZigbeeElectricityActivity.th);
		float rate;
		try {
			rate = Float.parseFloat(inputspend.getText().toString());
		} catch (NumberFormatException e) {
			rate = 0;
		}
		texttotal.setText(String.format(getResources().getString(R.string.sunelectricity), page == 0 ? 7 : page == 1 ? 30 : 90)
				+ total + getResources().getString(R.string.kwh));
		allspend.setText(getResources().getString(R.string.totalcost) + (rate * total));
	}

	private void loadLineChartData(LineChart chart, ArrayList<Entry> YAxisLable, ArrayList<String> XAxisLable) {
		int text = getResources().getColor(R.color.done_text_color_normal);
		int line = getResources().getColor(R.color.book_loading_book);
		chart.setDescription(" ");
		chart.setDrawGridBackground(false);
		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		chart.getXAxis().setDrawGridLines(false);
		chart.getXAxis().setTextColor(text);
		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setAxisMinValue(0f);
		leftAxis.setTextColor(text);
		chart.getAxisRight().setDrawLabels(false);
		chart.getLegend().setTextColor(text);
		LineDataSet dataSet1 = new LineDataSet(YAxisLable, getResources().getString(R.string.u_v_ll));
		dataSet1.setColor(line);
		dataSet1.setCircleColor(line);
		dataSet1.setDrawValues(false);
		dataSet1.setDrawFilled(true);
		ArrayList<LineDataSet> allLinesList = new ArrayList<LineDataSet>();
		allLinesList.add(dataSet1);
		chart.setData(new LineData(XAxisLable, allLinesList));
		chart.animateX(1500);
	}

	public static void setXAxisShowLable(ArrayList<String> xAxisShowLable) {
		XAxisShowLable = xAxisShowLable;
	}

	public static void setYAxisShowLable(ArrayList<Entry> yAxisShowLable) {
		YAxisShowLable = yAxisShowLable;
	}

	public static void setYearXAxisShowLable(ArrayList<String> yearXAxisShowLable) {
		YearXAxisShowLable = yearXAxisShowLable;
	}

	public static void setYearYAxisShowLable(ArrayList<Entry> yearYAxisShowLable) {
		YearYAxisShowLable = yearYAxisShowLable;
	}

	public static void setNineXAxisShowLable(ArrayList<String> nineXAxisShowLable) {
		NineXAxisShowLable = nineXAxisShowLable;
	}

	public static void setNineYAxisShowLable(ArrayList<Entry> nineYAxisShowLable) {
		NineYAxisShowLable = nineYAxisShowLable;
	}
}
