/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x, written for this project: only what the app
 * calls. An item of a BaseMultiItemQuickAdapter; its type picks the row layout.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
