/*
 * Launches the app the way Android would, with the app server running throughout. The launcher
 * intent is resolved through the package manager, and the splash runs for two seconds of looper
 * time. The activity that its next intent resolves to is then built and idled. The results go to
 * standard output rather than to assertions, ending with the container's child count and the error
 * tip.
 */
package com.brilara.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import appserver.AppServer;

/**
 * Starts the app as Android would, under Robolectric: the app server stand-in comes up, the
 * launcher activity runs until its animation ends, and the activity its intent resolves to starts.
 * Prints what that screen shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // Limited to this package so that only the app's own launcher activity resolves.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            Activity splash = Robolectric.buildActivity(activityClass(launcher), launch).setup().get();
            System.out.println("launcher: " + splash.getClass().getName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            Intent next = shadowOf(splash).getNextStartedActivity();
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            System.out.println("splash finished: " + splash.isFinishing() + ", opens " + next);
            Activity page = Robolectric.buildActivity(activityClass(target), next).setup().get();
            // Runs pending main-thread work so the page has a chance to render before its views
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            TextView tip = page.findViewById(R.id.index_tip);
            System.out.println("screen: " + page.getClass().getName());
            System.out.println("page: " + next.getStringExtra("bundleUrl") + ", rendered views: "
                    + ((android.view.ViewGroup) page.findViewById(R.id.container)).getChildCount());
            // The tip's text is printed only when it is visible.
            System.out.println("error tip: " + (tip.getVisibility() == View.VISIBLE ? tip.getText() : "(none)"));
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ResolveInfo info) throws ClassNotFoundException {
        // Loads the resolved activity by name; the unchecked cast assumes it is an Activity.
        return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    }
}
