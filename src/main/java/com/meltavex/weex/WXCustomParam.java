/*
 * Implements the platform module's edit and share calls for Weex scripts. edit opens
 * WXInputActivity and turns its confirm or dismiss report into a map for the script callback, and
 * shareMsg hands the text to the system share chooser.
 */
package com.meltavex.weex;

import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class WXCustomParam extends A_ProjectPlatformModule {
    /**
     * Opens the native input screen with type as the hint; the callback gets {"action", "text"},
     * action "confirm" when sent and "dismiss" when closed otherwise.
     */
    @Override
    @JSMethod(uiThread = true)
    public void edit(final JSCallback callback, String type, String text) {
        // The callback object is kept in WXInputActivity's static field until that screen reports
        // once, then it is cleared there.
        mWXSDKInstance.getContext().startActivity(WXInputActivity.createIntent(mWXSDKInstance.getContext(), type, text,
                new WXInputActivity.InputResultCallback() {
                    @Override
                    public void onConfirm(String textContent) {
                        callback.invoke(result("confirm", textContent));
                    }

                    @Override
                    public void onDismiss(String textContent) {
                        callback.invoke(result("dismiss", textContent));
                    }
                }));
    }

    /**
     * For example, confirming "hi" yields a map with action "confirm" and text "hi".
     */
    private static Map<String, Object> result(String action, String text) {
        Map<String, Object> result = new HashMap<>();
        result.put("action", action);
        result.put("text", text);
        return result;
    }

    /**
     * Shares title, description and url as text through the system share sheet.
     */
    @Override
    @JSMethod(uiThread = false)
    public void shareMsg(String title, String description, String url, String pictureUrl, String type) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // For example, title T, description D and url U give the text "T\nD\nU".
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
        Intent chooser = Intent.createChooser(send, title);
        // NEW_TASK lets the chooser start even when the instance context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mWXSDKInstance.getContext().startActivity(chooser);
    }
}
