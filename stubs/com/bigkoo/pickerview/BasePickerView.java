// Stand-in for Android-PickerView's picker base (library not served): a bottom dialog with cancel, title, OK and wheels.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

abstract class BasePickerView {
	protected final Dialog dialog;
	protected String title = "";

	BasePickerView(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** The wheels, built afresh on each show() from the current settings. */
	protected abstract View wheels(Context c);

	/** Hands what the wheels show to the listener. */
	protected abstract void submit();

	public void show() {
		Context c = dialog.getContext();
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(c);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button cancel = new Button(c);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(v -> dialog.dismiss());
		TextView t = new TextView(c);
		t.setText(title);
		t.setGravity(Gravity.CENTER);
		Button ok = new Button(c);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(v -> {
			dialog.dismiss();
			submit();
		});
		bar.addView(cancel);
		bar.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(ok);
		root.addView(bar);
		root.addView(wheels(c));
		dialog.setContentView(root);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	static NumberPicker wheel(Context c, int max, int value, boolean cyclic) {
		NumberPicker p = new NumberPicker(c);
		p.setMinValue(0);
		p.setMaxValue(max);
		p.setValue(value);
		p.setWrapSelectorWheel(cyclic);
		return p;
	}
}
