/*
 * Links Weex to a native detail screen: openDetail stores four detail fields in the private
 * "news_detail" preferences and launches the detail intent, and getDetailInfo reads those fields
 * back for JS. That preferences file is the only state the two calls share, so getDetailInfo
 * returns defaults until openDetail has succeeded once.
 */
package com.brilara.android.extern.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

import java.util.HashMap;
import java.util.Map;

public class WXNewsModule extends WXModule {
    /**
     * Implicit action; if no installed activity declares it, startActivity throws
     * ActivityNotFoundException.
     */
    private static final String WEEX_DETAIL_ACTION = "com.shine.android.intent.action.DETAIL";

    @JSMethod(uiThread = false)
    public void getDetailInfo(JSCallback callback){
        Context context = this.mWXSDKInstance.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("news_detail", Context.MODE_PRIVATE);
        Map<String, Object> data = new HashMap<>();
        data.put("uuid", sharedPreferences.getString("uuid", ""));
        // Missing fields come back as empty strings, except title, which falls back to a fixed
        // placeholder.
        data.put("title", sharedPreferences.getString("title", "this is a default title"));
        data.put("imgUrl", sharedPreferences.getString("imgUrl", ""));
        data.put("detailUrl", sharedPreferences.getString("detailUrl", ""));
        callback.invoke(data);
    }

    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void openDetail(String uuid, String title, String imgUrl, String detailUrl) {
        // All four values must be non-empty; if any is null or empty, nothing is stored or opened
        // and JS gets no signal.
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(detailUrl)) {
            Context context = this.mWXSDKInstance.getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("news_detail", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("uuid", uuid);
            editor.putString("title", title);
            editor.putString("imgUrl", imgUrl);
            editor.putString("detailUrl", detailUrl);
            // apply writes to disk in the background but updates in-memory values at once, so a
            // later getDetailInfo already sees them.
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);

            Intent intent = new Intent(WEEX_DETAIL_ACTION);
            intent.putExtra("uuid", uuid);
            intent.putExtra("title", title);
            intent.putExtra("imgUrl", imgUrl);
            intent.putExtra("detailUrl", detailUrl);
            // Required because the Weex instance context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    class DetailInfo {
        String uuid;
        String title;
        String imgUrl;
        String detailUrl;
        public DetailInfo(String uuid, String title, String imgUrl, String detailUrl) {
            this.uuid = uuid;
            this.title = title;
            this.imgUrl = imgUrl;
            this.detailUrl = detailUrl;
        }

        public void update(String uuid, String title, String imgUrl, String detailUrl) {
            this.uuid = uuid;
            this.title = title;
            this.imgUrl = imgUrl;
            this.detailUrl = detailUrl;
        }
    }
}
