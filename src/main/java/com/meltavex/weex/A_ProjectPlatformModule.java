/*
 * Weex module that exposes native services to page scripts: status bar styling, a page stack kept
 * in PageStack, global events and in-memory key/value data through WeexUiState, logging, and
 * network and version queries. Each attached instance pushes its id onto PageStack. On resume the
 * stack is pruned for this instance and any stored status bar style is reapplied; pause checks the
 * top, and destroy removes the instance from WeexUiState. Sharing and editing are left abstract
 * for subclasses.
 */
package com.meltavex.weex;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.state.PageStack;
import com.alibaba.weex.commons.state.WeexUiState;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXModuleManagerUtil;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.meltavex.util.AppEnvironment;

import java.util.Map;

public abstract class A_ProjectPlatformModule extends WXModule  {

    /**
     * Last status bar style requested through this module instance. initialized stays false until
     * the first update, so resume never applies the zero defaults.
     */
    public static class StatusBarStyle {
        private int mode;
        private int red;
        private int green;
        private int blue;
        private int alpha;
        private boolean initialized = false;

        private StatusBarStyle() {
        }

        private int getMode() {
            return mode;
        }

        private void update(int mode, int red, int green, int blue, int alpha) {
            this.mode = mode;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            this.initialized = true;
        }

        private int getRed() {
            return red;
        }

        private int getGreen() {
            return green;
        }

        private int getBlue() {
            return blue;
        }

        private int getAlpha() {
            return alpha;
        }

        private boolean isInitialized() {
            return initialized;
        }
    }
    private StatusBarStyle statusbar_style_data = new StatusBarStyle();



    /**
     * The style is always stored, but it is applied immediately only when PageStack.isTop accepts this
     * instance. A mode greater than zero is passed on as true.
     */
    @JSMethod(uiThread = true)
    public void change_statusbar_style(int mode, int r, int g, int b, int a) {
        String instance_id = mWXSDKInstance.getInstanceId();
        statusbar_style_data.update(mode, r, g, b, a);
        if (PageStack.isTop(instance_id)) {
            // The argument order differs from this method's own: alpha comes before the three
            // colour channels.
            WeexUiState.setStatusBarColor(mode > 0, a, r, g, b);
        }
    }

