/*
 * Stand-in for xUtils, which no registry serves: the handle of a running download (HttpHandler),
 * which its owner may cancel, and (b_3) the callback told of its progress.
 */
package com.lidroid.xutils.d;

public class b_2<T> {
    private volatile boolean cancelled;

    /** Asks the download to stop. */
    public void a() {
        cancelled = true;
    }

    /** Whether the download was asked to stop. */
    public boolean b() {
        return cancelled;
    }

    public interface b_3 {
        void a(long total, long current);
    }
}
