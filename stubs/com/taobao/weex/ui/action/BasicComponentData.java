/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: what a page's DOM says of
 * one component: its ref, type, attributes and the events the page listens for.
 */
package com.taobao.weex.ui.action;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BasicComponentData {
    public final String mRef;
    public final String mComponentType;
    public final Map<String, Object> attrs = new LinkedHashMap<>();
    public final Set<String> events = new HashSet<>();

    public BasicComponentData(String ref, String componentType) {
        mRef = ref;
        mComponentType = componentType;
    }
}
