/*
 * Holds a fixed integer resource id for the app-name string.
 */
package com.meltavex.util;

public final class AppResourceIds {

    public static final class StringIds
    {
        public static final int app_name = 2131689511;
    }

}
