/*
 * Builds a bottom dialog step by step. builder() must be called first, because every other method
 * uses the content layout and dialog it creates. Items and the title are inserted around the
 * cancel row, and show() displays the result.
 */
package com.garbeno.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom action sheet: an optional title, one row per sheet item and a cancel row. Tapping an
 * item closes the sheet and reports the item's number, counted from 1 in the order added.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout content;
	/**
	 * The number of sheet items added so far; it gives each item its number, starting at 1.
	 */
	private int count;

	public enum SheetItemColor {
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		// The cancel row is added first. Items are later inserted before it, so it always stays at
		// the bottom.
		TextView cancel = row(context.getString(android.R.string.cancel), Color.BLACK);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		content.addView(cancel);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		TextView text = row(title, Color.GRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		// Inserted at position 0, above any items. Calling it again adds another title row above
		// the first.
		content.addView(text, 0);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Each item's number is fixed when it is added: the first item reports 1 and the second 2,
		// whether or not a title is present.
		final int which = ++count;
		TextView item = row(name, Color.parseColor(color.color));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before the listener runs.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		// Items go above the cancel row, which stays last.
		content.addView(item, content.getChildCount() - 1);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private TextView row(String text, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setGravity(Gravity.CENTER);
		// Converts 14 dp of padding to pixels for the current screen.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				context.getResources().getDisplayMetrics());
		view.setPadding(pad, pad, pad, pad);
		return view;
	}
}
