/*
 * Lets Weex JS set the music stream to an absolute volume index; it only mutes when passed 0.
 */
package com.brilara.android.extern.module;

import android.content.Context;
import android.media.AudioManager;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WXMediaModule extends WXModule {

    @JSMethod(uiThread = false)
    public void media_volume_mute(int mVolume) {
        AudioManager audioManager = (AudioManager) mWXSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 shows no volume panel and plays no sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
    }
}
