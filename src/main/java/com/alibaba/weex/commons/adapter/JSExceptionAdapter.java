/*
 * Receives the engine's script failures for a page instance and writes one error line for each
 * failure to the Weex log.
 */
package com.alibaba.weex.commons.adapter;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.utils.WXLogUtils;

/**
 * Logs the pages that fail to render.
 */
public class JSExceptionAdapter implements IWXJSExceptionAdapter {
    @Override
    public void onJSException(String instanceId, String errCode, String msg) {
        WXLogUtils.e("page " + instanceId + " failed: " + errCode + " " + msg);
    }
}
