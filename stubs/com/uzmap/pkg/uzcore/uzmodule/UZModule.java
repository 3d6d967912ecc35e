package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the uzmap engine's module base class. The engine makes a module with its page's
 * web view and calls its public jsmethod_name(UZModuleContext) methods.
 */
public abstract class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getContext();
    }

    public Activity activity() {
        return (Activity) context();
    }

    public void startActivity(Intent intent) {
        context().startActivity(intent);
    }

    /**
     * The result comes back to this module's onActivityResult.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        ((EntranceActivity) activity()).startActivityForResult(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called when the page that made this module goes away.
     */
    protected void onClean() {
    }
}
