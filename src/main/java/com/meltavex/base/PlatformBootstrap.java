/*
 * Starts the platform. The constructor registers for foreground/background changes, then runs
 * NativeInitializer, which initializes the locks, fills the ProcessUtil caches and loads the
 * native library. After that it calls the subclass's initPlatform. startSync sets initState to 1
 * before asking the repository to sync, and waitForInitialized polls until it sees that value.
 * Background changes are forwarded to AppContextHolder as app stop or start.
 */
package com.meltavex.base;

import com.meltavex.appcore.AppContextHolder;
import com.meltavex.util.BackgroundManager;
import com.meltavex.util.ProcessUtil;
import com.meltavex.util.SyncLocks;

/**
 * The platform init processor.
 * first, loads the native library.
 */
public abstract class PlatformBootstrap implements BackgroundManager.BackgroundListener {
    private PlatformApplication application;
    /**
     * Must be assigned by the subclass before initNativeData or startSync is called; both
     * dereference it.
     */
    protected AppDataRepositoryBase dataRepository;
    /**
     * Volatile so that a thread polling in waitForInitialized sees the write made in startSync.
     */
    volatile int initState = 0;/// 0 waiting, 1 running

    public abstract String getPlatformName();
    protected abstract void initPlatform();
    public abstract String getNativeLibraryName();

    public PlatformBootstrap(PlatformApplication application) {
        this.application = application;
        this.application.getBackgroundManager().addListener(this);
        // getNativeLibraryName and initPlatform run from inside this constructor, before any
        // subclass field initializers have run.
        setup();
    }

    private void setup() {
        NativeInitializer.initNative(this);
        initPlatform();
    }

    public void initNativeData() {
        dataRepository.do_init_native_data();
    }

    protected void startSync(){
        // Set before the sync call, so waiters are released when the sync starts, not when it
        // finishes.
        initState = 1;
        dataRepository.start_sync_datas();
    }

    /**
     * Polls every 10 ms; an interrupt is ignored and the loop keeps waiting. Being synchronized, a
     * second waiter blocks on the monitor until the first returns.
     */
    public synchronized void waitForInitialized() {
        if(initState == 1) return;

        while(initState != 1){
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {

            }
        }
    }

    public PlatformApplication getApplication(){
        return application;
    }


    @Override
    public void onBackgroundChanged() {
        if(application.getBackgroundManager().isBackground()){
            onLoggedOut();
        } else {
            onLoggedIn();
        }
    }

    void onLoggedIn(){
        AppContextHolder.getInstance().notifyAppStart();
    }

    void onLoggedOut(){
        AppContextHolder.getInstance().notifyAppStop();
    }

    static class NativeInitializer {
        static void initNative(PlatformBootstrap platformBootstrap){
            SyncLocks.initLocks();

            // The return value is ignored; the call only fills the ProcessUtil caches before the
            // library loads.
            ProcessUtil.getCurrentProcessSuffix();


            loadNativeLibrary(platformBootstrap);
        }

        private static void loadNativeLibrary(PlatformBootstrap instance) {
            String libName = instance.getNativeLibraryName();
            // System.loadLibrary maps the name to lib<name>.so and throws UnsatisfiedLinkError if
            // it cannot be loaded.
            System.loadLibrary(libName);
        }

    }
}
