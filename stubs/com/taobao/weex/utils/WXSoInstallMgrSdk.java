/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: this stand-in loads no
 * native engine, so every CPU is supported.
 */
package com.taobao.weex.utils;

public class WXSoInstallMgrSdk {
    public static boolean isCPUSupport() {
        return true;
    }
}
