/*
 * Stand-in for the GrowingIO analytics SDK, which no registry serves: its hooks. showToast shows
 * the toast it is given; the tracking hooks record nothing.
 */
package com.growingio.android.sdk.agent;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

public class VdsAgent {
    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void onClick(Object listener, View view) {
    }

    public static void onStopTrackingTouch(Object listener, SeekBar seekBar) {
    }
}
