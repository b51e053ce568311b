/*
 * Runs SplashActivity to the end of its animation and checks the intent it starts. By default that
 * is the full-page action with the home bundle. An http launch URL becomes the intent's data. A
 * deep link's query parameters reach the opened page as an app_web_launch_app event.
 */
package com.brilara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.weex.commons.AppConfig;
import com.meltavex.jsbridge.SharedStringStore;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent runSplash(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Two seconds of looper time let the animation finish, after which the splash must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void animationEndOpensStartPageFullScreen() {
        Intent next = runSplash(new Intent(Intent.ACTION_MAIN));

        assertEquals("com.alibaba.weex.protocol.openurl_fullpage", next.getAction());
        assertEquals("file://assets/dist/weex/entries/home/app.js", next.getStringExtra("bundleUrl"));
        // Resolving through the package manager checks that the action is routed to
        // WXFullPageActivity.
        assertEquals(WXFullPageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void httpStartPageOpensBeforeTheMainScreenRan() throws Exception {
        // Removing the stored CATEGORY_WEEX string and setting the static launchUrl by reflection
        // gives the splash an http start page.
        SharedStringStore.removeString("CATEGORY_WEEX");
        Field launchUrl = AppConfig.class.getDeclaredField("launchUrl");
        launchUrl.setAccessible(true);
        launchUrl.set(null, "http://app.example/home.js");
        Intent next = runSplash(new Intent(Intent.ACTION_MAIN));

        assertEquals("http://app.example/home.js", next.getDataString());
        assertEquals(WXFullPageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
    }

    private WXSDKInstance openPageFromLink(String link) throws Exception {
        Intent next = runSplash(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The full page is built from the splash's intent, as Android would start it.
        WXSDKInstance page = Pages.instanceOf(Robolectric.buildActivity(WXFullPageActivity.class, next).setup().get());
        Pages.call(page, "myparam", "register_app_global_event", "app_web_launch_app");
        // Looper time plus a real pause let the link handling post its event to the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(300);
        return page;
    }

    @Test
    public void deepLinkReachesThePageWithItsParameters() throws Exception {
        WXSDKInstance page = openPageFromLink("schemeexampleapp://app.example?id=7");
        Pages.waitFor(() -> !Pages.received(page, "app_web_launch_app").isEmpty());
        Map<String, Object> params = Pages.received(page, "app_web_launch_app").get(0);
        assertEquals("7", params.get("id"));
        // Once the page reports the link handled, the page opened from a second link gets no
        // event.
        Pages.call(page, "myparam", "web_launch_app_process_finished");

        WXSDKInstance other = openPageFromLink("schemeexampleapp://other.example?id=8");
        assertTrue(Pages.received(other, "app_web_launch_app").isEmpty());
    }
}
