package com.uzmap.pkg.uzcore.b;

import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * Stand-in for the uzmap engine's widget settings.
 */
public class d {
    /** Scripts run on their own thread. */
    public boolean t;
    /** Script injected into each page, or null. */
    public String inject;
    private final UZWidgetInfo info = new UZWidgetInfo();

    public String j() {
        return inject;
    }

    public UZWidgetInfo l() {
        return info;
    }
}
