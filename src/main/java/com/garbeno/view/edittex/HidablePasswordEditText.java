package com.garbeno.view.edittex;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Password field that starts hidden; the screen shows or hides it again by setting the
 * transformation method.
 */
public class HidablePasswordEditText extends EditText {

	public HidablePasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
}
