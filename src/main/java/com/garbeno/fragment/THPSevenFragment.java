/*
 * Shows the last seven days of readings from one Zigbee sensor as two line charts, one for
 * temperature and one for humidity. onCreateView binds the views, shows a progress dialog and
 * starts a background thread. For each day, that thread asks LitePal for the average, maximum and
 * minimum of Humidity and Temperatureor over MessageModle rows matching that date and
 * Zigbee_thp.zigbeemac. It fills the shared point and axis lists and the extreme fields, then
 * posts message 1 to mHandler, which builds both charts in setdata and dismisses the dialog.
 */
package com.garbeno.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.modle.MessageModle;
import com.garbeno.util.Time;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.line.DottedLine;
import com.garbeno.zigbee.Zigbee_thp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.litepal.crud.DataSupport;

public class THPSevenFragment extends Fragment{

	private View view;
	private LineChartView temperatureChart;
	private LineChartView humidityChart;
	private LineChartData temperatureData;
	/**
	 * Axis labels and points for the temperature chart, filled by the worker thread and read by
	 * setdata only after message 1 arrives; the humidity pair below works the same way.
	 */
	final List<AxisValue> thmpValues=new ArrayList<AxisValue>();
	final List<PointValue> thmpPvalues=new ArrayList<PointValue>();
	final List<AxisValue> humValues=new ArrayList<AxisValue>();
	final List<PointValue> humPvalues=new ArrayList<PointValue>();
	private LineChartData humidityData;
	private DottedLine tempdotted;
	private DottedLine humpdotted;
	/**
	 * Running extremes over the seven days, used to size each viewport; they start at 0 and only
	 * widen, so daily minimums of 12 and 15 leave tempmin at 0.
	 */
	private int tempmax=0;
	private int tempmin=0;
	private int hummax=0;
	private int hummin=0;
	private CustomProgressDialog progressDialog = null;
	/**
	 * initView must bind the charts before setdata can use them, and the dialog is shown before
	 * the worker starts so the handler's dismissal has something to close.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_thp, container, false);
		initView(view);
		startProgressDialog();
		initData();
		return view;
	}
	public static int getMax(int[] inputArray){ 
	      // Element 0 is read first, so an empty array throws ArrayIndexOutOfBoundsException,
	      // while a one-element array returns that element.
	      int maxValue = inputArray[0]; 
	      for(int i=1;i < inputArray.length;i++){ 
	        if(inputArray[i] > maxValue){ 
	           maxValue = inputArray[i]; 
	        } 
	      } 
	      return maxValue; 
	} 
	// Tracks the index of the smallest element and returns that element
	public static int getMin(int[] inputArray){ 
	      // With an empty array the loop is skipped and the read at the return throws
	      // ArrayIndexOutOfBoundsException.
	      int minValue = 0; 
	      for(int i=1;i<inputArray.length;i++){ 
	        if(inputArray[i] < inputArray[minValue]){ 
	          minValue =i; 
	        } 
	      } 
	      return inputArray[minValue]; 
	    } 
	private void initData() {
		// Clearing the lists and resetting the extremes lets a repeated call start fresh instead
		// of appending a second week of points.
		thmpValues.clear();
		thmpPvalues.clear();
		humValues.clear();
		humPvalues.clear();
		tempmax = tempmin = hummax = hummin = 0;
		Thread thread=new Thread(new Runnable() {
			
			
			@Override
			public void run() {
				Calendar rightNow = Calendar.getInstance();
				for(int i=0;i<7;i++){
					// Resetting to now on each pass keeps the offset absolute, so i=0 is today and
					// i=6 is six days ago, instead of subtractions piling up.
					rightNow.setTime(new Date());
					rightNow.add(Calendar.DAY_OF_MONTH, -i);
					String yyyyy=Time.dateToString(rightNow.getTime(), "yyyy");
					String MMMM=Time.dateToString(rightNow.getTime(), "MM");
					String data=Time.dateToString(rightNow.getTime(), "dd");
					double humresult=DataSupport.where("year == ? and month == ? and day == ? and Zigbeemac == ?", yyyyy,MMMM,data,Zigbee_thp.zigbeemac).
							average(MessageModle.class,"Humidity");
					double tempresult=DataSupport.where("year == ? and month == ? and day == ? and Zigbeemac == ?", yyyyy,MMMM,data,Zigbee_thp.zigbeemac).
							average(MessageModle.class,"Temperatureor");
					// x is 6 - i, so today lands at x=6 on the right and six days ago at x=0, and
					// the lists hold points newest first; the double average is narrowed to float
					// through its string form.
					thmpPvalues.add(new PointValue(-(i-6),Float.parseFloat(String.valueOf(tempresult))));
					humPvalues.add(new PointValue(-(i-6),Float.parseFloat(String.valueOf(humresult))));
					thmpValues.add(new AxisValue(-(i-6)).setLabel(MMMM+"/"+data));
					humValues.add(new AxisValue(-(i-6)).setLabel(MMMM+"/"+data));
					
					// Each day runs its own max and min queries, and a result replaces the running
					// extreme only when it widens it.
					int hummaxs=DataSupport.where("year == ? and month == ? and day == ? and Zigbeemac == ?", yyyyy,MMMM,data,Zigbee_thp.zigbeemac).
							max(MessageModle.class,"Humidity",int.class);
					if(hummaxs>hummax){
						hummax=hummaxs;
					}
					int hummins=DataSupport.where("year == ? and month == ? and day == ? and Zigbeemac == ?", yyyyy,MMMM,data,Zigbee_thp.zigbeemac).
							min(MessageModle.class,"Humidity",int.class);
					if(hummins<hummin){
						hummin=hummins;
					}
					int tempmaxs=DataSupport.where("year == ? and month == ? and day == ? and Zigbeemac == ?", yyyyy,MMMM,data,Zigbee_thp.zigbeemac).
							max(MessageModle.class,"Temperatureor",int.class);
					if(tempmaxs>tempmax){
						tempmax=tempmaxs;
					}
					int tempmins=DataSupport.where("year == ? and month == ? and day == ? and Zigbeemac == ?", yyyyy,MMMM,data,Zigbee_thp.zigbeemac).
							min(MessageModle.class,"Temperatureor",int.class);
					if(tempmins<tempmin){
						tempmin=tempmins;
					}
				}
				// Posting to mHandler moves the result to the looper of the thread that created
				// the fragment, where the chart views may be touched.
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		});
		thread.start();
		
	}
	@Override
	public void onDestroy() {
		// Closes the dialog if the fragment is destroyed before the worker posts its result.
		stopProgressDialog();
		super.onDestroy();
	}
	/**
	 * Creates the dialog lazily; stopProgressDialog nulls the field, so the next call builds a
	 * fresh one.
	 */
	private void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.loading));
		}
		progressDialog.show();
	}
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	public Handler mHandler=new Handler(){

		
		// Charts are built only while attached, because setdata reads resources through the
		// fragment; the dialog is dismissed either way.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
			if (getActivity() != null)
				setdata();
			stopProgressDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Builds one filled, labelled line per chart from the shared lists and fixes each viewport to
	 * x 0 to 6 and y from the adjusted minimum to the maximum plus 5, with zoom disabled.
	 */
	private void setdata() {
		Line line = new Line(thmpPvalues);
		line.setCubic(false);
		line.setFilled(true);
		line.setHasLabels(true);
		line.setHasLabelsOnlyForSelected(false);
		line.setStrokeWidth(1);
		line.setHasLines(true);
		line.setHasPoints(true);
		line.setPointRadius(2);
		line.setColor(getResources().getColor(R.color.fbutton_color_emerald));
		List<Line> lines = new ArrayList<Line>();
		lines.add(line);

		temperatureData = new LineChartData(lines);

		temperatureData.setAxisXBottom(new Axis(thmpValues).setHasLines(false).setTextColor(
				getResources().getColor(R.color.done_text_color_normal))
				.setMaxLabelChars(3));
		temperatureData.setAxisYLeft(new Axis()
				.setHasLines(false)
				.setTextColor(getResources().getColor(R.color.done_text_color_normal)));
		temperatureData.setValueLabelBackgroundColor(getResources().getColor(R.color.transparency));
		temperatureData.setValueLabelBackgroundEnabled(false);
		temperatureData.setValueLabelsTextColor(getResources().getColor(R.color.fbutton_color_emerald));
		// Removes the Y axis set just above, so points carry value labels but no left axis is
		// drawn.
		temperatureData.setAxisYLeft(null);
		temperatureChart.setLineChartData(temperatureData);

		temperatureChart.setViewportCalculationEnabled(true);
		temperatureChart.setValueSelectionEnabled(true);
		// Sets the bottom of the view: minimums from 0 to 10 clamp to 0, others go 10 lower (25
		// gives 15, 8 gives 0, -3 gives -13). This changes tempmin itself, so each further call
		// lowers it again.
		if(tempmin>=0 && tempmin<11){
		tempmin=0;
		}else{
		tempmin=tempmin-10;
		}
		// Example: tempmax 28 and tempmin -3 give left 0, top 33, right 6, bottom -13.
		Viewport v = new Viewport(0,tempmax+5 ,6,tempmin);
		temperatureChart.setMaximumViewport(v);
		temperatureChart.setCurrentViewport(v);
		temperatureChart.setZoomType(ZoomType.HORIZONTAL);
		temperatureChart.setZoomEnabled(false);
		Line humline = new Line(humPvalues);
		humline.setCubic(false);
		humline.setFilled(true);
		humline.setHasLabels(true);
		humline.setHasLabelsOnlyForSelected(false);
		humline.setHasLines(true);
		humline.setStrokeWidth(1);
		humline.setHasPoints(true);
		humline.setPointRadius(2);
		humline.setColor(getResources().getColor(R.color.dark_blue));
		List<Line> humlines = new ArrayList<Line>();
		humlines.add(humline);
		humidityData = new LineChartData(humlines);

		humidityData.setAxisXBottom(new Axis(humValues).setTextColor(
				getResources().getColor(R.color.done_text_color_normal))
				.setMaxLabelChars(3));
		humidityData.setAxisYLeft(new Axis()
				.setHasLines(false)
				.setTextColor(getResources().getColor(R.color.done_text_color_normal)));
		humidityData.setValueLabelBackgroundColor(getResources().getColor(R.color.transparency));
		humidityData.setValueLabelBackgroundEnabled(false);
		humidityData.setValueLabelsTextColor(getResources().getColor(R.color.dark_blue));
		humidityData.setAxisYLeft(null);
		humidityChart.setLineChartData(humidityData);

		humidityChart.setViewportCalculationEnabled(true);
		humidityChart.setValueSelectionEnabled(true);
		// Any minimum below 11, negatives included, clamps to 0 (-4 gives 0, 20 would give 10),
		// and like tempmin the field itself is changed.
		if(hummin<11){
			hummin=0;
			}else{
			hummin=hummin-10;
			}
		
		// With hummax 80 and hummin 0, the humidity view spans 0 to 85 over the seven x slots.
		Viewport humv = new Viewport(0,hummax+5 ,6,hummin);
		humidityChart.setMaximumViewport(humv);
		humidityChart.setCurrentViewport(humv);
		humidityChart.setZoomEnabled(false);
		humidityChart.setZoomType(ZoomType.HORIZONTAL);
		
	}

	/**
	 * Each dotted line takes the colour of its chart's line, and the two titles get their unit
	 * symbols appended.
	 */
	private void initView(View view) {
		temperatureChart = (LineChartView) view
				.findViewById(R.id.temperature_chart);
		humidityChart = (LineChartView) view
				.findViewById(R.id.humidity_chart);
		tempdotted=(DottedLine) view
				.findViewById(R.id.tempdotted);
		humpdotted=(DottedLine) view
				.findViewById(R.id.humpdotted);
		tempdotted.setColor(getResources().getColor(R.color.fbutton_color_emerald));
		humpdotted.setColor(getResources().getColor(R.color.dark_blue));
		
		final TextView hum=(TextView)view.findViewById(R.id.hum); 
		final TextView tmp=(TextView)view.findViewById(R.id.tmp);
		tmp.setText(getResources().getString(R.string.Temperature)+"℃");
		hum.setText(getResources().getString(R.string.Humidity)+"％");
	}
}
