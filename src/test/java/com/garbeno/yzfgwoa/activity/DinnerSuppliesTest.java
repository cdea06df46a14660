/*
 * Drives the dinner and supplies screens end to end under Robolectric: one account files a request
 * through an apply form, another account finds it in its own list by its text and examines it, and
 * the applicant's list row and detail screen are then checked for the outcome. The tests chain the
 * static helpers from RequestScreens, so the order of steps matters: a request must be submitted
 * before an approver can open it, and examined before the applicant's row shows the new status.
 * The leader forms first pick their approver from a dialog. The last test drives the supply type
 * picker directly and reads the result it hands back.
 */
package com.garbeno.yzfgwoa.activity;

import static com.garbeno.yzfgwoa.activity.RequestScreens.dialog;
import static com.garbeno.yzfgwoa.activity.RequestScreens.examine;
import static com.garbeno.yzfgwoa.activity.RequestScreens.history;
import static com.garbeno.yzfgwoa.activity.RequestScreens.menu;
import static com.garbeno.yzfgwoa.activity.RequestScreens.message;
import static com.garbeno.yzfgwoa.activity.RequestScreens.open;
import static com.garbeno.yzfgwoa.activity.RequestScreens.pickTime;
import static com.garbeno.yzfgwoa.activity.RequestScreens.row;
import static com.garbeno.yzfgwoa.activity.RequestScreens.tap;
import static com.garbeno.yzfgwoa.activity.RequestScreens.tile;
import static com.garbeno.yzfgwoa.activity.RequestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.activity.Supplies.SaveSuppliesActivity;
import com.garbeno.yzfgwoa.activity.Supplies.SaveSuppliesLeaderActivity;
import com.garbeno.yzfgwoa.activity.Supplies.SuppliesApproveInfoActivity;
import com.garbeno.yzfgwoa.activity.Supplies.SuppliesInfoActivity;
import com.garbeno.yzfgwoa.activity.dinner.DinnerApproveInfoActivity;
import com.garbeno.yzfgwoa.activity.dinner.DinnerInfoActivity;
import com.garbeno.yzfgwoa.activity.dinner.SaveDinnerActivity;
import com.garbeno.yzfgwoa.activity.dinner.SaveDinnerLeaderActivity;
import com.garbeno.yzfgwoa.person.selectAll.SelectEXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Dinner (用餐管理) and supplies (耗材管理): apply, follow, approve; the supply type picker. */
@RunWith(RobolectricTestRunner.class)
public class DinnerSuppliesTest {

    /** Fills in the dinner form (reason, time, head count, unit, remark) and submits; returns the reply shown. */
    private static String applyDinner(Activity form, String reason, String remark) {
        // The fields are filled before save is tapped; the 1 is passed as pickTime's day offset,
        // the same argument LeaveTripTest.apply uses for days after the start.
        type(form, R.id.et_sy, reason);
        pickTime(form, R.id.tv_date, 1);
        type(form, R.id.et_rs, "6");
        type(form, R.id.et_dw, "市发改委");
        type(form, R.id.et_bz, remark);
        // Tapping save is expected to raise a dialog, and message reads its text, which the tests
        // compare with 申请成功.
        return message(dialog(form.findViewById(R.id.tv_save)));
    }

