/*
 * Opens a home page and drives the scan-code and image-upload modules through the activities they
 * start, delivering results by hand with receiveResult. Replies reach a Pages.Callback as JSON
 * strings that carry status and data. The upload tests go through the module's chooser dialog,
 * with the storage permission granted in one test and refused in the other.
 */
package com.brilara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScanAndImageUploadTest {
    private WXPageActivity openPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://assets/dist/weex/entries/home/app.js"));
        return Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
    }

    @Test
    public void scanCodeReturnsTheScannedCode() {
        WXPageActivity page = openPage();
        Pages.Callback callback = new Pages.Callback();
        Pages.call(Pages.instanceOf(page), "scan-code", "scan_code", "{}", callback);
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(page).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // The callback is invoked during receiveResult, so its value is read without waiting; a
        // cancel gives status -1.
        assertEquals(-1, JSON.parseObject((String) callback.values.get(0)).getIntValue("status"));

        // The same callback is reused, so the second reply lands at index 1.
        Pages.call(Pages.instanceOf(page), "scan-code", "scan_code", "{}", callback);
        scan = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "BR-2019-0114"));
        JSONObject reply = JSON.parseObject((String) callback.values.get(1));
        assertEquals(0, reply.getIntValue("status"));
        // The code comes from the Intents.Scan.RESULT extra, with status 0.
        assertEquals("BR-2019-0114", reply.getJSONObject("data").getString("code"));
    }

    private Pages.Callback chooseFromGallery(WXPageActivity page) {
        Pages.Callback callback = new Pages.Callback();
        Pages.call(Pages.instanceOf(page), "image-upload", "get_upload_image", "{\"crop\":false}", callback);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the dialog the module shows starts the gallery pick, as the next test checks.
        shadowOf(chooser).clickOnItem(0);
        return callback;
    }

    @Test
    public void galleryImageComesBackAsBase64Jpeg() throws Exception {
        WXPageActivity page = openPage();
        // Granted up front so that the pick starts without a permission request.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Pages.Callback callback = chooseFromGallery(page);
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // An 8 by 8 red PNG is served at a content URI, and the gallery result then points to that
        // URI.
        shadowOf(page.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));

        JSONObject reply = JSON.parseObject((String) callback.values.get(0));
        assertEquals(0, reply.getIntValue("status"));
        byte[] jpeg = Base64.decode(reply.getJSONObject("data").getString("img"), Base64.DEFAULT);
        // FF D8 is the JPEG start-of-image marker, so the returned image was re-encoded from the
        // PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void refusedPermissionToastsAndReturnsNothing() {
        WXPageActivity page = openPage();
        shadowOf(page.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Pages.Callback callback = chooseFromGallery(page);
        // With the permission denied, the module asks for it instead of opening the gallery.
        assertTrue(shadowOf(page).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The answer to that request is delivered by hand with PERMISSION_DENIED.
        page.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您没有开启权限", ShadowToast.getTextOfLatestToast());
        // After the toast no reply is sent, so the callback stays empty.
        assertEquals(0, callback.count());
    }
}
