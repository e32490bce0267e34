package com.jalletix.transition;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Scales and moves a view so that it covers the target view's on-screen bounds. A target view must
 * be set before start().
 */
public class ZoomTransition extends Transition {

	View targetView;
	TimeInterpolator interpolator;
	long duration;
	ViewGroup parentGroup;
	TransitionEndListener listener;
	int offsetX;
	int offsetY;

	public ZoomTransition(View view) {

		// The view to animate lives in the base class; the target stays null until setTargetView.
		super.view = view;

		targetView = null;
		interpolator = new AccelerateDecelerateInterpolator();
		duration = 500;
		listener = null;

	}

	/**
	 * Walks from the view's parent up to the root, turning off child clipping at each level, so
	 * the grown view stays visible outside every ancestor.
	 */
	@Override
	public void start() {
		// Let the view draw outside of all its ancestors while it grows
		parentGroup = (ViewGroup) view.getParent();
		ViewGroup rootView = (ViewGroup) view.getRootView();
		while (!parentGroup.equals(rootView)) {
			parentGroup.setClipChildren(false);
			parentGroup = (ViewGroup) parentGroup.getParent();
		}
		rootView.setClipChildren(false);

		// Scale factors are target size over view size. For example, a 100px view and a 300px
		// target give 3.0. A view of width or height 0 gives an infinite or NaN factor.
		float sx = (float) targetView.getWidth() / view.getWidth();
		float sy = (float) targetView.getHeight() / view.getHeight();

		// Move the center of the view onto the center of the target
		int[] loc1 = new int[2];
		int[] loc2 = new int[2];
		view.getLocationOnScreen(loc1);
		targetView.getLocationOnScreen(loc2);
		// Screen offset between the two top-left corners, then adjusted by half of each size so
		// that the centers line up. This works because scaling is about the view's center by
		// default.
		offsetX = loc2[0] - loc1[0];
		offsetY = loc2[1] - loc1[1];
		offsetX = offsetX - view.getWidth() / 2 + targetView.getWidth() / 2;
		offsetY = offsetY - view.getHeight() / 2 + targetView.getHeight() / 2;

		// The animator starts on its own, and the end listener reports completion to the listener
		// set with setListener.
		view.animate()
				.scaleX(sx)
				.scaleY(sy)
				.translationX(offsetX)
				.translationY(offsetY)
				.setInterpolator(interpolator)
				.setDuration(duration)
				.setListener(new ZoomEndListener(this));
	}

	public View getTargetView() {
		return targetView;
	}

	public ZoomTransition setTargetView(View targetView) {
		this.targetView = targetView;
		return this;
	}

	public TimeInterpolator getInterpolator() {
		return interpolator;
	}

	public ZoomTransition setInterpolator(TimeInterpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	public long getDuration() {
		return duration;
	}

	public ZoomTransition setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public TransitionEndListener getListener() {
		return listener;
	}

	public ZoomTransition setListener(TransitionEndListener listener) {
		this.listener = listener;
		return this;
	}

}