    /**
     * Reads the view's current text without waiting, so the tests call it only after open or
     * history has returned for that screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void staffDinnerIsApprovedAndTheApplicantSeesIt() {
        // The staff account's tile opens its own list, and its tv_add button starts the staff form
        // rather than the leader form.
        Activity form = tap(tile("zhangsan", "用餐管理"), R.id.tv_add);
        assertTrue(form instanceof SaveDinnerActivity);
        assertEquals("申请成功", applyDinner(form, "接待调研组", "清真"));
        // The approving account finds the new request in its own list by the reason text given to
        // applyDinner.
        Activity approve = open(tile("wangwu", "用餐管理"), "接待调研组");
        assertTrue(approve instanceof DinnerApproveInfoActivity);
        // Passing true with a comment agrees to the request; the approver's name and the decision
        // become the first history entry checked below.
        examine(approve, true, "同意");

        // The applicant's tile is opened again so that the row is read after the approval has been
        // made.
        assertTrue(row(tile("zhangsan", "用餐管理"), "接待调研组").contains("已通过"));
        Activity info = open(tile("zhangsan", "用餐管理"), "接待调研组");
        assertTrue(info instanceof DinnerInfoActivity);
        // Each history entry is a list of strings whose first two items are the approver's name
        // and the decision.
        assertEquals(Arrays.asList("王五", "同意"), history(info).get(0).subList(0, 2));
        // tv_tip shows the remark that was given as applyDinner's last argument.
        assertEquals("清真", text(info, R.id.tv_tip));
    }

    @Test
    public void leaderDinnerReachesTheLeaderPickedWithItsRemark() {
        Activity approveList = tile("wangwu", "用餐管理");
        // A leader applies from the approval list: after menu row layoutSeclect4,
        // RequestScreens.next gives the screen that choice opens, and its tv_add starts the leader
        // form.
        menu(approveList, R.id.layoutSeclect4);
        Activity form = tap(RequestScreens.next(approveList), R.id.tv_add);
        assertTrue(form instanceof SaveDinnerLeaderActivity);
        // tv_ld raises a list dialog of leaders, and exactly one leader is offered to this
        // account.
        AlertDialog leaders = dialog(form.findViewById(R.id.tv_ld));
        assertEquals("[赵明]", Arrays.toString(shadowOf(leaders).getItems()));
        // The approver is picked before the rest of the form is filled, because applyDinner never
        // touches tv_ld.
        shadowOf(leaders).clickOnItem(0);
        assertEquals("申请成功", applyDinner(form, "加班工作餐", "晚八点"));

        // The request now sits in the list of the leader who was picked.
        Activity approve = open(tile("zhaoming", "用餐管理"), "加班工作餐");
        // history is called only for its effect on the screen before the fields are read; its
        // entries are not checked here.
        history(approve);
        // tv_name shows the applicant, not the approver.
        assertEquals("王五", text(approve, R.id.tv_name));
        assertEquals("晚八点", text(approve, R.id.tv_tip));
    }

    @Test
    public void rejectedSuppliesShowAsRejectedToTheApplicant() {
        Activity form = tap(tile("zhangsan", "耗材管理"), R.id.tv_add);
        assertTrue(form instanceof SaveSuppliesActivity);
        // Unlike the dinner form, the supplies form has no time to pick, only three text fields.
        type(form, R.id.et_mc, "硒鼓");
        type(form, R.id.et_sl, "2");
        type(form, R.id.et_jz, "900");
        assertEquals("申请成功", message(dialog(form.findViewById(R.id.tv_save))));
        Activity approve = open(tile("wangwu", "耗材管理"), "硒鼓");
        assertTrue(approve instanceof SuppliesApproveInfoActivity);
        // Passing false rejects the request; the comment text is later found inside the history
        // entry.
        examine(approve, false, "库存尚有");

        assertTrue(row(tile("zhangsan", "耗材管理"), "硒鼓").contains("已驳回"));
        Activity info = open(tile("zhangsan", "耗材管理"), "硒鼓");
        assertTrue(info instanceof SuppliesInfoActivity);
        List<String> step = history(info).get(0);
        // containsAll checks that name, decision and comment are all present without fixing their
        // positions within the entry.
        assertTrue(step.containsAll(Arrays.asList("王五", "驳回", "库存尚有")));
    }

    @Test
    public void leaderSuppliesReachTheLeaderPicked() {
        // This is the same leader path as the dinner test: the approval list, menu row
        // layoutSeclect4, then next and tv_add.
        Activity approveList = tile("lisi", "耗材管理");
        menu(approveList, R.id.layoutSeclect4);
        Activity form = tap(RequestScreens.next(approveList), R.id.tv_add);
        assertTrue(form instanceof SaveSuppliesLeaderActivity);
        // The leader dialog's first item is picked without its contents being checked.
        shadowOf(dialog(form.findViewById(R.id.tv_ld))).clickOnItem(0);
        type(form, R.id.et_mc, "文件夹");
        type(form, R.id.et_sl, "20");
        type(form, R.id.et_jz, "100");
        assertEquals("申请成功", message(dialog(form.findViewById(R.id.tv_save))));
        // The picked leader's row for the request carries the applicant's name.
        assertTrue(row(tile("zhaoming", "耗材管理"), "文件夹").contains("李四"));
    }

    @Test
    public void supplyTypePickerListsTheTypesAndReturnsThePicks() {
        // The picker is started directly with an Intent after logging in, not from a form.
        TestApp.login("zhangsan", "123456");
        SelectEXActivity picker = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SelectEXActivity.class));
        ExpandableListView types = picker.findViewById(R.id.elv_main);
        // The type list loads after the screen opens, so waitFor holds until the adapter reports
        // two groups.
        TestApp.waitFor(() -> types.getExpandableListAdapter().getGroupCount() == 2);
        // Position 3 is a flat list position, and the item it lands on depends on which groups are
        // expanded; the assertions below pin it to A4纸.
        types.performItemClick(null, 3, 0);
        picker.findViewById(R.id.tv_submit).performClick();
        ShadowActivity shadow = shadowOf(picker);
        // Submitting sets result code 4 and two extras. Each extra starts with a comma before
        // every entry, so one pick gives ",A4纸" and ",13".
        assertEquals(4, shadow.getResultCode());
        assertEquals(",A4纸", shadow.getResultIntent().getStringExtra("namelist"));
        assertEquals(",13", shadow.getResultIntent().getStringExtra("idlist"));

        // Ticking a type's box picks every item under it.
        SelectEXActivity again = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SelectEXActivity.class));
        ExpandableListView all = again.findViewById(R.id.elv_main);
        TestApp.waitFor(() -> all.getExpandableListAdapter().getGroupCount() == 2);
        // getGroupView builds the row for group 1, and its checkbox is clicked directly, so the
        // whole group is picked.
        all.getExpandableListAdapter().getGroupView(1, false, null, all).findViewById(R.id.id_group_checkbox).performClick();
        again.findViewById(R.id.tv_submit).performClick();
        Intent picked = shadowOf(again).getResultIntent();
        // The extras are compared as sets because the test does not fix the order of the picks.
        // The leading comma makes split yield "", so ",签字笔,文件夹" gives {"", 签字笔, 文件夹}.
        assertEquals(new HashSet<>(Arrays.asList("", "签字笔", "文件夹")), new HashSet<>(Arrays.asList(picked.getStringExtra("namelist").split(","))));
        assertEquals(new HashSet<>(Arrays.asList("", "21", "22")), new HashSet<>(Arrays.asList(picked.getStringExtra("idlist").split(","))));
    }
}
