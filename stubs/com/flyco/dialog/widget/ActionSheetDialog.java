// Stand-in for FlycoDialog's ActionSheetDialog (library not served): a list of choices at the bottom of the screen.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

public class ActionSheetDialog extends Dialog {
	private final String[] items;
	private String title = "";
	private float titleTextSize = 14.5f;
	private OnOperItemClickL listener;

	/** animateView is not used by this stand-in. */
	public ActionSheetDialog(Context context, String[] items, View animateView) {
		super(context);
		this.items = items;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public ActionSheetDialog title(String title) {
		this.title = title;
		return this;
	}

	public ActionSheetDialog titleTextSize_SP(float sp) {
		titleTextSize = sp;
		return this;
	}

	/** Without a listener a picked item only closes the sheet. */
	public void setOnOperItemClickL(OnOperItemClickL listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context c = getContext();
		int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView t = new TextView(c);
		t.setText(title);
		t.setTextSize(titleTextSize);
		t.setGravity(Gravity.CENTER);
		t.setPadding(pad, pad, pad, pad);
		root.addView(t);
		ListView list = new ListView(c);
		list.setAdapter(new ArrayAdapter<>(c, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener((parent, view, position, id) -> {
			if (listener != null) {
				listener.onOperItemClick(parent, view, position, id);
			} else {
				dismiss();
			}
		});
		root.addView(list);
		TextView cancel = new TextView(c);
		cancel.setText(android.R.string.cancel);
		cancel.setGravity(Gravity.CENTER);
		cancel.setPadding(pad, pad, pad, pad);
		cancel.setOnClickListener(v -> dismiss());
		root.addView(cancel);
		setContentView(root);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
