// Stand-in for FlycoDialog's MaterialDialog (library not served): an alert with title, text and up to three buttons.
package com.flyco.dialog.widget;

import android.content.Context;

public class MaterialDialog extends BaseAlertDialog<MaterialDialog> {

	public MaterialDialog(Context context) {
		super(context);
	}
}
