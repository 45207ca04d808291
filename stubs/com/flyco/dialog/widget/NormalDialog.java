// Stand-in for FlycoDialog's NormalDialog (library not served): an alert with title, text and buttons.
package com.flyco.dialog.widget;

import android.content.Context;
import android.view.Gravity;

public class NormalDialog extends BaseAlertDialog<NormalDialog> {
	/** Title centred over the text. */
	public static final int STYLE_TWO = 1;

	public NormalDialog(Context context) {
		super(context);
	}

	public NormalDialog style(int style) {
		titleGravity = style == STYLE_TWO ? Gravity.CENTER : Gravity.CENTER_VERTICAL;
		return this;
	}
}
