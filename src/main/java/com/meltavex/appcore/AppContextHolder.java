/*
 * Keeps one process-wide holder for the Application object and passes lifecycle events to each
 * registered AppLifecycleListener. setApplication stores the Application and reports creation only
 * to listeners already registered, so a listener added later never receives onAppCreate.
 * notifyAppStart and notifyAppStop pass the stored Application, which is null until setApplication
 * has run. The listener list is shared state with no locking of its own.
 */
package com.meltavex.appcore;

import android.app.Application;

import java.util.LinkedList;

public class AppContextHolder {
    // 单例变量
    private static AppContextHolder instance = null;
    // 全局的 Application
    private Application application = null;
    // App 生命周期监听器
    private LinkedList<AppLifecycleListener> listeners = new LinkedList<AppLifecycleListener>();

    // 受保护的构造函数
    protected AppContextHolder() {
    }

    // 获取单例
    public static synchronized AppContextHolder getInstance() {
        // The method is synchronized on the class, so two threads making the first call cannot
        // each create a holder.
        if (instance != null) {
            return instance;
        } else {
            instance = new AppContextHolder();
            return instance;
        }
    }

    // 获取全局的上下文
    public Application getApplication() {
        return this.application;
    }

    // 设置 Appliction
    public void setApplication(Application appContext) {
        this.application = appContext;

        for (AppLifecycleListener listener: listeners) {
            listener.onAppCreate(this.application);
        }
    }

    // 添加 Application 生命周期的监听器
    public void addListener(AppLifecycleListener listener) {
        // Duplicates are ignored, so each listener is notified at most once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // 移除 Application 生命周期的监听
    public void removeListener(AppLifecycleListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    // 通知监听器,应用以恢复
    public void notifyAppStart() {
        for (AppLifecycleListener listener: listeners) {

            listener.onAppStart(this.application);
        }
    }

    // 通知监听器,应用停止
    public void notifyAppStop() {
        for (AppLifecycleListener listener: listeners) {
            listener.onAppStop(this.application);
        }
    }
}
