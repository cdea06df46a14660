/*
 * Robolectric tests of the work log: a month's list, the screen for writing half a day, and the
 * detail that shows and edits an entry. logList keeps the list's ActivityController so that write
 * and the edit test can pause the list while another screen is in front and resume it afterwards,
 * which reloads its rows. Each written text ends in System.nanoTime(), so rows left by earlier
 * runs cannot satisfy the waits. confirm clears earlier dialogs, runs an action and presses OK on
 * the dialog with the expected message.
 */
package com.garbeno.yzfgwoa.activity.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.activity.MainGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

/** The work log (工作日志) of a user with log rights: the month's list, writing today's halves, the detail and its edit. */
@RunWith(RobolectricTestRunner.class)
public class WorkLogTest {

    /**
     * The month is unpadded, while the day is taken from the ISO date and keeps two digits: a day
     * of 5 becomes 05 while a month of 3 stays 3, matching the list's date cell.
     */
    private static final String TODAY = LocalDate.now().getMonthValue() + "月" + LocalDate.now().toString().substring(8) + "日";

    /** Logs in as 郑十 (isrz 1) and taps 工作日志; the list's controller resumes it as Android does on return. */
    private static ActivityController<LogListActivity> logList() {
        MainGridView home = TestApp.login("zhengshi", "123456");
        TestApp.waitFor(() -> !TestApp.tiles(home).isEmpty());
        TestApp.clickTile(home, "工作日志");
        // Built through a controller from the intent the tile started, with setup taking it to
        // resumed, so the test can drive pause and resume itself.
        ActivityController<LogListActivity> list = Robolectric.buildActivity(LogListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // The month may have no entries, so the wait also ends when the list view is hidden.
        TestApp.waitFor(() -> !list.get().findViewById(R.id.lp_lv).isShown() || rows(list.get()) != null);
        return list;
    }

    /** The list's rows as shown, or null while it has none. */
    private static List<String> rows(LogListActivity list) {
        List<String> t = TestApp.texts(list.findViewById(R.id.lp_lv));
        return t.isEmpty() ? null : t;
    }

    /** Taps 写日志, writes one half of today's log and confirms 添加成功; the list shows again. */
    private static void write(ActivityController<LogListActivity> list, String half, String text) {
        list.get().findViewById(R.id.tv_add).performClick();
        // Pausing the list mirrors Android, which pauses it while the add screen is in front.
        list.pause();
        AddLogActivity add = TestApp.open(shadowOf(list.get()).getNextStartedActivity());
        TextView halfButton = add.findViewById(R.id.pickdate);
        // The button toggles the half, so one tap is needed only when it does not already show the
        // wanted one.
        if (!halfButton.getText().equals(half)) {
            halfButton.performClick();
        }
        ((EditText) add.findViewById(R.id.log_info)).setText(text);
        confirm(() -> add.findViewById(R.id.logadd_submit).performClick(), "添加成功");
        assertTrue(add.isFinishing());
        // Resuming makes the list load again and show the new half.
        list.resume();
    }

    /** Does an action and confirms the dialog with the given message that its reply brings. */
    private static void confirm(Runnable action, String message) {
        // Earlier dialogs are cleared, so a dialog left from a previous call with the same message
        // cannot be taken for this reply.
        ShadowDialog.reset();
        action.run();
        AlertDialog done = TestApp.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog whose message equals the expected one ends the wait; any other dialog
            // is passed over.
            return d != null && message.equals(shadowOf(d).getMessage().toString()) ? d : null;
        });
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the OK button's handler, such as finishing the screen, has
        // run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> waitForRow(LogListActivity list, String text) {
        return TestApp.waitFor(() -> {
            List<String> t = rows(list);
            return t != null && t.toString().contains(text) ? t : null;
        });
    }

    @Test
    public void theMorningAndTheAfternoonMergeIntoTodaysEntryOfTheMonthsList() {
        ActivityController<LogListActivity> list = logList();
        write(list, "上午", "整理材料 " + System.nanoTime());
        String pm = "撰写报告 " + System.nanoTime();
        write(list, "下午", pm);
        List<String> shown = waitForRow(list.get(), pm);
        // Rows are read as flat texts: index 0 is the date, 2 the morning text and 4 the afternoon
        // text, so both halves sit in one entry.
        assertEquals(TODAY, shown.get(0));
        assertTrue(shown.get(2).trim().startsWith("整理材料"));
        assertEquals(pm, shown.get(4).trim());

        list.get().findViewById(R.id.log_back).performClick();
        // Going back one month leaves the list without rows, and the header names the previous
        // month with its month number padded to two digits.
        TestApp.waitFor(() -> rows(list.get()) == null);
        LocalDate before = LocalDate.now().minusMonths(1);
        assertEquals(String.format("%d年%02d月工作日志", before.getYear(), before.getMonthValue()),
                ((TextView) list.get().findViewById(R.id.log_person_time)).getText().toString());
        list.get().findViewById(R.id.log_go).performClick();
        // Going forward from there comes back to the current month, whose entry shows again.
        waitForRow(list.get(), pm);
    }

    @Test
    public void todaysEntryOpensWithTheWritersNameAndIsEdited() {
        ActivityController<LogListActivity> list = logList();
        write(list, "上午", "参加会议 " + System.nanoTime());
        waitForRow(list.get(), "参加会议");
        ListView rows = list.get().findViewById(R.id.lp_lv);
        // Position 0 is taken to be today's entry, just written.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        list.pause();
        LogViewActivity view = TestApp.open(shadowOf(list.get()).getNextStartedActivity());
        EditText am = view.findViewById(R.id.lv_am);
        TestApp.waitFor(() -> am.getText().toString().contains("参加会议"));
        assertEquals("姓名 : 郑十", ((TextView) view.findViewById(R.id.lv_name)).getText().toString());
        assertEquals("部门 : 综合规划处", ((TextView) view.findViewById(R.id.lv_dep)).getText().toString());

        TextView edit = view.findViewById(R.id.logview_change);
        // The first tap makes the fields editable; the second tap, inside confirm, submits the
        // change.
        edit.performClick();
        assertTrue(am.isEnabled());
        String edited = "参加会议并记录纪要 " + System.nanoTime();
        am.setText(edited);
        confirm(edit::performClick, "修改成功");
        assertTrue(view.isFinishing());
        list.resume();
        waitForRow(list.get(), edited);
    }
}
