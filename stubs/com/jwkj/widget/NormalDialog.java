// Stand-in for the IP-camera SDK's dialog (the camera SDK is not available): a confirm dialog or a loading dialog.
package com.jwkj.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

public class NormalDialog {

	public interface OnButtonOkListener {
		void onClick();
	}

	private final Context context;
	private String title;
	private String content;
	private String ok;
	private String cancel;
	private OnButtonOkListener okListener;
	private AlertDialog dialog;

	public NormalDialog(Context context) {
		this.context = context;
	}

	public NormalDialog(Context context, String title, String content, String ok, String cancel) {
		this.context = context;
		this.title = title;
		this.content = content;
		this.ok = ok;
		this.cancel = cancel;
	}

	public void setOnButtonOkListener(OnButtonOkListener listener) {
		okListener = listener;
	}

	public void showDialog() {
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (okListener != null) {
							okListener.onClick();
						}
					}
				}).setNegativeButton(cancel, null).show();
	}

	/** A spinner that stays until dismissed. */
	public void showLoadingDialog2() {
		dialog = new AlertDialog.Builder(context).setView(new ProgressBar(context)).setCancelable(false).show();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
