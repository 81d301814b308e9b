/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x, written for this project: only what the app
 * calls. Told by BaseItemDraggableAdapter about each stage of a swipe.
 */
package com.chad.library.adapter.base.listener;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemSwipeListener {
    /** A row has been picked up for swiping. */
    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);

    /** The swipe is over and the row is at rest again (or gone). */
    void clearView(RecyclerView.ViewHolder viewHolder, int pos);

    /** The row was swiped away; it is still in the adapter's data and is removed right after. */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * The row moves by dX. The canvas is clipped to the strip that the row has uncovered, with
     * its origin at the top-left of that strip.
     */
    void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);
}
