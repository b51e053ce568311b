/*
 * Sets up the process at startup. onCreate initialises the platform engine and passport,
 * configures and starts the Weex SDK with HTTP, image, user-track and JS-exception adapters, and
 * registers the app's Weex modules and a video component. It also wires repository action
 * callbacks to Weex global events. AppConfig, Weex plugins and GrowingIO are initialised
 * afterwards. getTracker lazily creates one Google Analytics tracker, which the activities share.
 */
package com.brilara.android;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.AppConfig;
import com.alibaba.weex.commons.state.WeexUiState;
import com.alibaba.weex.commons.adapter.HttpAdapter;
import com.alibaba.weex.commons.adapter.ImageAdapter;
import com.alibaba.weex.commons.adapter.JSExceptionAdapter;
import com.alibaba.weex.commons.adapter.UserTrackAdapter;
import com.alibaba.weex.extend.module.WXEventModule;
import com.alibaba.weex.plugin.loader.WeexPluginContainer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.brilara.android.extern.module.WXDataModule;
import com.brilara.android.extern.module.WXMediaModule;
import com.brilara.android.extern.module.WXNewsModule;
import com.brilara.android.extern.module.WXPaymentModule;
import com.brilara.android.extern.module.WXUpdaterModule;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.ui.component.WXVideoNice;
import com.meltavex.base.AppDataRepositoryBase;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.base.PlatformApplication;
import com.meltavex.platform.PlatformEngineHolder;
import com.meltavex.weex.ImageUploadModule;
import com.meltavex.weex.ResourcesModule;
import com.meltavex.weex.ScanCodeModule;
import com.meltavex.weex.WXCustomParam;
import com.meltavex.weex.passport.PassportWrapper;
import com.meltavex.weex.passport.WXPassportModule;

import java.util.HashMap;
import java.util.Map;

public class WXApplication extends PlatformApplication {

    /**
     * Created on the first getTracker call and reused afterwards.
     */
    private Tracker tracker;

    @Override
    public boolean isDebugEnabled() {
        return "release".equals(BuildConfig.BUILD_TYPE);
    }

    private void configureDebugHost(boolean connectable, boolean debuggable, String ip) {
        if (! "DEBUG_SERVER_HOST".equals(ip)) {
            WXEnvironment.sDebugServerConnectable = connectable;
            WXEnvironment.sRemoteDebugMode = debuggable;

            WXEnvironment.sRemoteDebugProxyUrl = "ws://" + ip + ":" + "8088" + "/debugProxy/native";
        }
    }

    /**
     * Each callback parses the repository's JSON string with fastjson and raises a Weex global
     * event. The first three wrap the data in a map with a category and type, all under
     * "app_notify_service".
     */
    private void registerNotifyCallbacks() {
        AppDataRepositoryBase repository = PlatformEngineHolder.getInstance().getRepository();

        repository.registerActionCallback("sync_news_meta", new IAsyncJsonCallback() {
            @Override
            public void call(String action, String data) {
                Map<String, Object> params = new HashMap();
                params.put("category", "news");
                params.put("type", "update_news_meta");
                params.put("data", JSON.parseObject(data));

                WeexUiState.fireGlobalEvent("app_notify_service", params);
            }
        });

        repository.registerActionCallback("sync_news_likes", new IAsyncJsonCallback() {
            @Override
            public void call(String action, String data) {
                Map<String, Object> params = new HashMap();
                params.put("category", "like_datas");
                params.put("type", "update_like_data");
                params.put("data", JSON.parseObject(data));

                WeexUiState.fireGlobalEvent("app_notify_service", params);
            }
        });

        repository.registerActionCallback("sync_revoke_news", new IAsyncJsonCallback() {
            @Override
            public void call(String action, String data) {
                Map<String, Object> params = new HashMap();
                params.put("category", "news");
                params.put("type", "revoked_news_meta");
                params.put("data", JSON.parseObject(data));

                WeexUiState.fireGlobalEvent("app_notify_service", params);
            }
        });

        // Here the payload names its own event, e.g. {"event_name":"x","event_data":{...}} fires
        // global event "x" with event_data as its parameters.
        repository.registerActionCallback("action_notify_app", new IAsyncJsonCallback() {
            @Override
            public void call(String action, String data) {
                JSONObject params = JSON.parseObject(data);

                WeexUiState.fireGlobalEvent(params.getString("event_name"), params.getJSONObject("event_data"));
            }
        });
    }

    /**
     * synchronized so concurrent first calls create only one tracker, which is configured from
     * res/xml/global_tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The engine comes first because the passport setup and registerNotifyCallbacks both take
        // its repository.
        PlatformEngineHolder.init(this);
        PassportWrapper.init_passport(this, PlatformEngineHolder.getInstance().getRepository());

        // init default config
        WXSDKEngine.addCustomOptions("appName", "SampleApp");
        WXSDKEngine.addCustomOptions("appGroup", "WXApp");

        WXSDKEngine.initialize(this,
                new InitConfig.Builder()
                        .setHttpAdapter(new HttpAdapter())
                        .setImgAdapter(new ImageAdapter())
                        .setUtAdapter(new UserTrackAdapter())
                        .setJSExceptionAdapter(new JSExceptionAdapter())
                        .build()
        );

        // A WXException from any registration skips the remaining registrations and the callback
        // wiring, but startup still continues below.
        try {
            Fresco.initialize(this);

            WXSDKEngine.registerModule("event", WXEventModule.class);
            WXSDKEngine.registerModule("news", WXNewsModule.class);
            WXSDKEngine.registerModule("myparam", WXCustomParam.class);
            WXSDKEngine.registerComponent("video", WXVideoNice.class, true);
            WXSDKEngine.registerModule("native-repository", WXDataModule.class);
            WXSDKEngine.registerModule("updater", WXUpdaterModule.class);
            WXSDKEngine.registerModule("resources", ResourcesModule.class);
            WXSDKEngine.registerModule("image-upload", ImageUploadModule.class);
            WXSDKEngine.registerModule("payment", WXPaymentModule.class);
            WXSDKEngine.registerModule("scan-code", ScanCodeModule.class);
            WXSDKEngine.registerModule("passport", WXPassportModule.class);
            WXSDKEngine.registerModule("media", WXMediaModule.class);

            registerNotifyCallbacks();

        }catch(WXException e) {
            e.printStackTrace();
        }

        // The launch URL that MainActivity and SplashActivity read comes from AppConfig, which is
        // set up here.
        AppConfig.init(this);
        WeexPluginContainer.loadAll(this);

        GrowingIO.startWithConfiguration(this, new Configuration()
                .useID()
                .trackAllFragments()
        );
    }
}
