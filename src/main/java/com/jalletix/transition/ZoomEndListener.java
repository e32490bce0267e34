package com.jalletix.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Forwards the animator's end event to the owning transition's listener, if one is set.
 */
class ZoomEndListener extends AnimatorListenerAdapter {

	final ZoomTransition owner;

	ZoomEndListener(ZoomTransition zoomTransition) {
		this.owner = zoomTransition;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The listener is read at end time, so one set during the animation is still called.
		if (owner.getListener() != null)
			owner.getListener().onTransitionEnd(owner);
	}

}
