package com.uzmap.pkg.openapi;

import com.uzmap.pkg.uzcore.a_2;

/**
 * Stand-in for the uzmap engine's public web view wrapper type, made on a frame.
 */
public class WebViewProvider {
    public WebViewProvider(a_2 frame) {
    }
}
