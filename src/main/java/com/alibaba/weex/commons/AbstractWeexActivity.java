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
 * Base of the Weex screens: owns the page's instance v, renders a URL into the container u_4 and
 * passes the activity's lifecycle on to the instance.
 */
public abstract class AbstractWeexActivity extends AppCompatActivity implements IWXRenderListener {
    protected ViewGroup u_4;
    protected Uri y;
    protected WXSDKInstance v;
    private boolean translucent;

    /** Creates the page's instance, with this activity as its render listener. */
    protected void q() {
        if (v != null) {
            v.onActivityDestroy();
        }
        v = new WXSDKInstance(this);
        v.registerRenderListener(this);
        v.onActivityCreate();
    }

    /** Renders the page at url into u_4, calling x() first. */
    protected void c(String url) {
        if (v == null) {
            q();
        }
        x();
        v.renderByUrl(url);
    }

    /** Called before each render. */
    protected void x() {
    }

    /** Makes this the activity WeexUiState styles, with a translucent status bar or not. */
    protected void e(boolean translucent) {
        this.translucent = translucent;
        WeexUiState.setActivity(this, translucent);
        WeexUiState.applyFullScreenState(this);
    }

    /** Colours the status bar; dark asks for dark icons on it. */
    public void setStatusBarStyle(boolean dark, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int vis = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (u_4 != null) {
            u_4.removeAllViews();
            u_4.addView(view);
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
        WeexUiState.setActivity(this, translucent);
        if (v != null) {
            v.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (v != null) {
            v.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (v != null) {
            v.onActivityDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (v != null) {
            v.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (v != null) {
            v.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
