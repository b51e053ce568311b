/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: told of a page that
 * failed to render.
 */
package com.taobao.weex.adapter;

public interface IWXJSExceptionAdapter {
    void onJSException(String instanceId, String errCode, String msg);
}
