/*
 * Abstract Application that publishes itself through a static getter when onCreate runs. It also
 * creates a Handler on the thread running onCreate, and a BackgroundManager with a 5000 ms delay
 * that receives activity lifecycle callbacks. It registers with AppContextHolder and initializes
 * BackgroundExecutor. Before onCreate, getInstance returns null and getHandler and
 * getBackgroundManager return null.
 */
package com.meltavex.base;

import android.app.Application;
import android.os.Handler;

import com.meltavex.appcore.AppContextHolder;
import com.meltavex.util.BackgroundExecutor;
import com.meltavex.util.BackgroundManager;

public abstract class PlatformApplication extends Application{
    private static final long BACKGROUND_DELAY_MILLIS = 5000;
    private static PlatformApplication instance;
    private Handler handler;
    private BackgroundManager backgroundManager;

    public static PlatformApplication getInstance() {
        return instance;
    }

    public Handler getHandler(){
        return handler;
    }

    public abstract boolean isDebugEnabled();

    public BackgroundManager getBackgroundManager(){
        return backgroundManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code reached from the calls below can already use getInstance.
        instance = this;
        handler = new Handler();

        AppContextHolder.getInstance().setApplication(this);

        backgroundManager = new BackgroundManager(BACKGROUND_DELAY_MILLIS);
        // The manager must exist before any PlatformBootstrap is built, because that constructor
        // adds itself as a listener.
        registerActivityLifecycleCallbacks(backgroundManager);

        BackgroundExecutor.init();
    }

}
