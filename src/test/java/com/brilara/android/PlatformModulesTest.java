/*
 * Opens home pages in WXPageActivity and calls myparam, event, media and news module methods on
 * their instances, checking what each call changes. The checks cover the shared page stack and
 * in-memory data, global event delivery, the top page's status bar and the finishing of pages.
 * They also cover the intents started for sharing, input, URLs and news detail, and the music
 * stream volume. The page stack is static, so each test starts from an empty one, and the pages a
 * test opens are stacked in the order they were opened.
 */
package com.brilara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.StrictMode;

import com.alibaba.fastjson.JSON;
import com.alibaba.weex.commons.state.PageStack;
import com.meltavex.weex.WXInputActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The "myparam", "event", "media" and "news" modules, called as pages call them. */
@RunWith(RobolectricTestRunner.class)
public class PlatformModulesTest {

    @Before
    public void emptyPageStack() {
        // Without this, pages from earlier tests would stay on the stack and counts such as 2
        // would be off.
        PageStack.clear();
    }

    private WXPageActivity openPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://assets/dist/weex/entries/home/app.js"));
        WXPageActivity activity = Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
        // One module call is made on each new instance before it is returned; its result is
        // dropped.
        Pages.call(Pages.instanceOf(activity), "myparam", "get_data_in_memory", "none");
        return activity;
    }

    @Test
    public void pageStackAndMemoryData() {
        WXSDKInstance first = Pages.instanceOf(openPage());
        WXSDKInstance second = Pages.instanceOf(openPage());
        // The top of the stack is the most recently opened page, second.
        assertEquals(second.getInstanceId(), JSON.parseObject((String) Pages.call(first, "myparam", "top_page_stack"))
                .getString("m_instance_id"));
        // Peeking returns the whole stack, both pages, and removes nothing; the pop below then
        // takes second.
        assertEquals(2, JSON.parseObject((String) Pages.call(first, "myparam", "peek_page_stack"))
                .getJSONArray("page_stack").size());
        assertEquals(second.getInstanceId(), JSON.parseObject((String) Pages.call(first, "myparam", "pop_page_stack"))
                .getString("m_instance_id"));
        Pages.call(first, "myparam", "clear_page_stack");
        assertTrue(PageStack.getPageStack().isEmpty());
        // A status bar change with an empty stack must not throw, and top and pop then answer the
        // string "null".
        Pages.call(first, "myparam", "change_statusbar_style", 1, 10, 20, 30, 255);
        assertEquals("null", Pages.call(first, "myparam", "top_page_stack"));
        assertEquals("null", Pages.call(first, "myparam", "pop_page_stack"));

        Pages.call(first, "myparam", "store_data_in_memory", "user", "u1");
        // Memory data is shared across instances: stored by first and read by second. After
        // deletion it reads as an empty string rather than null.
        assertEquals("u1", Pages.call(second, "myparam", "get_data_in_memory", "user"));
        Pages.call(second, "myparam", "delete_data_in_memory", "user");
        assertEquals("", Pages.call(first, "myparam", "get_data_in_memory", "user"));
    }

    @Test
    public void globalEventsReachRegisteredPages() {
        WXSDKInstance listener = Pages.instanceOf(openPage());
        WXSDKInstance sender = Pages.instanceOf(openPage());
        Pages.call(listener, "myparam", "register_app_global_event", "app_refresh");
        Map<String, Object> params = new HashMap<>();
        params.put("n", 1);
        // The true flag sends the event to registered pages, and sender gets it too without having
        // registered.
        Pages.call(sender, "myparam", "notify_global_event", "app_refresh", params, true);
        assertEquals(1, Pages.received(listener, "app_refresh").size());
        assertEquals(1, Pages.received(sender, "app_refresh").size());

        Pages.call(sender, "myparam", "notify_global_event", "app_refresh", params, false);
        Pages.call(sender, "myparam", "notify_global_event", "local_only", params, true);
        // Neither the false flag nor a type nobody registered adds anything at listener, which
        // still holds 1.
        assertEquals(1, Pages.received(listener, "app_refresh").size());
        assertTrue(Pages.received(listener, "local_only").isEmpty());
    }

    @Test
    public void statusBarStyleAppliesToTopPageOnly() {
        WXPageActivity bottom = openPage();
        WXPageActivity top = openPage();
        // An alpha of 300 ends up as 255, as the expected color shows. The bottom page's call
        // right after leaves top's color as it was.
        Pages.call(Pages.instanceOf(top), "myparam", "change_statusbar_style", 1, 10, 20, 30, 300);
        assertEquals(Color.argb(255, 10, 20, 30), top.getWindow().getStatusBarColor());
        Pages.call(Pages.instanceOf(bottom), "myparam", "change_statusbar_style", 0, 1, 2, 3, 255);
        assertEquals(Color.argb(255, 10, 20, 30), top.getWindow().getStatusBarColor());
    }

    @Test
    public void toHomePopsAllButTheBottomPage() {
        WXPageActivity home = openPage();
        WXPageActivity second = openPage();
        WXPageActivity third = openPage();
        // Of three pages, to_home finishes second and third and keeps home.
        Pages.call(Pages.instanceOf(third), "myparam", "to_home");
        assertFalse(home.isFinishing());
        assertTrue(second.isFinishing());
        assertTrue(third.isFinishing());
    }

    @Test
    public void shareMsgOpensShareSheet() {
        WXPageActivity page = openPage();
        Pages.call(Pages.instanceOf(page), "myparam", "shareMsg", "Title", "About it", "http://app.example/n1", "", "text");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text holds the title, content and link joined by newlines.
        assertEquals("Title\nAbout it\nhttp://app.example/n1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editOpensInputScreen() {
        WXPageActivity page = openPage();
        Pages.Callback callback = new Pages.Callback();
        // The callback comes first, then the hint and the text, which come back as the hint_text
        // and text extras.
        Pages.call(Pages.instanceOf(page), "myparam", "edit", callback, "Say something", "hi");
        Intent input = shadowOf(page).getNextStartedActivity();
        assertEquals(WXInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals("Say something", input.getStringExtra("hint_text"));
        assertEquals("hi", input.getStringExtra("text"));
    }

    @Test
    public void openUrlOpensWeexPageInThisAppOnly() {
        WXPageActivity page = openPage();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        // A browser that takes http VIEW intents is installed. Resolving to WXPageActivity alone
        // then shows that the intent is kept inside this app.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(browser, http);

        Pages.call(Pages.instanceOf(page), "event", "openURL", "//app.example/list.js");
        Intent next = shadowOf(page).getNextStartedActivity();
        // The scheme-relative URL is given http.
        assertEquals("http://app.example/list.js", next.getDataString());
        List<ResolveInfo> targets = page.getPackageManager().queryIntentActivities(next, 0);
        assertEquals(1, targets.size());
        assertEquals(WXPageActivity.class.getName(), targets.get(0).activityInfo.name);

        // The rule Android applies to apps that target N or later.
        StrictMode.enableDeathOnFileUriExposure();
        try {
            Pages.call(Pages.instanceOf(page), "event", "openURL", "file://assets/dist/weex/views/detail/app.js");
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        next = shadowOf(page).getNextStartedActivity();
        assertEquals("file://assets/dist/weex/views/detail/app.js", next.getDataString());
        assertEquals(WXPageActivity.class.getName(), page.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void mediaVolumeMuteSetsStreamVolume() {
        WXPageActivity page = openPage();
        AudioManager audio = (AudioManager) page.getSystemService(Context.AUDIO_SERVICE);
        // Set to 7 first so that a drop to 0 shows the mute took effect.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        Pages.call(Pages.instanceOf(page), "media", "media_volume_mute", 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void newsOpensDetailAndKeepsItsInfo() {
        WXPageActivity page = openPage();
        WXSDKInstance instance = Pages.instanceOf(page);
        Pages.Callback defaults = new Pages.Callback();
        Pages.call(instance, "news", "getDetailInfo", defaults);
        // The callback is read without waiting, because getDetailInfo answers during the call.
        assertEquals("this is a default title", ((Map<?, ?>) defaults.values.get(0)).get("title"));

        Pages.call(instance, "news", "openDetail", "n1", "", "http://app.example/a.png", "http://app.example/n1");
        // An empty title starts no detail screen.
        assertNull(shadowOf(page).getNextStartedActivity());

        Pages.call(instance, "news", "openDetail", "n1", "Rules", "http://app.example/a.png", "http://app.example/n1");
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals("com.shine.android.intent.action.DETAIL", detail.getAction());
        assertEquals("http://app.example/a.png", detail.getStringExtra("imgUrl"));
        Pages.Callback stored = new Pages.Callback();
        Pages.call(instance, "news", "getDetailInfo", stored);
        // A detail that opens is stored, so getDetailInfo then answers with its title instead of
        // the default.
        assertEquals("Rules", ((Map<?, ?>) stored.values.get(0)).get("title"));
    }
}
