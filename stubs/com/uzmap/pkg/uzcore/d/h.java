package com.uzmap.pkg.uzcore.d;

import android.content.Context;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.uzmodule.b.p;

/**
 * Stand-in for the uzmap engine's frame container; the frame's notifications to it do nothing here.
 */
public class h extends FrameLayout {
    public h(Context context) {
        super(context);
    }

    public void a(p event, boolean connect) {
    }

    public void x() {
    }

    public void y() {
    }
}
