package com.meltavex.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

/**
 * The app counts as background only after delayMillis pass following a pause with no resume in
 * between.
 */
public final class BackgroundManager implements Application.ActivityLifecycleCallbacks {


    // logging tag
    private static final String logTag = "BackgroundManager";
    // background state
    private boolean background = false;
    // listeners for background state
    private final ArrayList<BackgroundListener> listeners = new ArrayList<>();
    // handler for delayed go background
    private final Handler handler = new Handler();
    // delayed go background, milliseconds
    private final long delayMillis;

    public interface BackgroundListener {
        void onBackgroundChanged();
    }

    // background runnable
    private final Runnable delayedBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            setBackground(true);
        }
    };

    // construct manager - delayMillis: timeout in ms to send background switch event after pause
    public BackgroundManager(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    // set background state
    private void setBackground(boolean bValue) {
        LogUtil.debug("setBackground: " + bValue);

        boolean changed = background != bValue;
        background = bValue;
        if (changed) {
            LogUtil.debug("setBackground: state changed");
            // Listeners must not add or remove listeners here, or the loop throws
            // ConcurrentModificationException.
            for (BackgroundListener l : listeners) {
                l.onBackgroundChanged();
            }
        }
    }


    // add listener for background state changes
    public void addListener(BackgroundListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    // return background state
    public boolean isBackground() {
        return background;
    }

    // remove background listener
    public void removeListener(BackgroundListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    // on activity created
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(logTag, "onActivityCreated: " + activity);
    }

    // on activity destroyed
    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.debug("onActivityDestroyed: " + activity);
    }

    // on activity paused
    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.debug("onActivityPaused: " + activity);
        // Moving between activities pauses one and resumes the next; that resume cancels this
        // post. Example: delay 500 ms, next resume after 100 ms, state stays foreground.
        handler.postDelayed(delayedBackgroundRunnable, delayMillis);
    }

    // on activity resumed
    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.debug("onActivityResumed: " + activity);

        // Cancels any pending switch before marking foreground, so a late post cannot flip the
        // state back.
        handler.removeCallbacks(delayedBackgroundRunnable);
        setBackground(false);
    }

    // on activity save state
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogUtil.debug("onActivitySaveInstanceState: " + activity);
    }

    // on activity started
    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(logTag, "onActivityStarted: " + activity);
    }

    // on activity stopped
    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(logTag, "onActivityStopped: " + activity);
    }
}
