// Stand-in for FlycoAnimation's BounceTopEnter (library not served): drops the view in from above with a bounce.
package com.flyco.animation.BounceEnter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.flyco.animation.BaseAnimatorSet;

public class BounceTopEnter extends BaseAnimatorSet {

	@Override
	protected Animator create(View view) {
		float h = view.getResources().getDisplayMetrics().heightPixels;
		ObjectAnimator drop = ObjectAnimator.ofFloat(view, "translationY", -h / 2, 0);
		drop.setInterpolator(new BounceInterpolator());
		AnimatorSet set = new AnimatorSet();
		set.playTogether(drop, ObjectAnimator.ofFloat(view, "alpha", 0, 1));
		return set;
	}
}
