/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: the base of a module,
 * one object per instance, with the activity's lifecycle hooks.
 */
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    /** The engine attaches each new module to its instance, then calls on_sdk_instance_attached. */
    public void setWXSDKInstance(WXSDKInstance instance) {
        mWXSDKInstance = instance;
        on_sdk_instance_attached();
    }

    protected void on_sdk_instance_attached() {
    }

    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
