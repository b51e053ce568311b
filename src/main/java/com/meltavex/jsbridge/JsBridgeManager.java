/*
 * Routes JSON messages from a page in a BridgeWebView. handleMessage either treats a message as
 * the answer to an earlier call, or forwards a named function call to the page and later gives the
 * page's reply to the caller's ResultCallback. Pending callbacks are keyed by string task ids from
 * one counter, and the same counter also numbers the acknowledgements sent back at once. The page
 * supplies its callable names through registerExportFuncs; registerDataFuncs fills a second list
 * that only isDataFunc consults. Every method is synchronized on the instance.
 */
package com.meltavex.jsbridge;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltavex.appcore.ResultCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JsBridgeManager {
    /**
     * The counter only increases; ids are its decimal string form, starting at "0".
     */
    private int nextId = 0;
    // 存放 h5 定义的导出函数
    private ArrayList exportFuncs = new ArrayList();
    // 存放 h5 定义的数据函数
    private ArrayList registeredFuncs = new ArrayList();
    // 待处理的回调函数
    private Map<String, ResultCallback> pendingCallbacks = new HashMap<String, ResultCallback>();

    private synchronized String nextTaskId() {
        String result = String.valueOf(nextId);
        nextId += 1;
        return result;
    }

    /**
     * Stores the callback under a fresh id. The id travels in the outgoing message as
     * business_task_id, and dispatchResponse looks it up there.
     */
    private synchronized String registerCallback(ResultCallback cb) {
        String taskId = this.nextTaskId();
        pendingCallbacks.put(taskId, cb);
        return taskId;
    }

    private synchronized void dispatchResponse(Map<String, Object> msg) {
        // Messages without a business_task_id are ignored.
        if (msg.containsKey("business_task_id")) {
            // Gson parses JSON numbers into Double, so a numeric id 3 would become "3.0" and match
            // no pending key; the id must come back as a JSON string.
            String taskId = msg.get("business_task_id").toString();
            // The id is removed first, so the JSON given to the callback carries only the page's
            // own fields.
            msg.remove("business_task_id");

            // Unknown or already answered ids are dropped, so each callback fires at most once.
            if (!this.hasPendingCallback(taskId)) {
                return;
            }

            ResultCallback func = pendingCallbacks.get(taskId);
            pendingCallbacks.remove(taskId);
            String data = this.toJson(msg);
            String err = "";
            func.call(err, data);
        }
    }

    /**
     * Entries of msg are added after the defaults, so msg can override task_id and status.
     */
    private synchronized Map<String, Object> createTaskMessage(Map<String, Object> msg) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("task_id", this.nextTaskId());
        result.put("status", 0);
        result.putAll(msg);

        return result;
    }

    private synchronized Boolean hasPendingCallback(String taskId) {
        return pendingCallbacks.containsKey(taskId);
    }

    public synchronized Boolean isDataFunc(String funcName) {
        if (registeredFuncs.indexOf(funcName) > -1) {
            return true;
        }

        return false;
    }

    public synchronized Boolean isExportFunc(String funcName) {
        if (exportFuncs.indexOf(funcName) > -1) {
            return true;
        }

        return false;
    }

    public synchronized String buildCallMessage(String funcName, ResultCallback callback) {
        // The funcName argument holds a whole JSON message (handleMessage passes its raw data). It
        // is parsed, tagged with a new business_task_id and serialised again.
        Map<String, Object> msg = this.fromJson(funcName);
        msg.put("business_task_id", this.registerCallback(callback));

        return this.toJson(msg);
    }

    public synchronized String buildPlatformMessage() {
        Map<String, Object> msg = new HashMap<String, Object>();
        msg.put("in_app", true);
        msg.put("platform", "android");
        return this.toJson(msg);
    }

    public synchronized void registerDataFuncs(String dataJson) {
        Map<String, Object> msg = this.fromJson(dataJson);
        if (msg.containsKey("data")) {
            // Gson turns a JSON array into an ArrayList, so "data" must be an array or this cast
            // throws. Each element is stored through toString, so the number 1 is kept as "1.0".
            ArrayList tmpRegisterFuncs = (ArrayList)msg.get("data");
            int size = tmpRegisterFuncs.size();
            for (int i = 0; i < size; i++) {
                String tmpFun = tmpRegisterFuncs.get(i).toString();
                // Names already present are skipped, which keeps the list free of duplicates.
                if (!this.isDataFunc(tmpFun)) {
                    registeredFuncs.add(tmpFun);
                }
            }
        }
    }

    public synchronized void registerExportFuncs(String dataJson) {
        Map<String, Object> msg = this.fromJson(dataJson);
        if (msg.containsKey("export_funcs")) {
            // 对导出函数进行注册
            ArrayList tmpFuncs = (ArrayList)msg.get("export_funcs");
            int size = tmpFuncs.size();
            for (int i = 0; i < size; i++) {
                String tmpFun = tmpFuncs.get(i).toString();
                if (!this.isExportFunc(tmpFun)) {
                    exportFuncs.add(tmpFun);
                }
            }
        }
    }

    /**
     * Answers at once with JSON that holds only a fresh task_id and status 0, such as
     * {"task_id":"5","status":0}.
     */
    public synchronized void respondWithTask(ResultCallback callback) {
        Map<String, Object> dataMsg = new HashMap<String, Object>();
        String data = this.toJson(this.createTaskMessage(dataMsg));
        String err = "";
        callback.call(err, data);
    }

    public synchronized void reportMissingFunction(String funcnName, ResultCallback callback) {
        Map<String, Object> dataMsg = new HashMap<String, Object>();
        String data = "";
        String err = "";

        dataMsg.put("task_id", this.nextTaskId());
        // The failure is reported inside data with status -1 while err stays empty, so callers
        // must read status rather than err.
        dataMsg.put("status", -1);
        data = "no such a function called " + funcnName;
        dataMsg.put("data", data);

        data = this.toJson(dataMsg);
        callback.call(err, data);
    }

    public synchronized Map<String, Object> fromJson(String dataJson) {
        Type t = new TypeToken<Map<String, Object>>(){}.getType();
        // Gson returns null for null or empty input, and every caller here then uses the map, so
        // input must be a JSON object.
        return new Gson().fromJson(dataJson, t);
    }

    public synchronized String toJson(Map<String, Object> data) {
        Type t = data.getClass();
        return new Gson().toJson(data, t);
    }

    public synchronized void handleMessage(BridgeWebView webView, String data, ResultCallback callback) {
        Map<String, Object> msg = this.fromJson(data);
        // A business_task_id marks a reply from the page: the caller gets an immediate task
        // acknowledgement, and the stored callback gets the reply.
        if (msg.containsKey("business_task_id")) {
            this.respondWithTask(callback);
            this.dispatchResponse(msg);
            return;
        }

        // Other messages must carry func_name; without it get returns null and toString throws.
        String funcName = msg.get("func_name").toString();
        if (!this.isExportFunc(funcName)) {
            this.reportMissingFunction(funcName, callback);
            return;
        }

        String callbackData = this.buildCallMessage(data, callback);
        // The page's reply is routed by the business_task_id it echoes back. If the page omits it,
        // the registered callback stays in pendingCallbacks.
        webView.callHandler("app_call_js", callbackData, new CallBackFunction() {
            @Override
            public void onCallBack(String s) {
                Map<String, Object> msg = fromJson(s);
                dispatchResponse(msg);
            }
        });
    }
}
