/*
 * Shares one Gson instance and wraps a map in a status/data JSON envelope: status 0 with the map
 * on success, status -1 otherwise.
 */
package com.meltavex.util;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class JsonUtils {
    private static Gson gson =
            new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static String buildResponse(Map data, Boolean success) {
        Map<String, Object> msg = new HashMap<String, Object>();

        if (success) {
            msg.put("status", 0);
            msg.put("data", data);
        } else {
            msg.put("status", -1);
            // Gson drops null fields by default, so this case serialises as just {"status":-1}.
            msg.put("data", null);
        }

        return getGson().toJson(msg, msg.getClass());
    }
}
