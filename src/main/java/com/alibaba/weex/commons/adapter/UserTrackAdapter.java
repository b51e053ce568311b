package com.alibaba.weex.commons.adapter;

import com.taobao.weex.adapter.IWXUserTrackAdapter;

/**
 * The tracking adapter handed to the engine.
 */
public class UserTrackAdapter implements IWXUserTrackAdapter {
}
