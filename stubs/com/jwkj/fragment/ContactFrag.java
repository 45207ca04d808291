// Stand-in for the IP-camera SDK's camera list screen (the camera SDK is not available): lists the cameras added by hand.
package com.jwkj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jwkj.global.FList;

import java.util.ArrayList;
import java.util.List;

public class ContactFrag extends Fragment {

	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		ListView list = new ListView(getActivity());
		TextView empty = new TextView(getActivity());
		empty.setText("No cameras yet. Add one with +.");
		empty.setPadding(32, 32, 32, 32);
		root.addView(list);
		root.addView(empty);
		list.setEmptyView(empty);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	private void refresh() {
		List<String> rows = new ArrayList<String>();
		for (FList.Contact c : FList.list()) {
			rows.add(c.name + "  (" + c.id + ")" + (c.apLinked ? "  AP" : ""));
		}
		adapter.clear();
		adapter.addAll(rows);
	}
}
