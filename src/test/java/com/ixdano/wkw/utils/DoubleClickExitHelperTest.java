/*
 * Checks DoubleClickExitHelper's back-press timing against Robolectric's paused main looper,
 * moving the clock forward with idleFor instead of sleeping.
 */
package com.ixdano.wkw.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleClickExitHelperTest {

    /** Back closes the screen only when pressed again within two seconds of the first press. */
    @Test
    public void secondBackWithinTwoSecondsExits() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        DoubleClickExitHelper helper = new DoubleClickExitHelper(activity);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first press is consumed and leaves the activity open.
        assertTrue(helper.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // After 2001 ms, just past the window, the next press counts as a new first press, so the
        // activity stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        helper.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());

        // 1500 ms after that press, still inside its window, the third press finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        helper.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
