/*
 * Builds each grid cell in code as a FrameLayout stacking a centred swatch and a centred tick.
 * checkItem is the position that shows the tick. It starts at 0, so the first swatch is ticked
 * until setCheckItem is called.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * 主题颜色: the colour swatches of the theme grid; the swatch of the current theme carries a tick.
 */
public class ColorListAdapter extends BaseAdapter {
	private Context context;
	private List<Integer> list;
	private int checkItem;

	public ColorListAdapter(Context context, List<Integer> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Redraws the grid so the tick moves at once.
	 */
	public void setCheckItem(int checkItem) {
		this.checkItem = checkItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused cell already holds both children: child 0 is the swatch, child 1 the tick.
		FrameLayout cell = (FrameLayout) convertView;
		if (cell == null) {
			cell = new FrameLayout(context);
			cell.addView(new ImageView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			ImageView check = new ImageView(context);
			check.setImageResource(android.R.drawable.checkbox_on_background);
			cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		((ImageView) cell.getChildAt(0)).setImageResource(list.get(position));
		// For example, with checkItem 2 only position 2 shows its tick; every other cell hides it
		// with GONE.
		cell.getChildAt(1).setVisibility(position == checkItem ? View.VISIBLE : View.GONE);
		return cell;
	}
}
