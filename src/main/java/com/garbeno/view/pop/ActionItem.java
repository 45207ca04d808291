package com.garbeno.view.pop;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a TitlePopup: its text and its icon.
 */
public class ActionItem {
	public CharSequence mTitle;
	public Drawable mDrawable;

	public ActionItem(Context context, int titleId, int drawableId) {
		mTitle = context.getText(titleId);
		mDrawable = context.getResources().getDrawable(drawableId, null);
	}
}
