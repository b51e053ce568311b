/*
 * Gathers device and app facts: screen size, identifiers, network operator, locale, OS version and
 * manifest metadata. It works through one lazily created instance tied to the context from
 * AppEnvironment. Most getters compute on the first call and cache the result in a field, so later
 * changes are not seen; getLocale and getModel read fresh values on each call. getDeviceId joins
 * the Android ID, the build serial and the MAC address into one slash-separated string.
 */
package com.meltavex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceInfo {
    private int screenWidth;
    private int screenHeight;
    private List<String> abiList;
    private String androidId = null;
    private String macAddress;
    private String networkOperator;
    private String deviceId;
    private String osVersion;
    private String projectId;
    private String uniqueSystemId;

    /**
     * The field is static yet assigned in the private constructor, so it is set only once
     * getInstance has created the instance.
     */
    private static Context appContext;
    private static DeviceInfo instance;

    private DeviceInfo(Context context) {
        appContext = context;
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            // AppEnvironment.getApplication() must already return a usable context, because the
            // instance keeps whatever it gets here.
            instance = new DeviceInfo(AppEnvironment.getApplication());
        }

        return instance;
    }

    private String readMetaData(String key) {
        String val = null;
        try {
            Context app = appContext;
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. That throws here and is
            // logged, giving null just as a missing key does.
            val = info.metaData.getString(key);
        } catch (Exception ex) {
            LogUtil.error(ex);
        }
        return val;
    }

    // update screen size
    private void updateScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The swap makes width the shorter side, so a landscape reading of 1920x1080 is stored as
        // 1080x1920.
        if (screenWidth > screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
    }

    // return screen width in portrait mode
    public int getScreenWidth() {
        // Zero means not yet measured, so a display reporting 0 would be measured again on every
        // call.
        if (screenWidth == 0) {
            updateScreenMetrics();
        }
        return screenWidth;
    }

    // return screen height in portrait mode
    public int getScreenHeight() {
        if (screenHeight == 0) {
            updateScreenMetrics();
        }
        return screenHeight;
    }

    // return default id
    public synchronized String getUnknownId() {
        return "UNKNOWN";
    }

    // return list of ABIs
    public synchronized List<String> getAbiList() {
        if (abiList == null) {
            abiList = new ArrayList<>();
        }
        // An empty list gets the UNKNOWN id, so the list is never empty and get(0) in
        // getPrimaryAbi cannot fail.
        if (abiList.isEmpty()) {
            abiList.add(getUnknownId());
        }
        return abiList;
    }

    // get Android ID
    public String getAndroidId() {
        // A null result is not cached, so later calls retry the lookup while returning UNKNOWN
        // meanwhile.
        if( androidId == null ) {
            androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId == null ? getUnknownId() : androidId;
    }


    // get mac address
    public String getMacAddress() {

        String strMacAddr = null;

        if (macAddress != null) {
            return macAddress;
        } else {
            try {

                // On API 23 and above the address is read from the wlan0 network interface; older
                // versions ask WifiManager.
                if (AppEnvironment.getSdkVersion() >= Build.VERSION_CODES.M) {
                    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface intf : interfaces) {
                        if (intf.getName().equalsIgnoreCase("wlan0")) {
                            byte[] mac = intf.getHardwareAddress();
                            if (mac == null) {
                                // If the interface has no hardware address, the method returns an
                                // empty string and caches nothing.
                                return "";
                            }
                            StringBuilder buf = new StringBuilder();
                            for (byte aMac : mac) {
                                // Each byte becomes two upper-case hex digits and a colon, so
                                // bytes 0x0A,0xFF give "0A:FF:"; the trailing colon is then
                                // trimmed to "0A:FF".
                                buf.append(String.format("%02X:", aMac));
                            }
                            if (buf.length() > 0) {
                                buf.deleteCharAt(buf.length() - 1);
                            }
                            strMacAddr = buf.toString();
                        }
                    }
                } else {
                    WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                    strMacAddr = wm.getConnectionInfo().getMacAddress();
                }
            } catch (Exception e) {
            }

            // When no wlan0 interface exists or an exception occurred, a fixed placeholder string
            // is cached instead.
            if (strMacAddr == null) {
                strMacAddr = "00000000";
            }

            macAddress = strMacAddr;

            return macAddress;
        }
    }

    // return device id
    public String getDeviceId() {
        if (deviceId == null) {
            String serialCode = Build.SERIAL;
            // The result has the shape androidId/serial/mac, and the MAC part may itself be empty
            // or the placeholder.
            deviceId = String.format("%s/%s/%s", getAndroidId(), serialCode, getMacAddress());
        }
        return deviceId;
    }

    // return device primary ABI
    public String getPrimaryAbi() {
        return getAbiList().get(0);
    }

    // get network operator name
    public String getNetworkOperator() {
        if (networkOperator == null) {
            // TelephonyManager.getNetworkOperator yields the numeric MCC+MNC code, not a display
            // name; an empty value is cached as well.
            networkOperator = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE))
                    .getNetworkOperator();
        }
        return networkOperator;
    }

    // get locale
    public String getLocale() {
        Locale currentLocale = Locale.getDefault();
        // The result looks like "en-US"; with no country set it ends in a dash, such as "en-".
        return String.format("%s-%s", currentLocale.getLanguage(), currentLocale.getCountry());
    }

    // return platform
    public String getPlatform() {
        return "Android";
    }

    // return model
    public String getModel() {
        return Build.MODEL;
    }

    // return osVersion
    public String getOsVersion() {
        if (osVersion == null) {
            // For example, a release string "13" gives "android13".
            osVersion = "android" + Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    // get projectId
    public String getProjectId() {
        if (projectId == null) {
            // A missing key or a failed metadata read falls back to a cached lowercase "unknown",
            // unlike the "UNKNOWN" from getUnknownId.
            projectId = readMetaData("project_id");
            if (projectId == null) {
                projectId = "unknown";
            }
        }
        return projectId;
    }

    public String getUniqueSystemId() {
        if (uniqueSystemId == null) {
            uniqueSystemId = readMetaData("uniq_system_id");
            if (uniqueSystemId == null) {
                uniqueSystemId = "unknown";
            }
        }
        return uniqueSystemId;
    }
}
