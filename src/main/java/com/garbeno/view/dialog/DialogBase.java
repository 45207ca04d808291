package com.garbeno.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Base of the app's own confirm dialogs: a plain AlertDialog.
 */
public class DialogBase extends AlertDialog {

	public DialogBase(Context context) {
		super(context);
	}
}
