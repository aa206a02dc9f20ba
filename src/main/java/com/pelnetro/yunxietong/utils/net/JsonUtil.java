/*
 * Parses text into an org.json JSONObject; malformed text or a top-level array throws
 * JSONException.
 */
package com.pelnetro.yunxietong.utils.net;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static JSONObject toJSONObject(String json) throws JSONException {
        return new JSONObject(json);
    }
}
