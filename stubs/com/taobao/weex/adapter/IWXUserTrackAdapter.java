/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: the tracking adapter the
 * host hands the engine. This stand-in reports nothing to it.
 */
package com.taobao.weex.adapter;

public interface IWXUserTrackAdapter {
}
