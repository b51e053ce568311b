/*
 * Stand-in for the GrowingIO analytics SDK, which no registry serves: an analytics service, so it
 * takes the calls and records nothing.
 */
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;

public class GrowingIO {
    private static final GrowingIO instance = new GrowingIO();

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        return instance;
    }

    public static GrowingIO getInstance() {
        return instance;
    }

    public GrowingIO setPageName(Activity activity, String name) {
        return this;
    }
}
