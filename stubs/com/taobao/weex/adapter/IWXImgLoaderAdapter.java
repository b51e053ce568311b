/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: the image loader the host
 * hands the engine. This stand-in renders no image components, so it calls nothing of it.
 */
package com.taobao.weex.adapter;

public interface IWXImgLoaderAdapter {
}
