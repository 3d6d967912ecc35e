package com.deepe.c.i;

/**
 * Stand-in for the uzmap engine's text helper.
 */
public class d {
    public static boolean a(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
