/*
 * Seek bar and play/pause overlay built on the platform MediaController, with child views taken
 * from the inflated layout. show makes it visible and starts mShowProgress, which refreshes the
 * seek bar and time labels once per second of playback while visible; mFadeOut hides it after a
 * timeout. While the user drags, the refresh stops and each move seeks the player directly. The
 * full-screen button reports the wanted state through IVideoControllerListener. setMediaPlayer
 * must come before show or any button press, since these read mPlayer, and show makes the view
 * visible only once an anchor view is set.
 */
package com.taobao.weex.ui.view.shine;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.taobao.weex.R;
import com.taobao.weex.utils.shine.DisplayUtil;

import java.util.Formatter;
import java.util.Locale;

public class VideoMediaController extends MediaController implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final Context mContext;
    private MediaPlayerControl mPlayer;
    private View mAnchor;
    private ImageButton mPauseButton;
    private ImageView img_videoShape, img_fullScreentPlay;
    private SeekBar mProgress;
    private TextView tv_duration, tv_currentDuration, tv_line;
    /**
     * mFormatter writes into this builder, so stringForTime empties it before each format.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    private boolean mShowing;
    private boolean mDragging;

    /**
     * Auto-hide delay in milliseconds.
     */
    private static final int sDefaultTimeout = 3000;

    private boolean mFromXml;
    private IVideoControllerListener mVideoControllerListener;
    private LinearLayout layout;
    private View pop_view;

    /**
     * The delegated constructor already calls initView, so it runs twice here; it only detaches
     * the view, hides it and recreates the formatter.
     */
    public VideoMediaController(Context context) {
        this(context, true);
        initView(context);
    }

    public VideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mFromXml = true;
        initView(context);
    }

    public VideoMediaController(Context context, boolean show) {
        super(context);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Detaches from any current parent before hiding.
        ViewGroup p = (ViewGroup) getParent();
        if (p != null) {
            p.removeView(this);
        }

        setVisibility(GONE);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        pop_view = findViewById(R.id.pop_view);
        img_videoShape = findViewById(R.id.img_videoShape);
        layout = findViewById(R.id.layout);

        mPauseButton = findViewById(R.id.img_play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(this);
        }

        img_fullScreentPlay = findViewById(R.id.img_fullScreentPlay);
        // Unlike the pause button, these views are used without a null check, so the layout must
        // contain them.
        img_fullScreentPlay.setOnClickListener(this);

        tv_duration = findViewById(R.id.tv_duration);
        tv_currentDuration = findViewById(R.id.tv_currentDuration);
        tv_line = findViewById(R.id.tv_line);

        mProgress = findViewById(R.id.seekbar);
        mProgress.setOnSeekBarChangeListener(this);
        // 设置背景颜色
        setBackgroundDrawable(new ColorDrawable(0X66000000));
    }

    public void setVideoControllerListener(IVideoControllerListener videoControllerListener) {
        this.mVideoControllerListener = videoControllerListener;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        // Sets the icon to match the new player; when the pause button is absent nothing changes.
        updatePausePlay();
    }

    @Override
    public void setAnchorView(View view) {
        mAnchor = view;
    }

    @Override
    public void show() {
        show(sDefaultTimeout);
    }

    @Override
    public void show(int timeout) {
        // Without an anchor it stays hidden, yet the icon update and progress refresh below still
        // run.
        if (!mShowing && mAnchor != null) {
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            disableUnsupportedButtons();
            setVisibility(VISIBLE);
            mShowing = true;
        }
        updatePausePlay();

        post(mShowProgress);

        // A timeout of 0 keeps it shown until hide; any other value replaces a pending fade with a
        // new one.
        if (timeout != 0) {
            removeCallbacks(mFadeOut);
            postDelayed(mFadeOut, timeout);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void hide() {
        if (mAnchor == null)
            return;

        if (mShowing) {
            // Stops the periodic refresh before hiding, so it won't repost itself.
            try {
                removeCallbacks(mShowProgress);
                setVisibility(GONE);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
    }

    private int setProgress() {
        // Returns 0 without touching the views while dragging, so the thumb stays under the
        // finger.
        if (mPlayer == null || mDragging)
            return 0;

        int l_position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                // Progress is on a 0 to 1000 scale; a position of 30000 ms in 120000 ms gives
                // 1000*30000/120000 = 250. The long multiply avoids int overflow on long videos.
                long pos = (long) 1000 * l_position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // Buffer percent times 10 matches the 0 to 1000 scale, so 40 percent becomes 400.
            mProgress.setSecondaryProgress(percent * 10);
        }
        tv_duration.setText(stringForTime(duration));
        tv_line.setVisibility(View.VISIBLE);
        tv_currentDuration.setText(stringForTime(l_position));
        return l_position;
    }

    private String stringForTime(int timeMs) {
        // 3725000 ms gives 3725 s, that is 1 h, 2 min, 5 s, shown as 1:02:05; 65000 ms has no
        // hours and shows as 01:05.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer.isPlaying()) {
                // Reposts at the next whole second of playback; at position 30250 ms the delay is
                // 1000 - 250 = 750 ms.
                postDelayed(mShowProgress, 1000 - (pos % 1000));
            }
        }
    };

    private void updatePausePlay() {
        if (mPauseButton == null)
            return;

        if (mPlayer.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.weex_video_control_pause);
        } else {
            mPauseButton.setImageResource(R.drawable.weex_video_control_play);
        }
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // A one-hour timeout keeps the controls up for the whole drag.
        show(3600000);

        mDragging = true;
        // Stops the refresh so it doesn't move the thumb against the user.
        removeCallbacks(mShowProgress);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (!fromuser) {
            return;
        }

        // Maps the 0 to 1000 progress back to time; progress 500 of a 120000 ms video seeks to
        // 60000 ms.
        long newposition = (long) mPlayer.getDuration() * progress / 1000;
        mPlayer.seekTo((int) newposition);
        tv_currentDuration.setText(stringForTime((int) newposition));
    }

    @Override
    @Instrumented
    public void onStopTrackingTouch(SeekBar bar) {
        // Analytics hook for the seek bar release.
        VdsAgent.onStopTrackingTouch(this, bar);
        mDragging = false;
        setProgress();
        updatePausePlay();
        show(sDefaultTimeout);

        // Restarts the refresh that was stopped when dragging began.
        post(mShowProgress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so it doesn't reach the views beneath.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        // Returns false so the trackball event still goes to other handlers.
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.img_play_pause) {
            doPauseResume();
            show(sDefaultTimeout);
        } else if (id == R.id.img_fullScreentPlay) {
            // The context must be an Activity for this cast; the requested state is the opposite
            // of the current one.
            boolean isFullScreen = !DisplayUtil.isFullScreen((Activity) mContext);
            if (mVideoControllerListener != null) {
                mVideoControllerListener.onFullScreen(isFullScreen);
                // The icon is swapped only when a listener handled the change.
                int img = isFullScreen ? R.drawable.weex_video_control_windowscreen : R.drawable.weex_video_control_fullscreen;
                img_fullScreentPlay.setImageResource(img);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    /**
     * Hides on touch-down and returns false so the touch still goes on to other handlers.
     */
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mShowing) {
                    hide();
                }
            }
            return false;
        }
    };

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final View.OnClickListener mRewListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            int pos;
            pos = mPlayer.getCurrentPosition();
            // Jumps back 5 seconds; near the start the value can go negative and is passed to
            // seekTo as is.
            pos -= 5000; // milliseconds
            mPlayer.seekTo(pos);
            setProgress();

            show(sDefaultTimeout);
        }
    };

    private final View.OnClickListener mFfwdListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            int pos;
            pos = mPlayer.getCurrentPosition();
            // Jumps forward 15 seconds from the current position.
            pos += 15000; // milliseconds
            mPlayer.seekTo(pos);
            setProgress();

            show(sDefaultTimeout);
        }
    };

    private void disableUnsupportedButtons() {
        try {
            // Disables seeking only when both directions are unsupported, and never enables it
            // again.
            if (mProgress != null && !mPlayer.canSeekBackward() && !mPlayer.canSeekForward()) {
                mProgress.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // The player lacks the seek queries; leave the seek bar as it is.
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reported to accessibility services as the platform MediaController.
        return MediaController.class.getName();
    }

    /**
     * Told the full-screen state the user asked for, true meaning enter full screen.
     */
    public interface IVideoControllerListener {
        void onFullScreen(boolean isFullScreen);
    }
}
