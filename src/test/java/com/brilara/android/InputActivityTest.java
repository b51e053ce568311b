/*
 * Drives WXInputActivity under Robolectric with a callback that records each confirm or dismiss,
 * with its text, into results. It then checks which single result each way of leaving the screen
 * produces.
 */
package com.brilara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.weex.R;
import com.meltavex.weex.WXInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {
    private final List<String> results = new ArrayList<>();

    private ActivityController<WXInputActivity> open(String text) {
        // setup() runs create, start and resume, so the views are ready when the test reads them.
        // The hint is always "Your comment", and text is the editor's starting content.
        return Robolectric.buildActivity(WXInputActivity.class, WXInputActivity.createIntent(
                RuntimeEnvironment.getApplication(), "Your comment", text, new WXInputActivity.InputResultCallback() {
                    @Override
                    public void onConfirm(String textContent) {
                        results.add("confirm:" + textContent);
                    }

                    @Override
                    public void onDismiss(String textContent) {
                        results.add("dismiss:" + textContent);
                    }
                })).setup();
    }

    @Test
    public void sendNeedsTextAndConfirms() {
        WXInputActivity input = open(null).get();
        // The screen must use a translucent window without an action bar, and send stays disabled
        // until the editor holds text.
        assertTrue(input.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        assertNull(input.getSupportActionBar());
        EditText editor = input.findViewById(R.id.editor);
        assertEquals("Your comment", editor.getHint().toString());
        assertFalse(input.findViewById(R.id.send).isEnabled());
        editor.setText("nice");
        assertTrue(input.findViewById(R.id.send).isEnabled());
        input.findViewById(R.id.send).performClick();
        assertTrue(input.isFinishing());
        assertEquals("[confirm:nice]", results.toString());
    }

    @Test
    public void outsideTapAndBackDismissOnce() {
        WXInputActivity tapped = open("draft").get();
        // Tapping the blank area outside the editor dismisses with the current text.
        tapped.findViewById(R.id.frame_blank).performClick();
        assertEquals("[dismiss:draft]", results.toString());

        results.clear();
        ActivityController<WXInputActivity> back = open("again");
        // A back press followed by the full teardown must still record exactly one dismiss, so
        // destroying the screen after back reports nothing more.
        back.get().onBackPressed();
        back.pause().stop().destroy();
        assertEquals("[dismiss:again]", results.toString());
    }

    @Test
    public void rotationKeepsTheCallbackForTheRecreatedScreen() {
        ActivityController<WXInputActivity> rotated = open("kept");
        // Recreating the activity, as on rotation, fires no callback, and the new instance still
        // reports to the callback passed in the original intent.
        rotated.recreate();
        assertEquals("[]", results.toString());
        rotated.get().findViewById(R.id.send).performClick();
        assertEquals("[confirm:kept]", results.toString());
    }
}
