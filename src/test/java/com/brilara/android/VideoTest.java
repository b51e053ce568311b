/*
 * Tests the weex video component and the video media controller under Robolectric. The first three
 * tests open a page and create a WXVideoNice directly through WXComponentFactory, with autoplay, a
 * volume and start, pause and fail events. They then check the events the page receives and the
 * state of the NiceVideoPlayer host view. The last test inflates the controller layout on its own
 * and drives it with Player, a fake control with fixed times. It checks the play/pause icon, the
 * time labels, the primary and secondary seek bar progress, and a seek made by touch.
 */
package com.brilara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taobao.weex.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.WXComponentFactory;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVideoNice;
import com.taobao.weex.ui.view.shine.VideoMediaController;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Every test uses a fresh activity rendering the same packaged bundle. The page's context is
     * used for the system services and as the component's instance.
     */
    private WXSDKInstance page() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://assets/dist/weex/entries/home/app.js"));
        return Pages.instanceOf(Robolectric.buildActivity(WXPageActivity.class, intent).setup().get());
    }

    private WXVideoNice video(WXSDKInstance page, String src) {
        // Registering start, pause and fail as events is what lets the tests find them later
        // through Pages.received.
        BasicComponentData data = new BasicComponentData("v1", "video");
        data.attrs.put("src", src);
        data.attrs.put("autoPlay", true);
        // wcvolume uses a 0 to 255 scale. The first test expects it mapped onto the music stream's
        // range, so 128 with a stream maximum of 15 gives 1920 / 255 = 7 after integer division.
        data.attrs.put("wcvolume", 128);
        data.events.add("start");
        data.events.add("pause");
        data.events.add("fail");
        // The parent is null, so the component is built without a containing component.
        return (WXVideoNice) WXComponentFactory.newInstance(page, null, data);
    }

    @Test
    public void videoPlaysPausesStopsAndReportsToThePage() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        // 256 KiB of zero bytes in a temp file give the player a readable file: URI as its source.
        Files.write(clip.toPath(), new byte[256 * 1024]);
        WXSDKInstance page = page();
        WXVideoNice video = video(page, Uri.fromFile(clip).toString());
        // autoPlay is set, so the player starts without a play call. The test waits for the first
        // start event, which reports playStatus "play".
        Pages.waitFor(() -> !Pages.received(page, "start").isEmpty());
        assertEquals("play", Pages.received(page, "start").get(0).get("playStatus"));

        AudioManager audio = (AudioManager) page.getContext().getSystemService(Context.AUDIO_SERVICE);
        // The same integer arithmetic as the volume mapping, so the expected value rounds down
        // exactly as the assertion needs.
        assertEquals(128 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 255,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // No wait precedes the pause assertion, so setPlaystatus("pause") must deliver the pause
        // event before it returns.
        video.setPlaystatus("pause");
        assertEquals("pause", Pages.received(page, "pause").get(0).get("playStatus"));
        video.setPlaystatus("stop");
        // After "stop" the host player is back to idle, not just paused.
        assertTrue(((NiceVideoPlayer) video.getHostView()).isIdle());

        video.setPlaystatus("play");
        // "play" after "stop" starts playback again, and the test waits until the player reports
        // it is playing.
        Pages.waitFor(() -> ((NiceVideoPlayer) video.getHostView()).isPlaying());
        video.destroy();
        // destroy on a playing component leaves its player idle.
        assertTrue(((NiceVideoPlayer) video.getHostView()).isIdle());
    }

    @Test
    public void screenModesReachThePageAndBackRestoresNormal() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://assets/dist/weex/entries/home/app.js"));
        // The activity is kept, not just its page, because the test needs onBackPressed and
        // isFinishing.
        WXPageActivity activity = Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
        WXSDKInstance page = Pages.instanceOf(activity);
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[64 * 1024]);
        WXVideoNice video = video(page, Uri.fromFile(clip).toString());
        Pages.waitFor(() -> !Pages.received(page, "start").isEmpty());

        ((NiceVideoPlayer) video.getHostView()).enterFullScreen();
        // Entering fullscreen on the host player sends the page a screenmode event with mode
        // "fullscreen".
        assertEquals("fullscreen", Pages.received(page, "screenmode").get(0).get("mode"));
        // Back while in fullscreen leaves fullscreen and sends a second screenmode event,
        // "normal", instead of finishing the activity.
        activity.onBackPressed();
        assertEquals("normal", Pages.received(page, "screenmode").get(1).get("mode"));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void unreadableSourceFiresFail() throws Exception {
        WXSDKInstance page = page();
        // The path does not exist, so the player cannot open it. The page gets a fail event whose
        // playStatus is "stop".
        video(page, "file:///no/such/clip.mp4");
        Pages.waitFor(() -> !Pages.received(page, "fail").isEmpty());
        assertEquals("stop", Pages.received(page, "fail").get(0).get("playStatus"));
    }

    /** A player as the controller sees it: 1:02:05 long, at 1:05, 40% buffered. */
    static class Player implements MediaController.MediaPlayerControl {
        boolean playing;
        /**
         * Stays -1 until the controller calls seekTo, which shows whether a seek happened.
         */
        int seekedTo = -1;

        public void start() { playing = true; }
        public void pause() { playing = false; }
        /**
         * 3725000 ms is 3725 s, that is 1 h 2 min 5 s, which the controller shows as "1:02:05".
         */
        public int getDuration() { return 3725000; }
        /**
         * 65000 ms is 1 min 5 s. Without an hour part it is shown with two-digit minutes, "01:05".
         */
        public int getCurrentPosition() { return 65000; }
        public void seekTo(int pos) { seekedTo = pos; }
        public boolean isPlaying() { return playing; }
        public int getBufferPercentage() { return 40; }
        public boolean canPause() { return true; }
        public boolean canSeekBackward() { return true; }
        public boolean canSeekForward() { return true; }
        public int getAudioSessionId() { return 0; }
    }

    @Test
    public void controllerTogglesPlayShowsTimesAndSeeks() {
        Context context = Robolectric.buildActivity(WXPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file://assets/dist/weex/entries/home/app.js"))).setup().get();
        VideoMediaController controller = (VideoMediaController) LayoutInflater.from(context)
                .inflate(R.layout.weex_video_media_controller, null);
        Player player = new Player();
        controller.setMediaPlayer(player);
        // Anchoring the controller to itself gives it an anchor without adding another view.
        controller.setAnchorView(controller);
        ImageButton playPause = controller.findViewById(R.id.img_play_pause);

        // Player starts with playing false, so the first click starts it and switches the button
        // to the pause drawable.
        playPause.performClick();
        assertTrue(player.playing);
        assertEquals(R.drawable.weex_video_control_pause, Shadows.shadowOf(playPause.getDrawable()).getCreatedFromResId());
        assertEquals("1:02:05", ((TextView) controller.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("01:05", ((TextView) controller.findViewById(R.id.tv_currentDuration)).getText().toString());
        SeekBar bar = controller.findViewById(R.id.seekbar);
        // Progress is position over duration: 65000 / 3725000 is about 0.01745, within 0.001 of
        // 0.0174.
        assertEquals(0.0174, (double) bar.getProgress() / bar.getMax(), 0.001);
        // Secondary progress follows the 40% buffer, so it is 0.4 of the bar's maximum.
        assertEquals(0.4, (double) bar.getSecondaryProgress() / bar.getMax(), 0.001);

        // A drag to three quarters of the track seeks to about 46:34.
        controller.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laying out 800 px wide gives the bar a real width, so a touch x can be turned into a
        // position.
        controller.layout(0, 0, 800, controller.getMeasuredHeight());
        // Takes three quarters of the track between the bar's left and right padding, since that
        // is where the seek bar maps 0 to max.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        // 0.75 × 3725000 = 2793750 ms, which is 2793.75 s, or 46 min 33.75 s. The 10 s tolerance
        // allows for the pixel and progress rounding of the touch.
        assertEquals(2793750, player.seekedTo, 10000);

        // The second click pauses again and restores the play drawable.
        playPause.performClick();
        assertTrue(!player.playing);
        assertEquals(R.drawable.weex_video_control_play, Shadows.shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }
}
