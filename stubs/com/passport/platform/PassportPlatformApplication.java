/*
 * Stand-in for the passport SDK, a sign-in service that no registry serves: starts its platform.
 */
package com.passport.platform;

import android.app.Application;

public class PassportPlatformApplication {
    public static void initialize(Application application) {
        PlatformEngine.initialized(application);
    }
}
