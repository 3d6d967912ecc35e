package com.yanzhenjie.sofia;

import android.app.Activity;

/**
 * Stand-in for the Sofia status bar library's bar settings: they set the window's bar colours.
 */
public class Bar {
    private final Activity activity;

    Bar(Activity activity) {
        this.activity = activity;
    }

    public Bar statusBarBackground(int color) {
        activity.getWindow().setStatusBarColor(color);
        return this;
    }

    public Bar navigationBarBackground(int color) {
        activity.getWindow().setNavigationBarColor(color);
        return this;
    }
}
