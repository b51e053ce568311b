/*
 * Stand-in for NiceVideoPlayer (on ijkplayer), which no registry serves. A player is a device:
 * this one decodes no video. It keeps the player's state and drives the listeners: start opens the
 * source on a thread of its own (onPrepared, then the play-status onStart; a source that cannot be
 * opened reports onError), playing reads the source through, and its end reports onCompletion.
 * Pause, stop and the screen modes are reported as the real player reports them; the volume is the
 * media stream's.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NiceVideoPlayer extends FrameLayout {
    /** The play-status listener. */
    public interface PlayStatusCallback {
        void onStart();

        void onPause();

        void onStop();

        void onFullScreen();

        void onNormalScreen();

        void onTinyScreen();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = 6;

    private static final int MODE_NORMAL = 0;
    private static final int MODE_FULL_SCREEN = 1;
    private static final int MODE_TINY_WINDOW = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private final AudioManager audioManager;
    private NiceVideoPlayerController controller;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private PlayStatusCallback statusListener;
    private String url;
    private int playerType;
    private int state = STATE_IDLE;
    private int mode = MODE_NORMAL;
    private int generation;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The type is stored but never read here, whereas the real player uses it to choose between
     * ijkplayer and Android's MediaPlayer when it opens the source.
     */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setController(NiceVideoPlayerController controller) {
        removeAllViews();
        this.controller = controller;
        addView(controller);
    }

    public NiceVideoPlayerController getController() {
        return controller;
    }

    public void setErrorCallback(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setPrepareCallback(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setCompletionCallback(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setPlayStatusCallback(PlayStatusCallback listener) {
        statusListener = listener;
    }

    /** Sets up the source; the headers are not used by this stand-in. */
    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
    }

    /** Start: prepares an idle player, plays a prepared or paused one. */
    public void start() {
        synchronized (lock) {
            if (state == STATE_PREPARED || state == STATE_PAUSED) {
                state = STATE_PLAYING;
                lock.notifyAll();
            } else if (state == STATE_IDLE || state == STATE_COMPLETED || state == STATE_ERROR) {
                state = STATE_PREPARING;
                prepare(++generation);
                return;
            } else {
                return;
            }
        }
        if (statusListener != null) {
            statusListener.onStart();
        }
    }

    /** Pause. */
    public void pause() {
        synchronized (lock) {
            if (state != STATE_PLAYING) {
                return;
            }
            state = STATE_PAUSED;
        }
        if (statusListener != null) {
            statusListener.onPause();
        }
    }

    /** Stop: the source is released and the player is idle again. */
    public void release() {
        synchronized (lock) {
            if (state == STATE_IDLE) {
                return;
            }
            state = STATE_IDLE;
            generation++;
            lock.notifyAll();
        }
        if (statusListener != null) {
            statusListener.onStop();
        }
    }

    /** Whether the player is idle. */
    public boolean isIdle() {
        synchronized (lock) {
            return state == STATE_IDLE;
        }
    }

    public boolean isPlaying() {
        synchronized (lock) {
            return state == STATE_PLAYING;
        }
    }

    public boolean isPaused() {
        synchronized (lock) {
            return state == STATE_PAUSED;
        }
    }

    /** Whether the player is full screen. */
    public boolean isFullScreen() {
        return mode == MODE_FULL_SCREEN;
    }

    /** Whether the player is a tiny window. */
    public boolean isTinyWindow() {
        return mode == MODE_TINY_WINDOW;
    }

    /**
     * Only the mode flag and the callback change here, whereas the real player also moves its view
     * into the activity's content view and turns the screen to landscape.
     */
    public void enterFullScreen() {
        if (mode != MODE_FULL_SCREEN) {
            mode = MODE_FULL_SCREEN;
            if (statusListener != null) {
                statusListener.onFullScreen();
            }
        }
    }

    /**
     * As with full screen, only the flag and the callback change here, whereas the real player
     * also re-hosts its view as a small window.
     */
    public void enterTinyWindow() {
        if (mode != MODE_TINY_WINDOW) {
            mode = MODE_TINY_WINDOW;
            if (statusListener != null) {
                statusListener.onTinyScreen();
            }
        }
    }

    /** Back to the normal size; false if it already was. */
    public boolean exitToNormalScreen() {
        if (mode == MODE_NORMAL) {
            return false;
        }
        mode = MODE_NORMAL;
        if (statusListener != null) {
            statusListener.onNormalScreen();
        }
        return true;
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private void prepare(final int run) {
        NiceVideoPlayerManager.instance().setCurrent(this);
        final String source = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in;
                try {
                    in = open(source);
                } catch (IOException e) {
                    post(run, new Runnable() {
                        @Override
                        public void run() {
                            state = STATE_ERROR;
                            if (errorListener != null) {
                                errorListener.onError(null, -1004, 0);
                            }
                        }
                    });
                    return;
                }
                post(run, new Runnable() {
                    @Override
                    public void run() {
                        state = STATE_PREPARED;
                        if (preparedListener != null) {
                            preparedListener.onPrepared(null);
                        }
                        if (state == STATE_PREPARED) {
                            start();
                        }
                    }
                });
                play(run, in);
            }
        }, "nice-video-player").start();
    }

    /** Reads the source through while playing; its end completes the run. */
    private void play(final int run, InputStream in) {
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                synchronized (lock) {
                    while (run == generation && state != STATE_PLAYING) {
                        lock.wait();
                    }
                    if (run != generation) {
                        return;
                    }
                }
                if (in.read(buffer) < 0) {
                    break;
                }
                Thread.sleep(10);
            }
        } catch (IOException | InterruptedException e) {
            // a source that breaks off ends the run as its end would
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
        post(run, new Runnable() {
            @Override
            public void run() {
                state = STATE_COMPLETED;
                if (completionListener != null) {
                    completionListener.onCompletion(null);
                }
            }
        });
    }

    private void post(final int run, final Runnable action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (run != generation) {
                        return;
                    }
                }
                action.run();
            }
        });
    }

    private InputStream open(String source) throws IOException {
        if (source == null) {
            throw new IOException("no source");
        }
        Uri uri = Uri.parse(source);
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        if ("content".equals(uri.getScheme()) || "android.resource".equals(uri.getScheme())) {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            return in;
        }
        return new URL(source).openStream();
    }
}
