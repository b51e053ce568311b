/*
 * Drives the page's "updater" module against a loopback HTTP server that is started before and
 * stopped after the test. The server returns the fixed PACKAGE bytes for any path under /pkg/ and
 * 404 for every other path. Each download is started with Pages.call and then looked up in
 * TaskManager by the same URL. The test waits for that task to succeed or fail, then drains the
 * main looper before asserting. The single test runs its cases in order on one page: a zip, clean,
 * a 404, an APK of an installed app, and download_sha1.
 */
package com.brilara.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.fenreren.impl.ImplInfo;
import com.fenreren.impl.TaskManager;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * "updater": downloads into the files directory with a progress notification. One test, since the
 * task manager and FileProvider keep the first application's directories for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    /**
     * setUp fills this with the low 8 bits of i * 31. For example, index 9 gives 279, which is
     * stored as 23. Both the server response and the file check use this same array.
     */
    private static final byte[] PACKAGE = new byte[100 * 1024];
    private HttpServer files;
    private String base;
    private WXSDKInstance page;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < PACKAGE.length; i++) {
            PACKAGE[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, which is read back into base. Binding to the
        // loopback address keeps the server off other interfaces.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().startsWith("/pkg/");
            // A length of -1 sends the 404 with no body. For 200 the declared length must equal
            // the PACKAGE bytes written next, or the exchange is cut short.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? PACKAGE.length : -1);
            if (found) {
                exchange.getResponseBody().write(PACKAGE);
            }
            exchange.close();
        });
        files.start();
        base = "http://127.0.0.1:" + files.getAddress().getPort();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://assets/dist/weex/entries/home/app.js"));
        // The page renders a packaged asset bundle. Its context is used for the files directory,
        // the task manager, the package manager and notifications.
        page = Pages.instanceOf(Robolectric.buildActivity(WXPageActivity.class, intent).setup().get());
    }

    @After
    public void tearDown() {
        files.stop(0);
    }

    /**
     * Looks up the task for a URL with the same "" and 0 that download and clean pass after the
     * URL. clean uses this to see that the task was reset.
     */
    private ImplInfo task(String url) {
        return TaskManager.getInstance(page.getContext()).getTask(url, "", 0);
    }

    private ImplInfo download(String method, String url) throws InterruptedException {
        // After the URL come "" and 0, then the notification title, then the extra. The test later
        // checks the title and reads the extra back from the task.
        Pages.call(page, "updater", method, url, "", 0, "BrilaRa 1.0.10", "extra-1");
        ImplInfo task = task(url);
        // Both success and error end the wait, so the 404 case returns too, and the caller asserts
        // which status it got.
        Pages.waitFor(() -> task.getStatus() == ImplInfo.STATUS_SUCCESS || task.getStatus() == ImplInfo.STATUS_ERROR);
        // Runs work posted to the main thread by the finished task before the caller's assertions
        // read notifications or the task's action.
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void downloadsFailuresCleanAndSha1() throws Exception {
        ImplInfo task = download("download", base + "/pkg/update-1.0.10.zip");
        assertEquals(ImplInfo.STATUS_SUCCESS, task.getStatus());
        File file = new File(page.getContext().getFilesDir(), "update-1.0.10.zip");
        assertArrayEquals(PACKAGE, Files.readAllBytes(file.toPath()));
        assertEquals("extra-1", task.getExtra());

        NotificationManager manager = (NotificationManager) page.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each download's notification is looked up under its URL's hashCode, so different URLs
        // have separate notifications.
        Notification shown = shadowOf(manager).getNotification(task.getUrl().hashCode());
        assertEquals("BrilaRa 1.0.10", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS));

        Pages.call(page, "updater", "clean", task.getUrl(), "", 0);
        // After clean, a fresh lookup by the same URL gives a create time of 0, and the downloaded
        // file no longer exists.
        assertEquals(0, task(task.getUrl()).getCreateTime());
        assertTrue(!file.exists());

        // /nothing/ is not under /pkg/, so the server answers 404 and the task ends in
        // STATUS_ERROR.
        ImplInfo failed = download("download", base + "/nothing/here.zip");
        assertEquals(ImplInfo.STATUS_ERROR, failed.getStatus());
        // The failed download still has a notification under its URL's hash, but that notification
        // has no content intent.
        assertNull(shadowOf(manager).getNotification(failed.getUrl().hashCode()).contentIntent);

        // An APK of an app that is installed: its action says Open, and opens that app.
        PackageManager packages = page.getContext().getPackageManager();
        PackageInfo reader = new PackageInfo();
        reader.packageName = "org.example.reader";
        reader.versionName = "2.0";
        // The archive info is registered for the exact path the APK will be saved to, before
        // downloading it, so the package name can be read from the file.
        shadowOf(packages).setPackageArchiveInfo(new File(page.getContext().getFilesDir(), "reader-2.0.apk").getPath(), reader);
        ComponentName readerMain = new ComponentName("org.example.reader", "org.example.reader.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packages).addActivityIfNotPresent(readerMain);
        // An activity with a MAIN/LAUNCHER filter makes org.example.reader look installed and
        // launchable.
        shadowOf(packages).addIntentFilterForActivity(readerMain, launcher);
        ImplInfo apk = download("download", base + "/pkg/reader-2.0.apk");
        assertEquals(page.getContext().getString(R.string.action_open), apk.getActionInfo().getPrimaryText());
        // Calling download again on an already finished APK URL runs the task's action instead,
        // and that action starts readerMain.
        Pages.call(page, "updater", "download", apk.getUrl(), "", 0, "Reader 2.0", "");
        assertEquals(readerMain, shadowOf((Activity) page.getContext()).getNextStartedActivity().getComponent());

        // download_sha1 takes the same arguments as download, but "extra-1" comes back through
        // getSecondaryExtra rather than getExtra.
        ImplInfo checked = download("download_sha1", base + "/pkg/checked.zip");
        assertEquals(ImplInfo.STATUS_SUCCESS, checked.getStatus());
        assertEquals("extra-1", checked.getSecondaryExtra());
    }

}
