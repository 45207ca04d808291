package com.garbeno.view.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.garbeno.R;
import com.garbeno.remote.fragment.CustomFragment;
import com.garbeno.view.edittex.ClearEditText;

/**
 * Bottom popup that renames one key of the custom remote: the key at the given position of
 * CustomFragment.mainList. The new name is set on the key and "ChangeCustomName" is broadcast, on
 * which the fragment uploads the keys. An empty name shakes the field instead.
 */
public class PopCustomDeviceName extends PopupWindow {

	public PopCustomDeviceName(final Context context, final int position) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popchage_devicename, null);
		final ClearEditText rename = (ClearEditText) view.findViewById(R.id.chage_device_name);
		rename.setText(CustomFragment.mainList.get(position).getKn());
		((Button) view.findViewById(R.id.device_chage_cancle)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		((Button) view.findViewById(R.id.device_chage_define)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(rename.getText())) {
					rename.setShakeAnimation();
					return;
				}
				CustomFragment.mainList.get(position).setKn(rename.getText().toString());
				context.sendBroadcast(new Intent("ChangeCustomName"));
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
