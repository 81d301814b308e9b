/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x, written for this project: only what the app
 * calls. Describes the load-more footer: one layout holding a loading view, a load-fail view and
 * a load-end view, of which the footer shows the one that fits the adapter's load-more state.
 */
package com.chad.library.adapter.base.loadmore;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    /** Idle: the next time the footer is bound, more is requested. */
    public static final int IDLE = 0;
    public static final int LOADING = 1;
    public static final int FAILED = 2;
    public static final int ENDED = 3;

    @LayoutRes
    public abstract int getLayoutId();

    @IdRes
    protected abstract int getLoadingViewId();

    @IdRes
    protected abstract int getLoadFailViewId();

    @IdRes
    protected abstract int getLoadEndViewId();

    /** Shows the view for status; a tap on the fail view runs retry. */
    public void convert(BaseViewHolder holder, int status, View.OnClickListener retry) {
        show(holder, getLoadingViewId(), status == IDLE || status == LOADING);
        show(holder, getLoadFailViewId(), status == FAILED);
        show(holder, getLoadEndViewId(), status == ENDED);
        holder.getView(getLoadFailViewId()).setOnClickListener(retry);
    }

    private void show(BaseViewHolder holder, @IdRes int viewId, boolean visible) {
        holder.getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
