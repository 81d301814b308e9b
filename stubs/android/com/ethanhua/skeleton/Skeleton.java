/*
 * Stand-in for ethanhua's Skeleton (placeholder rows while a list loads, not served): only what
 * the app calls. See RecyclerViewSkeletonScreen.
 */
package com.ethanhua.skeleton;

import androidx.recyclerview.widget.RecyclerView;

public class Skeleton {

    /** A builder of placeholder rows for recyclerView. */
    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }
}
