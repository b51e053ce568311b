/*
 * Connects passport SDK action notifications to Weex JavaScript. GlobalInit initialises the
 * passport platform, registers five action listeners once and stores the app data repository. A
 * login or logout notice first goes to the repository through third_login_bind. Its asynchronous
 * "status" reply decides what is reported back to PassportAPI and whether JS callbacks get a login
 * or logout map. Profile changes go straight to the callbacks. jsCallback re-emits each map as the
 * global event "app_passport_event". All state is static; unregisterListener resets it so that
 * registerListener can run again.
 */
package com.meltavex.weex.passport;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.weex.commons.state.WeexUiState;
import com.passport.api.IPassportSDK;
import com.passport.platform.PassportPlatformApplication;
import com.passport.proto.AccountAccesstoken;
import com.passport.proto.AccountProfile;
import com.passport.proto.PassportAccesstokenData;
import com.passport.proto.PassportRsp;
import com.taobao.weex.bridge.JSCallback;
import com.meltavex.base.AppDataRepositoryBase;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.base.PlatformApplication;
import com.meltavex.passport.PassportAPI;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPassportListener {
    /**
     * Prevents registering with PassportAPI twice. It is set only after all five listeners and
     * jsCallback are in place.
     */
    private static boolean registered = false;
    /**
     * Receives every login, logout and profile map. registerListener adds jsCallback here, and
     * unregisterListener empties the list.
     */
    private static ArrayList<JSCallback> mCallbackList = new ArrayList<>();
    /**
     * Set through set_login_callback_in_command and invoked at most once, on the next successful
     * login.
     */
    private static JSCallback m_login_callback_in_command = null;
    /**
     * Assigned in GlobalInit after registerListener. The login and logout listeners dereference
     * it, so GlobalInit must run before those events arrive.
     */
    private static AppDataRepositoryBase data_reposotory = null ;
    public static void GlobalInit(PlatformApplication app,AppDataRepositoryBase repository) {
        PassportPlatformApplication.initialize(app);
        WXPassportListener.registerListener();
        data_reposotory = repository;
    }
    private static void notifyJsLogin(final AccountAccesstoken access_token) {
        final Map<String, Object> data = new HashMap<>();
        data.put("action", "login");
        // The openid comes from the access token nested inside the AccountAccesstoken.
        data.put("openid", access_token.getAccesstoken().getOpenid());
        for (JSCallback callback : mCallbackList) {
            callback.invoke(data);
            Log.d("WXPassport", "notifyJsLogin, callback:" + callback);
        }
        // The one-shot login callback is cleared before it is invoked.
        if (m_login_callback_in_command != null) {
            JSCallback callback = m_login_callback_in_command;
            // Because the field is already null during invoke, a new callback set from inside
            // invoke is kept, and a later login cannot reach this callback again.
            m_login_callback_in_command = null;
            callback.invoke(data);
        }
    }

    /**
     * Logout has no one-shot callback; only the registered list is notified.
     */
    private static void notifyJsLogout(final String openid) {
        final Map<String, Object> data = new HashMap<>();
        data.put("action", "logout");
        data.put("openid", openid);
        for (JSCallback callback : mCallbackList) {
            callback.invoke(data);
            Log.d("WXPassport", "notifyJsLogout,callback:" + callback);
        }
    }

    /**
     * Turns any map it receives into the Weex global event "app_passport_event". The cast holds
     * because every notify method passes a HashMap<String, Object>.
     */
    private static JSCallback jsCallback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            WeexUiState.fireGlobalEvent("app_passport_event", (Map<String, Object>) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            this.invoke(data);
        }
    };

    private static void notifyJsProfileChanged(AccountProfile profile) {
        final Map<String, Object> data = new HashMap<>();
        data.put("action", "profile_changed");
        data.put("openid", profile.getOpenid());
        data.put("nickname", profile.getNickname());
        data.put("head_url", profile.getHead_url());
        data.put("nick_name_can_changed", profile.getNick_name_can_changed());
        data.put("headimg_can_changed", profile.getHeadimg_can_changed());
        String phone_number = profile.getPhone_number();
        // phone_number is preferred; when it is null or empty, the mobile field is sent under the
        // same key instead.
        data.put("phone_number", TextUtils.isEmpty(phone_number) ? profile.getMobile() : phone_number);
        for (JSCallback callback : mCallbackList) {
            callback.invoke(data);
            Log.d("WXPassport", "notifyJsProfileChanged,callback:" + callback);
        }
    }

    public static void registerListener() {
        Log.d("WXPassport", "registerListener,registered="+registered +",serverUrl="+PassportAPI.getServerUrl());
        if (!WXPassportListener.registered) {
            PassportAPI.getInstance().registerActionListerner("action_get_other_profile", otherProfileListener);
            PassportAPI.getInstance().registerActionListerner("notify_host_login", loginListener);
            PassportAPI.getInstance().registerActionListerner("notify_host_logout", logoutListener);
            PassportAPI.getInstance().registerActionListerner("notify_host_profile_changed", profileListener);
            PassportAPI.getInstance().registerActionListerner("notify_host_accesstoken_expired", expiredListener);
            // jsCallback is added only once, so each notification fires a single global event.
            if (!mCallbackList.contains(jsCallback)) {
                mCallbackList.add(jsCallback);
            }
            registered = true;
        }
    }
    public static void set_login_callback_in_command(JSCallback callback) {
        m_login_callback_in_command = callback;
    }
    /**
     * Reverses registerListener: it removes all five listeners, drops every JS callback
     * (jsCallback included) and any pending login callback, and clears the flag so a later
     * registerListener adds everything back.
     */
    public static void unregisterListener() {
        Log.d("WXPassport", "unregisterListener,registered="+registered);
        if (registered) {
            Log.d(WXPassportModule.class.getSimpleName(), "unregisterListener");
            PassportAPI.getInstance().unregisterActionListerner("action_get_other_profile", otherProfileListener);
            PassportAPI.getInstance().unregisterActionListerner("notify_host_login", loginListener);
            PassportAPI.getInstance().unregisterActionListerner("notify_host_logout", logoutListener);
            PassportAPI.getInstance().unregisterActionListerner("notify_host_profile_changed", profileListener);
            PassportAPI.getInstance().unregisterActionListerner("notify_host_accesstoken_expired", expiredListener);
            mCallbackList.clear();
            m_login_callback_in_command = null;
            registered = false;
        }
    }
    private static IPassportSDK.IActionListener loginListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            Log.d("WXPassport", "loginListener.onActionResult,"+json);
            // The Type array names AccountAccesstoken as the payload type. A null rsp or a
            // non-zero code ends handling without any host result being reported.
            PassportRsp<AccountAccesstoken> rsp = (PassportRsp<AccountAccesstoken>) PassportAPI.fromJson(json, PassportRsp.class, new Type[]{AccountAccesstoken.class});
            if (rsp != null) {
                if (rsp.getCode() == 0) {
                    final AccountAccesstoken access_token = rsp.getData();
                    // Binds the login on the app side using openid, openid_uniq and the access
                    // token. PassportAPI learns of success or failure only inside the asynchronous
                    // callback.
                    data_reposotory.third_login_bind(access_token.getAccesstoken().getOpenid(),access_token.getAccesstoken().getOpenid_uniq(),access_token.getAccesstoken().getAccess_token(),new IAsyncJsonCallback() {
                        @Override
                        public void call(String url, String json_str) {
                            try {
                                JSONObject root = new JSONObject(json_str);
                                // A status of 0 or more counts as success, and only then are JS
                                // callbacks notified. A missing or non-numeric "status" is a
                                // failure.
                                int errcode = root.getInt("status");
                                if(errcode >=0)                            {
                                    PassportAPI.getInstance().hostLoginResult(true);
                                    // JS is notified only after PassportAPI has been told the
                                    // login succeeded.
                                    notifyJsLogin(access_token);
                                }
                                else {
                                    PassportAPI.getInstance().hostLoginResult(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that cannot be parsed, or has no integer status, is
                                // reported as a failed login, and JS is not notified.
                                PassportAPI.getInstance().hostLoginResult(false);
                            }
                        }
                    });
                }
            }
        }
    };

    private static IPassportSDK.IActionListener logoutListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            Log.d("WXPassport", "logoutListener.onActionResult,"+json);
            PassportRsp<PassportAccesstokenData> rsp = (PassportRsp<PassportAccesstokenData>) PassportAPI.fromJson(json, PassportRsp.class, new Type[]{PassportAccesstokenData.class});
            if (rsp != null) {
                if (rsp.getCode() == 0) {
                    final PassportAccesstokenData data = rsp.getData();
                    // Logout reuses third_login_bind with the same openid and empty openid_uniq
                    // and token values.
                    data_reposotory.third_login_bind(data.getOpenid(),"","",new IAsyncJsonCallback() {
                        @Override
                        public void call(String url, String json_str) {
                            try {
                                JSONObject root = new JSONObject(json_str);
                                int errcode = root.getInt("status");
                                if(errcode >=0)                            {
                                    PassportAPI.getInstance().hostLogoutResult(true);
                                    // The openid comes from the logout payload, not from the
                                    // repository reply.
                                    notifyJsLogout(data.getOpenid());
                                }
                                else {
                                    PassportAPI.getInstance().hostLogoutResult(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                PassportAPI.getInstance().hostLogoutResult(false);
                            }
                        }
                    });
                }
            }
        }
    };

    private static IPassportSDK.IActionListener profileListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            Log.d("WXPassport", "profileListener.onActionResult,"+json);
            // Profile changes skip the repository, and no result is reported back to PassportAPI.
            PassportRsp<AccountProfile> rsp = (PassportRsp<AccountProfile>) PassportAPI.fromJson(json, PassportRsp.class, new Type[]{AccountProfile.class});
            if (rsp != null) {
                if (rsp.getCode() == 0) {
                    AccountProfile profile = rsp.getData();
                    notifyJsProfileChanged(profile);
                }
            }
        }
    };

    private static IPassportSDK.IActionListener expiredListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            Log.d("WXPassport", "expiredListener.onActionResult,"+json);
            PassportRsp<AccountProfile> rsp = (PassportRsp<AccountProfile>) PassportAPI.fromJson(json, PassportRsp.class, new Type[]{AccountProfile.class});
            if (rsp != null) {
                if (rsp.getCode() != 0) {
                }
            }

        }
    };

    private static IPassportSDK.IActionListener otherProfileListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            Log.d("WXPassport", "onActionResult,"+json);
            // Unlike the other listeners, this one reads raw JSON with org.json. An errcode of 0
            // or more fires "app_notify_service" with the "data" JSONObject. A missing errcode or
            // data throws JSONException, which is only logged.
            try {
                JSONObject root = new JSONObject(json);
                int errcode = root.getInt("errcode");
                if(errcode >=0)
                {
                    JSONObject data = root.getJSONObject("data");
                    final Map<String, Object> info = new HashMap<>();
                    // category and type tell "app_notify_service" listeners that the payload is
                    // another user's passport profile.
                    info.put("category", "passport");
                    info.put("type", "other_profile");
                    info.put("data", data);
                    WeexUiState.fireGlobalEvent("app_notify_service", info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
