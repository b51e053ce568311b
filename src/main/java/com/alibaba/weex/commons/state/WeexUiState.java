/*
 * Holds process-wide UI state shared by Weex pages: settings and overrides as string maps, the
 * event names each instance registered, and the current activity with its translucent flag.
 * setActivity has to run before the status bar methods, because they read the stored activity
 * directly. fireGlobalEvent sends an event to every instance that registered any event and drops
 * the registrations of instances the SDK no longer knows. removeInstance clears an instance from
 * both the event map and PageStack.
 */
package com.alibaba.weex.commons.state;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.weex.commons.AbstractWeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeexUiState {

  private static Map<String, String> settings = new HashMap<>();
  private static Map<String, Map<String, Boolean>> instanceEvents = new HashMap<>();
  private static Map<String, String> overrides = new HashMap<>();

  private static boolean translucent = false;
  private static AbstractWeexActivity activity = null;

  public static String getOverride(String key) {
    String value = overrides.get(key);
    // Returns an empty string for a missing key, so a missing key and an empty value look the
    // same.
    return value == null ? "" : value;
  }

  public static Map<String, String> getSettings() {
    return settings;
  }

  public static void applyFullScreenState(Activity act) {
    boolean fullscreenMode;
    // Full screen is on when FLAG_FULLSCREEN is set on the window or when the last setActivity
    // call passed translucent; both results are stored as "true" or "false" strings.
    fullscreenMode = (act.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;

    fullscreenMode = translucent ? true : fullscreenMode;
    Log.d("debug_weex ", "set full screen:" + fullscreenMode);
    putSetting("fullscreenMode", Boolean.toString(fullscreenMode));
    putSetting("translucentStatusbar", Boolean.toString(translucent));
  }

  public static void setActivity(AbstractWeexActivity ac, boolean translucent) {
    WeexUiState.translucent = translucent;
    WeexUiState.activity = ac;
  }

  public static void putOverride(String key, String value) {
    overrides.put(key, value);
  }

  public static void fireGlobalEvent(String eventName, Map<String, Object> params) {
    List<String> removeList = null;
    // Every registered instance gets the event; the event names stored per instance are not
    // checked here.
    for (String instanceId : instanceEvents.keySet()) {
      WXSDKInstance wx = WXSDKManager.getInstance()
          .getSDKInstance(instanceId);
      if (wx == null) {

        //the instance no longer exists, remember it for cleanup
        if (removeList == null) {
          removeList = new ArrayList<>();
        }
        removeList.add(instanceId);
        continue;
      }
      wx.fireGlobalEventCallback(eventName, params);
    }

    // Stale ids are removed only after the loop, because removing from instanceEvents while
    // iterating its key set would throw ConcurrentModificationException.
    if (removeList != null) {
      for (String key : removeList) {
        WXSDKInstance wx = WXSDKManager.getInstance()
            .getSDKInstance(key);
        if (wx == null) {
          instanceEvents.remove(key);
        }
      }
    }
  }

  public static void applyStatusBar(boolean darkMode, int color) {
    Window w = activity.getWindow();
    // From Lollipop on, the translucent status flag is cleared so the colour takes effect, and
    // darkMode sets the light-status-bar flag, which asks for dark icons. The activity is told
    // about the style on every API level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      int vis = w.getDecorView()
          .getSystemUiVisibility();
      w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      if (darkMode) {
        w.getDecorView()
            .setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        w.setStatusBarColor(color);
      } else {
        w.getDecorView()
            .setSystemUiVisibility(vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        w.setStatusBarColor(color);
      }
    }
    activity.setStatusBarStyle(darkMode, color);
  }

  public static void setStatusBarColor(boolean darkMode, int alpha, int r, int g, int b) {
    // Alpha is clamped to 0..255, e.g. 300 becomes 255; r, g and b are passed to Color.argb
    // unchanged.
    if (alpha > 255) {
      alpha = 255;
    } else if (alpha < 0) {
      alpha = 0;
    }
    applyStatusBar(darkMode, Color.argb(alpha, r, g, b));
  }

  public static void removeOverride(String key) {
    overrides.remove(key);
  }

  public static void putSetting(String key, String value) {
    settings.put(key, value);
  }

  public static void removeInstance(String instanceId) {
    // Drops both the event registrations and every page stack entry for this instance.
    instanceEvents.remove(instanceId);
    PageStack.removeByInstanceId(instanceId);
  }

  public static void addInstanceEvent(String instanceId, String eventName) {
    Map<String, Boolean> events = instanceEvents.get(instanceId);
    // The per-instance map is created on first use; registering the same name twice leaves one
    // entry.
    if (events == null) {
      events = new HashMap<>();
      instanceEvents.put(instanceId, events);
    }
    events.put(eventName, true);
  }

}
