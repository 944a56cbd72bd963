package com.lorneno.remotecamera.csjad.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.LoadMoreScrollListener;

/**
 * A RecyclerView of the ad list that watches for the end of the list (app.ui.LoadMoreScrollListener)
 * while no page is loading.
 */
public class LoadMoreRecyclerView extends RecyclerView {
    public boolean loading;

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new LoadMoreScrollListener(this));
    }
}
