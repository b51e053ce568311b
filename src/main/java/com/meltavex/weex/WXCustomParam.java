package com.meltavex.weex;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

/**
 * Both platform hooks are overridden with empty bodies, so edit never invokes its callback.
 */
public class WXCustomParam extends A_ProjectPlatformModule {
    @Override
    @JSMethod(uiThread = true)
    public void edit(JSCallback callback, String type, String text) {

    }

    @Override
    @JSMethod(uiThread = false)
    public void shareMsg(String title, String description, String url, String pictureUrl, String type) {

    }
}
