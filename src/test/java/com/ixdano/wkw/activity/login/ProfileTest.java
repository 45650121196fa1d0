/*
 * Exercises the profile and statistics screen. Helpers post a check-in through Server, build
 * ActivityCharts from the intent a card's avatar would send, switch to its statistics tab and wait
 * for text to appear. The chart tests then read the hellocharts models directly, and tap columns
 * with synthetic touch events at coordinates the chart computes itself. Most waits poll the
 * screen's text, because the data arrives asynchronously after the activity is set up.
 */
package com.ixdano.wkw.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdano.wkw.TestSupport;
import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.net.Server;
import com.ixdano.wkw.utils.util.ApplicationDataController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A user's profile (ActivityCharts): their timeline, targets and check-in statistics
 * (count_marks, ChartsFragment), opened from a card's avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void avatarOnMyCardOpensMyProfileWithMyCheckInsAndStatistics() {
        BookMainActivity main = TestSupport.signedInMain();
        long loaded = System.currentTimeMillis();
        String me = ApplicationDataController.getApplicationData.userLogin.getNickname();
        String comment = mark(main, 101, 5400);
        // the timeline keeps its last answer for 10 s; then it is read again when it is shown
        TestSupport.waitFor("the timeline's 10 s cache", () -> System.currentTimeMillis() > loaded + 10500);
        // Leaving row 0 and coming back is what shows the timeline again, once its cache has
        // expired.
        section(main, 1);
        section(main, 0);
        TestSupport.waitFor("my card", () -> card(main.getWindow().getDecorView(), comment) != null);
        card(main.getWindow().getDecorView(), comment).findViewById(R.id.profile_imageView).performClick();

        // nextStarted returns the intent the avatar click fired, so the profile gets exactly the
        // extras the card sends.
        ActivityCharts charts = Robolectric.buildActivity(ActivityCharts.class,
                TestSupport.nextStarted(main, ActivityCharts.class)).setup().get();
        TestSupport.waitFor("my card on my profile", () -> TestSupport.screen(charts).contains(comment));
        assertTrue(TestSupport.screen(charts).contains(me + " 的动态"));
        assertTrue(TestSupport.screen(charts).contains("用户目标"));
        charts.findViewById(R.id.three).performClick();
        // The 5400 seconds posted show as 1小时30分钟, because 5400 / 60 = 90 minutes.
        TestSupport.waitFor("my statistics", () -> TestSupport.screen(charts).contains("阅读时间: 1小时30分钟"));
        assertTrue(TestSupport.screen(charts).contains("四级词汇精讲"));
    }

    @Test
    public void tappingAMonthsColumnPlotsThatMonthsCheckIns() {
        ActivityCharts charts = statistics(101, 5400);
        ColumnChartView chart = (ColumnChartView) charts.findViewById(R.id.ColumnChartView);
        // Calendar.MONTH is zero-based. The current month's column index is month and its label is
        // month + 1, so index 4 shows 5月.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        assertEquals((month + 1) + "月", label(chart, month));
        tap(chart, month);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the column's popup", popup != null && popup.isShowing());
        LineChartView line = (LineChartView) popup.getContentView().findViewById(R.id.chart_top);
        assertEquals(1, line.getLineChartData().getLines().get(0).getValues().size());
        // The popup plots a single point for today's one check-in. Its y of 90 matches the 5400
        // seconds posted, read as minutes.
        assertEquals(90f, line.getLineChartData().getLines().get(0).getValues().get(0).getY(), 0f);
    }

    @Test
    public void theMonthMenuCountsTheMonthByWeeks() {
        // Only one check-in is posted, so the week column it falls in is expected to hold the
        // value 1.
        ActivityCharts charts = statistics(101, 600);
        ColumnChartView chart = (ColumnChartView) charts.findViewById(R.id.ColumnChartView);
        shadowOf(charts).clickMenuItem(R.id.action_app);
        TestSupport.waitFor("the month's columns", () -> "第1周".equals(label(chart, 0)));

        List<Column> columns = chart.getColumnChartData().getColumns();
        // The week count is the month's days rounded up to sevens: a 31-day month gives (31 + 6) /
        // 7 = 5, and a 28-day month gives 4.
        int weeks = (Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        assertEquals(weeks, columns.size());
        assertEquals("第" + weeks + "周", label(chart, weeks - 1));
        // Today's week is the zero-based day divided by seven, so days 1 to 7 fall in week 0 and
        // day 15 falls in week 2.
        int week = (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1) / 7;
        assertEquals(1f, columns.get(week).getValues().get(0).getValue(), 0f);
    }

    @Test
    public void statisticsOpenedBeforeTheirDataArriveShowOnceItComes() {
        BookMainActivity main = TestSupport.signedInMain();
        mark(main, 101, 5400);
        // as on a fresh start: no statistics have been loaded yet
        ApplicationDataController.getApplicationData.applicationTemplate.setCountMarksThirdEO(null);
        ActivityController<ActivityCharts> controller = Robolectric.buildActivity(ActivityCharts.class, profileOf(main)).create();
        // The tab is chosen after create but before start, resume and visible, which is the
        // late-data order this test needs.
        controller.get().findViewById(R.id.three).performClick();
        controller.start().resume().visible();
        TestSupport.waitFor("the statistics", () -> TestSupport.screen(controller.get()).contains("阅读时间: 1小时30分钟"));
    }

    @Test
    public void theAppSideWithNoAppCheckInsSaysSo() {
        ActivityCharts charts = statistics(101, 5400);
        View switchButton = charts.findViewById(R.id.SwitchButton);
        // The down and up events aim at the left quarter of the switch, half way down, and share
        // one time base, so they form a single 50 ms tap.
        long t = SystemClock.uptimeMillis();
        float x = switchButton.getWidth() / 4f, y = switchButton.getHeight() / 2f;
        switchButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        switchButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog", dialog != null && dialog.isShowing());
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("暂无APP统计信息！"));
    }

    /** My profile, opened as a card's avatar opens it, on its statistics tab once they show. */
    private static ActivityCharts statistics(long bookId, int seconds) {
        BookMainActivity main = TestSupport.signedInMain();
        mark(main, bookId, seconds);
        ActivityCharts charts = Robolectric.buildActivity(ActivityCharts.class, profileOf(main)).setup().get();
        charts.findViewById(R.id.three).performClick();
        // The heading #已阅读图书列表 shows that the statistics tab has been drawn. Callers rely on this
        // wait before they read the chart.
        TestSupport.waitFor("the statistics", () -> TestSupport.screen(charts).contains("#已阅读图书列表"));
        return charts;
    }

    /** The intent TimeLineCard's avatar sends for the signed-in user. */
    private static Intent profileOf(BookMainActivity main) {
        // uid and nickname come from the signed-in user, so this always opens the user's own
        // profile.
        return new Intent(main, ActivityCharts.class)
                .putExtra("uid", ApplicationDataController.getApplicationData.userLogin.uid)
                .putExtra("nickname", ApplicationDataController.getApplicationData.userLogin.getNickname());
    }

    /** A check-in of today on the book under target 1 (as the check-in screen sends it); returns its comment. */
    static String mark(BaseAppCompatActivity activity, long bookId, int seconds) {
        // Adding the uid makes the comment unique to this user, which the card lookups by text
        // depend on.
        String comment = "读完一章 " + ApplicationDataController.getApplicationData.userLogin.uid;
        // Today's date in the default time zone, so the check-in falls in the current month and
        // week that the chart tests compute.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        Object reply = TestSupport.<JSONObject>call(activity,
                l -> Server.submitMark(activity, 1, bookId, 1, today, seconds, "", comment, "", l));
        // A reply that is not a JSONObject is whatever the failure returned, and the message
        // includes it.
        assertTrue("submit_mark: " + reply, reply instanceof JSONObject);
        return comment;
    }


    /** Chooses a row of the main screen's drawer. */
    static void section(BookMainActivity main, int row) {
        // The drawer fragment's root view is the ListView itself. Rows follow the drawer's order:
        // the tests use 0 for the timeline and 4 for 我的.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        TestSupport.waitFor("section " + row, () -> true);
    }

    /** The card (a row of a card list) that shows the text. */
    static View card(View view, String text) {
        TextView shown = TestSupport.find(view, text);
        // Walks from the matching text up to its row. It returns null while nothing shows the
        // text, which lets callers poll.
        return shown == null ? null : TestSupport.rowOf(shown);
    }

    private static String label(ColumnChartView chart, int column) {
        List<AxisValue> values = chart.getColumnChartData().getAxisXBottom().getValues();
        // Returns null past the last label instead of throwing, so a wait can poll before the
        // columns exist.
        return column < values.size() ? new String(values.get(column).getLabelAsChars()) : null;
    }

    private static void tap(ColumnChartView chart, int column) {
        // The chart's computator turns the column index and the value 0.5 into pixels, so the tap
        // lands on that column near the axis.
        float x = chart.getChartComputator().computeRawX(column);
        float y = chart.getChartComputator().computeRawY(0.5f);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.waitFor("the tap", () -> true);
    }
}
