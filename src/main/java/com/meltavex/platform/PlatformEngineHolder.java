/*
 * Keeps one process-wide PlatformEngine. init stores the application for Weex, builds the holder
 * and creates the engine; getInstance returns null until init has run.
 */
package com.meltavex.platform;

import com.taobao.weex.WXEnvironment;
import com.meltavex.base.PlatformApplication;

public class PlatformEngineHolder {
    private static PlatformEngineHolder instance;

    private PlatformApplication application;

    private PlatformEngine engine;

    private PlatformEngineHolder(PlatformApplication app) {
        this.application = app;
    }

    public static void init(PlatformApplication app) {
        WXEnvironment.sApplication = app;
        instance = new PlatformEngineHolder(app);
        instance.createEngine();
    }

    public static PlatformEngineHolder getInstance() {
        return instance;
    }

    private void createEngine() {
        // initNativeData is called right after construction, once the engine has created its
        // repository.
        engine = new PlatformEngine(application);
        engine.initNativeData();
    }

    public PlatformEngine getEngine() {
        return engine;
    }

    public AppDataRepository getRepository() {
        return engine.getDataRepository();
    }
}
