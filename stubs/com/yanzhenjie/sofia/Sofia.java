package com.yanzhenjie.sofia;

import android.app.Activity;

/**
 * Stand-in for the Sofia status bar library: the bars of an activity's window.
 */
public class Sofia {
    public static Bar with(Activity activity) {
        return new Bar(activity);
    }
}
