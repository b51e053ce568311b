/*
 * Exercises the app's support classes directly. It covers the JS bridge's round trip between
 * native callers and the page, the custom CA check on SSL errors, and asset and file copies. It
 * also covers the foreground and background notifications and the ParamMap, IdGenerator and
 * Preconditions helpers. Each test stands alone, building its own activity, files or listener.
 */
package com.brilara.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.state.IdGenerator;
import com.alibaba.weex.commons.state.ParamMap;
import com.alibaba.weex.commons.state.Preconditions;
import com.brilara.android.extern.asset.AssetCopier;
import com.fenreren.impl.ImplInfo;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.meltavex.appcore.AppContextHolder;
import com.meltavex.appcore.AppLifecycleListener;
import com.meltavex.appcore.CustomCaSsl;
import com.meltavex.jsbridge.JsBridgeManager;
import com.meltavex.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The parts the app offers its callers: JS bridge, CA check, copies, lifecycle, utilities. */
@RunWith(RobolectricTestRunner.class)
public class SupportPartsTest {

    @Test
    public void jsBridgeRoutesCallsToThePageAndRepliesBack() {
        BridgeWebView webView = new BridgeWebView(Robolectric.buildActivity(Activity.class).setup().get());
        JsBridgeManager bridge = new JsBridgeManager();
        // Only getUser is exported, so any other function name is answered with an error.
        bridge.registerExportFuncs("{\"export_funcs\":[\"getUser\"]}");
        final List<String> replies = new ArrayList<>();

        bridge.handleMessage(webView, "{\"func_name\":\"getUser\",\"id\":7}", (err, result) -> replies.add(result));
        String sent = shadowOf(webView).getLastLoadedUrl();
        // The message to the page is a JavaScript call whose argument is a quoted JSON string. The
        // text between the first '(' and the last ')' is parsed once to unquote it, then again as
        // an object.
        String message = (String) JSON.parse(sent.substring(sent.indexOf('(') + 1, sent.lastIndexOf(')')));
        JSONObject call = JSON.parseObject(message);
        assertEquals("app_call_js", call.getString("handlerName"));
        JSONObject data = JSON.parseObject(call.getString("data"));
        assertEquals("getUser", data.getString("func_name"));
        // Answering on the callbackId with the same business_task_id routes the reply back to the
        // handler given to handleMessage.
        webView.response(call.getString("callbackId"),
                "{\"business_task_id\":\"" + data.getString("business_task_id") + "\",\"name\":\"Zhang\"}");
        assertEquals("Zhang", JSON.parseObject(replies.get(0)).getString("name"));

        bridge.handleMessage(webView, "{\"func_name\":\"deleteAll\"}", (err, result) -> replies.add(result));
        // The unknown function is answered at once, without the page, as the second reply.
        JSONObject missing = JSON.parseObject(replies.get(1));
        assertEquals(-1, missing.getIntValue("status"));
        assertEquals("no such a function called deleteAll", missing.getString("data"));
    }

    private static SslError errorFor(String resource) throws Exception {
        try (InputStream in = SupportPartsTest.class.getResourceAsStream(resource)) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            // The error wraps the PEM certificate as SSL_UNTRUSTED, the case that
            // verifyCertificate judges.
            return new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(cert), "https://app.example");
        }
    }

    @Test
    public void customCaTrustsOnlyItsOwnCertificates() throws Exception {
        assertTrue(CustomCaSsl.verifyCertificate(errorFor("/certs/signed-by-ca.pem")));
        assertFalse(CustomCaSsl.verifyCertificate(errorFor("/certs/other.pem")));
    }

    @Test
    public void assetsCopyByteForByte() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] asset;
        try (InputStream in = app.getAssets().open("cacerts.keystore")) {
            asset = in.readAllBytes();
        }
        File out = new File(app.getCacheDir(), "copies");
        assertArrayEquals(asset, Files.readAllBytes(AssetCopier.copyAsset(app, "cacerts.keystore", out).toPath()));
        // A missing asset gives null rather than an exception.
        assertNull(AssetCopier.copyAsset(app, "no_such_asset", out));
        try (InputStream in = app.getAssets().open("dist/weex/entries/home/app.js")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(
                    AssetCopier.copyAsset(app, "dist/weex/entries/home/app.js", out).toPath()));
        }

        // The nested directory does not exist yet, so the copy must create it.
        File target = new File(out, "nested/keystore");
        assertTrue(FileUtils.copyAssetToFile(app, "cacerts.keystore", target));
        assertArrayEquals(asset, Files.readAllBytes(target.toPath()));
        assertFalse(FileUtils.copyAssetToFile(app, "no_such_asset", new File(out, "none")));

        // Each file copy closes its source: the process holds no more descriptors after 20 of them.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertTrue(FileUtils.copyFile(target.getPath(), new File(out, "copy" + i).getPath()));
        }
        // A margin of 5 allows for unrelated descriptors; 20 copies that left their sources open
        // would add about 20.
        assertTrue(new File("/proc/self/fd").list().length < open + 5);
    }

    @Test
    public void backgroundSwitchReachesLifecycleListeners() {
        final List<String> heard = new ArrayList<>();
        AppLifecycleListener listener = new AppLifecycleListener() {
            public void onAppCreate(Application app) { heard.add("create"); }
            public void onAppStart(Application app) { heard.add("start"); }
            public void onAppStop(Application app) { heard.add("stop"); }
        };
        AppContextHolder holder = AppContextHolder.getInstance();
        holder.addListener(listener);
        // The listener is added twice, yet each switch is heard only once in the final list.
        holder.addListener(listener);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause();
        // A 3000 ms wait after a pause is still within the delay, so the resume cancels the
        // background switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        screen.resume();
        assertEquals("a resume within the delay keeps the app in the foreground", "[]", heard.toString());

        screen.pause().stop();
        // A 5500 ms wait after the stop passes the delay, so stop is heard. The single start in
        // the result shows that the resume and the two refreshState calls together produce one
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        screen.resume();
        new ImplInfo().refreshState(screen.get());
        new ImplInfo().refreshState(screen.get());
        holder.removeListener(listener);
        // After removal the explicit notification reaches no one, so nothing follows start.
        holder.notifyAppStart();
        assertEquals("[stop, start]", heard.toString());
    }

    @Test
    public void paramMapIdsAndPreconditions() {
        ParamMap params = new ParamMap();
        params.putString("Width", "0x10");
        params.putBoolean("Visible", true);
        params.putDouble("ratio", 0.5);
        // Keys match without regard to case, and the hex string "0x10" is read as 16.
        assertEquals(16, params.getInt("WIDTH", 0));
        assertTrue(params.getBoolean("visible", false));
        assertEquals(0.5, params.getDouble("RATIO", 0), 0);
        // Missing keys return the given default.
        assertEquals(-3, params.getInt("height", -3));
        assertEquals("dflt", params.getString("missing", "dflt"));
        assertFalse(params.contains("missing"));

        int first = IdGenerator.next();
        // Ids are consecutive.
        assertEquals(first + 1, IdGenerator.next());

        Preconditions.checkNotNull("set", new IllegalStateException());
        IllegalStateException given = new IllegalStateException("no view");
        try {
            Preconditions.checkNotNull(null, given);
            fail();
        } catch (IllegalStateException e) {
            // A null value throws the very exception that was passed in, not a new one.
            assertSame(given, e);
        }
    }
}
