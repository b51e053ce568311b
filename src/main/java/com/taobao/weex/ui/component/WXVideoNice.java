/*
 * Wraps a NiceVideoPlayer as the host view of a Weex video component and turns its callbacks into
 * Weex events. Attribute values arrive through setProperty, which converts them and passes them to
 * the setters for source, cover image, title, autoplay, play status and volume. The player's
 * error, prepared, completion and status callbacks fire the events fail, finish, start, pause,
 * screenmode, process and ready. The flags mPrepared, mError and mStopped are shared by these
 * callbacks and setPlaystatus, and they decide which play-status commands take effect.
 * initComponentHostView must run before any setter, since the setters dereference mPlayer.
 */
package com.taobao.weex.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.R;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceUtil;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@com.taobao.weex.annotation.Component( lazyload = false )
public class WXVideoNice extends WXComponent<FrameLayout> {
    /**
     * Created in initComponentHostView; setters and callbacks use it without a null check.
     */
    private NiceVideoPlayer mPlayer;
    /**
     * Read by the prepared callback to start playback as soon as a source is ready.
     */
    private boolean        mAutoPlay;
    /**
     * Set by the error callback and cleared only by a later "play" command.
     */
    private boolean mError;
    /**
     * Set when a "stop" command releases the player; cleared again when the next onPrepared
     * arrives.
     */
    private boolean mStopped;

    boolean mPrepared;
    /**
     * Volume on a 0 to 255 scale from the wcvolume attribute; any negative value, including this
     * initial -1, means none was set, so the player's own volume is left alone.
     */
    int m_video_volume = -1;
    @Deprecated
    public WXVideoNice(WXSDKInstance instance,
                       WXVContainer parent,
                       String type,
                       boolean lazy,
                       BasicComponentData basicComponentData) {
        // The type argument is dropped; construction is the same as the four-argument form.
        this(instance, parent, lazy, basicComponentData);
    }

    public WXVideoNice(WXSDKInstance instance,
                       WXVContainer parent,
                       boolean lazy,
                       BasicComponentData basicComponentData) {
        super(instance, parent, lazy, basicComponentData);
    }


    @Override
    public void bindData(WXComponent component) {
        super.bindData(component);
        // Registers the appear event so appear and disappear notifications reach this component.
        addEvent("appear");

    }

    @Override
    public void destroy() {
        super.destroy();
        // Stopping releases the source the player holds.
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Clears mPrepared and sets mError, so setPlaystatus afterwards accepts only "play". Returning
     * true marks the error as handled.
     */
    private IMediaPlayer.OnErrorListener mErrorListener
            = new IMediaPlayer.OnErrorListener(){
        public boolean onError(IMediaPlayer mp,int what,int extra){

            if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+"onError:"+what);

           enable_progress_bar(false);
           mPrepared = false;
           mError = true;
            if( getEvents().contains("fail")){
                // Sends event type "fail" with playStatus "stop" through notify.
                WXVideoNice.this.notify("fail","stop");
            }
            return true;
        }
    };

