// Stand-in for FlycoDialog's alert dialog base (library not served): title, text and up to three buttons, built in code.
package com.flyco.dialog.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnBtnClickL;

/** The setters return the dialog itself so the callers can chain them before show(). */
public abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> extends Dialog {
	protected String title = "";
	protected boolean titleShow = true;
	protected float titleTextSize = 20;
	protected int titleGravity = Gravity.CENTER_VERTICAL;
	protected String content = "";
	protected int contentGravity = Gravity.CENTER_VERTICAL;
	protected int contentTextColor = Color.DKGRAY;
	protected float contentTextSize = 16;
	protected int bgColor = Color.WHITE;
	protected float cornerRadius = 3;
	protected int dividerColor = Color.LTGRAY;
	protected int btnNum = 2;
	protected String[] btnTexts = { "Cancel", "OK", "Continue" };
	protected int[] btnTextColors = { Color.DKGRAY, Color.DKGRAY, Color.DKGRAY };
	protected float[] btnTextSizes = { 15, 15, 15 };
	protected int btnPressColor = Color.LTGRAY;
	protected float widthScale = 0.88f;
	private BaseAnimatorSet showAnim, dismissAnim;
	private OnBtnClickL[] listeners = {};
	private LinearLayout root;
	private boolean dismissing;

	public BaseAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}

	public T title(String title) {
		this.title = title;
		return self();
	}

	public T isTitleShow(boolean show) {
		titleShow = show;
		return self();
	}

	public T titleTextSize(float sp) {
		titleTextSize = sp;
		return self();
	}

	public T content(String content) {
		this.content = content;
		return self();
	}

	public T contentGravity(int gravity) {
		contentGravity = gravity;
		return self();
	}

	public T contentTextColor(int color) {
		contentTextColor = color;
		return self();
	}

	public T contentTextSize(float sp) {
		contentTextSize = sp;
		return self();
	}

	public T bgColor(int color) {
		bgColor = color;
		return self();
	}

	public T cornerRadius(float dp) {
		cornerRadius = dp;
		return self();
	}

	public T dividerColor(int color) {
		dividerColor = color;
		return self();
	}

	/**
	 * Any count is accepted here, unlike FlycoDialog, which throws IllegalStateException for a
	 * count outside 1 to 3. In this stub a count above 3 fails in onCreate once it reads past the
	 * three-entry button arrays, and a count of 0 or less leaves the dialog with no buttons.
	 */
	public T btnNum(int num) {
		btnNum = num;
		return self();
	}

	/** Texts of the buttons from left to right. */
	public T btnText(String... texts) {
		// Texts past the third are dropped and an empty call changes nothing, unlike FlycoDialog,
		// which throws IllegalStateException when the count is outside 1 to 3. Texts fill the
		// slots from the left, so passing two texts with btnNum 3 keeps the default third text.
		System.arraycopy(texts, 0, btnTexts, 0, Math.min(texts.length, 3));
		return self();
	}

	public T btnTextColor(int... colors) {
		System.arraycopy(colors, 0, btnTextColors, 0, Math.min(colors.length, 3));
		return self();
	}

	public T btnTextSize(float... sizes) {
		System.arraycopy(sizes, 0, btnTextSizes, 0, Math.min(sizes.length, 3));
		return self();
	}

	public T btnPressColor(int color) {
		btnPressColor = color;
		return self();
	}

	/** Width of the dialog as a share of the screen width. */
	public T widthScale(float scale) {
		widthScale = scale;
		return self();
	}

	public T showAnim(BaseAnimatorSet anim) {
		showAnim = anim;
		return self();
	}

	public T dismissAnim(BaseAnimatorSet anim) {
		dismissAnim = anim;
		return self();
	}

	/** Listeners of the buttons from left to right; a button without one closes the dialog. */
	public void setOnBtnClickL(OnBtnClickL... listeners) {
		this.listeners = listeners;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context c = getContext();
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		int pad = (int) (15 * dm.density);
		root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(bgColor);
		bg.setCornerRadius(cornerRadius * dm.density);
		root.setBackground(bg);
		if (titleShow) {
			TextView t = text(title, titleTextSize, Color.BLACK, titleGravity);
			t.setPadding(pad, pad, pad, 0);
			root.addView(t);
		}
		TextView body = text(content, contentTextSize, contentTextColor, contentGravity);
		body.setPadding(pad, pad, pad, pad);
		root.addView(body);
		root.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		LinearLayout row = new LinearLayout(c);
		for (int i = 0; i < btnNum; i++) {
			if (i > 0) {
				row.addView(line(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			TextView b = text(btnTexts[i], btnTextSizes[i], btnTextColors[i], Gravity.CENTER);
			b.setPadding(0, pad * 2 / 3, 0, pad * 2 / 3);
			StateListDrawable press = new StateListDrawable();
			press.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(btnPressColor));
			b.setBackground(press);
			final int index = i;
			b.setOnClickListener(v -> {
				if (index < listeners.length && listeners[index] != null) {
					listeners[index].onBtnClick();
				} else {
					dismiss();
				}
			});
			row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(row);
		setContentView(root);
		getWindow().setLayout((int) (dm.widthPixels * widthScale), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void show() {
		super.show();
		if (showAnim != null) {
			showAnim.playOn(root, null);
		}
	}

	/** With a dismiss animation the dialog closes when the animation ends. */
	@Override
	public void dismiss() {
		if (dismissAnim == null || root == null || !isShowing()) {
			super.dismiss();
			return;
		}
		if (dismissing) {
			return;
		}
		dismissing = true;
		dismissAnim.playOn(root, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				dismissing = false;
				BaseAlertDialog.super.dismiss();
			}
		});
	}

	private TextView text(String s, float sp, int color, int gravity) {
		TextView t = new TextView(getContext());
		t.setText(s);
		t.setTextSize(sp);
		t.setTextColor(color);
		t.setGravity(gravity);
		return t;
	}

	private View line() {
		View v = new View(getContext());
		v.setBackgroundColor(dividerColor);
		return v;
	}
}
