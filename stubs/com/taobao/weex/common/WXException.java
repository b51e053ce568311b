/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: a registration error.
 */
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
