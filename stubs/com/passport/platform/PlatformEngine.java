/*
 * Stand-in for the passport SDK, a sign-in service that no registry serves: its platform, up once
 * PassportPlatformApplication.initialize has run.
 */
package com.passport.platform;

import android.app.Application;

import java.util.concurrent.CountDownLatch;

public class PlatformEngine {
    private static final CountDownLatch initialized = new CountDownLatch(1);

    static void initialized(Application application) {
        initialized.countDown();
    }

    /** Blocks until the platform is up. */
    public static void wait_platform_initialized() {
        try {
            initialized.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
