/*
 * Shows a splash screen that scales and spins a view for 1.5 seconds, then opens the launch URL
 * from AppConfig in another activity. SchemeLauncher.launchOrRedirect is handed WXFullPageActivity
 * before the splash layout is set. When the animation ends, the URL is packed into an intent, as
 * data or as a bundleUrl extra depending on its scheme and the SDK level, and the splash finishes.
 * getCategory supplies the intent category read from SharedStringStore.
 */
package com.brilara.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.alibaba.weex.commons.AppConfig;
import com.meltavex.jsbridge.SharedStringStore;
import com.meltavex.weex.SchemeLauncher;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static, so the category is kept for the life of the process. Only a non-empty value is
     * cached (the store gives "" for a missing key), so a missing one is looked up again next time.
     */
    private static String cachedCategory = null;

    private String getCategory() {
        if (cachedCategory == null) {
            String category = SharedStringStore.getString("CATEGORY_WEEX");

            if (!TextUtils.isEmpty(category)) {
                cachedCategory = category;
                return category;
            }

            return category;
        }

        return cachedCategory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchemeLauncher.launchOrRedirect(this, WXFullPageActivity.class);

        setContentView(R.layout.activity_splash);

        View splashView = findViewById(R.id.fullscreen_content);
        // Grows from nothing to full size around the view's centre, 0.5 of its own width and
        // height.
        ScaleAnimation sa = new ScaleAnimation(0.f, 1.f, 0.f, 1.f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // Turns one full revolution around the same centre; in one set, both run together for the
        // 1500 ms set below.
        RotateAnimation ra = new RotateAnimation(0.f, 360.f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        // false makes each animation keep its own interpolator instead of sharing the set's.
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(sa);
        as.addAnimation(ra);
        as.setDuration(1500);
        as.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String url = AppConfig.getLaunchUrl();

                // An empty launch URL starts nothing and leaves the splash on screen.
                if (! TextUtils.isEmpty(url)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // Remote URLs on any SDK, and file URLs below Android N, go as intent data;
                    // file URLs on N and later go only as the bundleUrl extra, with no data.
                    if (! url.startsWith("file://") || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        StringBuilder builder = new StringBuilder();
                        if (url.startsWith("file://")) {
                            intent.putExtra("isLocal", true);
                        } else if (! url.startsWith("http://") && ! url.startsWith("https://")) {
                            builder.append("http:");
                        }

                        builder.append(url);
                        intent.setData(Uri.parse(builder.toString()));
                        // Until MainActivity has stored the category the intent goes without it.
                        String category = getCategory();
                        if (!TextUtils.isEmpty(category)) {
                            intent.addCategory(category);
                        }
                    } else {
                        intent.setAction("com.alibaba.weex.protocol.openurl");
                        intent.putExtra("isLocal", true);
                        intent.putExtra("bundleUrl", url);
                    }

                    // Both branches end with this action; NEW_TASK starts the page in a new task,
                    // and finish() removes the splash so Back does not return to it.
                    intent.setAction("com.alibaba.weex.protocol.openurl_fullpage");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        splashView.startAnimation(as);
    }
}
