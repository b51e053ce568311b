/*
 * Identifies the current process and finds other processes of the same app. isPluginProcess looks
 * up the process name by pid, strips the package name to get a suffix, and sets three Boolean
 * flags by prefix. The other getters call it first whenever its flags are still unset.
 * getPidByProcessName accepts either a suffix or a full name and returns 0 when nothing running
 * matches. The two extra-info fields are plain static storage.
 */
package com.meltavex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtil {
    /**
     * A null Boolean means not computed yet; the three flags are always set together in
     * isPluginProcess.
     */
    private static Boolean isPluginProcessCached;
    private static Boolean isCompProcessCached;
    private static Boolean isPluginOrCompCached;
    private static String cachedProcessName;
    /**
     * Example: process "com.x:platform.core" with package "com.x" gives ":platform.core"; the main
     * process gives "".
     */
    private static String currentProcessSuffix;
    private static String extraInfoTwo;
    private static String extraInfoOne;
    public static int getMyPid() {
        return Process.myPid();
    }
    public static int getPidByProcessName(String processName) {

        // processName must be non-null. Passing the current process's own suffix returns its pid
        // without a lookup; if the suffix is not yet known, this test fails and the lookup runs.
        if (!processName.equals(currentProcessSuffix)) {
            List<ActivityManager.RunningAppProcessInfo> procs;
            String curPackageName = AppEnvironment.getPackageName();
            // A short suffix gets the package prepended, e.g. ":platform.core" becomes
            // "com.x:platform.core"; a name that already starts with the package is used as is.
            String fullProcessName = curPackageName + processName;

            if(processName.startsWith(AppEnvironment.getPackageName())){
                fullProcessName = processName;
            }

            ActivityManager am = (ActivityManager) AppEnvironment.getApplication()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            procs = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (fullProcessName.equals(proc.processName)) {
                    return proc.pid;
                }
            }
        } else {
            return getMyPid();
        }

        return 0;
    }
    public static boolean isPluginProcessCurrent() {
        return isPluginProcess(AppEnvironment.getApplication());
    }
    public static boolean isPluginProcess(Context context) {
        if (isPluginProcessCached == null) {
            String processName = getProcessName(context);
            String pkg = context.getPackageName();
            // replace removes every occurrence of the package name; if getProcessName found
            // nothing, the suffix is "" and all three flags are false.
            currentProcessSuffix = processName.replace(pkg, "");
            isPluginProcessCached = currentProcessSuffix.startsWith(":platform.plugin.");
            isCompProcessCached = currentProcessSuffix.startsWith(":platform.comp.");
            isPluginOrCompCached = isPluginProcessCached || isCompProcessCached;
        }
        return isPluginProcessCached;
    }

    private static String getUnusedTag(Context context) {
        return "";
    }
    private static String getProcessName(Context context) {
        if (cachedProcessName == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                // Matched by pid; only a match is cached, so the "" returned on no match leads to
                // another search on the next call.
                if (proc.pid == getMyPid()) {
                    cachedProcessName = proc.processName;
                    return cachedProcessName;
                }
            }
            return "";
        } else {
            return cachedProcessName;
        }
    }
    public static boolean isCoreProcess() {
        // Exact comparison; a suffix that only begins with ":platform.core" does not count.
        return getCurrentProcessSuffix().equals(":platform.core");
    }
    public static boolean isCompProcess() {
        if (isCompProcessCached == null) {
            // Computes all three flags at once, so this one is set after the call.
            isPluginProcessCurrent();
        }
        return isCompProcessCached;
    }
    public static boolean isPluginOrCompProcess() {
        if (isPluginOrCompCached == null) {
            isPluginProcessCurrent();
        }
        return isPluginOrCompCached;
    }

    public static boolean isSubProcess() {
        return isPluginOrCompProcess();
    }

    /**
     * Can still be null if no running process matched this pid.
     */
    public static String getCachedProcessName() {
        if (cachedProcessName == null) {
            isSubProcess();
        }
        return cachedProcessName;
    }

    public static String getCurrentProcessSuffix() {
        if (isPluginProcessCached == null) {
            isSubProcess();
        }
        return currentProcessSuffix;
    }

    public static void setExtraInfoOne(String extraInfoOne) {
        ProcessUtil.extraInfoOne = extraInfoOne;
    }

    public static void setExtraInfoTwo(String extraInfoTwo) {
        ProcessUtil.extraInfoTwo = extraInfoTwo;
    }

    public static String getExtraInfoTwo() {
        return extraInfoTwo;
    }

    public static String getExtraInfoOne() {
        return extraInfoOne;
    }

}
