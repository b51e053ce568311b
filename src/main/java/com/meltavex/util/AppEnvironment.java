/*
 * Static helpers that read application facts through the PlatformApplication instance. They cover
 * the package name, private and external data folders, version code, version string, label and SDK
 * level. Some results are cached in static fields without locking, on the first call that
 * succeeds. The file also holds a joiner that puts the item count first, used for native-bound
 * text, and process-kill helpers in which pid 0 means do nothing.
 */
package com.meltavex.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.meltavex.base.PlatformApplication;

import java.io.File;

public class AppEnvironment {

    private static String cachedPackageName = null;
    /**
     * 0 means not read yet; if the lookup fails it stays 0 and the next call tries again.
     */
    private static int cachedVersionCode;

    private static File cachedDataDir = null;

    public static Application getApplication()
    {
        return PlatformApplication.getInstance();
    }

    public static String getPackageName()
    {
        if(null == cachedPackageName){
            cachedPackageName = PlatformApplication.getInstance().getPackageName();
        }
        return cachedPackageName;
    }

    public static boolean isDebugEnabled() {
        return PlatformApplication.getInstance().isDebugEnabled();
    }

    public static File getDataDir(){
        if(null == cachedDataDir){
            Context context = getApplication();
            // Context.getDir creates and returns a private "app_datas" folder under the app's data
            // directory; mkdirs does nothing if it already exists.
            File path = context.getDir("datas", Context.MODE_PRIVATE);
            path.mkdirs();
            cachedDataDir = path;
        }
        return cachedDataDir;
    }

    public static File getSdcardDataDir() {
        if (isExternalStorageAvailable()) {
            Context context = getApplication();
            // getExternalFilesDir("file") returns the folder files/file inside the app's external
            // directory; two parent steps climb back to that app directory, where "datas" is
            // created.
            File data = context.getExternalFilesDir("file").getParentFile().getParentFile();
            File path = new File(data, "datas");
            path.mkdirs();
            return path;
        } else {
            return null;
        }
    }

    public static boolean isExternalStorageAvailable() {
        // True when the storage is mounted, or when it is built in (not removable) whatever its
        // state.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            return true;
        } else {
            return false;
        }
    }

    public static int getVersionCode() {
        if (cachedVersionCode == 0) {
            try {
                final Application application = getApplication();
                PackageInfo pinfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                cachedVersionCode = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return cachedVersionCode;
    }

    /**
     * Any exception in the lookup makes this return an empty string.
     */
    public static String getVersionString() {
        try {
            final Application application = getApplication();
            PackageInfo pinfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            String version = pinfo.versionName;
            int versionCode = getVersionCode();

            version = String.format(
                    "",
                    (versionCode >> 16),
                    (versionCode & 0xFF00) >> 8,
                    (versionCode & 0xFF));

            return version;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static String getAppLabel() {
        final Application application = getApplication();
        return application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
    }

    public static int getSdkVersion() {
        int res = 0;
        try {
            // SDK_INT is boxed and unboxed back to int; the catch leaves 0.
            res = Integer.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Example: {"a", "b"} with "\n" gives "2\na\nb\n". The count comes first, every item including
     * the last is followed by the separator, and an empty array gives "0\n".
     */
    public static String joinWithSeparator(String strs[], String separator){
        StringBuilder buf = new StringBuilder();

        buf.append(strs.length).append(separator);
        for (String item : strs){
            buf.append(item).append(separator);
        }

        return buf.toString();
    }

    /**
     * A name with no running match resolves to 0, which killPid ignores.
     */
    public static void killProcessByName(String processName) {
        final int pid = ProcessUtil.getPidByProcessName(processName);
        killPid(pid);
    }

    public static void killPid(int pid) {
        if (pid != 0) {
            Process.killProcess(pid);
        }
    }
}
