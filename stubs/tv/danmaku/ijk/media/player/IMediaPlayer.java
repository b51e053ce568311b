/*
 * Stand-in for ijkplayer, which no registry serves: the player's listener types.
 */
package tv.danmaku.ijk.media.player;

/**
 * Only listener types, whereas ijkplayer's interface also declares playback methods.
 */
public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
