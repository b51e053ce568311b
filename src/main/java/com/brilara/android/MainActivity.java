/*
 * Starts the app's main Weex page. onCreate stores display and build settings in WeexUiState and a
 * set of shared strings in SharedStringStore, then renders the launch URL from AppConfig. All
 * these values are stored before rendering begins. Each onResume reports the screen under the
 * class name to GrowingIO and to the application's shared Google Analytics tracker.
 */
package com.brilara.android;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alibaba.weex.commons.AbstractWeexActivity;
import com.alibaba.weex.commons.AppConfig;
import com.alibaba.weex.commons.state.WeexUiState;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.growingio.android.sdk.collection.GrowingIO;
import com.meltavex.jsbridge.SharedStringStore;

public class MainActivity extends AbstractWeexActivity {

    private Tracker tracker;

    /**
     * Stores strings that other classes look up by key; CATEGORY_WEEX is the one
     * SplashActivity.getCategory() reads back.
     */
    private void configureConstants() {
        SharedStringStore.putString("CATEGORY_WEEX", "com.brilara.android.intent.category.WEEX");

        SharedStringStore.putString("WEIXIN_PAY_AUTHO_DOMAIN", "https://www.sample-app.example");
        SharedStringStore.putString("WEIXIN_PAY_SCHEMA", "weixin://wap/pay?");
        SharedStringStore.putString("ALI_PAY_SCHEMA", "platformapi/startApp");
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels; getIdentifier gives 0 when the
     * resource is not found, and then 0 is returned.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // mContainer belongs to the base activity and is set here before any page is rendered into
        // it.
        mContainer = findViewById(R.id.main_container);

        // Obtain the shared Tracker instance.
        WXApplication application = (WXApplication) getApplication();
        // The tracker is created lazily by the application and shared with other activities;
        // onResume relies on it being set here.
        tracker = application.getTracker();

        Point point = new Point();
        // getSize fills the point with the display size in pixels, stored below as decimal strings
        // such as "1080".
        getWindowManager().getDefaultDisplay().getSize(point);
        WeexUiState.putSetting("platform", "android");
        // Debug builds store "false"; every other build stores "true".
        WeexUiState.putSetting("release", BuildConfig.DEBUG ? "false" : "true");
        WeexUiState.putSetting("displayWidth", Integer.toString(point.x));
        WeexUiState.putSetting("displayHeight", Integer.toString(point.y));
        WeexUiState.putSetting("statusbarHeight", Integer.toString(getStatusBarHeight()));

        configureConstants();

        String url = AppConfig.getLaunchUrl();
        Log.d("--- dev:", url);

        renderPageByURL(url);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both services get the same name, e.g. "SampleApp-MainActivity".
        GrowingIO.getInstance().setPageName(this, "SampleApp-" + this.getClass().getSimpleName());

        tracker.setScreenName("SampleApp-" + this.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    private final Handler handler = new Handler();
}
