package com.jalletix.transition;

import android.view.View;

/**
 * An animation of one view, begun with start().
 */
public abstract class Transition {

    /**
     * Set by subclasses; nothing in this class assigns it.
     */
    protected View view;

    public abstract void start();
}
