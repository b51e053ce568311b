/*
 * Serves Weex scripts synchronous string answers: cached asset entries from JsAssetCache, and
 * version or debug data fetched from the platform by action name.
 */
package com.meltavex.weex;

import com.google.gson.Gson;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.meltavex.weex.cache.JsAssetCache;
import com.meltavex.util.JsonUtils;

import java.util.Map;

public class ResourcesModule extends WXModule {
    private Gson get_gson(){
        return JsonUtils.getGson();
    }

    private String normalize_res(Map ret,Boolean succeeded){
        return JsonUtils.buildResponse(ret, succeeded);
    }

    /**
     * args is JSON holding string key and type, parsed through Gson into a Map. The response is
     * always marked succeeded, even when the lookup finds nothing.
     */
    @JSMethod(uiThread = false)
    public String get_resource(String args) {
        Map res_info = get_gson().fromJson(args, Map.class);
        String key = (String) res_info.get("key");
        String type = (String) res_info.get("type");

        Map lookup_ret = JsAssetCache.getInstance().lookup(type, key);
        return this.normalize_res(lookup_ret, true);
    }

    /**
     * Each platform getter blocks until initialization completes, then runs a synchronous request
     * named by its action string with an empty argument.
     */
    @JSMethod(uiThread = false)
    public String get_version_related_info() {
        PlatformHolder.getInstance().getPlatform().waitPlatformInitialize();
        return PlatformHolder.getInstance().getPlatform().do_sync_get_data("action_get_version_related_info", "");
    }

    @JSMethod(uiThread = false)
    public String get_current_version_data() {
        PlatformHolder.getInstance().getPlatform().waitPlatformInitialize();
        return PlatformHolder.getInstance().getPlatform().do_sync_get_data("action_get_current_version_data", "");
    }

    @JSMethod(uiThread = false)
    public String get_new_version_data() {
        PlatformHolder.getInstance().getPlatform().waitPlatformInitialize();
        return PlatformHolder.getInstance().getPlatform().do_sync_get_data("action_get_new_version_data", "");
    }

    @JSMethod(uiThread = false)
    public String get_debug_data(){
        PlatformHolder.getInstance().getPlatform().waitPlatformInitialize();
        return PlatformHolder.getInstance().getPlatform().do_sync_get_data("action_get_debug_data", "");
    }




    /**
     * Loads the asset cache when the activity is created, so get_resource lookups have data.
     */
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        JsAssetCache.load();
    }
}
