/*
 * Wraps a JSONObject for lookups by key. hasKey reports presence, and getString returns an empty
 * string when the key is absent or JSONObject.getString throws, so callers never handle
 * JSONException.
 */
package com.prilaren.cdn;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {

    private JSONObject json;

    public JsonWrapper(JSONObject json) {
        this.json = json;
    }

    public boolean hasKey(String key) {
        return json.has(key);
    }

    public String getString(String key) {
        String result = "";
        if (json.has(key)) {
            try {
                result = json.getString(key);
            } catch (JSONException e) {
            }
        }
        return result;
    }

}
