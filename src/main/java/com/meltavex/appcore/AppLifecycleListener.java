/*
 * Callback contract for the three Application lifecycle events that AppContextHolder sends; each
 * event receives the shared Application.
 */
package com.meltavex.appcore;

import android.app.Application;

public interface AppLifecycleListener {
    // 表示全局唯一的 Application 已经创建
    public void onAppCreate(Application appContext);
    // 表示应用进入前台
    public void onAppStart(Application appContext);
    // 表示应用进入后台
    public void onAppStop(Application appContext);
}
