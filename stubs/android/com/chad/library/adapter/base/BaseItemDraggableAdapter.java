/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x, written for this project: only what the app
 * calls. A BaseQuickAdapter whose rows can be swiped away through an ItemDragAndSwipeCallback;
 * each stage of a swipe goes to the OnItemSwipeListener.
 */
package com.chad.library.adapter.base;

import android.graphics.Canvas;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private boolean swipeOn;
    private OnItemSwipeListener swipeListener;

    public BaseItemDraggableAdapter(@LayoutRes int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void enableSwipeItem() {
        swipeOn = true;
    }

    public boolean isItemSwipeEnable() {
        return swipeOn;
    }

    public void setOnItemSwipeListener(OnItemSwipeListener listener) {
        swipeListener = listener;
    }

    public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder) {
        if (swipeListener != null) {
            swipeListener.onItemSwipeStart(viewHolder, viewHolder.getBindingAdapterPosition());
        }
    }

    public void onItemSwipeClear(RecyclerView.ViewHolder viewHolder) {
        if (swipeListener != null) {
            swipeListener.clearView(viewHolder, viewHolder.getBindingAdapterPosition());
        }
    }

    /** The listener hears of the swiped row first; then the row leaves the data list. */
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getBindingAdapterPosition();
        if (swipeListener != null) {
            swipeListener.onItemSwiped(viewHolder, position);
        }
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void onItemSwiping(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
        if (swipeListener != null) {
            swipeListener.onItemSwipeMoving(canvas, viewHolder, dX, dY, isCurrentlyActive);
        }
    }
}
