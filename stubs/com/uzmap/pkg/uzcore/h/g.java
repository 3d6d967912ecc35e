package com.uzmap.pkg.uzcore.h;

import android.view.View;

/**
 * Stand-in for the uzmap engine's view helper.
 */
public class g {
    public static boolean a(View view) {
        return view.isShown();
    }
}
