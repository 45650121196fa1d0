/*
 * Checks the invitation-code list reached through drawer row 4, on a fixed screen size. The
 * visible rows are read as "CODE status" strings and compared with what the server lists or
 * changes. One test uses a code through Server directly before opening the list, so the used state
 * and the check icons' tint come from the server and not from a click.
 */
package com.ixdano.wkw.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.net.Server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * My invitation codes (InvitationFragment under 我的): list_reg_codes and refresh_reg_code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class InvitationTest {

    @Test
    public void 我的ListsMyThreeUnusedCodes() {
        BookMainActivity main = TestSupport.signedInMain();
        ProfileTest.section(main, 4);
        TestSupport.waitFor("my codes", () -> rows(main).size() == 3);
        for (String row : rows(main)) {
            // The pattern allows only digits and capitals followed by one space, so a lower-case
            // code or another status word fails the row.
            assertTrue(row, row.matches("[0-9A-Z]+ 未使用"));
        }
    }

    @Test
    public void aUsedCodeShowsAsUsedAndTicksACheck() {
        BookMainActivity main = TestSupport.signedInMain();
        JSONObject codes = (JSONObject) TestSupport.<JSONObject>call(main, l -> Server.listRegCodes(main, l));
        // optJSONObject(1) takes the second code of the server's list. Rows are matched by text,
        // so their order on screen does not matter for the wait below.
        String code = codes.optJSONArray("codes").optJSONObject(1).optString("code");
        // someone signs up with my second code
        assertTrue(TestSupport.<JSONObject>call(main, l -> Server.useRegCode(main, code, l)) instanceof JSONObject);

        ProfileTest.section(main, 4);
        TestSupport.waitFor("my codes", () -> rows(main).contains(code + " 已使用"));
        assertEquals(tint(main, R.color.green), ((ImageView) main.findViewById(R.id.imageView_check1)).getColorFilter());
        assertEquals(tint(main, R.color.primaryColor), ((ImageView) main.findViewById(R.id.imageView_check2)).getColorFilter());
    }

    @Test
    public void theRefreshIconSwapsAnUnusedCodeForANewOne() {
        BookMainActivity main = TestSupport.signedInMain();
        ProfileTest.section(main, 4);
        TestSupport.waitFor("my codes", () -> rows(main).size() == 3);
        // The first row's code is kept so the wait can see it disappear. The count has to stay at
        // three, so the refresh must replace a code, not add one.
        String old = rows(main).get(0).split(" ")[0];
        list(main).getChildAt(0).findViewById(R.id.imageView_refresh).performClick();
        TestSupport.waitFor("the new code", () -> rows(main).size() == 3 && !String.join(",", rows(main)).contains(old));
    }

    private static ListView list(BookMainActivity main) {
        return (ListView) main.findViewById(R.id.listView2);
    }

    /** The rows of the code list as "CODE 已使用/未使用". */
    private static List<String> rows(BookMainActivity main) {
        List<String> rows = new ArrayList<>();
        ListView list = list(main);
        // The null check lets polling start before the list exists. Only child views are read, so
        // rows scrolled off screen are not counted.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.textView_code)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textView_used)).getText());
        }
        return rows;
    }

    private static PorterDuffColorFilter tint(BookMainActivity main, int color) {
        // Builds the filter the check icons are compared with, from the resource colour in
        // SRC_ATOP mode.
        return new PorterDuffColorFilter(main.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
    }
}
