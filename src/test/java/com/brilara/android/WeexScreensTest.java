/*
 * Opens the app's weex screens under Robolectric and checks what they render and pass on. A
 * loopback server, restarted for each test, serves a one-line Vue bundle at /page.js and answers
 * 404 for every other path. Pages can therefore be pointed either at a served bundle or at a
 * missing one. WXPageActivity is tested with a served bundle, a missing bundle, no URI and a
 * permission result. WXFullPageActivity, DetailActivity and TransparentActivity are each built
 * from their own intent or none.
 */
package com.brilara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeexScreensTest {
    private HttpServer bundles;
    private String base;

    @Before
    public void serveBundles() throws Exception {
        bundles = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bundles.createContext("/", exchange -> {
            // The body is only the framework header comment. It is enough for the page test to see
            // a RenderContainer added.
            byte[] body = "// { \"framework\": \"Vue\" }".getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/page.js");
            // A length of -1 sends 404 with no body. For 200 the declared length must equal the
            // bytes written.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        bundles.start();
        base = "http://127.0.0.1:" + bundles.getAddress().getPort();
    }

    @After
    public void stopServing() {
        bundles.stop(0);
    }

    private WXPageActivity open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Every page opened here carries the WEEX category. The no-URI test builds its intent
        // without this helper.
        intent.addCategory("com.brilara.android.intent.category.WEEX");
        return Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
    }

    @Test
    public void pageRendersServedUrlAndHearsConnectivity() throws Exception {
        // index.html itself would get 404. The page renders the bundle named by _wx_tpl, as the
        // bundle URL assertion below confirms.
        WXPageActivity page = open(base + "/index.html?_wx_tpl=" + Uri.encode(base + "/page.js"));
        ViewGroup container = page.findViewById(R.id.container);
        // Rendering finishes after setup, so the test waits for the single child. After that the
        // progress view must be gone.
        Pages.waitFor(() -> container.getChildCount() == 1);
        assertTrue(container.getChildAt(0) instanceof RenderContainer);
        assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
        assertEquals(base + "/page.js", Pages.instanceOf(page).getBundleUrl());

        // A system connectivity broadcast should reach the page as a connectivity_change event.
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pages.waitFor(() -> !Pages.received(Pages.instanceOf(page), "connectivity_change").isEmpty());
    }

    @Test
    public void pageShowsErrorTipWhenBundleFails() throws Exception {
        // missing.js gets 404, so rendering fails, and the tip shows a message starting with
        // "render weex_error:".
        WXPageActivity page = open(base + "/missing.js");
        TextView tip = page.findViewById(R.id.index_tip);
        Pages.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertTrue(tip.getText().toString().startsWith("render weex_error:"));
    }

    @Test
    public void pageWithoutUriToastsAndFinishes() {
        // An empty Intent has no data URI, so the activity finishes during setup and shows the
        // toast.
        WXPageActivity page = Robolectric.buildActivity(WXPageActivity.class, new Intent()).setup().get();
        assertTrue(page.isFinishing());
        assertEquals("the uri is empty!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagePassesPermissionResultsOn() {
        WXPageActivity page = open("file://assets/dist/weex/entries/home/app.js");
        // Collects every local requestPermission broadcast, so the test can count them.
        final List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("requestPermission"));
        // Request code 3 with result 0 (PackageManager.PERMISSION_GRANTED) for the camera should
        // be rebroadcast locally.
        page.onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{0});
        // LocalBroadcastManager delivers through the main looper, so it is idled before counting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        // The request code travels as the REQUEST_PERMISSION_CODE extra. The -1 default would show
        // the extra was missing.
        assertEquals(3, heard.get(0).getIntExtra("REQUEST_PERMISSION_CODE", -1));
    }

    @Test
    public void fullPageRendersBundleUrl() {
        Intent intent = new Intent("com.alibaba.weex.protocol.openurl_fullpage");
        intent.putExtra("bundleUrl", "file://assets/dist/weex/entries/home/app.js");
        // The full page takes its bundle from the bundleUrl extra. The asset bundle has rendered
        // by the end of setup, so no wait is needed.
        WXFullPageActivity page = Robolectric.buildActivity(WXFullPageActivity.class, intent).setup().get();
        ViewGroup container = page.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        assertEquals(View.GONE, page.findViewById(R.id.index_tip).getVisibility());
    }

    @Test
    public void detailRendersIntoScrollingList() {
        Intent intent = new Intent("com.shine.android.intent.action.DETAIL");
        intent.putExtra("imgUrl", base + "/header.png");
        // Resolving the DETAIL action through the package manager checks that the manifest routes
        // it to DetailActivity.
        assertEquals(DetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        LinearLayout list = detail.findViewById(R.id.scroll_linear);
        // The detail screen renders into scroll_linear as one RenderContainer, whose first child
        // is a vertical LinearLayout.
        assertEquals(1, list.getChildCount());
        RenderContainer rendered = (RenderContainer) list.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) rendered.getChildAt(0)).getOrientation());
    }

    @Test
    public void transparentActivityTracksAndFinishes() {
        // Built with no intent at all. The activity still gets the application's tracker and
        // finishes during setup.
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        assertNotNull(((WXApplication) activity.getApplication()).getTracker());
        assertTrue(activity.isFinishing());
        // Its theme is translucent and has no action bar, so nothing visible is left while it
        // finishes.
        assertTrue(activity.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        assertNull(activity.getSupportActionBar());
    }
}
