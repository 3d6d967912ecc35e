package com.uzmap.pkg.uzcore.d;

import android.content.Context;
import android.view.MotionEvent;

import com.uzmap.pkg.uzcore.p;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the uzmap engine's frame event helper: it keeps the page's event listeners by name
 * and delivers events to them.
 */
public class e {
    private final Map<String, com.uzmap.pkg.uzcore.uzmodule.b.e> listeners =
            new HashMap<String, com.uzmap.pkg.uzcore.uzmodule.b.e>();

    public e(Context context) {
    }

    public void a(com.uzmap.pkg.uzcore.uzmodule.b.e listener) {
        listeners.put(listener.c, listener);
    }

    public void a(String name) {
        listeners.remove(name);
    }

    /** A new page starts. */
    public void a() {
        listeners.clear();
    }

    /** The frame is destroyed. */
    public void d() {
        listeners.clear();
    }

    /** A scrolltobottom listener is there. */
    public boolean c() {
        for (String name : listeners.keySet()) {
            if (p.e(name)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a listener took the event. */
    public boolean a(String name, Object data) {
        com.uzmap.pkg.uzcore.uzmodule.b.e listener = listeners.get(name);
        if (listener == null) {
            return false;
        }
        listener.b(data);
        return true;
    }

    public boolean a(p.a event) {
        return a(event.name, event.data);
    }

    /** No listener here needs touches. */
    public boolean b() {
        return true;
    }

    public void a(MotionEvent event) {
    }
}
