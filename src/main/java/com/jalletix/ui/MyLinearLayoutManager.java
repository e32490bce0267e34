package com.jalletix.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose list is as tall as its rows (wrap_content), for a list placed among
 * other views of a screen. The RecyclerView stand-in in stubs/ measures its rows itself, so no
 * measuring is added here.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * orientation is LinearLayoutManager.HORIZONTAL or VERTICAL; reverseLayout lays the rows out
     * starting from the end.
     */
    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
