/*
 * Exposes passport operations to Weex JavaScript; every method runs off the UI thread. The
 * constructor registers the shared listeners in WXPassportListener and calls
 * PlatformEngine.wait_platform_initialized. Queries return values directly or pass a map to a
 * JSCallback. passport_login_in_command stores its callback in WXPassportListener, so the login
 * outcome arrives later through notifyJsLogin and not from this method.
 */
package com.meltavex.weex.passport;

import android.content.Context;
import android.text.TextUtils;

import com.passport.platform.PlatformEngine;
import com.passport.proto.AccountProfile;
import com.passport.proto.PassportRsp;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.meltavex.passport.PassportAPI;
import com.meltavex.passport.PassportConfig;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPassportModule extends WXModule {
    public WXPassportModule() {
        // registerListener is guarded by a flag, so creating many module instances registers only
        // once. The data repository is not set here and must come from GlobalInit.
        WXPassportListener.registerListener();
        PlatformEngine.wait_platform_initialized();
    }
    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityDestroy() {
    }



    @JSMethod(uiThread = false)
    public String get_other_profiles(String user_ids) {
        // Returns PassportAPI's string unchanged.
        return PassportAPI.getInstance().getOtherProfiles(user_ids);
    }
    @JSMethod(uiThread = false)
    public void get_passport_profile(JSCallback callback) {
        String profile = PassportAPI.getInstance().getAccountProfile();
        PassportRsp<AccountProfile> rsp = (PassportRsp<AccountProfile>) PassportAPI.getInstance().fromJson(profile, PassportRsp.class, new Type[]{AccountProfile.class});
        // Fills the same fields as the profile_changed event, without "action".
        if (rsp != null && rsp.getCode() == 0) {
            AccountProfile account_profile = rsp.getData();
            final Map<String, Object> data = new HashMap<>();
            data.put("openid", account_profile.getOpenid());
            data.put("nickname", account_profile.getNickname());
            data.put("head_url", account_profile.getHead_url());
            data.put("nick_name_can_changed", account_profile.getNick_name_can_changed());
            data.put("headimg_can_changed", account_profile.getHeadimg_can_changed());
            String phone_number = account_profile.getPhone_number();
            data.put("phone_number", TextUtils.isEmpty(phone_number) ? account_profile.getMobile() : phone_number);
            callback.invoke(data);
        }else {
            // The fallback map holds only an empty openid, so the callback runs exactly once on
            // either path and JS can test openid.
            final Map<String, Object> data = new HashMap<>();
            data.put("openid","");
            callback.invoke(data);
        }
    }
    @JSMethod(uiThread = false)
    public boolean is_login() {
        return PassportAPI.getInstance().isLogin();
    }

    @JSMethod(uiThread = false)
    public void passport_login_in_command(JSCallback callback , boolean autoMotion) {
        // Stored before login starts, so it is in place when notify_host_login arrives. It runs
        // only if the repository bind succeeds.
        WXPassportListener.set_login_callback_in_command(callback);
        Context context = mWXSDKInstance.getContext();
        // The flag is inverted: autoMotion true passes false to login.
        PassportAPI.getInstance().login(context, !autoMotion);
    }


    /**
     * An error result is recognised by the presence of "errcode". Numbers are passed as strings,
     * and "sign" is exposed as "signature". A reply that cannot be read is answered as an error.
     */
    @JSMethod(uiThread = false)
    public void sign(JSCallback callback,String url) {
        String signInfo = PassportAPI.getInstance().sign(url, PassportConfig.getPlatform());
        try {
            Map<String, Object> data = new HashMap<>();
            JSONObject root = new JSONObject(signInfo);
            if(root.has("errcode"))
            {
                // Numbers are stringified, so an errcode of 5 reaches JS as "5".
                data.put("errcode", String.valueOf(root.getInt("errcode")));
                data.put("errmsg", root.getString("errmsg"));
            }
            else {
                data.put("from", String.valueOf(root.getInt("from")));
                data.put("openid", root.getString("openid"));
                data.put("platform", root.getString("platform"));
                // Read as a long so values beyond int range survive before being stringified.
                data.put("timestamp", String.valueOf(root.getLong("timestamp")));
                data.put("signature", root.getString("sign"));
            }
            callback.invoke(data);
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures produce the string errcode "-1" with the exception message.
            Map<String, Object> error = new HashMap<>();
            error.put("errcode", "-1");
            error.put("errmsg", e.getMessage());
            callback.invoke(error);
        }
    }
}
