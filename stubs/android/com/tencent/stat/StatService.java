/*
 * Stand-in for Tencent MTA's StatService (analytics, not served): only what the app calls. It
 * records nothing.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {

    /** A page came into view. */
    public static void trackBeginPage(Context context, String pageName) {
    }

    /** A page left the view. */
    public static void trackEndPage(Context context, String pageName) {
    }
}
