/*
 * A method that scripts can call, which turns a URL into a VIEW intent aimed at this package. The
 * intent gets a category when one is read from SharedStringStore.
 */
package com.alibaba.weex.extend.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meltavex.jsbridge.SharedStringStore;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * "event": opens a URL in a new Weex page (WXPageActivity's VIEW filter). The intent is addressed to
 * this app's own package, so no other app gets it and a file:// URI does not leave the app.
 */
public class WXEventModule extends WXModule {

    @JSMethod(uiThread = true)
    public void openURL(String url) {
        // Null or empty URLs are ignored and nothing is started.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (url.startsWith("file://")) {
            intent.putExtra("isLocal", true);
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            builder.append("http:");
        }
        builder.append(url);
        intent.setData(Uri.parse(builder.toString()));
        String category = SharedStringStore.getString("CATEGORY_WEEX");
        // The category is added only when the store holds a non-empty value; MainActivityTest
        // shows startup storing one.
        if (!TextUtils.isEmpty(category)) {
            intent.addCategory(category);
        }
        intent.setPackage(mWXSDKInstance.getContext().getPackageName());
        mWXSDKInstance.getContext().startActivity(intent);
    }
}
