package com.uzmap.pkg.uzcore.uzmodule.b;

import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the uzmap engine's event listener, made from an addEventListener call: its name,
 * its extra settings, and the call that each event answers.
 */
public class e {
    public final String c;
    private final JSONObject extra;
    private final UZModuleContext context;

    public e(UZModuleContext context) {
        this.context = context;
        this.c = context.optString("name");
        this.extra = context.optJSONObject("extra");
    }

    public boolean c() {
        return TextUtils.isEmpty(c);
    }

    public int a(String key) {
        return extra == null ? 0 : extra.optInt(key);
    }

    public void b(Object data) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("name", c);
            ret.put("value", data);
        } catch (JSONException ignored) {
        }
        context.success(ret, false);
    }
}
