// Stand-in for the IP-camera SDK's camera picture screen (the camera SDK is not available): no camera sends pictures.
package com.jwkj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UtilsFrag extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setText("No pictures.");
		text.setPadding(32, 32, 32, 32);
		return text;
	}
}
