/*
 * Stand-in for JsBridge (lzyzsd), which no registry serves: receives the page's reply.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
