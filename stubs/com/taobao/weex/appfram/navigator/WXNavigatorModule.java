/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: the engine's own
 * "navigator" module; pop closes the page, that is, finishes the activity of its instance.
 */
package com.taobao.weex.appfram.navigator;

import android.app.Activity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {
    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            ((Activity) mWXSDKInstance.getContext()).finish();
        }
        if (callback != null) {
            callback.invoke("WX_SUCCESS");
        }
    }
}
