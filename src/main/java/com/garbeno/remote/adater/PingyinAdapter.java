package com.garbeno.remote.adater;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups items under the first letter of their name's pinyin, A to Z and "#" for the rest, in the
 * ExpandableListView it attaches itself to. Each row is inflated from layoutId and filled by the
 * ViewHolder the subclass makes for its item.
 */
public abstract class PingyinAdapter<T> extends BaseExpandableListAdapter {

	private static final String ORDER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	/** Where the GB2312 level-1 hanzi of each initial start (they are ordered by pinyin); none start with I, U or V. */
	private static final int[] CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6,
			0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1 };
	private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	private static final int LEVEL1_END = 0xD7FA;

	private final ExpandableListView listView;
	private final int layoutId;
	private final KeyMapList keyMapList = new KeyMapList();

	public PingyinAdapter(ExpandableListView listView, ArrayList<T> list, int layoutId) {
		this.listView = listView;
		this.layoutId = layoutId;
		Map<String, List<T>> map = new HashMap<String, List<T>>();
		for (T item : list) {
			String key = letter(getItemName(item));
			if (!map.containsKey(key)) {
				map.put(key, new ArrayList<T>());
			}
			map.get(key).add(item);
		}
		for (int i = 0; i < ORDER.length(); i++) {
			String key = ORDER.substring(i, i + 1);
			if (map.containsKey(key)) {
				keyMapList.types.add(key);
				keyMapList.items.add(map.get(key));
			}
		}
		listView.setAdapter(this);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				onItemClick(getChild(groupPosition, childPosition), v, childPosition);
				return true;
			}
		});
	}

	/** The pinyin initial of a name: a Latin first letter as it is, a GB2312 level-1 hanzi by its code range, else "#". */
	static String letter(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(name.charAt(0));
		if (c >= 'A' && c <= 'Z') {
			return "" + c;
		}
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			int code = b.length == 2 ? (b[0] & 0xFF) << 8 | (b[1] & 0xFF) : 0;
			for (int i = CODES.length - 1; i >= 0 && code < LEVEL1_END; i--) {
				if (code >= CODES[i]) {
					return INITIALS.substring(i, i + 1);
				}
			}
		} catch (UnsupportedEncodingException e) {
		}
		return "#";
	}

	public abstract String getItemName(T item);

	public abstract ViewHolder getViewHolder(T item);

	public abstract void onItemClick(T item, View v, int position);

	/** Opens every group. */
	public void expandGroup() {
		for (int i = 0; i < getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	public KeyMapList getKeyMapList() {
		return keyMapList;
	}

	@Override
	public int getGroupCount() {
		return keyMapList.types.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return keyMapList.items.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return keyMapList.types.get(groupPosition);
	}

	@Override
	public T getChild(int groupPosition, int childPosition) {
		return keyMapList.items.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(parent.getContext());
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getResources()
					.getDisplayMetrics());
			tv.setPadding(pad * 2, pad / 2, pad, pad / 2);
			tv.setBackgroundColor(0xFFEEEEEE);
		}
		tv.setText(getGroup(groupPosition));
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		}
		getViewHolder(getChild(groupPosition, childPosition)).getHolder(convertView).show();
		return convertView;
	}

	/** The groups: their letters in list order and the items under each. */
	public class KeyMapList {
		private final List<String> types = new ArrayList<String>();
		private final List<List<T>> items = new ArrayList<List<T>>();

		public List<String> getTypes() {
			return types;
		}
	}

	/** Binds one item to a row view. */
	public abstract class ViewHolder {
		private final T item;

		public ViewHolder(T item) {
			this.item = item;
		}

		public T getItem() {
			return item;
		}

		public abstract ViewHolder getHolder(View v);

		public abstract void show();
	}
}
