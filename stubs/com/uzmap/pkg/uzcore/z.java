package com.uzmap.pkg.uzcore;

import android.content.res.Resources;

/**
 * Stand-in for the uzmap engine's screen helper: the density, and dp to pixels and back.
 */
public class z {
    public static float d_3 = Resources.getSystem().getDisplayMetrics().density;

    public static int d(int dp) {
        return Math.round(dp * d_3);
    }

    public static int c(int px) {
        return Math.round(px / d_3);
    }
}
