package com.jalletix.transition;

/**
 * Callback fired once a transition's animation has finished.
 */
public interface TransitionEndListener {
    void onTransitionEnd(Transition transition);
}
