/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: the base of a native
 * component; its events go to the page through WXSDKManager.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private final BasicComponentData data;
    private final Set<String> events = new HashSet<>();
    private T hostView;

    /**
     * This stub keeps neither parent nor lazy, unlike Weex's WXComponent, which keeps the parent
     * and returns it from getParent.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData data) {
        this.instance = instance;
        this.data = data;
    }

    public String getInstanceId() {
        return instance.getInstanceId();
    }

    public String getRef() {
        return data.mRef;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public Set<String> getEvents() {
        return events;
    }

    public void addEvent(String type) {
        events.add(type);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, params, null);
    }

    public T getHostView() {
        return hostView;
    }

    public void createView() {
        hostView = initComponentHostView(getContext());
    }

    protected abstract T initComponentHostView(Context context);

    protected boolean setProperty(String key, Object param) {
        return false;
    }

    /**
     * In this stub each attribute reaches only setProperty, whereas Weex also passes attributes to
     * setters annotated with WXComponentProp.
     */
    public void updateProperties(Map<String, Object> attrs) {
        for (Map.Entry<String, Object> attr : attrs.entrySet()) {
            setProperty(attr.getKey(), attr.getValue());
        }
    }

    public void bindData(WXComponent component) {
    }

    public void destroy() {
    }

    public void notifyAppearStateChange(String wxEventType, String direction) {
    }
}
