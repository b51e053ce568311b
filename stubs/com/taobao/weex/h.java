/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: the engine's environment
 * (WXEnvironment under its obfuscated name). No JavaScript runs in this stand-in.
 */
package com.taobao.weex;

import android.app.Application;
import android.content.Context;

public class h {
    /** The application the engine runs in. */
    public static Application h;
    /** Remote debugging on, debugging after a crash, and the debug server's address. */
    public static boolean q;
    public static boolean r;
    public static String s;

    /** The engine's debug flag: on while remote debugging is on. */
    public static boolean f() {
        return q;
    }

    /** The directory the engine keeps its files in. */
    public static String a(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
