/*
 * Checks the first-run guide. The splash shows a three-page pager, and the start button on the
 * last page opens ActivityMainView and finishes the splash. A second launch then skips the guide
 * and forwards at once. That second half depends on the first launch having recorded that the
 * guide was seen, so both launches must run in this order inside one test.
 */
package com.ixdano.wkw.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ixdano.wkw.R;
import com.ixdano.wkw.application.ApplicationTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void firstStartShowsTheGuideAndItsLastButtonLeadsToStartUp() {
        // Makes sure the app's own Application class is running, not a default one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationTemplate);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // The jump to page 2 has no animation, and idling the main looper lets that page be laid
        // out before its button is clicked.
        pager.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        splash.findViewById(R.id.btn_splash03_start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMainView.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the next start skips the guide
        ActivitySplash again = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(ActivityMainView.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
