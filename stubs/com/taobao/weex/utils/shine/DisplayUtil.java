/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves: display helpers.
 */
package com.taobao.weex.utils.shine;

import android.app.Activity;
import android.view.WindowManager;

public class DisplayUtil {
    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
