package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * Stand-in for the uzmap engine's page configuration type, made from its JSON.
 */
public class e {
    public e(JSONObject config) {
    }
}
