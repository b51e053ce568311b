/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: fetches what the engine
 * loads over http(s), page bundles among it.
 */
package com.taobao.weex.adapter;

import java.io.IOException;

public interface IWXHttpAdapter {
    byte[] fetch(String url) throws IOException;
}
