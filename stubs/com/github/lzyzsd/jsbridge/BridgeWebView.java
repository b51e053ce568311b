/*
 * Stand-in for JsBridge (lzyzsd), which no registry serves: a WebView whose page has handlers.
 * callHandler sends the page a message naming the handler, the data and a callback id; the page
 * replies through the "bridge" JavaScript interface, response(callbackId, data), and the reply goes
 * to that call's CallBackFunction.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the JsBridge library, this stub has no registerHandler or send, so the page can only
 * answer calls that Java starts.
 */
public class BridgeWebView extends WebView {
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private int nextId;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "bridge");
    }

    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        String callbackId;
        synchronized (callbacks) {
            callbackId = "JAVA_CB_" + (++nextId);
            callbacks.put(callbackId, callback);
        }
        Map<String, String> message = new HashMap<>();
        message.put("handlerName", handlerName);
        message.put("data", data);
        message.put("callbackId", callbackId);
        String json = new Gson().toJson(message);
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + new Gson().toJson(json) + ");");
    }

    @JavascriptInterface
    public void response(String callbackId, String data) {
        CallBackFunction callback;
        synchronized (callbacks) {
            callback = callbacks.remove(callbackId);
        }
        if (callback != null) {
            callback.onCallBack(data);
        }
    }
}
