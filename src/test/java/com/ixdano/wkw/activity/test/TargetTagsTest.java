/*
 * Checks that TestActivity lays out the targets it loads as tags in a TagFlowLayout and reports
 * the chosen tags in a toast. The test polls until the flow has children and then taps tags by
 * position.
 */
package com.ixdano.wkw.activity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;

import cn.hzhang.tagflowlayout_lib.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TargetTagsTest {

    @Test
    public void everyTargetShowsAsATagAndATapReportsTheChoice() {
        TestSupport.signedInMain();   // the screen asks for the targets within the app's signed-in session
        TestActivity tags = Robolectric.buildActivity(TestActivity.class).setup().get();
        TagFlowLayout flow = (TagFlowLayout) tags.findViewById(R.id.tagflow);
        TestSupport.waitFor("the tags", () -> flow.getChildCount() > 0);
        String screen = TestSupport.screen(tags);
        assertTrue(screen.contains("大学英语四级"));
        assertTrue(screen.contains("大学英语六级"));
        assertTrue(screen.contains("考研英语"));
        // Tapping the third tag toasts its index, "2". Tapping the first one afterwards adds to
        // the choice, and the toast lists both indices in ascending order, "0,2".
        flow.getChildAt(2).performClick();
        assertEquals("2", ShadowToast.getTextOfLatestToast());
        assertNotEquals(colour(flow.getChildAt(1)), colour(flow.getChildAt(2))); // the chosen tag shows in another colour
        flow.getChildAt(0).performClick();
        assertEquals("0,2", ShadowToast.getTextOfLatestToast());
    }

    /** The colour a tag's background shows in its present state. */
    private static int colour(View tag) {
        // getCurrent picks the drawable for the tag's present state, so a chosen tag and an
        // unchosen one report different colours.
        return ((GradientDrawable) tag.getBackground().getCurrent()).getColor().getDefaultColor();
    }
}
