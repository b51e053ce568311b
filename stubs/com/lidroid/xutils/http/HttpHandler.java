/*
 * Stand-in for xUtils, which no registry serves: the handle of a running download (HttpHandler),
 * which its owner may cancel, and the callback told of its progress.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    /** Asks the download to stop. */
    public void cancel() {
        cancelled = true;
    }

    /** Whether the download was asked to stop. */
    public boolean isCancelled() {
        return cancelled;
    }

    public interface ProgressCallback {
        void onProgress(long total, long current);
    }
}
