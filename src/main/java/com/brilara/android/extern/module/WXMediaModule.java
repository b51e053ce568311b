package com.brilara.android.extern.module;

import com.taobao.weex.a.b_2;
import com.taobao.weex.common.WXModule;

public class WXMediaModule extends WXModule {

    @b_2(a = false)
    public void media_volume_mute(int mVolume) {

    }
}
