package com.brilara.android.extern.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WXMediaModule extends WXModule {

    @JSMethod(uiThread = false)
    public void media_volume_mute(int mVolume) {

    }
}
