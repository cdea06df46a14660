/*
 * Runs the journal reader and the schedule calendar after a real login, reaching each through its
 * home grid tile and checking what the screens show. Helpers read views by id, wait on the main
 * looper for data from the server, and page the calendar by tapping its month buttons as a user
 * would. The schedule test expects the server to hold entries for zhangsan in December 2026 and
 * January 2027.
 */
package com.garbeno.yzfgwoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Journals (政府期刊) and the personal schedule (个人日程). */
@RunWith(RobolectricTestRunner.class)
public class BookScheduleTest {

    /** Logs in and opens a channel from the home grid's tile. */
    private static <T extends Activity> T openTile(String account, String channel) {
        MainGridView home = TestApp.login(account, "123456");
        // Tiles appear only after the login's data has arrived and the grid has been built.
        TestApp.waitFor(() -> !TestApp.tiles(home).isEmpty());
        TestApp.clickTile(home, channel);
        // The tile starts its activity through the home screen, so the test builds the recorded
        // intent itself.
        return TestApp.open(shadowOf(home).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the page's image to arrive and returns its width. */
    private static int pageWidth(BookActivity book) {
        ImageView page = (ImageView) book.findViewById(R.id.iv_page);
        // Gives null until the image has been decoded into a bitmap, so waitFor keeps idling the
        // looper. Any other kind of drawable also keeps it waiting.
        return TestApp.waitFor(() -> page.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() : null);
    }

    @Test
    public void theJournalIsReadPageByPageForwardAndBack() {
        BookActivity book = openTile("zhangsan", "政府期刊");
        // The page label stays empty until the page count arrives, and null keeps the wait going.
        assertEquals("第 1 页 / 共 3 页", TestApp.waitFor(() -> text(book, R.id.tv_page).isEmpty() ? null : text(book, R.id.tv_page)));
        assertEquals(60, pageWidth(book));
        // Back is disabled on page 1. Two forward taps reach page 3 of 3, where forward is
        // disabled.
        assertFalse(book.findViewById(R.id.btn_prev).isEnabled());
        book.findViewById(R.id.btn_next).performClick();
        book.findViewById(R.id.btn_next).performClick();
        assertEquals("第 3 页 / 共 3 页", text(book, R.id.tv_page));
        assertFalse(book.findViewById(R.id.btn_next).isEnabled());
        book.findViewById(R.id.btn_prev).performClick();
        assertEquals("第 2 页 / 共 3 页", text(book, R.id.tv_page));
        // Going back loads page 2's image, which is checked to be 60 px wide as well.
        assertEquals(60, pageWidth(book));
    }

    /** The calendar's cell of a day of the shown month (the first cell with that number, after the last month's tail). */
    private static TextView day(ScheduleActivity schedule, int day) {
        TableLayout grid = (TableLayout) schedule.findViewById(R.id.calender);
        for (int r = 0; r < grid.getChildCount(); r++) {
            TableRow row = (TableRow) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView cell = (TextView) row.getChildAt(c);
                // Row 0 can begin with the end of the previous month, for example 28 to 30. A
                // number above 7 found in row 0 belongs to that month, so it is skipped and the
                // later cell with the same number is used.
                if (cell.getText().toString().equals(String.valueOf(day)) && !(r == 0 && day > 7)) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** Taps 上月 or 下月, as the user does. */
    private static void page(ScheduleActivity schedule, String label) {
        // The month buttons are the touchable views beside the title. Each one is read as a
        // TextView to match its label.
        for (View v : ((ViewGroup) schedule.findViewById(R.id.tvCalTitle).getParent()).getTouchables()) {
            if (((TextView) v).getText().toString().equals(label)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Pages month by month to the month given, and waits for its entries. */
    private static void goTo(ScheduleActivity schedule, int year, int month) {
        Calendar now = Calendar.getInstance();
        // Counts the months from now, using Calendar's 0-based months. For example, from month
        // index 4 of the previous year to month 12 is 1*12 + 12 - 1 - 4 = 19 taps of 下月. A
        // negative count taps 上月 instead.
        int steps = (year - now.get(Calendar.YEAR)) * 12 + month - 1 - now.get(Calendar.MONTH);
        for (int i = 0; i < Math.abs(steps); i++) {
            page(schedule, steps > 0 ? "下月" : "上月");
        }
        // The title is checked without waiting, so the month buttons must update it on the tap
        // itself.
        assertEquals(year + "年" + month + "月", text(schedule, R.id.tvCalTitle));
        TableLayout grid = (TableLayout) schedule.findViewById(R.id.calender);
        // Waits until the month's grid has rows before its cells are read.
        TestApp.waitFor(() -> grid.getChildCount() > 0);
    }

    @Test
    public void theScheduleMarksTheUsersDaysMonthByMonthAndListsADay() {
        ScheduleActivity schedule = openTile("zhangsan", "个人日程");
        goTo(schedule, 2026, 12);
        // Marked days have red text. The lambda gives null until day 8 turns red, so the wait
        // covers the arrival of the month's entries.
        assertEquals(Color.RED, TestApp.waitFor(() -> day(schedule, 8).getCurrentTextColor() == Color.RED ? Color.RED : null).intValue());
        assertEquals(Color.RED, day(schedule, 21).getCurrentTextColor());
        assertNotEquals(Color.RED, day(schedule, 10).getCurrentTextColor());  // another user's entry
        day(schedule, 8).performClick();
        // Tapping a day lists its entries one per line, each as its time followed by its title.
        assertEquals("09:00 处务会\n14:30 审核年度预算报告", text(schedule, R.id.tv_record));

        // Paging across the year boundary: January 2027 shows its own marks, and December's day 8
        // is no longer red.
        page(schedule, "下月");
        assertEquals("2027年1月", text(schedule, R.id.tvCalTitle));
        assertEquals(Color.RED, TestApp.waitFor(() -> day(schedule, 5).getCurrentTextColor() == Color.RED ? Color.RED : null).intValue());
        assertNotEquals(Color.RED, day(schedule, 8).getCurrentTextColor());
        day(schedule, 5).performClick();
        assertEquals("09:30 年度工作总结会", text(schedule, R.id.tv_record));
        day(schedule, 6).performClick();
        // A day with no entries shows the empty message, not the previous day's list.
        assertEquals("暂无日程安排", text(schedule, R.id.tv_record));
    }
}
