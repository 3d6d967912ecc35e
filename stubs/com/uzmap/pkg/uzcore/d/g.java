package com.uzmap.pkg.uzcore.d;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.a_2;
import com.uzmap.pkg.uzcore.b.d;
import com.uzmap.pkg.uzcore.uzmodule.b.e;
import com.uzmap.pkg.uzcore.z;

/**
 * Stand-in for the uzmap engine's host window, the one a frame reports to. Its page notifications
 * do nothing here; it keeps no event listeners of its own.
 */
public class g {
    private final Activity activity;
    private final String name;
    private final d settings = new d();
    private final com.uzmap.pkg.uzcore.uzmodule.e config = new com.uzmap.pkg.uzcore.uzmodule.e(null);

    public g(Activity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    /** A page event of the frame named frameName: 0 start, 1 progress, 2 finish, 3 error, 4 data. */
    public void a(String frameName, int type, int progress, String title, String url) {
    }

    public void a(a_2 frame, String url, Bitmap favicon, boolean reset) {
    }

    public void b(a_2 frame, int progress) {
    }

    public void a(a_2 frame, String url, boolean canGoBack) {
    }

    public void a(a_2 frame, String url) {
    }

    public void b(View view) {
    }

    public void a(View view, ViewGroup.LayoutParams lp, String type, boolean isOverlay, boolean retained) {
    }

    public boolean a(e listener) {
        return false;
    }

    public boolean b(e listener) {
        return false;
    }

    public View d(String name) {
        return activity.getWindow().getDecorView().findViewWithTag(name);
    }

    public String v() {
        return name;
    }

    public int w() {
        return z.c(activity.getWindow().getDecorView().getHeight());
    }

    public int x() {
        return z.c(activity.getWindow().getDecorView().getWidth());
    }

    public d u() {
        return settings;
    }

    public com.uzmap.pkg.uzcore.uzmodule.e z() {
        return config;
    }
}
