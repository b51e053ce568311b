/*
 * Static bridge between the native layer and Android services. getPlatformInfo gathers one of
 * three groups of key/value strings and flattens them into a single newline-separated text whose
 * first field is the item count. getSecurityValue passes two indices to a native lookup while
 * holding a shared lock, so those native calls never overlap. The private helpers find this app's
 * processes, resolve or kill a process by name or pid, and store a path string in a public static
 * field.
 */
package com.meltavex.base;

import android.app.ActivityManager;
import android.content.Context;
import android.util.SparseIntArray;

import com.meltavex.util.AppEnvironment;
import com.meltavex.util.DeviceInfo;
import com.meltavex.util.FileUtils;
import com.meltavex.util.LogUtil;
import com.meltavex.util.ProcessUtil;
import com.meltavex.util.SyncLocks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class A_PlatformInterface {
    /**
     * Implemented natively; its only caller in this class is getSecurityValue, which holds the
     * lock around it.
     */
    private static native String getSecurityString(int idx, int idx2);

    /**
     * Null until set_security_so_keys stores a value; anyone can read or overwrite it because it
     * is public.
     */
    public static String m_so_security_keys = null;

    /// 获取平台信息
    /// 0 应用程序信息
    /// 1 当前手机信息
    /// 2 相关配置信息
    public static String getPlatformInfo(int infoType) {
        // Stays null if any step throws, so callers get null instead of an exception.
        String result = null;
        try {
            // Keys and values are added in alternating order, so the list has an even length and
            // item 2k+1 is the value of key 2k.
            ArrayList<String> res = new ArrayList<String>();
            // An infoType other than 0, 1 or 2 matches no case and leaves res empty; the joined
            // result is then just "0\n".
            switch (infoType) {
                case 0: {  // application info.
                    File dataDir = AppEnvironment.getDataDir();
                    File externalFilesDir = AppEnvironment.getSdcardDataDir();

                    res.add("package");
                    res.add(AppEnvironment.getPackageName());
                    res.add("app_name");
                    res.add(AppEnvironment.getAppLabel());
                    res.add("datadir");
                    // A missing directory is written as an empty string, not skipped, so the
                    // key/value pairing stays aligned.
                    res.add(null == dataDir ? "" : dataDir.getAbsolutePath());
                    res.add("sdcard");
                    res.add(null == externalFilesDir ? "" : externalFilesDir.getAbsolutePath());
                    res.add("appversion");
                    res.add(AppEnvironment.getVersionString());
                    res.add("debug_mode");
                    res.add(AppEnvironment.isDebugEnabled() ? "false" : "true");
                    break;
                }
                case 1: { // device info.
                    res.add("platform_os");
                    res.add("android");
                    res.add("device_imei");
                    res.add(DeviceInfo.getInstance().getPrimaryAbi());
                    res.add("mac_addr");
                    res.add(DeviceInfo.getInstance().getMacAddress());
                    res.add("device_uuid");
                    res.add(DeviceInfo.getInstance().getDeviceId());
                    res.add("user_imsi");
                    res.add(DeviceInfo.getInstance().getNetworkOperator());
                    break;
                }
                case 2: {  // current device configuration.
                    res.add("screen_width");
                    res.add(String.valueOf(DeviceInfo.getInstance().getScreenWidth()));
                    res.add("screen_height");
                    res.add(String.valueOf(DeviceInfo.getInstance().getScreenHeight()));
                    res.add("language");
                    res.add(DeviceInfo.getInstance().getLocale());
                    res.add("device_model");
                    res.add(DeviceInfo.getInstance().getModel());
                    res.add("platform_version");
                    res.add(DeviceInfo.getInstance().getOsVersion());
                    res.add("uniq_system_id");
                    res.add(DeviceInfo.getInstance().getUniqueSystemId());
                    res.add("project_name");
                    res.add(DeviceInfo.getInstance().getProjectId());
                    break;
                }
            }

            String[] tmp = new String[res.size()];
            res.toArray(tmp);

            // Example: infoType 1 adds 10 items, so the text is "10\n" followed by each item and
            // its own trailing "\n"; a null item shows up as "null".
            result = AppEnvironment.joinWithSeparator(tmp, "\n");
        } catch (Exception e) {
            LogUtil.error(e);
        }

        return result;
    }

    public static String getSecurityValue(int idx, int idx2) {
        // Any other code that synchronizes on the same lock object also waits here, so native
        // security lookups run one at a time.
        synchronized (SyncLocks.getSecondLock()) {
            return getSecurityString(idx, idx2);
        }
    }

    /**
     * Returns the boolean from FileUtils.copyAssetToFile; the PlatformApplication instance must
     * already exist.
     */
    public static boolean copyFileAssets(String fileName, String destFilePath) {
        File destFile = new File(destFilePath);
        return FileUtils.copyAssetToFile(PlatformApplication.getInstance().getApplicationContext(),
                fileName, destFile);
    }

    /// @param isFilterGDProcess 不返回 :platform.gd.process 进程pid
    private static int[] getAllRunningProcessIds(boolean isFilterGDProcess) {
        // Used as a set: pids are keys, the value 1 is never read, a duplicate pid collapses to
        // one key, and keys come back in ascending order.
        SparseIntArray pidSet = new SparseIntArray();
        ActivityManager am = (ActivityManager) AppEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();

        String packageName = AppEnvironment.getPackageName();

        for (ActivityManager.RunningAppProcessInfo proc : procs) {
            // The prefix test on the package name keeps the main process and every ":"-suffixed
            // process of this app.
            if (proc.processName.startsWith(packageName)) {
                if (isFilterGDProcess) {
                    // The test is a substring match, so any process name that contains this suffix
                    // is left out.
                    if (!proc.processName.contains(":platform.gd.process")) {
                        pidSet.put(proc.pid, 1);
                    }
                } else {
                    pidSet.put(proc.pid, 1);
                }
            }
        }

        int[] res = new int[pidSet.size()];
        for (int i = 0; i < pidSet.size(); i++) {
            res[i] = pidSet.keyAt(i);
        }
        return res;
    }

    private static int getPID(String sProcessName) {
        int iPID = 0;
        // A null or empty name means the calling process itself.
        if ((sProcessName == null) || sProcessName.isEmpty()) {
            iPID = ProcessUtil.getMyPid();
        } else {
            iPID = ProcessUtil.getPidByProcessName(sProcessName);
        }
        return iPID;
    }

    /// called by native layer.
    private static void stopPID(String sProcessName, int iPID) {
        // A pid of 0 means resolve by name first; killPid ignores 0, so a name that matches no
        // running process kills nothing.
        if (0 == iPID) {
            AppEnvironment.killProcessByName(sProcessName);
        } else {
            AppEnvironment.killPid(iPID);
        }
    }

    private static void set_security_so_keys(String third_so_path) {
        A_PlatformInterface.m_so_security_keys = third_so_path;
    }
}
