/*
 * Tracks whether the app was opened by a deep link and forwards the link's query parameters to
 * Weex scripts as the app_web_launch_app global event. When the target activity is not the base of
 * any of up to ten running tasks, launchOrRedirect checks the intent's scheme and host, marks the
 * launch and stores the parameters; scheduleLaunch later fires the event after 500 ms. If the task
 * already runs and setFinishOnLaunch(true) was called, the activity finishes, the intent is parsed
 * and the event fires at once. All state is static and shared.
 */
package com.meltavex.weex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.weex.commons.state.WeexUiState;
import com.meltavex.util.BackgroundExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchemeLauncher {

    private static HashMap params;

    /**
     * launched and idle change together: markLaunched sets launched true and idle false, reset
     * restores both, and shouldLaunch requires the launched state.
     */
    private static Boolean launched = false;
    private static Boolean idle = true;
    private static Boolean finishOnLaunch = false;

    public static void scheduleLaunch() {
        if (shouldLaunch()) {
            BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportLaunch();
                }
            }, 500);
        }
    }

    private static void handleIncomingIntent(Context context) {
        Uri uri = ((Activity)context).getIntent().getData();

        if (uri != null) {
            // Any incoming data Uri clears the finish flag, even one with a different scheme.
            setFinishOnLaunch(false);
            if (isSchemeUri(context, uri)) {
                markLaunched();
                parseParams(uri);
            }
        }
    }

    public static void launchOrRedirect(Context ctx, Class<?> cls) {
        boolean running = isTaskRunning(ctx, cls);
        if (!running) {
            handleIncomingIntent(ctx);
        } else if (running && finishOnLaunch) {
            ((Activity)ctx).finish();
            handleIncomingIntent(ctx);
            reset();
            reportLaunch();
        }
    }

    private static void parseParams(Uri data) {
        params = new HashMap<String, String>();
        // Each query key maps to its first value. A Uri with no query leaves an empty map, which
        // still replaces earlier parameters.
        for (String key: data.getQueryParameterNames()) {
            String value = data.getQueryParameter(key);
            params.put(key, value);
        }
    }

    public static void setFinishOnLaunch(boolean b) {
        finishOnLaunch = b;
    }

    private static boolean isSchemeUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();

        return scheme.equals("schemeexampleapp") && host.equals("app.example");
    }

    /**
     * Does not clear params, so a later reportLaunch still sends the last parsed values.
     */
    public static void reset() {
        idle = true;
        launched = false;
        setFinishOnLaunch(false);
    }

    /**
     * Returns false when cls does not resolve to an activity; otherwise it compares the resolved
     * component with the base activity of each task returned for a limit of 10.
     */
    public static boolean isTaskRunning(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        ComponentName cn = intent.resolveActivity(context.getPackageManager());

        if (cn != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(10);

            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                if (taskInfo.baseActivity.equals(cn)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static void markLaunched() {
        launched = true;
        idle = false;
    }

    private static Map getParams() {
        return params;
    }

    private static Boolean shouldLaunch() {
        return launched && !idle;
    }

    /**
     * params is null until a matching Uri has been parsed.
     */
    private static void reportLaunch() {
        WeexUiState.fireGlobalEvent("app_web_launch_app", getParams());
    }

}
