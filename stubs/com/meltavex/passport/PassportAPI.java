/*
 * Stand-in for the passport client, part of a sign-in service that no registry serves. It signs
 * in a local account: login makes one and tells the "notify_host_login" listeners, with a
 * PassportRsp of code 0; the host's hostLoginResult(true) then keeps it signed in. Profiles and
 * signatures are answered for that account, and a non-zero code or errcode while signed out.
 */
package com.meltavex.passport;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.passport.api.IPassportSDK;
import com.passport.proto.AccountAccesstoken;
import com.passport.proto.AccountProfile;
import com.passport.proto.PassportAccesstokenData;
import com.passport.proto.PassportRsp;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PassportAPI {
    private static final PassportAPI instance = new PassportAPI();
    private static final Gson gson = new Gson();

    private final Map<String, List<IPassportSDK.IActionListener>> listeners = new HashMap<>();
    private PassportAccesstokenData pending;
    private PassportAccesstokenData account;

    public static PassportAPI getInstance() {
        return instance;
    }

    /** This stand-in has no server: it answers on the device. */
    public static String getServerUrl() {
        return "local";
    }

    public static Object fromJson(String json, Class<?> raw, Type[] typeArguments) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, TypeToken.getParameterized(raw, typeArguments).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public synchronized void registerActionListerner(String action, IPassportSDK.IActionListener listener) {
        List<IPassportSDK.IActionListener> list = listeners.get(action);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(action, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregisterActionListerner(String action, IPassportSDK.IActionListener listener) {
        List<IPassportSDK.IActionListener> list = listeners.get(action);
        if (list != null) {
            list.remove(listener);
        }
    }

    private void notifyAction(String action, String json) {
        List<IPassportSDK.IActionListener> list;
        synchronized (this) {
            list = listeners.containsKey(action) ? new ArrayList<>(listeners.get(action))
                    : new ArrayList<IPassportSDK.IActionListener>();
        }
        for (IPassportSDK.IActionListener listener : list) {
            listener.onActionResult(json);
        }
    }

    /** Signs in a new local account; the host's hostLoginResult decides whether it stays. */
    public void login(Context context, boolean showUi) {
        String openid = UUID.randomUUID().toString().replace("-", "");
        PassportAccesstokenData token = new PassportAccesstokenData(openid, "uniq_" + openid,
                UUID.randomUUID().toString().replace("-", ""));
        synchronized (this) {
            pending = token;
        }
        notifyAction("notify_host_login",
                gson.toJson(new PassportRsp<>(0, "", new AccountAccesstoken(token))));
    }

    public synchronized void hostLoginResult(boolean success) {
        if (success && pending != null) {
            account = pending;
        }
        pending = null;
    }

    public synchronized void hostLogoutResult(boolean success) {
        if (success) {
            account = null;
        }
    }

    public synchronized boolean isLogin() {
        return account != null;
    }

    public synchronized String getAccountProfile() {
        if (account == null) {
            return gson.toJson(new PassportRsp<>(1, "not signed in", null));
        }
        return gson.toJson(new PassportRsp<>(0, "", profile(account)));
    }

    private static AccountProfile profile(PassportAccesstokenData token) {
        return new AccountProfile(token.getOpenid(), "user_" + token.getOpenid().substring(0, 6));
    }

    /** Profiles of the given openids (comma-separated) this client knows: the signed-in one. */
    public String getOtherProfiles(String userIds) {
        Map<String, Object> profiles = new LinkedHashMap<>();
        synchronized (this) {
            for (String id : userIds == null ? new String[0] : userIds.split(",")) {
                if (account != null && account.getOpenid().equals(id.trim())) {
                    profiles.put(account.getOpenid(), profile(account));
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", 0);
        reply.put("data", profiles);
        String json = gson.toJson(reply);
        notifyAction("action_get_other_profile", json);
        return json;
    }

    /** Signs url for platform with the signed-in account's token. */
    public String sign(String url, String platform) {
        Map<String, Object> reply = new LinkedHashMap<>();
        PassportAccesstokenData token;
        synchronized (this) {
            token = account;
        }
        if (token == null) {
            reply.put("errcode", -1);
            reply.put("errmsg", "not signed in");
            return gson.toJson(reply);
        }
        long timestamp = System.currentTimeMillis() / 1000;
        reply.put("from", 1);
        reply.put("openid", token.getOpenid());
        reply.put("platform", platform);
        reply.put("timestamp", timestamp);
        reply.put("sign", sha1(url + "&" + token.getOpenid() + "&" + platform + "&" + timestamp
                + "&" + token.getAccess_token()));
        return gson.toJson(reply);
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
