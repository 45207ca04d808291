// Stand-in for FlycoAnimation's BaseAnimatorSet (library not served): an animation a dialog plays on its view.
package com.flyco.animation;

import android.animation.Animator;
import android.view.View;

public abstract class BaseAnimatorSet {

	/** Builds the animator for the view. */
	protected abstract Animator create(View view);

	/** Plays the animation on the view; the listener (may be null) hears its end. */
	public void playOn(View view, Animator.AnimatorListener listener) {
		Animator animator = create(view);
		animator.setDuration(500);
		if (listener != null) {
			animator.addListener(listener);
		}
		animator.start();
	}
}
