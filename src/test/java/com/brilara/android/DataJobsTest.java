/*
 * Drives the native-repository, resources and myparam modules through a page instance built from
 * MainActivity, against an AppServer started for each test. async waits on a Pages.Callback for
 * the reply, while sync uses the return value directly. Both parse the reply as JSON whose status
 * is 0 on success and -1 on failure, with a msg.
 */
package com.brilara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.meltavex.base.A_PlatformInterface;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import appserver.AppServer;

/** The data jobs: module → repository → native library → app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    private AppServer server;
    private WXSDKInstance page;

    @Before
    public void setUp() throws Exception {
        // The server starts before MainActivity is built, so it is already listening when the page
        // is created.
        server = AppServer.start();
        page = Pages.instanceOf(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @After
    public void tearDown() {
        // The null check is needed because serverDownAnswersTheError stops the server itself and
        // clears the field.
        if (server != null) {
            server.stop();
        }
    }

    private JSONObject async(String method, String json) throws InterruptedException {
        Pages.Callback callback = new Pages.Callback();
        Pages.call(page, "native-repository", method, json, callback);
        // await blocks until the module calls the callback, whose argument is the reply string.
        return JSON.parseObject((String) callback.await());
    }

    private JSONObject sync(String method, Object... args) {
        // The varargs are passed on as the method's arguments, so a generic dispatcher can take an
        // action name before its JSON.
        return JSON.parseObject((String) Pages.call(page, "native-repository", method, args));
    }

    @Test
    public void asyncActionsAnswerFromTheServer() throws Exception {
        // A keyword search returns two companies with c1001 first, and a request without a keyword
        // answers -1 with a fixed message.
        JSONObject found = async("get_company_search", "{\"keyword\":\"brightway\"}");
        assertEquals(0, found.getIntValue("status"));
        assertEquals(2, found.getJSONObject("data").getIntValue("total"));
        assertEquals("c1001", found.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id"));

        JSONObject rejected = async("get_company_search", "{}");
        assertEquals(-1, rejected.getIntValue("status"));
        assertEquals("keyword required", rejected.getString("msg"));

        Pages.Callback callback = new Pages.Callback();
        // The generic async dispatcher takes the action name as its first argument. Adding two of
        // p3 creates an unpaid order of 19.9, which is compared with a 0.001 tolerance because it
        // is a double.
        Pages.call(page, "native-repository", "do_async_do_action", "action_add_order", "{\"product_id\":\"p3\",\"count\":2}", callback);
        JSONObject order = JSON.parseObject((String) callback.await()).getJSONObject("data");
        assertEquals("unpaid", order.getString("status"));
        assertEquals(19.9, order.getDoubleValue("amount"), 0.001);
    }

    @Test
    public void syncActionsAnswerAtOnce() {
        assertEquals(3, sync("get_search_filter_level_data", "{}").getJSONArray("data").size());
        // The sync lookups return three top-level filter levels, zhejiang as the first sub-level
        // under "area", and status -1 for the cache list of an unknown page.
        JSONObject sub = sync("do_sync_get_data", "action_get_search_filter_sub_level_data", "{\"parent_id\":\"area\"}");
        assertEquals("zhejiang", sub.getJSONArray("data").getJSONObject(0).getString("id"));
        assertEquals(-1, sync("get_page_cache_list", "{\"page\":\"nowhere\"}").getIntValue("status"));
    }

    @Test
    public void localStorageRoundTrip() {
        // A stored value reads back; after remove or clear the key reads as status -1, and a set
        // without a key is rejected.
        assertEquals(0, sync("set_storage", "{\"key\":\"token\",\"value\":\"abc\"}").getIntValue("status"));
        assertEquals("abc", sync("get_storage", "{\"key\":\"token\"}").getJSONObject("data").getString("value"));
        assertEquals(0, sync("remove_storage", "{\"key\":\"token\"}").getIntValue("status"));
        assertEquals(-1, sync("get_storage", "{\"key\":\"token\"}").getIntValue("status"));
        sync("set_storage", "{\"key\":\"a\",\"value\":1}");
        assertEquals(0, sync("clear_storage").getIntValue("status"));
        assertEquals(-1, sync("get_storage", "{\"key\":\"a\"}").getIntValue("status"));
        assertEquals(-1, sync("set_storage", "{\"value\":1}").getIntValue("status"));
    }

    @Test
    public void resourcesAndVersionInfo() {
        Map<?, ?> image = JSON.parseObject((String) Pages.call(page, "resources", "get_resource",
                "{\"key\":\"img_home_news\",\"type\":\"img\"}")).getJSONObject("data");
        // Only the file name at the end of the resource URL is checked, so the host part may vary.
        assertTrue(((String) image.get("url")).endsWith("tooopen_sy_208631868843.jpg"));

        JSONObject current = JSON.parseObject((String) Pages.call(page, "resources", "get_current_version_data"));
        // The current build is 102 and the server reports 103 as the newest, so has_new_version is
        // true.
        assertEquals("102", current.getJSONObject("data").getString("build_version"));
        JSONObject related = JSON.parseObject((String) Pages.call(page, "resources", "get_version_related_info"));
        assertTrue(related.getJSONObject("data").getBooleanValue("has_new_version"));
        assertEquals("103", related.getJSONObject("data").getJSONObject("newest").getString("build_version"));
    }

    @Test
    public void syncEventsReachThePage() throws Exception {
        // The page must register for the global event before the server queues a sync event.
        // Delivery is asynchronous, so waitFor polls until the page has received something. The
        // server's sync_news_meta arrives as update_news_meta carrying the same data.
        Pages.call(page, "myparam", "register_app_global_event", "app_notify_service");
        JsonObject meta = new JsonObject();
        meta.addProperty("uuid", "n1");
        server.queueSyncEvent("sync_news_meta", meta);
        Pages.waitFor(() -> !Pages.received(page, "app_notify_service").isEmpty());
        Map<String, Object> event = Pages.received(page, "app_notify_service").get(0);
        assertEquals("update_news_meta", event.get("type"));
        assertEquals("n1", ((Map<?, ?>) event.get("data")).get("uuid"));
    }

    @Test
    public void nativeLibraryAsksPlatformInfoAndAssets() throws Exception {
        // Platform info kind 0 is separated by newlines: the first line is "12", and after it each
        // name is followed by its value on the next line, which is how package and datadir are
        // looked up.
        List<String> app = Arrays.asList(A_PlatformInterface.getPlatformInfo(0).split("\n"));
        assertEquals("12", app.get(0));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), app.get(app.indexOf("package") + 1));
        assertEquals(app.get(app.indexOf("datadir") + 1), JSON.parseObject((String) Pages.call(page, "resources",
                "get_debug_data")).getJSONObject("data").getString("data_dir"));
        // Kinds 1 and 2 are each checked for one name/value pair, with the newlines around it so
        // that only whole lines match.
        assertTrue(A_PlatformInterface.getPlatformInfo(1).contains("\nplatform_os\nandroid\n"));
        assertTrue(A_PlatformInterface.getPlatformInfo(2).contains("\nproject_name\nuniverse\n"));
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "copy/server_address");
        // Copying an existing asset returns true and writes its content, which here starts with a
        // local server address; a missing asset returns false.
        assertTrue(A_PlatformInterface.copyFileAssets("server_address", copy.getPath()));
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).startsWith("http://127.0.0.1:"));
        assertFalse(A_PlatformInterface.copyFileAssets("no_such_asset", copy.getPath() + "2"));
    }

    @Test
    public void serverDownAnswersTheError() throws Exception {
        // With the server stopped first, the call cannot connect, yet the reply still arrives
        // through the callback with status -1 and the connection message.
        server.stop();
        server = null;
        JSONObject reply = async("get_company_detail_detail", "{\"company_id\":\"c1001\"}");
        assertEquals(-1, reply.getIntValue("status"));
        assertTrue(reply.getString("msg").contains("cannot connect"));
    }
}
