/*
 * Runs posted Runnables one at a time, in posting order, on a single dedicated HandlerThread. init
 * must be called before getInstance, which returns null until then. Each init call starts a new
 * thread and replaces the instance without quitting earlier threads.
 */
package com.meltavex.util;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundExecutor {
    private Handler handler = null;
    private HandlerThread thread = null;
    private static BackgroundExecutor instance;

    // 私有的构造函数
    private BackgroundExecutor() {
        if (this.thread == null) {
            this.thread = new HandlerThread("ShineBackgroudThread");
            this.thread.start();
        }
        if (this.handler == null) {
            this.handler = new Handler(this.thread.getLooper());
        }
    }

    public synchronized static void init() {
        instance = new BackgroundExecutor();
    }

    public synchronized static BackgroundExecutor getInstance() {
        return instance;
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void postDelayed(Runnable r, long millis) {
        handler.postDelayed(r, millis);
    }

    public void removeCallback(Runnable r) {
        handler.removeCallbacks(r);
    }
}