    private IMediaPlayer.OnPreparedListener mOnPrepareListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+ " onPrepared");
            if(m_video_volume>=0) {
                // Scales the 0 to 255 value to the player's range with integer division; for
                // example 128 with a maximum of 15 gives 128*15/255 = 7.
                int volume = m_video_volume*mPlayer.getMaxVolume()/255;
                mPlayer.setVolume(volume);
            }
            enable_progress_bar(false);

            mPrepared = true;
            // Without autoPlay the prepared source waits for a "play" command.
            if(mAutoPlay)
                mPlayer.start();
            // Clearing the flag lets setPlaystatus accept pause and stop again after a stopped
            // player is replayed.
            mStopped = false;
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+ "onCompletion");
            // Returns to normal size before reporting that playback finished.
            if (mPlayer.isFullScreen() || mPlayer.isTinyWindow()){
                mPlayer.exitToNormalScreen();
            }
            if( getEvents().contains("finish")){
                WXVideoNice.this.notify("finish","stop");
            }
        }

    };



    private NiceVideoPlayer.PlayStatusCallback mPlayListener = new NiceVideoPlayer.PlayStatusCallback() {
        @Override
        public void onStart() {
            if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+ "onStart");
            // The stored volume is applied on every start as well as on prepare, using the same 0
            // to 255 scaling.
            if(m_video_volume>=0) {
                int volume = m_video_volume*mPlayer.getMaxVolume()/255;
                mPlayer.setVolume(volume);
            }
            if( getEvents().contains("start")){
                WXVideoNice.this.notify("start","play");
            }
        }

        @Override
        public void onPause() {

            if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+ "onPause");
            if( getEvents().contains("pause")){
                WXVideoNice.this.notify("pause","pause");
            }
        }

        @Override
        public void onStop() {
            if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+ "onStop");
        }

        @Override
        public void onFullScreen() {
            if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+ "onFullScreen");
            // Screen-mode events carry only the new mode name and go through fireEvent, not
            // notify.
            Map<String, Object> params = new HashMap<>(2);
            params.put("mode", "fullscreen");
            fireEvent("screenmode", params);
        }

        @Override
        public void onNormalScreen() {
            if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+ "onNormalScreen");
            Map<String, Object> params = new HashMap<>(2);
            params.put("mode", "normal");
            fireEvent("screenmode", params);
        }

        @Override
        public void onTinyScreen() {
            if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+ "onTinyScreen");
            Map<String, Object> params = new HashMap<>(2);
            params.put("mode", "tiny");
            fireEvent("screenmode", params);
        }

    };

    @Override
    protected boolean setProperty(String key, Object param) {
        // Each known key returns true even when its value can't be converted, so such values are
        // dropped rather than handed to the superclass.
        switch (key) {
            case "src":
                String src = WXUtils.getString(param, null);
                if (src != null)
                    setSrc(src);
                return true;
            case "autoPlay":
                Boolean autoPlay = WXUtils.getBoolean(param, null);
                if (autoPlay != null)
                    setAutoPlay(autoPlay);
                return true;
            case "playStatus":
                String playStatus = WXUtils.getString(param, null);
                if (playStatus != null)
                    setPlaystatus(playStatus);
                return true;
            case "wcvolume":
                Integer volume = WXUtils.getInteger(param, null);
                if (volume != null)
                    setVolume(volume);
                return true;
            case "image":
                String image = WXUtils.getString(param, null);
                if (image != null)
                    setVideoImage(image);
                return true;
            case "title":
                String title = WXUtils.getString(param, null);
                if (title != null)
                    setVideoTitle(title);
                return true;
        }
        return super.setProperty(key, param);
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        // Ignores an empty source and a host view that has not been created yet.
        if (TextUtils.isEmpty(src) || getHostView() == null) {
            return;
        }

        if (TextUtils.isEmpty(src))
            return;

        mPlayer.setUp(src, null);
    }

    @WXComponentProp(name = "image")
    public void setVideoImage(String src) {
        mPlayer.getController().setImage(src);
    }
    @WXComponentProp(name = "title")
    public void setVideoTitle(String src) {
        mPlayer.getController().setTitle(src);
    }
    /**
     * Fires the event through the SDK manager with playStatus and the current time, plus a second
     * map whose attrs entry carries the same playStatus.
     */
    private void notify(String sub_type,String value){
        Map params = new HashMap(2);
        params.put("playStatus",value);
        params.put("timeStamp", System.currentTimeMillis());
        Map<String, Object> params2 = new HashMap<String, Object>();
        Map subparams = new HashMap();
        subparams.put("playStatus",value);
        params2.put("attrs",subparams);
        WXSDKManager.getInstance().fireEvent(this.getInstanceId(), this.getRef(), sub_type, params, params2);

    }
    @WXComponentProp(name = "autoPlay")
    public void setAutoPlay(boolean auto) {
        mAutoPlay = auto;
        // False only records the flag; it does not pause a player that is already running.
        if (auto) {
            mPlayer.start();
        }
    }
    @WXComponentProp(name = "playStatus")
    public void setPlaystatus(String value) {
        if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+ "setPlaystatus:"+value);
        // While the activity requests any landscape orientation, play-status commands are ignored.
        Activity activity = NiceUtil.scanForActivity(getContext());

        if (activity != null) {
            int orientation = activity.getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                return;
            }
        }

        // In the normal prepared state "play", "pause" and "stop" are honoured; any other value
        // does nothing.
        if(mPrepared&&(!mError)&&(!mStopped)){
            if (value.equals("play")){
                if(mPlayer.isIdle()){
                    // The process event is fired only when the player is idle, before it has begun
                    // loading.
                    enable_progress_bar(true);
                }
                mPlayer.start();
            }
            else if (value.equals("pause"))
                mPlayer.pause();
            else if (value.equals("stop")){
                // Releasing frees the source; after this only "play" is honoured, through the
                // branch below.
                mPlayer.release();
                mStopped = true;
            }

        }else if(mError||mStopped){
            // After an error or a stop only "play" is accepted; it clears mError, while mStopped
            // waits for the next onPrepared. If neither branch applies, the command is dropped.
            if (value.equals("play")){
                mError = false;
                if(mPlayer.isIdle()){
                    enable_progress_bar(true);
                }
                mPlayer.start();
            }
        }



    }

    @WXComponentProp(name = "wcvolume")
    public void setVolume(Integer volume ) {
        // Stored even when negative, so the next prepare or start reapplies it; a negative value
        // leaves the current volume unchanged.
        m_video_volume = volume;
        if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+ "setVolume:"+m_video_volume);
        if(m_video_volume>=0) {
            int real_volume = m_video_volume*mPlayer.getMaxVolume()/255;

            mPlayer.setVolume(real_volume);
        }

    }

    /**
     * The two overloads differ only in the type put under the single "value" key.
     */
    void fire_custom_event(String sub_type,int value){
        Map<String, Object> params = new HashMap<>(2);
        params.put("value", value);
        fireEvent(sub_type, params);
    }

    void fire_custom_event(String sub_type,String value){
        Map<String, Object> params = new HashMap<>(2);
        params.put("value", value);
        fireEvent(sub_type, params);
    }

    /**
     * Reports the indicator through the process event, with -1 to show it and -10 to hide it, and
     * only when a listener for process is registered.
     */
    void enable_progress_bar(boolean enable){

        if(WXEnvironment.isApkDebugable())WXLogUtils.d(getClass().getSimpleName(), mPlayer.toString()+ "enable_progress_bar:"+enable);

        if( enable ){
            if( getEvents().contains("process")){
                fire_custom_event("process",-1);
            }
        }else{
            if( getEvents().contains("process")){
                fire_custom_event("process",-10);
            }
        }
    }

    @Override
    public void notifyAppearStateChange(String wxEventType, String direction) {
        super.notifyAppearStateChange(wxEventType, direction);
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        // Inflated without a parent, and the cast requires the layout's root to be a
        // NiceVideoPlayer.
        mPlayer =  (NiceVideoPlayer)LayoutInflater.from(context).inflate(R.layout.weex_nice_video_player, null);
        mPlayer.setPlayerType(222);
        mPlayer.setClickable(true);
        NiceVideoPlayerController controller = new NiceVideoPlayerController(context);

        mPlayer.setController(controller);
        // These four callbacks are the only links from player state to component events and flags.
        mPlayer.setErrorCallback(mErrorListener);
        mPlayer.setPrepareCallback(mOnPrepareListener);
        mPlayer.setCompletionCallback(mOnCompletionListener);
        mPlayer.setPlayStatusCallback(mPlayListener);
        // Marking the player prepared at creation lets play-status commands work before the first
        // onPrepared callback.
        mPrepared = true;
        if(getEvents().contains("ready")){
            // ready is fired once, as soon as the host view has been built.
            fire_custom_event("ready","default");
        }

        return mPlayer;
    }

}
