/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: a container of a nested
 * instance.
 */
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
