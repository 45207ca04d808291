package com.garbeno.view.edittex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Text field for the account to share with, with a contacts button at its right end. A tap on
 * the button sends the "AddressEditText" broadcast, on which the share screen opens the contact
 * picker.
 */
public class AddressEditText extends EditText {

	public AddressEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		Drawable contacts = getResources().getDrawable(android.R.drawable.sym_contact_card, null);
		int size = (int) (getTextSize() * 1.5f);
		contacts.setBounds(0, 0, size, size);
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], contacts, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > getWidth() - getTotalPaddingRight()) {
			getContext().sendBroadcast(new Intent("AddressEditText"));
			return true;
		}
		return super.onTouchEvent(event);
	}
}
