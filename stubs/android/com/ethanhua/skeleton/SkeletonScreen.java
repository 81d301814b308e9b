/*
 * Stand-in for ethanhua's Skeleton (not served): only what the app calls. Placeholders shown in
 * place of a view until its data comes.
 */
package com.ethanhua.skeleton;

public interface SkeletonScreen {

    void show();

    /** The real view comes back. */
    void hide();
}
