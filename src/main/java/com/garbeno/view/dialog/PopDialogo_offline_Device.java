package com.garbeno.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbeno.R;

/**
 * Bottom popup shown instead of a device's screen while the device is offline: the device's
 * picture, the offline notice and a button that closes it.
 */
public class PopDialogo_offline_Device extends PopupWindow {

	public PopDialogo_offline_Device(Context context, int deviceType) {
		super(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(pad, pad, pad, pad);
		ImageView image = new ImageView(context);
		image.setImageResource(deviceImage(deviceType));
		layout.addView(image);
		TextView text = new TextView(context);
		text.setText(R.string.Equipment_offline);
		text.setPadding(pad, pad, pad, pad);
		layout.addView(text);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	// The same pictures the device list and the add-device screens use for each type code.
	private static int deviceImage(int deviceType) {
		switch (deviceType) {
		case 1041:
			return R.drawable.device_list_intelligent_plugin;
		case 1042:
			return R.drawable.device_list_intelligent_m_plugin;
		case 1043:
			return R.drawable.device_list_intelligent_air;
		case 100:
			return R.drawable.device_list_rc;
		case 1044:
			return R.drawable.device_list_router_gas;
		default:
			return R.drawable.device_list_router_mini;
		}
	}
}
