package com.uzmap.pkg.uzcore;

/**
 * Stand-in for the uzmap engine's page event names.
 */
public class p {
    public static boolean c(String name) {
        return "viewappear".equals(name);
    }

    public static boolean d(String name) {
        return "viewdisappear".equals(name);
    }

    public static boolean e(String name) {
        return "scrolltobottom".equals(name);
    }

    /** An event: its name and data. */
    public static class a {
        public final String name;
        public final Object data;

        public a(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }
}
