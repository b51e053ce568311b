/*
 * Shows a detail page with a collapsing toolbar above a Weex page rendered from a bundled script.
 * The toolbar's header image is loaded with Picasso from the launching intent's "imgUrl" extra.
 * onCreate sets up the toolbar and the scroll_linear container, then creates the Weex instance and
 * starts rendering. When the rendered root view arrives in onViewCreated, it is moved into
 * scroll_linear. setWrapContentHeight is applied to the toolbar, the container and the rendered
 * view so each takes its content's height.
 */
package com.brilara.android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.weex.commons.AbstractWeexActivity;
import com.squareup.picasso.Picasso;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;

public class DetailActivity extends AbstractWeexActivity {

    /**
     * Set in onCreate before rendering starts; onViewCreated does nothing while it is null.
     */
    LinearLayout scrollLinear;

    // Makes rendered containers, frames and web views size to their content height.
    private void setWrapContentHeight(View view) {
        if (view instanceof RenderContainer) {
            RenderContainer rc = (RenderContainer) view;
            ViewGroup.LayoutParams params = rc.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            rc.setLayoutParams(params);
            rc.requestLayout();

            // Recurses into the children so nested containers, frames and web views are resized
            // too; any other view type is left as it is.
            for (int i = 0; i < rc.getChildCount(); ++i) {
                setWrapContentHeight(rc.getChildAt(i));
            }
        }

        if (view instanceof FrameLayout) {
            FrameLayout fl = (FrameLayout) view;
            // Frames get new LinearLayout params, full width and content height, which replace
            // whatever params they had before.
            fl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            fl.requestLayout();

            for (int i = 0; i < fl.getChildCount(); ++i) {
                setWrapContentHeight(fl.getChildAt(i));
            }
        }
        else if (view instanceof WebView) {
            WebView wv = (WebView) view;
            // The cast requires the web view's parent to have given it FrameLayout params; any
            // other params type throws ClassCastException here.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wv.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            wv.setLayoutParams(params);
            wv.requestLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the header image draw under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setWrapContentHeight(toolbar);

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.toolbar_layout);
        ImageView toolbarImage = findViewById(R.id.toolbar_img);

        Intent intent = getIntent();

        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // Sets a blank title so no title text is drawn over the header image.
                collapsingToolbar.setTitle(" ");
            }

            Picasso.with(getApplicationContext()).load(intent.getStringExtra("imgUrl"))
                    .into(toolbarImage);
        }

        scrollLinear = findViewById(R.id.scroll_linear);
        setWrapContentHeight(scrollLinear);

        // The instance must exist before renderPageByURL; the rendered view comes back through
        // onViewCreated.
        createWeexInstance();

        renderPageByURL("file://assets/dist/weex/views/detail/app.js");
    }

    @Override
    public void onViewCreated(WXSDKInstance wxsdkInstance, View view) {
        if (view != null && scrollLinear != null) {
            // Only a view not yet attached is moved, so a repeated callback with the same view
            // does not add it to scroll_linear twice.
            if (view.getParent() == null) {
                setWrapContentHeight(view);

                LinearLayout l = new LinearLayout(this);
                l.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                RenderContainer rc = (RenderContainer) view;
                rc.addView(l, params);
                // Child 0 of the container is taken as the rendered root; its children are moved
                // one by one into l, always taking index 0, then the emptied root is removed so l
                // replaces it.
                ViewGroup vg = (ViewGroup) rc.getChildAt(0);
                // Move every child of the original root into the vertical layout.
                while (vg.getChildCount() > 0) {
                    View v = vg.getChildAt(0);
                    vg.removeViewAt(0);
                    l.addView(v);
                }
                rc.removeView(vg);

                // The container goes into scroll_linear, which was set to wrap its content height
                // in onCreate.
                scrollLinear.addView(view);
                scrollLinear.requestLayout();
            }
        }
    }
}
