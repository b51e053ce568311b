/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: the live instances by id
 * and the events components fire to their pages.
 */
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public class WXSDKManager {
    private static final WXSDKManager instance = new WXSDKManager();
    private final Map<String, WXSDKInstance> instances = new HashMap<>();

    public static WXSDKManager getInstance() {
        return instance;
    }

    synchronized void add(WXSDKInstance sdkInstance) {
        instances.put(sdkInstance.getInstanceId(), sdkInstance);
    }

    synchronized void remove(String instanceId) {
        instances.remove(instanceId);
    }

    public synchronized WXSDKInstance getSDKInstance(String instanceId) {
        return instanceId == null ? null : instances.get(instanceId);
    }

    public void fireEvent(String instanceId, String ref, String type, Map<String, Object> params,
                          Map<String, Object> domChanges) {
        WXSDKInstance sdkInstance = getSDKInstance(instanceId);
        if (sdkInstance != null) {
            sdkInstance.receive(ref, type, params);
        }
    }
}
