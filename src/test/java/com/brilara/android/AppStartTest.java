/*
 * Checks that starting the app under Robolectric brings up the Weex engine with the app's module,
 * component and platform-engine registrations.
 */
package com.brilara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brilara.android.extern.module.WXDataModule;
import com.meltavex.platform.PlatformEngine;
import com.meltavex.platform.PlatformEngineHolder;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.ui.component.WXVideoNice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startBringsUpEngineAndRegistersModules() {
        // The application object that Robolectric creates must be the app's WXApplication, because
        // the remaining assertions depend on its startup.
        assertTrue(RuntimeEnvironment.getApplication() instanceof WXApplication);
        assertTrue(WXSDKEngine.isInitialized());
        // The module name that pages use for data calls must map to WXDataModule, and "video" must
        // map to WXVideoNice.
        assertEquals(WXDataModule.class, WXSDKEngine.getModuleClass("native-repository"));
        assertEquals(WXVideoNice.class, WXSDKEngine.getComponentClass("video"));
        assertNotNull(PlatformEngineHolder.getInstance().getEngine());
        // Any exception thrown by setup fails the test.
        PlatformEngine.setup();
    }
}
