/*
 * Exercises the leave and business trip screens end to end: applying from a staff or leader form,
 * form validation and refused replies, passing a request on to a second approver, rejecting it,
 * and how the applicant's and approvers' lists show each state. Requests are filed with apply and
 * then found by their title text in other accounts' lists, so each test depends on the roles the
 * test data gives the accounts, such as which leader approves which department. The forms load a
 * spinner after they open, and each form here is waited on until that spinner has an adapter
 * before it is filled.
 */
package com.garbeno.yzfgwoa.activity;

import static com.garbeno.yzfgwoa.activity.RequestScreens.dialog;
import static com.garbeno.yzfgwoa.activity.RequestScreens.examine;
import static com.garbeno.yzfgwoa.activity.RequestScreens.history;
import static com.garbeno.yzfgwoa.activity.RequestScreens.message;
import static com.garbeno.yzfgwoa.activity.RequestScreens.menu;
import static com.garbeno.yzfgwoa.activity.RequestScreens.open;
import static com.garbeno.yzfgwoa.activity.RequestScreens.pickNext;
import static com.garbeno.yzfgwoa.activity.RequestScreens.pickTime;
import static com.garbeno.yzfgwoa.activity.RequestScreens.row;
import static com.garbeno.yzfgwoa.activity.RequestScreens.tap;
import static com.garbeno.yzfgwoa.activity.RequestScreens.tile;
import static com.garbeno.yzfgwoa.activity.RequestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Spinner;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.activity.CC.CCApproveInfoActivity;
import com.garbeno.yzfgwoa.activity.CC.CCInfoActivity;
import com.garbeno.yzfgwoa.activity.CC.SaveCCActivity;
import com.garbeno.yzfgwoa.activity.CC.SaveCCLeaderActivity;
import com.garbeno.yzfgwoa.activity.leave.LeaveApproveInfoActivity;
import com.garbeno.yzfgwoa.activity.leave.LeaveInfoActivity;
import com.garbeno.yzfgwoa.activity.leave.MyLeaveActivity;
import com.garbeno.yzfgwoa.activity.leave.SaveLeaveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Leave (请假管理) and business trips (出差管理): apply, follow, approve. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTripTest {

    /**
     * This is the user id that pickNext receives together with the display name 赵明 when the next
     * approver is chosen.
     */
    private static final String ZHAOMING = "e63971b971634a3ba9c9ee6b832f0055";

    /** Opens the apply form from the staff member's tile (a My list's 新增). */
    private static Activity form(String account, String channel) {
        Activity form = tap(tile(account, channel), R.id.tv_add);
        // Waits until the form's spinner has an adapter before handing the form back to be filled.
        TestApp.waitFor(() -> ((Spinner) form.findViewById(R.id.spinner)).getAdapter() != null);
        return form;
    }

    /** Fills in title and times (the return the given days after the start) and submits; returns the reply shown. */
    private static String apply(Activity form, String title, int days) {
        type(form, R.id.et_sy, title);
        // The leave time is set at offset 0 and the return at the given offset. For example, days
        // = -1 puts the return one day before leaving, which refusedApplicationsSaySo relies on.
        pickTime(form, R.id.tv_lk, 0);
        pickTime(form, R.id.tv_fh, days);
        return message(dialog(form.findViewById(R.id.tv_save)));
    }

    @Test
    public void staffLeaveWaitsForTheLeaderOfTheirDepartment() {
        Activity form = form("zhangsan", "请假管理");
        assertTrue(form instanceof SaveLeaveActivity);
        assertEquals("申请成功", apply(form, "事假回家", 1));
        // The department leader's list holds the row with the applicant's name, while another
        // leader's list gives null for the same title.
        assertTrue(row(tile("wangwu", "请假管理"), "事假回家").contains("张三"));
        assertNull(row(tile("lisi", "请假管理"), "事假回家"));
    }

    @Test
    public void leaderPicksTheApproverForTheirTrip() {
        Activity approveList = tile("wangwu", "出差管理");
        // A leader reaches the trip form from the approval list: menu row layoutSeclect4, then
        // next, then tv_add.
        menu(approveList, R.id.layoutSeclect4);
        Activity form = tap(RequestScreens.next(approveList), R.id.tv_add);
        assertTrue(form instanceof SaveCCLeaderActivity);
        // The leader form loads its spinner as well, so it is waited on before anything else is
        // done.
        TestApp.waitFor(() -> ((Spinner) form.findViewById(R.id.spinner)).getAdapter() != null);
        AlertDialog leaders = dialog(form.findViewById(R.id.tv_ld));
        // The leader dialog offers exactly one approver to this account.
        assertEquals("[赵明]", Arrays.toString(shadowOf(leaders).getItems()));
        shadowOf(leaders).clickOnItem(0);
        assertEquals("申请成功", apply(form, "赴省城开会", 2));
        assertTrue(row(tile("zhaoming", "出差管理"), "赴省城开会").contains("王五"));
    }

    @Test
    public void aFirstApplicationShowsInTheEmptyListOnReturn() {
        for (String channel : Arrays.asList("请假管理", "出差管理")) {
            Activity mine = tile("zhengshi", channel);
            // The zhengshi account starts with an empty list in both channels, so the new row can
            // only come from the application made here.
            assertTrue(RequestScreens.rows(mine).isEmpty());
            Activity form = tap(mine, R.id.tv_add);
            TestApp.waitFor(() -> ((Spinner) form.findViewById(R.id.spinner)).getAdapter() != null);
            assertEquals("申请成功", apply(form, "首次申请", 1));
            // The same list screen is resumed rather than opened again, so the row must appear on
            // return to that screen.
            NoticesTest.resume(mine);
            assertTrue(row(mine, "首次申请").contains("审批中"));
        }
    }

    @Test
    public void formRefusesAnEmptyTitleOrAMissingTime() {
        Activity form = form("zhangsan", "请假管理");
        // Save is tapped three times, with one more field filled before each tap, so that each
        // check's toast is seen in turn: the title, then the leave time, then the return time.
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入外出事由", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_sy, "病假");
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择离开时间", ShadowToast.getTextOfLatestToast());
        pickTime(form, R.id.tv_lk, 0);
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择返回时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedApplicationsSaySo() {
        // An account whose department has no leader gets this specific refusal text back.
        assertEquals("当前部门没有部门领导，申请失败", apply(form("fengping", "请假管理"), "事假", 1));
        // A return one day before leaving is refused with the plain 申请失败.
        assertEquals("申请失败", apply(form("zhangsan", "出差管理"), "返回早于离开", -1));
    }

    @Test
    public void leavePassedOnAndAgreedShowsItsStatusAndHistory() {
        assertEquals("申请成功", apply(form("zhangsan", "请假管理"), "年休假三天", 3));
        Activity approve = open(tile("wangwu", "请假管理"), "年休假三天");
        assertTrue(approve instanceof LeaveApproveInfoActivity);
        // The next approver is chosen before agreeing, so the request passes on instead of
        // finishing, and the applicant's row still says 审批中.
        pickNext(approve, ZHAOMING, "赵明");
        examine(approve, true, "同意，请赵主任审批");
        Activity mine = tile("zhangsan", "请假管理");
        assertTrue(mine instanceof MyLeaveActivity);
        assertTrue(row(mine, "年休假三天").contains("审批中"));

        // The second approver agrees, which finishes the request.
        examine(open(tile("zhaoming", "请假管理"), "年休假三天"), true, "同意");
        Activity info = open(tile("zhangsan", "请假管理"), "年休假三天");
        assertTrue(info instanceof LeaveInfoActivity);
        List<List<String>> history = history(info);
        // The history entries follow the order of approval, and the first one also carries the
        // first approver's comment.
        assertEquals(Arrays.asList("王五", "同意"), history.get(0).subList(0, 2));
        assertTrue(history.get(0).contains("同意，请赵主任审批"));
        assertEquals(Arrays.asList("赵明", "同意"), history.get(1).subList(0, 2));
        assertTrue(row(tile("zhangsan", "请假管理"), "年休假三天").contains("已通过"));

        Activity passed = tile("wangwu", "请假管理");
        // Once the request is passed on, it leaves the first approver's default list and is found
        // under menu row layoutSeclect2.
        assertNull(row(passed, "年休假三天"));
        menu(passed, R.id.layoutSeclect2);
        assertTrue(row(passed, "年休假三天").contains("张三"));
    }

    @Test
    public void rejectedTripShowsAsRejectedWithTheComment() {
        Activity form = form("zhangsan", "出差管理");
        assertTrue(form instanceof SaveCCActivity);
        assertEquals("申请成功", apply(form, "赴市局汇报", 1));
        Activity approve = open(tile("wangwu", "出差管理"), "赴市局汇报");
        assertTrue(approve instanceof CCApproveInfoActivity);
        // The trip is rejected with a comment that reappears in the applicant's history.
        examine(approve, false, "时间冲突");

        assertTrue(row(tile("zhangsan", "出差管理"), "赴市局汇报").contains("已驳回"));
        Activity info = open(tile("zhangsan", "出差管理"), "赴市局汇报");
        assertTrue(info instanceof CCInfoActivity);
        List<String> step = history(info).get(0);
        // Only the presence of name, decision and comment is checked, not their order within the
        // entry.
        assertTrue(step.containsAll(Arrays.asList("王五", "驳回", "时间冲突")));
    }
}
