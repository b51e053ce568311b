/*
 * Stand-in for the Weex plugin loader, which no registry serves. The real loader registers the
 * plugins that other packages declare; this app ships none, so there is nothing to load.
 */
package com.alibaba.weex.plugin.loader;

import android.app.Application;

public class WeexPluginContainer {
    public static void loadAll(Application application) {
    }
}
