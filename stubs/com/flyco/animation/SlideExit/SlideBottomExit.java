// Stand-in for FlycoAnimation's SlideBottomExit (library not served): slides the view out downwards, fading it.
package com.flyco.animation.SlideExit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.flyco.animation.BaseAnimatorSet;

public class SlideBottomExit extends BaseAnimatorSet {

	@Override
	protected Animator create(View view) {
		float h = view.getResources().getDisplayMetrics().heightPixels;
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "translationY", 0, h / 2),
				ObjectAnimator.ofFloat(view, "alpha", 1, 0));
		set.setInterpolator(new AccelerateInterpolator());
		return set;
	}
}
