// Stand-in for MPAndroidChart's LineChart (library not served): keeps its settings and data and draws the lines plainly.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles no touches, so nothing can be dragged or highlighted, unlike MPAndroidChart's LineChart.
 */
public class LineChart extends View {
	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;
	private String description = "";
	private int descriptionColor = Color.BLACK;
	private float descriptionTextSize = 9;
	private boolean drawGridBackground = true;
	private int gridBackgroundColor = Color.rgb(240, 240, 240);
	/** Kept only: this stand-in does not zoom. */
	private boolean scaleEnabled = true, doubleTapToZoomEnabled = true;
	private LineData data;
	/** Share of the x axis drawn so far by animateX. */
	private float phaseX = 1;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = context.getResources().getDisplayMetrics().density;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescriptionColor(int color) {
		descriptionColor = color;
	}

	/** In sp. */
	public void setDescriptionTextSize(float size) {
		descriptionTextSize = size;
	}

	public void setDrawGridBackground(boolean draw) {
		drawGridBackground = draw;
	}

	public void setGridBackgroundColor(int color) {
		gridBackgroundColor = color;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		doubleTapToZoomEnabled = enabled;
	}

	public Legend getLegend() {
		return legend;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	/** Draws the lines from left to right over the given time. */
	public void animateX(int millis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(millis);
		animator.addUpdateListener(a -> {
			phaseX = (Float) a.getAnimatedValue();
			invalidate();
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = axisLeft.drawLabels ? 40 * dp : 8 * dp;
		float right = getWidth() - (axisRight.drawLabels ? 40 * dp : 8 * dp);
		float top = 12 * dp, bottom = getHeight() - 44 * dp;
		paint.setTextSize(10 * dp);
		paint.setStrokeWidth(dp);
		if (drawGridBackground) {
			paint.setColor(gridBackgroundColor);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		// When data is null, this stub draws only the grid background, axis lines and description;
		// MPAndroidChart's LineChart shows its no-data text instead.
		if (data != null) {
			float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
			for (LineDataSet set : data.dataSets) {
				for (Entry e : set.entries) {
					min = Math.min(min, e.val);
					max = Math.max(max, e.val);
				}
			}
			if (!Float.isNaN(axisLeft.axisMinValue)) {
				min = axisLeft.axisMinValue;
			}
			if (min == Float.MAX_VALUE) {
				min = 0;
			}
			if (max <= min) {
				max = min + 1;
			}
			// This stub always draws five labels spaced evenly from the lowest value to the
			// highest, with no room above the top value. MPAndroidChart picks a rounded interval
			// for its labels and by default leaves space above and below the data.
			for (int i = 0; i <= 4; i++) {
				float v = min + (max - min) * i / 4, y = bottom - (bottom - top) * i / 4;
				String label = String.valueOf(Math.round(v * 10) / 10f);
				if (axisLeft.drawGridLines) {
					paint.setColor(Color.LTGRAY);
					canvas.drawLine(left, y, right, y, paint);
				}
				paint.setTextAlign(Paint.Align.RIGHT);
				yLabel(canvas, axisLeft, label, left - 4 * dp, y);
				paint.setTextAlign(Paint.Align.LEFT);
				yLabel(canvas, axisRight, label, right + 4 * dp, y);
			}
			int n = data.xVals.size();
			float step = n > 1 ? (right - left) / (n - 1) : 0;
			paint.setTextAlign(Paint.Align.CENTER);
			// This stub skips spaceBetweenLabels labels between two shown ones. In MPAndroidChart
			// that number is a gap measured in characters, and which labels are skipped follows
			// from the label widths.
			for (int i = 0; i < n; i += xAxis.spaceBetweenLabels + 1) {
				float x = left + step * i;
				if (xAxis.drawGridLines) {
					paint.setColor(Color.LTGRAY);
					canvas.drawLine(x, top, x, bottom, paint);
				}
				if (xAxis.drawLabels) {
					paint.setColor(xAxis.textColor);
					canvas.drawText(data.xVals.get(i), x, bottom + 14 * dp, paint);
				}
			}
			float shown = phaseX * (n - 1);
			float legendX = 8 * dp, legendY = getHeight() - 8 * dp;
			paint.setTextAlign(Paint.Align.LEFT);
			for (LineDataSet set : data.dataSets) {
				List<Entry> points = new ArrayList<>();
				for (Entry e : set.entries) {
					if (e.xIndex >= 0 && e.xIndex <= shown) {
						points.add(e);
					}
				}
				Collections.sort(points, (a, b) -> a.xIndex - b.xIndex);
				Path line = new Path();
				for (int i = 0; i < points.size(); i++) {
					float x = left + step * points.get(i).xIndex;
					float y = bottom - (bottom - top) * (points.get(i).val - min) / (max - min);
					if (i == 0) {
						line.moveTo(x, y);
					} else {
						line.lineTo(x, y);
					}
				}
				if (set.drawFilled && !points.isEmpty()) {
					Path fill = new Path(line);
					fill.lineTo(left + step * points.get(points.size() - 1).xIndex, bottom);
					fill.lineTo(left + step * points.get(0).xIndex, bottom);
					fill.close();
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(set.color);
					paint.setAlpha(85);
					canvas.drawPath(fill, paint);
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(set.color);
				paint.setStrokeWidth(set.lineWidth * dp);
				canvas.drawPath(line, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(dp);
				for (Entry e : points) {
					float x = left + step * e.xIndex;
					float y = bottom - (bottom - top) * (e.val - min) / (max - min);
					if (set.drawCircles) {
						paint.setColor(set.circleColor);
						canvas.drawCircle(x, y, set.circleSize * dp, paint);
					}
					if (set.drawValues) {
						paint.setColor(set.valueTextColor);
						canvas.drawText(String.valueOf(e.val), x, y - 6 * dp, paint);
					}
				}
				paint.setColor(set.color);
				paint.setStrokeWidth(legend.formSize * dp);
				canvas.drawLine(legendX, legendY - 4 * dp, legendX + 14 * dp, legendY - 4 * dp, paint);
				paint.setStrokeWidth(dp);
				paint.setColor(legend.textColor);
				canvas.drawText(set.label, legendX + 18 * dp, legendY, paint);
				legendX += 26 * dp + paint.measureText(set.label);
			}
		}
		if (axisLeft.drawAxisLine) {
			paint.setColor(axisLeft.axisLineColor);
			canvas.drawLine(left, top, left, bottom, paint);
		}
		if (axisRight.drawAxisLine) {
			paint.setColor(axisRight.axisLineColor);
			canvas.drawLine(right, top, right, bottom, paint);
		}
		if (xAxis.drawAxisLine) {
			paint.setColor(xAxis.axisLineColor);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(descriptionTextSize * getResources().getDisplayMetrics().scaledDensity);
		paint.setColor(descriptionColor);
		canvas.drawText(description, getWidth() - 8 * dp, getHeight() - 8 * dp, paint);
	}

	private void yLabel(Canvas canvas, YAxis axis, String label, float x, float y) {
		if (axis.drawLabels) {
			paint.setColor(axis.textColor);
			canvas.drawText(label, x, y + 4 * dp, paint);
		}
	}
}
