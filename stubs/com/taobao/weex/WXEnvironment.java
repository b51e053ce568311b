/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: the engine's environment.
 * No JavaScript runs in this stand-in.
 */
package com.taobao.weex;

import android.app.Application;
import android.content.Context;

public class WXEnvironment {
    /** The application the engine runs in. */
    public static Application sApplication;
    /** Whether the debug server can be reached, remote debugging on, and the debug proxy's address. */
    public static boolean sDebugServerConnectable;
    public static boolean sRemoteDebugMode;
    public static String sRemoteDebugProxyUrl;

    /** The engine's debug flag: on while remote debugging is on. */
    public static boolean isApkDebugable() {
        return sRemoteDebugMode;
    }

    /** The directory the engine keeps its files in. */
    public static String getFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
