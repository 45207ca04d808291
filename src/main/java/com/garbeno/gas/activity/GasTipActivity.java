/*
 * Shows a tip card over a blurred, tinted copy of the previous screen with a drawn shadow, and
 * closes with a fade when r_gastip is tapped.
 */
package com.garbeno.gas.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garbeno.R;
import com.garbeno.gas.widget.BlurBehind;
import com.garbeno.gas.widget.shadowviewhelper.ShadowProperty;
import com.garbeno.gas.widget.shadowviewhelper.ShadowViewHelper;
import com.garbeno.util.Utils;

public class GasTipActivity extends Activity{
	private RelativeLayout rGastip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gastip);
		initView();
		initEven();
	}

	private void initEven() {
		rGastip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fade animations are set for the closing transition started by finish().
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});

	}

	private void initView() {
		// Sets the blurred background before the shadow is bound to the card.
		BlurBehind.getInstance().withAlpha(80).withFilterColor(getResources().getColor(R.color.whiteee))
				.setBackground(this);
		// Converts 10dp to pixels for the last two arguments of bindShadowHelper.
		float r = Utils.dip2px(this, 10);
		ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x8A555555)
				.setShadowRadius(Utils.dip2px(this, 5)), findViewById(R.id.ml_gastip),
				getResources().getColor(R.color.whitecc), r, r);
		rGastip = (RelativeLayout) findViewById(R.id.r_gastip);
	}
}
