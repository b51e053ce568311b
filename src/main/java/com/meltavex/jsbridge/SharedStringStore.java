/*
 * Process-wide in-memory string map reached through static methods. The one-argument getString
 * turns a missing key into an empty string, while the two-argument form returns the caller's
 * default. The backing HashMap has no synchronization.
 */
package com.meltavex.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class SharedStringStore {
    private static Map<String, String> store = new HashMap<String, String>();

    public static String getString(String key) {
        String value = "";

        value = store.get(key);
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    public static void putString(String key, String value) {
        store.put(key, value);
    }

    public static String getString(String key, String defaultValue) {
        String value = store.get(key);
        if (value != null) {
            return value;
        } else {
            return defaultValue;
        }
    }

    public static void removeString(String key) {
        store.remove(key);
    }
}
