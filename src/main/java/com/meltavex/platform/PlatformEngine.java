/*
 * Binds the platform to native code. The constructor creates the AppDataRepository and registers
 * it with PlatformHolder, and initPlatform hands the Application to native_start_run. The static
 * helpers reach the single engine through PlatformEngineHolder, so PlatformEngineHolder.init must
 * run before either of them.
 */
package com.meltavex.platform;

import android.app.Application;

import com.meltavex.base.PlatformApplication;
import com.meltavex.base.PlatformBootstrap;
import com.meltavex.util.AppEnvironment;
import com.meltavex.weex.PlatformHolder;

public class PlatformEngine extends PlatformBootstrap {

    public PlatformEngine(PlatformApplication app) {
        super(app);
        dataRepository = new AppDataRepository(this);
        PlatformHolder.getInstance().setPlatform(dataRepository);
    }

    /**
     * Blocks the caller until the holder's engine reports initialization.
     */
    public static synchronized void setup() {
        PlatformEngineHolder.getInstance().getEngine().waitForInitialized();
    }

    private native int native_is_can_stop();

    private native void native_start_run(Application app);

    private native void native_stop_run();

    /**
     * Starts syncing on the engine held by PlatformEngineHolder, not on a particular instance.
     */
    private static void on_platform_initialized() {
        PlatformEngineHolder.getInstance().getEngine().startSync();
    }

    @Override
    public String getNativeLibraryName() {
        return "native-lib";
    }

    @Override
    protected void initPlatform() {
        native_start_run(getApplication());
    }

    @Override
    public String getPlatformName() {
        return AppEnvironment.getVersionString();
    }

    public AppDataRepository getDataRepository() {
        return (AppDataRepository)dataRepository;
    }
}
