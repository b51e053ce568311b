/*
 * Builds MainActivity and checks that the start page rendered into its container and that startup
 * recorded the global settings and the Weex intent category.
 */
package com.brilara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alibaba.weex.commons.state.WeexUiState;
import com.meltavex.jsbridge.SharedStringStore;
import com.taobao.weex.RenderContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void rendersStartPageWithGlobalSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup container = main.findViewById(R.id.main_container);
        // Exactly one child, and that a RenderContainer, shows the rendered page view was added
        // once.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof RenderContainer);
        assertEquals("android", WeexUiState.getSettings().get("platform"));
        assertEquals("true", WeexUiState.getSettings().get("release"));
        // Settings are stored as strings, so the display width is compared as text.
        assertEquals(String.valueOf(main.getResources().getDisplayMetrics().widthPixels),
                WeexUiState.getSettings().get("displayWidth"));
        assertTrue(WeexUiState.getSettings().containsKey("statusbarHeight"));
        assertEquals("com.brilara.android.intent.category.WEEX", SharedStringStore.getString("CATEGORY_WEEX"));
    }
}
