package com.uzmap.pkg.b.f;

import java.util.HashMap;

/**
 * Stand-in for the uzmap engine's page load options: the request headers, and a navigation flag.
 */
public class c extends HashMap<String, String> {
    public String navigationFlag;

    public String a() {
        return navigationFlag;
    }
}
