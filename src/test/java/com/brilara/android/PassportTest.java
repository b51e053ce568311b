/*
 * Drives the passport module from one page through a whole session. It checks the signed-out
 * answers, then a login refused while no app server runs, then a login with the server up. After
 * that login it checks the global event, the profile and the signature. State carries from step to
 * step, so the order of the steps matters.
 */
package com.brilara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltavex.passport.PassportAPI;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import appserver.AppServer;

/**
 * "passport": the sign-in stand-in's account is bound through the repository (native library and
 * app server) before the page hears of it. One test: the sign-in state lives for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportTest {

    /**
     * The profile comes back only through the callback, so the helper waits for its first value.
     */
    private Map<?, ?> profile(WXSDKInstance page) throws InterruptedException {
        Pages.Callback callback = new Pages.Callback();
        Pages.call(page, "passport", "get_passport_profile", callback);
        return (Map<?, ?>) callback.await();
    }

    private Map<?, ?> sign(WXSDKInstance page) throws InterruptedException {
        Pages.Callback callback = new Pages.Callback();
        Pages.call(page, "passport", "sign", callback, "http://app.example/api/orders");
        return (Map<?, ?>) callback.await();
    }

    @Test
    public void loginBindsAccountThenProfileAndSign() throws Exception {
        WXSDKInstance page = Pages.instanceOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Registered before any login so that the passport event later reaches this page.
        Pages.call(page, "myparam", "register_app_global_event", "app_passport_event");
        assertEquals(false, Pages.call(page, "passport", "is_login"));
        assertEquals("", profile(page).get("openid"));
        assertEquals("-1", sign(page).get("errcode"));

        // The server is down: the binding answers a negative status, so the login does not stand.
        Pages.Callback refused = new Pages.Callback();
        Pages.call(page, "passport", "passport_login_in_command", refused, false);
        // A refusal leaves nothing to wait for. The fixed real pause gives the attempt time before
        // the checks that no callback, login or event followed.
        Thread.sleep(1500);
        assertEquals(0, refused.count());
        assertFalse(PassportAPI.getInstance().isLogin());
        assertTrue(Pages.received(page, "app_passport_event").isEmpty());

        // Started only now so the first attempt meets no server; the finally block stops it for
        // whatever runs next.
        AppServer server = AppServer.start();
        try {
            Pages.Callback callback = new Pages.Callback();
            Pages.call(page, "passport", "passport_login_in_command", callback, false);
            Map<?, ?> login = (Map<?, ?>) callback.await();
            assertEquals("login", login.get("action"));
            assertEquals(true, Pages.call(page, "passport", "is_login"));
            // The event may arrive after the callback, so it is polled for.
            Pages.waitFor(() -> !Pages.received(page, "app_passport_event").isEmpty());
            assertEquals(login.get("openid"), Pages.received(page, "app_passport_event").get(0).get("openid"));

            assertEquals(login.get("openid"), profile(page).get("openid"));
            Map<?, ?> signed = sign(page);
            assertEquals(login.get("openid"), signed.get("openid"));
            assertEquals(40, ((String) signed.get("signature")).length());
        } finally {
            server.stop();
        }
    }
}
