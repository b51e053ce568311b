/*
 * Stand-in for NiceVideoPlayer, which no registry serves: the manager of the player that played
 * last, which the host pauses, resumes and releases with its activity.
 */
package com.xiao.nicevideoplayer;

public class f {
    private static final f instance = new f();
    private NiceVideoPlayer current;

    public static f a() {
        return instance;
    }

    void setCurrent(NiceVideoPlayer player) {
        if (current != null && current != player) {
            current.d();
        }
        current = player;
    }

    /** Pauses the current player (the host went to the background). */
    public void b() {
        if (current != null && current.isPlaying()) {
            current.c();
        }
    }

    /** Resumes the current player if it was paused. */
    public void c() {
        if (current != null && current.isPaused()) {
            current.a();
        }
    }

    /** Stops and forgets the current player. */
    public void d() {
        if (current != null) {
            current.d();
            current = null;
        }
    }

    /** Back pressed: a full-screen or tiny player goes back to normal and takes the press. */
    public boolean e() {
        if (current != null && (current.n() || current.o())) {
            current.r();
            return true;
        }
        return false;
    }
}