    private boolean includePackage(String packageName) {
        String[] packages = {
                "com.tencent.mobileqq",
                "com.tencent.mm",
                "com.sina.weibo",
                "com.facebook.android",
                "www.twitter.android"
        };
        for (String item : packages) {
            if (item.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @JSMethod(uiThread = false)
    public abstract void shareMsg(String title, String description, String thumbnail, String url, String path);

    @JSMethod(uiThread = false)
    public void open_in_browser(String json) {
        // Only the "url" field of the JSON is read; the intent asks for a browsable VIEW activity
        // for that URI.
        com.alibaba.fastjson.JSONObject opened_object = JSON.parseObject(json);
        String url_string = opened_object.getString("url");
        Intent intent = new Intent();
        intent.setData(Uri.parse(url_string));
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        mWXSDKInstance.getContext().startActivity(intent);
        // Set after startActivity, so SchemeLauncher is marked to finish on launch only once the
        // browser intent has been sent.
        SchemeLauncher.setFinishOnLaunch(true);
    }

    @JSMethod(uiThread = false)
    public String get_platform_info() {
        String version_string = AppEnvironment.getVersionString();
        boolean is_release = AppEnvironment.isDebugEnabled();
        JSONObject result = new JSONObject();
        result.put("version", version_string);
        result.put("release", is_release);
        return result.toJSONString();
    }

    @JSMethod(uiThread = false)
    public int isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mWXSDKInstance.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection and yields 0, as does any non-Wi-Fi type; the
        // result is an int, 1 or 0, rather than a boolean.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else {
            return 0;
        }
    }

    @JSMethod(uiThread = false)
    public void log(int severity, String text) {
        // Only severity 0 is logged as an error; every other value, negative ones included, goes
        // to debug.
        if (severity == 0) {
            WXLogUtils.e(text);
        } else {
            WXLogUtils.d(text);
        }
    }

    /**
     * The event always reaches this instance's listeners. It is passed to WeexUiState.fireGlobalEvent only when
     * persistence is requested and the name starts with "app_".
     */
    @JSMethod(uiThread = false)
    public void notify_global_event(String name, Map<String, Object> params, boolean persist_notification) {
        mWXSDKInstance.fireGlobalEventCallback(name, params);
        if (persist_notification && name.startsWith("app_")) {
            WeexUiState.fireGlobalEvent(name, params);
        }
    }

    @JSMethod(uiThread = false)
    public String peek_page_stack() {
        JSONObject page_stack_obj = new JSONObject();
        page_stack_obj.put("page_stack", PageStack.getPageStack());
        return page_stack_obj.toJSONString();
    }

    @JSMethod(uiThread = false)
    public String top_page_stack() {
        return String.valueOf(PageStack.peek());
    }

    @JSMethod(uiThread = false)
    public String pop_page_stack() {
        return String.valueOf(PageStack.pop());
    }

    @JSMethod(uiThread = false)
    public void store_data_in_memory(String key, String value) {
        // No instance id is passed, so keys are not separated per page; a value stored by one page
        // can be read or deleted by another.
        WeexUiState.putOverride(key, value);
    }

    @JSMethod(uiThread = false)
    public void delete_data_in_memory(String key) {
        WeexUiState.removeOverride(key);
    }

    @JSMethod(uiThread = false)
    public String get_data_in_memory(String key) {
        return WeexUiState.getOverride(key);
    }

    /**
     * Calls PageStack.moveLastToFirst() before popping pages, so pop_to_bottom_page sees the stack only after that call.
     */
    @JSMethod(uiThread = false)
    public void clean_background_pages() {
        PageStack.moveLastToFirst();
        pop_to_bottom_page();
    }

    @JSMethod(uiThread = false)
    public void push_page_data(String url) {
        PageStack.setCurrentPath(url);
    }

    @JSMethod(uiThread = true)
    abstract public void edit(JSCallback callback, String path, String data);

    @JSMethod(uiThread = false)
    public Map<String, String> getCustomParam(JSCallback jsCallback) {
        // The settings are delivered to the callback when one is given and are also returned, so
        // callers may use either.
        Map<String, String> settings = WeexUiState.getSettings();
        if (jsCallback != null) {
            jsCallback.invoke(settings);
        }
        return settings;
    }


    /**
     * Pops every entry above the bottom one, from the top down, by calling the navigator module's
     * pop for each entry's instance. With three entries, index 2 and then index 1 are popped and
     * index 0 stays; with one or zero entries nothing happens.
     */
    private void pop_to_bottom_page() {
        int size = PageStack.getPageStack().size();
        if (size > 1) {
            for (int i = size - 1; i >= 1; i--) {
                // The page stack list is fetched again on each step rather than held in a local.
                String instance_id = ((PageStack.PageEntry) PageStack.getPageStack().get(i)).getInstanceId();
                WXModuleManagerUtil.callModuleMethod(instance_id, "navigator", "pop", new JSONArray());
            }
        }
    }

    @JSMethod(uiThread = false)
    public void to_home() {
        pop_to_bottom_page();
    }

    @JSMethod(uiThread = false)
    public void register_app_global_event(String name) {
        // Uses the same app_ prefix rule as notify_global_event; null and other names are ignored
        // without any error.
        if ((name != null) && name.startsWith("app_")) {
            WeexUiState.addInstanceEvent(mWXSDKInstance.getInstanceId(), name);
        }
    }

    /**
     * Clears the whole stack, including the bottom entry that pop_to_bottom_page keeps.
     */
    @JSMethod(uiThread = false)
    public void clear_page_stack() {
        PageStack.clear();
    }

    @JSMethod(uiThread = false)
    public void web_launch_app_process_finished() {
        SchemeLauncher.reset();
    }

    @Override
    protected void on_sdk_instance_attached() {
        // The instance is recorded on the page stack before a pending scheme launch is scheduled.
        PageStack.push(mWXSDKInstance.getInstanceId());
        SchemeLauncher.scheduleLaunch();
    }

    @Override
    public void onActivityDestroy() {
        // Only the instance's WeexUiState data is dropped here; this method does not touch the
        // page stack.
        WeexUiState.removeInstance(mWXSDKInstance.getInstanceId());
    }

    @Override
    public void onActivityResume() {
        // After PageStack.removeByInstanceIdKeepingLast runs for this instance, the stored style
        // is reapplied. A page returning to the front thus restores its last requested colour,
        // even if change_statusbar_style did not apply it while the page was not on top.
        PageStack.removeByInstanceIdKeepingLast(mWXSDKInstance.getInstanceId());
        if (statusbar_style_data.isInitialized()) {
            int mode = statusbar_style_data.getMode();
            int r = statusbar_style_data.getRed();
            int g = statusbar_style_data.getGreen();
            int b = statusbar_style_data.getBlue();
            WeexUiState.setStatusBarColor(mode > 0, statusbar_style_data.getAlpha(), r, g, b);
        }
    }

    @Override
    public void onActivityPause() {
        PageStack.verifyTop(mWXSDKInstance.getInstanceId());
    }
}
