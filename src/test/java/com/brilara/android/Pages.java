/*
 * Lets tests act as the Weex host for pages opened under Robolectric. instanceOf pulls the
 * WXSDKInstance out of an activity. call packs the arguments into a JSONArray and passes them to
 * the module manager under that instance's id. received filters the events the instance recorded.
 * Asynchronous answers are collected by Callback and awaited with waitFor, which advances the
 * paused main looper between checks so that posted work can run.
 */
package com.brilara.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.weex.commons.AbstractWeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXModuleManagerUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests do as the Weex host: find a page's instance, call its modules, wait. */
final class Pages {
    private Pages() {
    }

    static WXSDKInstance instanceOf(Activity activity) {
        try {
            // The field is declared on AbstractWeexActivity, so the activity passed in must extend
            // it.
            Field field = AbstractWeexActivity.class.getDeclaredField("mInstance");
            field.setAccessible(true);
            return (WXSDKInstance) field.get(activity);
        } catch (ReflectiveOperationException e) {
            // A lookup failure becomes an AssertionError, so callers fail the test without
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** A page's call of module.method(args), as the engine makes it. */
    static Object call(WXSDKInstance instance, String module, String method, Object... args) {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.add(arg);
        }
        return WXModuleManagerUtil.callModuleMethod(instance.getInstanceId(), module, method, array);
    }

    /** Runs the main looper and waits, up to 10 s, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each round, so a condition still false after 10 s of
            // wall time fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper over 100 ms of looper time. The short real
            // sleep after it lets background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The params of the events of that type the page received. */
    static List<Map<String, Object>> received(WXSDKInstance instance, String type) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (WXSDKInstance.Event event : instance.getReceivedEvents()) {
            if (event.type.equals(type)) {
                result.add(event.params);
            }
        }
        return result;
    }

    /** A page's callback that keeps what it is given. */
    static class Callback implements JSCallback {
        final List<Object> values = new ArrayList<>();

        @Override
        public synchronized void invoke(Object data) {
            values.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Keep-alive calls are recorded like one-off ones, so repeated answers pile up in
            // values.
            invoke(data);
        }

        synchronized int count() {
            return values.size();
        }

        /** The first value, once it came. */
        Object await() throws InterruptedException {
            waitFor(() -> count() > 0);
            synchronized (this) {
                return values.get(0);
            }
        }
    }
}
