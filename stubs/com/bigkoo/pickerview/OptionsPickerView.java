// Stand-in for Android-PickerView's OptionsPickerView (library not served): one wheel of choices with a unit label.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsPickerView<T> extends BasePickerView {
	public interface OnOptionsSelectListener {
		/** options1 is the index of the picked item; this picker has one wheel, so the others are 0. */
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private ArrayList<T> items = new ArrayList<>();
	private String label = "";
	private boolean cyclic;
	private int selected;
	private NumberPicker wheel;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		super(context);
	}

	public void setPicker(ArrayList<T> items) {
		this.items = items;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabels(String label) {
		this.label = label;
	}

	public void setSelectOptions(int option1) {
		selected = option1;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected View wheels(Context c) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = String.valueOf(items.get(i));
		}
		wheel = wheel(c, Math.max(names.length - 1, 0), Math.min(selected, Math.max(names.length - 1, 0)), cyclic);
		if (names.length > 0) {
			wheel.setDisplayedValues(names);
		}
		LinearLayout row = new LinearLayout(c);
		row.setGravity(Gravity.CENTER);
		row.addView(wheel);
		TextView unit = new TextView(c);
		unit.setText(label);
		row.addView(unit);
		return row;
	}

	@Override
	protected void submit() {
		selected = wheel.getValue();
		if (listener != null) {
			listener.onOptionsSelect(selected, 0, 0);
		}
	}
}
