/*
 * Gives Weex-hosting activities one WXSDKInstance that is created lazily, renders a URL and puts
 * the resulting root view into mContainer through the render listener callbacks. A subclass sets
 * mContainer and calls renderPageByURL, and may also call attachUiState. The activity's resume,
 * pause, destroy, activity-result and permission-result events are then passed on to the current
 * instance. Every forward is skipped while no instance exists, so lifecycle calls made before the
 * first render never reach the engine.
 */
package com.alibaba.weex.commons;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.weex.commons.state.WeexUiState;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

/**
 * Base of the Weex screens: owns the page's instance, renders a URL into the container and
 * passes the activity's lifecycle on to the instance.
 */
public abstract class AbstractWeexActivity extends AppCompatActivity implements IWXRenderListener {
    /**
     * The view the rendered page is placed in; while it is null, onViewCreated drops the page
     * view.
     */
    protected ViewGroup mContainer;
    protected Uri mUri;
    protected WXSDKInstance mInstance;
    /**
     * Kept so that onResume can give WeexUiState the same translucency that attachUiState was
     * given; it stays false until attachUiState runs.
     */
    private boolean translucent;

    /** Creates the page's instance, with this activity as its render listener. */
    protected void createWeexInstance() {
        // An existing instance gets the same destroy call it would get in onDestroy before it is
        // replaced, so calling this twice tears the old instance down first.
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        mInstance.onActivityCreate();
    }

    /** Renders the page at url into the container, calling preRenderPage() first. */
    protected void renderPageByURL(String url) {
        // The first render builds the instance and later renders reuse it.
        if (mInstance == null) {
            createWeexInstance();
        }
        // The hook runs after the instance exists, so an override may configure mInstance before
        // renderByUrl starts.
        preRenderPage();
        mInstance.renderByUrl(url);
    }

    /** Called before each render. */
    protected void preRenderPage() {
    }

    /** Makes this the activity WeexUiState styles, with a translucent status bar or not. */
    protected void attachUiState(boolean translucent) {
        // Stored before registering so the value is still there in onResume, which registers this
        // activity again each time it returns to the foreground.
        this.translucent = translucent;
        WeexUiState.setActivity(this, translucent);
        WeexUiState.applyFullScreenState(this);
    }

    /** Colours the status bar; dark asks for dark icons on it. */
    public void setStatusBarStyle(boolean dark, int color) {
        // The light-status-bar flag exists only from API 23. OR-ing the flag in or masking it out
        // leaves the other system UI flags as they were; for example, dark=true sets only that one
        // bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int vis = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The status bar colour can be set only from API 21, so on older devices this method
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Clearing the container first means a second render replaces the old page view instead of
        // adding another one beside it.
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again makes WeexUiState target this activity after another activity may have
        // registered itself.
        WeexUiState.setActivity(this, translucent);
        if (mInstance != null) {
            mInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        // super runs first, and the instance is then told; the null check is needed because the
        // instance may never have been created.
        super.onDestroy();
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mInstance != null) {
            mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
