/*
 * Stand-in for NiceVideoPlayer, which no registry serves: the manager of the player that played
 * last, which the host pauses, resumes and releases with its activity.
 */
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {
    private static final NiceVideoPlayerManager instance = new NiceVideoPlayerManager();
    private NiceVideoPlayer current;

    public static NiceVideoPlayerManager instance() {
        return instance;
    }

    void setCurrent(NiceVideoPlayer player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    /** Pauses the current player (the host went to the background). */
    public void suspendNiceVideoPlayer() {
        if (current != null && current.isPlaying()) {
            current.pause();
        }
    }

    /** Resumes the current player if it was paused. */
    public void resumeNiceVideoPlayer() {
        if (current != null && current.isPaused()) {
            current.start();
        }
    }

    /** Stops and forgets the current player. */
    public void releaseNiceVideoPlayer() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    /** Back pressed: a full-screen or tiny player goes back to normal and takes the press. */
    public boolean onBackPressed() {
        if (current != null && (current.isFullScreen() || current.isTinyWindow())) {
            current.exitToNormalScreen();
            return true;
        }
        return false;
    }
}
