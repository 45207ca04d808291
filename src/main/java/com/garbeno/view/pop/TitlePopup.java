/*
 * Builds the menu anew on each show from the actions added so far, so an action added after a show
 * appears only at the next show. The popup is focusable and outside-touchable with a transparent
 * background, so a touch beyond the window closes it. The full-size frame behind the list catches
 * taps in the empty part of the window. A row click dismisses first and then calls the listener,
 * if one is set, with the ActionItem and its index in the order the actions were added.
 */
package com.garbeno.view.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Menu that drops from the title bar: one row (icon and text) per action, listed at the top
 * right under the anchor. Picking a row closes the menu and reports the row and its position; a
 * tap beside the list closes it.
 */
public class TitlePopup extends PopupWindow {
	private final Context context;
	private final ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
	private OnItemOnClickListener listener;

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	/**
	 * Width and height size the whole window, not the list: the list sits in its top-right corner
	 * and the rest of the window is the tap-to-close frame.
	 */
	public TitlePopup(Context context, int width, int height) {
		super(context);
		this.context = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addAction(ActionItem action) {
		actions.add(action);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		// 12 dp in pixels; at density 2, pad is 24, giving rows 24 px of padding at the top, left
		// and bottom and 48 px at the right.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(0xEE333333);
		for (int i = 0; i < actions.size(); i++) {
			final int position = i;
			final ActionItem item = actions.get(i);
			TextView row = new TextView(context);
			row.setText(item.mTitle);
			row.setTextColor(Color.WHITE);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad * 2, pad);
			row.setCompoundDrawablePadding(pad);
			row.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onItemClick(item, position);
					}
				}
			});
			list.addView(row);
		}
		FrameLayout frame = new FrameLayout(context);
		frame.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(frame);
		showAsDropDown(anchor);
	}
}
