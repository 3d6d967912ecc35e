package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Stand-in for the uzmap engine's web view, handed to each module: it only holds the Context the
 * page lives in.
 */
public class UZWebView {
    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
