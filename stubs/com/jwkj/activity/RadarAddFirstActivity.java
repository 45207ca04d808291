// Stand-in for the IP-camera SDK's search-for-cameras screen (the camera SDK is not available): no camera can answer the search.
package com.jwkj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RadarAddFirstActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		TextView text = new TextView(this);
		text.setText("No camera found on this network.");
		Button close = new Button(this);
		close.setText(android.R.string.ok);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(text);
		root.addView(close);
		setContentView(root);
	}
}
