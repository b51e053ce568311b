/*
 * Shows nothing of its own: each resume reports a screen view to GrowingIO and the shared Google
 * Analytics tracker, then finishes the activity.
 */
package com.brilara.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.growingio.android.sdk.collection.GrowingIO;

public class TransparentActivity extends AppCompatActivity {

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        WXApplication application = (WXApplication) getApplication();
        // Fetched in onCreate so that onResume, which runs after it, always has a tracker.
        tracker = application.getTracker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set screen name.
        GrowingIO.getInstance().setPageName(this, "SampleApp-" + this.getClass().getSimpleName());

        tracker.setScreenName("SampleApp-" + this.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
        // Finishing in onResume means each launch reports one screen view and then closes.
        finish();
    }
}
