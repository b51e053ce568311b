/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: makes the component a
 * page's DOM names, as the engine would: the registered class is built, the page's events are
 * added, its view is made, then its attributes are set.
 */
package com.taobao.weex.ui;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public class WXComponentFactory {
    public static WXComponent newInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        Class<?> type = WXSDKEngine.getComponentClass(data.mComponentType);
        if (type == null) {
            return null;
        }
        WXComponent component;
        try {
            component = (WXComponent) type.getConstructor(WXSDKInstance.class, WXVContainer.class,
                    boolean.class, BasicComponentData.class).newInstance(instance, parent, false, data);
        } catch (Exception e) {
            throw new RuntimeException("cannot create component " + data.mComponentType, e);
        }
        for (String event : data.events) {
            component.addEvent(event);
        }
        component.createView();
        component.updateProperties(data.attrs);
        return component;
    }
}
