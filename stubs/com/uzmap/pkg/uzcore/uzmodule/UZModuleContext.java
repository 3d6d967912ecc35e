package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.webkit.ValueCallback;

import java.io.File;

import org.json.JSONObject;

/**
 * Stand-in for the uzmap engine's module call: the script's JSON arguments and its callback, both
 * given by the host that makes it. Each answer reaches the callback as JSON text, until one that
 * deletes the callback.
 */
public class UZModuleContext {
    private final JSONObject args;
    private final ValueCallback<String> callback;
    /** The context of the frame the call goes through, set by the module manager. */
    Context context;
    private boolean deleted;

    public UZModuleContext(JSONObject args, ValueCallback<String> callback) {
        this.args = args;
        this.callback = callback;
    }

    public String optString(String name) {
        return args.optString(name);
    }

    public String optString(String name, String fallback) {
        return args.optString(name, fallback);
    }

    public int optInt(String name) {
        return args.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return args.optInt(name, fallback);
    }

    public boolean optBoolean(String name) {
        return args.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return args.optBoolean(name, fallback);
    }

    public double optDouble(String name) {
        return args.optDouble(name);
    }

    public JSONObject optJSONObject(String name) {
        return args.optJSONObject(name);
    }

    public void success(JSONObject ret) {
        success(ret, true);
    }

    public void success(JSONObject ret, boolean delete) {
        success(ret.toString(), true, delete);
    }

    public void success(String ret, boolean isJson, boolean delete) {
        if (!deleted) {
            deleted = delete;
            callback.onReceiveValue(ret);
        }
    }

    /**
     * Maps the engine's fs:// paths into the app's files folder; other paths stay as they are.
     */
    public String makeRealPath(String path) {
        if (path.startsWith("fs://")) {
            return new File(context.getFilesDir(), path.substring(5)).getPath();
        }
        return path;
    }
}
