/*
 * Stand-in for NiceVideoPlayer, which no registry serves: the player's controls; it keeps the
 * cover image's URL and shows the title.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NiceVideoPlayerController extends FrameLayout {
    private final TextView title;
    private String imageUrl;

    public NiceVideoPlayerController(Context context) {
        super(context);
        title = new TextView(context);
        addView(title);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setImage(String url) {
        imageUrl = url;
    }
}
