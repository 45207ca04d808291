/*
 * Shows the last day of hourly temperature and humidity for one Zigbee device as two line charts,
 * built from readings stored locally through LitePal. onCreateView inflates the layout, finds the
 * views, shows a progress dialog and calls initData. initData starts a worker thread that averages
 * each hour's stored rows from this hour yesterday through the current hour today. The worker
 * fills the shared point and label lists and the running extremes, then posts message 1 to
 * mHandler. The handler calls setdata, which builds both charts and their viewports from that
 * shared state, and then closes the dialog.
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

import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.modle.MessageModle;
import com.garbeno.util.Stringtotype;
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

public class THPFragment extends Fragment {
    private View view;
    /**
     * Found in initView and filled only by setdata, so initView must run before the worker's
     * message is handled.
     */
    private LineChartView temperatureChart, humidityChart;
    /**
     * Replaced with new objects on every setdata call rather than updated in place.
     */
    private LineChartData temperatureData, humidityData;
    /**
     * Axis labels and points, emptied by each initData before it appends the hours again.
     */
    final List<AxisValue> thmpValues = new ArrayList<AxisValue>();
    final List<PointValue> thmpPvalues = new ArrayList<PointValue>();//温度坐标值
    final List<AxisValue> humValues = new ArrayList<AxisValue>();
    final List<PointValue> humPvalues = new ArrayList<PointValue>();//湿度坐标值
    /**
     * Used only in initView, where each takes the same color as its chart's line.
     */
    private DottedLine tempdotted, humpdotted;
    /**
     * Running extremes over every hour queried. initData resets them to 0, the worker raises or
     * lowers them, and setdata turns the minimums into chart bottoms in place. Because they start
     * at 0, a maximum only moves for a positive value and a minimum only for a negative one.
     */
    private int tempmax = 0, tempmin = 0, hummax = 0, hummin = 0;
    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so a start
     * after a stop builds a new dialog.
     */
    private CustomProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the host adds the returned view to the container itself.
        view = inflater.inflate(R.layout.fragment_thp, container, false);
        initView(view);
        // The dialog is shown before the worker starts, so the handler's later call to
        // stopProgressDialog finds it open unless onDestroy closed it first.
        startProgressDialog();
        initData();
        return view;
    }

    /**
     * Clearing the lists and extremes first means a repeated call replaces the previous day's
     * points instead of appending a second set after them.
     */
    private void initData() {
        thmpValues.clear();
        thmpPvalues.clear();
        humValues.clear();
        humPvalues.clear();
        tempmax = tempmin = hummax = hummin = 0;
        // Read here, on the calling thread while the fragment is attached, and captured by the
        // worker as the label for the current hour.
        final String now = getString(R.string.now);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The same clock time one day back. Its year, month and day select yesterday's
                // rows, and its hour is where the first loop starts.
                Calendar rightNow = Calendar.getInstance();
                rightNow.setTime(new Date());
                rightNow.add(Calendar.DATE, -1);
                String HH = Time.dateToString(rightNow.getTime(), "HH");
                String dd = Time.dateToString(rightNow.getTime(), "dd");
                String MM = Time.dateToString(rightNow.getTime(), "MM");
                String yyyy = Time.dateToString(rightNow.getTime(), "yyyy");
                // Shared by both loops. Each hour overwrites them before they are plotted, so they
                // never carry a value over from an earlier hour.
                double humresult = 0, tempresult = 0;
                int time = Stringtotype.stringToInt(HH);
                // hours from this time yesterday up to midnight
                for (int i = time; i < 24; i++) {
                    // Hours are passed to the query and used as labels as strings, with hours
                    // below 10 given a leading zero, so 7 becomes "07". The else branch runs the
                    // same six queries with the plain number.
                    if (i < 10) {
                        // Each query filters MessageModle rows by date, hour and the device
                        // address in Zigbee_thp.zigbeemac, then averages one column over the
                        // matching rows.
                        humresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, "0" + i, Zigbee_thp.zigbeemac).average(MessageModle.class, "Humidity");
                        tempresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, "0" + i, Zigbee_thp.zigbeemac).average(MessageModle.class, "Temperatureor");
                        // X is the number of hours since the start hour, so the start hour sits at
                        // 0. With a start hour of 15, hour 17 lands at 2.
                        thmpValues.add(new AxisValue(i - Stringtotype.stringToInt(HH)).setLabel("0" + i));
                        humValues.add(new AxisValue(i - Stringtotype.stringToInt(HH)).setLabel("0" + i));
                        // Each hour's max and min are folded into the running extremes, so after
                        // both loops the four fields cover every hour queried.
                        int hummaxs = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, "0" + i, Zigbee_thp.zigbeemac).max(MessageModle.class, "Humidity", int.class);
                        if (hummaxs > hummax) {
                            hummax = hummaxs;
                        }
                        int hummins = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, "0" + i, Zigbee_thp.zigbeemac).min(MessageModle.class, "Humidity", int.class);
                        if (hummins < hummin) {
                            hummin = hummins;
                        }
                        int tempmaxs = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, "0" + i, Zigbee_thp.zigbeemac).max(MessageModle.class, "Temperatureor", int.class);
                        if (tempmaxs > tempmax) {
                            tempmax = tempmaxs;
                        }
                        int tempmins = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, "0" + i, Zigbee_thp.zigbeemac).min(MessageModle.class, "Temperatureor", int.class);
                        if (tempmins < tempmin) {
                            tempmin = tempmins;
                        }
                    } else {
                        humresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, i + "", Zigbee_thp.zigbeemac).average(MessageModle.class, "Humidity");
                        tempresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, i + "", Zigbee_thp.zigbeemac).average(MessageModle.class, "Temperatureor");
                        thmpValues.add(new AxisValue(i - Stringtotype.stringToInt(HH)).setLabel(i + ""));
                        humValues.add(new AxisValue(i - Stringtotype.stringToInt(HH)).setLabel(i + ""));
                        int hummaxs = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, i + "", Zigbee_thp.zigbeemac).max(MessageModle.class, "Humidity", int.class);
                        if (hummaxs > hummax) {
                            hummax = hummaxs;
                        }
                        int hummins = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, i + "", Zigbee_thp.zigbeemac).min(MessageModle.class, "Humidity", int.class);
                        if (hummins < hummin) {
                            hummin = hummins;
                        }
                        int tempmaxs = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, i + "", Zigbee_thp.zigbeemac).max(MessageModle.class, "Temperatureor", int.class);
                        if (tempmaxs > tempmax) {
                            tempmax = tempmaxs;
                        }
                        int tempmins = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", yyyy, MM, dd, i + "", Zigbee_thp.zigbeemac).min(MessageModle.class, "Temperatureor", int.class);
                        if (tempmins < tempmin) {
                            tempmin = tempmins;
                        }
                    }
                    // Every hour of this loop gets a point, whatever its average is. Only the
                    // current hour in the second loop substitutes a live reading when its average
                    // is 0.
                    thmpPvalues.add(new PointValue((i - Stringtotype.stringToInt(HH)), Float.parseFloat(String.valueOf(tempresult))));
                    humPvalues.add(new PointValue((i - Stringtotype.stringToInt(HH)), Float.parseFloat(String.valueOf(humresult))));
                }
                // The offset that continues the axis into today. With a start hour of 15, is is 9.
                // Yesterday's hours 15 to 23 land at x 0 to 8, and today's hours 0 to 15 land at x
                // 9 to 24. That gives 25 points ending at the viewport's right edge of 24.
                int is = 24 - Stringtotype.stringToInt(HH);
                // The date parts come from a fresh Date, so the second loop queries today's rows
                // up to and including the current hour.
                String newHH = Time.dateToString(new Date(), "HH");
                String newdata = Time.dateToString(new Date(), "dd");
                String newMM = Time.dateToString(new Date(), "MM");
                String newyyy = Time.dateToString(new Date(), "yyyy");
                // hours of today up to the current hour
                for (int i = 0; i <= Stringtotype.stringToInt(newHH); i++) {
                    if (i < 10) {
                        humresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, "0" + i, Zigbee_thp.zigbeemac).average(MessageModle.class, "Humidity");
                        tempresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, "0" + i, Zigbee_thp.zigbeemac).average(MessageModle.class, "Temperatureor");
                        int hummaxs = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, "0" + i, Zigbee_thp.zigbeemac).max(MessageModle.class, "Humidity", int.class);
                        if (hummaxs > hummax) {
                            hummax = hummaxs;
                        }
                        int hummins = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, "0" + i, Zigbee_thp.zigbeemac).min(MessageModle.class, "Humidity", int.class);
                        if (hummins < hummin) {
                            hummin = hummins;
                        }
                        int tempmaxs = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, "0" + i, Zigbee_thp.zigbeemac).max(MessageModle.class, "Temperatureor", int.class);
                        if (tempmaxs > tempmax) {
                            tempmax = tempmaxs;
                        }
                        int tempmins = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, "0" + i, Zigbee_thp.zigbeemac).min(MessageModle.class, "Temperatureor", int.class);
                        if (tempmins < tempmin) {
                            tempmin = tempmins;
                        }
                    } else {
                        humresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, i + "", Zigbee_thp.zigbeemac).average(MessageModle.class, "Humidity");
                        tempresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, i + "", Zigbee_thp.zigbeemac).average(MessageModle.class, "Temperatureor");
                        int hummaxs = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, i + "", Zigbee_thp.zigbeemac).max(MessageModle.class, "Humidity", int.class);
                        if (hummaxs > hummax) {
                            hummax = hummaxs;
                        }
                        int hummins = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, i + "", Zigbee_thp.zigbeemac).min(MessageModle.class, "Humidity", int.class);
                        if (hummins < hummin) {
                            hummin = hummins;
                        }
                        int tempmaxs = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, i + "", Zigbee_thp.zigbeemac).max(MessageModle.class, "Temperatureor", int.class);
                        if (tempmaxs > tempmax) {
                            tempmax = tempmaxs;
                        }
                        int tempmins = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?", newyyy, newMM, newdata, i + "", Zigbee_thp.zigbeemac).min(MessageModle.class, "Temperatureor", int.class);
                        if (tempmins < tempmin) {
                            tempmin = tempmins;
                        }
                    }
                    // The last iteration is the current hour. It gets the now label, and when its
                    // stored average is exactly 0 the latest live reading from Zigbee_thp is
                    // plotted instead, so this point still shows a value.
                    if (i == Stringtotype.stringToInt(newHH)) {
                        thmpValues.add(new AxisValue(i + is).setLabel(now));
                        humValues.add(new AxisValue(i + is).setLabel(now));
                        if (humresult == 0) {
                            humPvalues.add(new PointValue(i + is, Stringtotype.stringToFloat(Zigbee_thp.humidity)));
                        } else {
                            humPvalues.add(new PointValue(i + is, Float.parseFloat(String.valueOf(humresult))));
                        }
                        if (tempresult == 0) {
                            thmpPvalues.add(new PointValue(i + is, Stringtotype.stringToFloat(Zigbee_thp.temperature)));
                        } else {
                            thmpPvalues.add(new PointValue(i + is, Float.parseFloat(String.valueOf(tempresult))));
                        }
                        // The live readings are parsed again inside try blocks, so a failed parse
                        // leaves 0, which cannot beat a maximum that starts at 0. A reading above
                        // the maximum is truncated to int, so 31.7 makes tempmax 31. Live readings
                        // never lower the minimums.
                        float humd = 0, tempd = 0;
                        try {
                            humd = Stringtotype.stringToFloat(Zigbee_thp.humidity);
                        } catch (Exception e) {
                        }
                        try {
                            tempd = Stringtotype.stringToFloat(Zigbee_thp.temperature);
                        } catch (Exception e) {
                        }
                        if (humd > hummax) {
                            hummax = (int) Stringtotype.stringToFloat(Zigbee_thp.humidity);
                        }
                        if (tempd > tempmax) {
                            tempmax = (int) Stringtotype.stringToFloat(Zigbee_thp.temperature);
                        }
                    } else {
                        // Earlier hours of today get the same zero-padded labels and plain
                        // averages as the first loop, placed at i + is.
                        if (i < 10) {
                            thmpValues.add(new AxisValue(i + is).setLabel("0" + i));
                            humValues.add(new AxisValue(i + is).setLabel("0" + i));
                        } else {
                            thmpValues.add(new AxisValue(i + is).setLabel(i + ""));
                            humValues.add(new AxisValue(i + is).setLabel(i + ""));
                        }
                        thmpPvalues.add(new PointValue((i + is), Float.parseFloat(String.valueOf(tempresult))));
                        humPvalues.add(new PointValue((i + is), Float.parseFloat(String.valueOf(humresult))));
                    }
                }
                // Message 1 hands control back to mHandler, so the worker never touches the chart
                // views itself.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * handleMessage runs on the looper of the thread that built this Handler, which for a field
     * initializer is the thread that constructed the fragment.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JLog.i("tempmax:" + tempmax + "tempmin:" + tempmin + "hummax:" + hummax + "hummin:" + hummin);
                    // setdata is skipped once the fragment has no activity, because it reads
                    // resources and colors. The dialog is closed in either case.
                    if (getActivity() != null)
                        setdata();
                    stopProgressDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onDestroy() {
        // Closes the dialog if the fragment is destroyed before the worker reports. The worker
        // thread is not stopped here.
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * Reuses an open dialog if there is one. Creating it needs getActivity to be non-null, which
     * holds when this is called from onCreateView.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.loading));
        }
        progressDialog.show();
    }

    /**
     * A second call finds null and does nothing, so the handler and onDestroy can both call it.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds new chart data from the lists and extremes the worker filled. It must run on the UI
     * thread, after initView has set both chart fields.
     */
    private void setdata() {
        Line line = new Line(thmpPvalues);
        line.setCubic(false);//设置是否平滑
        line.setFilled(true);//设置是否填充
        line.setHasLabels(true);//数据注释
        line.setStrokeWidth(1);
        line.setHasLabelsOnlyForSelected(false);//注释选择
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setPointRadius(2);
        line.setColor(getResources().getColor(R.color.fbutton_color_emerald));
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);
        temperatureData = new LineChartData(lines);
        // The x axis labels are the hour strings plus now, given room for 3 characters. The left
        // axis set on the next line is cleared again further down, so the chart shows no y axis.
        temperatureData.setAxisXBottom(new Axis(thmpValues).setHasLines(false).setTextColor(getResources().getColor(R.color.done_text_color_normal)).setMaxLabelChars(3));
        temperatureData.setAxisYLeft(new Axis().setHasLines(false).setTextColor(getResources().getColor(R.color.done_text_color_normal)));
        temperatureData.setValueLabelBackgroundColor(getResources().getColor(R.color.transparency));
        temperatureData.setValueLabelBackgroundEnabled(false);
        temperatureData.setValueLabelsTextColor(getResources().getColor(R.color.fbutton_color_emerald));
        // With no y axis, the value labels on each point are what show the magnitudes.
        temperatureData.setAxisYLeft(null);
        temperatureChart.setLineChartData(temperatureData);
        temperatureChart.setViewportCalculationEnabled(true);
        temperatureChart.setValueSelectionEnabled(true);
        // Lower bound: minimums from 0 to 10 clamp to 0, otherwise 10 is left as headroom. For
        // example, a minimum of 18 gives a bottom of 8, and -3 gives -13. This overwrites
        // tempmin, so calling setdata twice lowers it twice.
        if (tempmin >= 0 && tempmin < 11) {
            tempmin = 0;
        } else {
            tempmin = tempmin - 10;
        }
        // Viewport takes left, top, right and bottom. X runs from 0 to 24 to cover the 25 hourly
        // points, and the top adds 5 above the maximum, so tempmax 30 gives 35.
        Viewport v = new Viewport(0, tempmax + 5, 24, tempmin);
        temperatureChart.setMaximumViewport(v);
        temperatureChart.setCurrentViewport(v);
        // Zooming is allowed only along x and capped at 3 times, so hours can be spread apart
        // while the value range stays fixed.
        temperatureChart.setZoomType(ZoomType.HORIZONTAL);
        temperatureChart.setZoomLevelWithAnimation(20f, 0, 20f);
        temperatureChart.setMaxZoom((float) 3);//最大放大比例

        Line humline = new Line(humPvalues);
        humline.setCubic(false);//设置是否平滑
        humline.setFilled(true);//设置是否填充
        humline.setHasLabels(true);//数据注释
        humline.setHasLabelsOnlyForSelected(false);//注释选择
        humline.setHasLines(true);
        humline.setStrokeWidth(1);
        humline.setHasPoints(true);
        humline.setPointRadius(2);
        humline.setColor(getResources().getColor(R.color.dark_blue));
        List<Line> humlines = new ArrayList<>();
        humlines.add(humline);
        humidityData = new LineChartData(humlines);
        // Unlike the temperature x axis, this one leaves the axis-lines setting at the library
        // default.
        humidityData.setAxisXBottom(new Axis(humValues).setTextColor(getResources().getColor(R.color.done_text_color_normal)).setMaxLabelChars(3));
        humidityData.setAxisYLeft(new Axis().setHasLines(false).setTextColor(getResources().getColor(R.color.done_text_color_normal)));
        humidityData.setValueLabelBackgroundColor(getResources().getColor(R.color.transparency));
        humidityData.setValueLabelBackgroundEnabled(false);
        humidityData.setValueLabelsTextColor(getResources().getColor(R.color.dark_blue));
        humidityData.setAxisYLeft(null);
        humidityChart.setLineChartData(humidityData);
        humidityChart.setViewportCalculationEnabled(true);
        humidityChart.setValueSelectionEnabled(true);
        // Unlike temperature, any humidity minimum below 11, negatives included, clamps to 0. A
        // minimum of 40 gives a bottom of 30, and a hummax of 80 gives a top of 85. Like tempmin,
        // this overwrites the field.
        if (hummin < 11) {
            hummin = 0;
        } else {
            hummin = hummin - 10;
        }
        Viewport humv = new Viewport(0, hummax + 5, 24, hummin);
        humidityChart.setMaximumViewport(humv);
        humidityChart.setCurrentViewport(humv);
        humidityChart.setZoomType(ZoomType.HORIZONTAL);
        humidityChart.setZoomLevelWithAnimation(20f, 0, 20f);
        humidityChart.setMaxZoom((float) 3);//最大放大比例
    }

    /**
     * Must run before setdata, which uses both chart fields. The dotted lines take the colors of
     * their charts' lines, and the two titles get their units appended.
     */
    private void initView(View view) {
        temperatureChart = (LineChartView) view.findViewById(R.id.temperature_chart);
        humidityChart = (LineChartView) view.findViewById(R.id.humidity_chart);
        tempdotted = (DottedLine) view.findViewById(R.id.tempdotted);
        humpdotted = (DottedLine) view.findViewById(R.id.humpdotted);
        tempdotted.setColor(getResources().getColor(R.color.fbutton_color_emerald));
        humpdotted.setColor(getResources().getColor(R.color.dark_blue));
        TextView hum = (TextView) view.findViewById(R.id.hum);
        TextView tmp = (TextView) view.findViewById(R.id.tmp);
        tmp.setText(getResources().getString(R.string.Temperature) + "℃");
        hum.setText(getResources().getString(R.string.Humidity) + "％");
    }
}
