/*
 * Shows one Weex page full screen. onCreate inflates the layout, creates the Weex instance, picks
 * the page address from the launching intent and renders it, or shows a tip when the CPU is
 * unsupported. Base-class render callbacks toggle a progress bar and a tip text, so the bar stays
 * visible from preRenderPage until success or an exception. Each resume reports a screen view to
 * analytics, and permission results are passed on as a local broadcast.
 */
package com.brilara.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.weex.commons.AbstractWeexActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

public class WXFullPageActivity extends AbstractWeexActivity implements WXSDKInstance.NestedInstanceInterceptor{

    private static final String TAG = "WXFullPageActivity";
    private AlertDialog errorDialog;
    private TextView tipView;
    private ProgressBar progressBar;

    private Tracker tracker;
    private boolean rendered = false;
    private boolean debugMode = WXEnvironment.isApkDebugable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_wxpage);
        // Views are looked up after setContentView because findViewById only finds views in the
        // inflated layout.
        mContainer = findViewById(R.id.container);
        tracker = ((WXApplication)getApplication()).getTracker();
        progressBar = findViewById(R.id.progress);
        tipView = findViewById(R.id.index_tip);
        createWeexInstance();

        Intent intent = getIntent();
        Uri uri = intent.getData();
        Bundle extras = intent.getExtras();
        String url = null;
        // Intent data is the default page address; a non-empty bundleUrl extra is rendered
        // instead.
        if (uri != null) {
            mUri = uri;
        }
        if (extras != null) {
            url = extras.getString("bundleUrl");
            // Below Android N a non-empty bundleUrl also replaces mUri, so mUri matches the
            // rendered address; on N and later mUri keeps the intent data, which may stay null
            // while url is set.
            if (!TextUtils.isEmpty(url) &&  Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mUri = Uri.parse(url);
            }
        }
        // Only when both sources are empty does the activity give up: it shows a toast and
        // finishes without rendering.
        if (mUri == null && TextUtils.isEmpty(url)) {
            Toast toast = Toast.makeText(this, "the uri is empty!", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
            finish();
            return;
        }

        // If the native Weex library cannot run on this CPU, the progress bar is hidden and the
        // tip text explains why; the activity stays open with nothing rendered.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            progressBar.setVisibility(View.INVISIBLE);
            tipView.setText(R.string.cpu_not_support_tip);
            return;
        }

        // Example: a non-empty bundleUrl is rendered as given, while an address from intent data
        // goes through resolveUrl first.
        if (!TextUtils.isEmpty(url)) {
            renderPageByURL(url);
        } else {
            renderPageByURL(resolveUrl(mUri)); // render by the page uri
        }

    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        Log.d(TAG, "Nested Instance created.");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name joins a fixed prefix with the simple class name, so a subclass reports
        // under its own name.
        GrowingIO.getInstance().setPageName(this, "BrilaRa-" + this.getClass().getSimpleName());
        tracker.setScreenName("BrilaRa-" + this.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }
    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * ensure the url is the uri of page
     * for "http/https" scheme
     *
     * @param uri
     */
    private String resolveUrl(Uri uri) {
        // Returns uri.toString() unless the uri is hierarchical with an http or https scheme and
        // has a non-empty _wx_tpl query parameter, in which case that parameter's value becomes
        // the address; other schemes and opaque uris pass through unchanged.
        String url = uri.toString();
        String scheme = uri.getScheme();
        if (uri.isHierarchical() && (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https"))) {
            String _wx_tpl = uri.getQueryParameter("_wx_tpl");
            if (!TextUtils.isEmpty(_wx_tpl)) {
                url = _wx_tpl;
            }
        }
        return url;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are re-sent as a local broadcast with action requestPermission, carrying the
        // request code, permission names and grant results under fixed keys, for any receiver
        // registered with LocalBroadcastManager in this process.
        Intent requestPermission = new Intent("requestPermission");

        requestPermission.putExtra("REQUEST_PERMISSION_CODE", requestCode);
        requestPermission.putExtra("permissions",permissions);
        requestPermission.putExtra("grantResults",grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestPermission);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void preRenderPage() {
        progressBar.setVisibility(View.VISIBLE);
    }



    @Override
    public void onRenderSuccess(WXSDKInstance weexInstance, int width, int height) {
        // Both indicator views are hidden before the base class handles the success.
        progressBar.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        super.onRenderSuccess(weexInstance, width, height);
    }

    @Override
    public void onException(WXSDKInstance weexInstance, String weex_error, String msg) {
        progressBar.setVisibility(View.GONE);
        // The tip view shows the error code; the message text only goes on to the base class.
        tipView.setVisibility(View.VISIBLE);
        tipView.setText("render weex_error:" + weex_error);
        super.onException(weexInstance, weex_error, msg);

    }


}
