package com.garbeno.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm dialog: a title, a message, the confirm button and an optional cancel button. The
 * confirm button runs the listener given to SetOnSuccessListener, then closes.
 */
public class DialogTips extends DialogBase {
	private DialogInterface.OnClickListener onSuccessListener;

	public DialogTips(Context context, String title, String message, String buttonText, boolean hasNegative,
			boolean hasTitle) {
		super(context);
		if (hasTitle) {
			setTitle(title);
		}
		setMessage(message);
		setButton(BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onSuccessListener != null) {
					onSuccessListener.onClick(dialog, which);
				}
			}
		});
		if (hasNegative) {
			setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
					(DialogInterface.OnClickListener) null);
		}
	}

	public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
		onSuccessListener = listener;
	}
}
