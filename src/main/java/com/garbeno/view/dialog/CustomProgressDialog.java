package com.garbeno.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog: a spinner with a message, not closed by a touch outside it.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
