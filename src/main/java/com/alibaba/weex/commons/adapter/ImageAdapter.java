package com.alibaba.weex.commons.adapter;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * The image loader handed to the engine.
 */
public class ImageAdapter implements IWXImgLoaderAdapter {
}
