/*
 * Exercises the car requests end to end through the 用车管理 tile, signing in as a different account
 * for each role. An applicant (zhangsan) files a request, which passes from the department head
 * (wangwu) to a leader (zhaoming), then to liuliu and finally to the car administrator (wujiu),
 * who assigns the driver and plate. tile, row, fill, confirm and approve chain these steps, and
 * each screen is found through the intent the previous one started. Requests stay on the shared
 * test server, so each test uses its own reason text and finds rows by that text. Two tests read a
 * request, 赴市发改委送材料, that already exists on the server with its full history and attachment.
 */
package com.garbeno.yzfgwoa.activity.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Cars (用车管理): apply, follow, the approval chain and the car assignment, from the home tile. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

    /** Logs in and taps the 用车管理 tile; returns the screen it opens. */
    private static <T extends Activity> T tile(String account) {
        // The screen's class depends on the account's role, so the caller's target type decides
        // the cast, and a wrong type fails with ClassCastException where the result is assigned.
        Activity home = TestApp.login(account, "123456");
        TestApp.waitFor(() -> !TestApp.tiles(home).isEmpty());
        TestApp.clickTile(home, "用车管理");
        // TestApp.open brings up the activity from the intent that the tile started.
        return TestApp.open(shadowOf(home).getNextStartedActivity());
    }

    /** The list row that shows the text, once the list has loaded it. */
    private static int index(Activity list, String text) {
        ListView view = list.findViewById(R.id.listView_doc);
        return TestApp.waitFor(() -> {
            // findIndexOfItemContainingText gives -1 until a row shows the text, and mapping that
            // to null keeps waitFor polling while the list loads.
            int i = shadowOf(view).findIndexOfItemContainingText(text);
            return i < 0 ? null : i;
        });
    }

    private static List<String> rowTexts(Activity list, String text) {
        // The adapter index is used as a child position, which matches only while the list has not
        // scrolled, as is the case in these short lists.
        return TestApp.texts(((ListView) list.findViewById(R.id.listView_doc)).getChildAt(index(list, text)));
    }

    /** Taps the list row that shows the text and opens the screen it starts. */
    private static <T extends Activity> T row(Activity list, String text) {
        // Clicking by adapter position goes through the list's item-click listener, which starts
        // the detail screen.
        shadowOf((ListView) list.findViewById(R.id.listView_doc)).performItemClick(index(list, text));
        return TestApp.open(shadowOf(list).getNextStartedActivity());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Fills the car form (picking the date in its dialog) and taps 提交. */
    private static void fill(Activity form, String reason) {
        // The reason is the text that later steps use to find the request in the lists.
        type(form, R.id.et_sy, reason);
        type(form, R.id.et_dd, "市政府");
        type(form, R.id.et_jsy, "张三、李四");
        type(form, R.id.et_bz, "经人民路");
        form.findViewById(R.id.tv_date).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The submit waits until the date field shows the picked value as yyyy-MM-dd HH:mm, so the
        // form does not go out without a date.
        TestApp.waitFor(() -> text(form, R.id.tv_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        form.findViewById(R.id.tv_save).performClick();
    }

    /** Waits for the alert whose message is this one and confirms it. */
    private static void confirm(String message) {
        AlertDialog shown = TestApp.waitFor(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // Only a dialog that is still showing and carries exactly this message is accepted, so
            // a dismissed or unrelated alert is skipped.
            return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString()) ? d : null;
        });
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A staff member applies through the plain form; the request waits for the department head. */
    private static void apply(String reason) {
        MyCarActivity mine = tile("zhangsan");
        mine.findViewById(R.id.tv_add).performClick();
        SaveCarActivity form = TestApp.open(shadowOf(mine).getNextStartedActivity());
        // A plain staff form hides the leader row; only the leader form asks for an approver.
        assertEquals(View.GONE, form.findViewById(R.id.ll_leader).getVisibility());
        fill(form, reason);
        confirm("申请成功");
        // After the success alert is confirmed, the form closes itself.
        assertTrue(TestApp.waitFor(form::isFinishing));
    }

    /** Opens the waiting request from the approver's tile, lets the step fill its part, agrees and submits. */
    private static void approve(String account, String reason, Consumer<CarApproveInfoActivity> step) {
        CarApproveInfoActivity info = row(tile(account), reason);
        // The form is filled only after the detail has loaded this request, shown by its reason.
        TestApp.waitFor(() -> text(info, R.id.tv_reason).equals(reason));
        type(info, R.id.et_content, "同意");
        // The step runs after the opinion is typed and before submit, so it can add role-specific
        // fields or check errors first.
        step.accept(info);
        info.findViewById(R.id.btn_submit).performClick();
        confirm("处理成功");
        TestApp.waitFor(info::isFinishing);
        // The account named in the message is the one whose approval failed to close its screen.
        assertTrue(account + " passes it on", info.isFinishing());
    }

    @Test
    public void aStaffMemberAppliesAndSeesTheRequestWaiting() {
        apply("去省厅汇报");
        List<String> shown = rowTexts(tile("zhangsan"), "去省厅汇报");
        // A new request waits for the first step of the chain.
        assertTrue(shown.toString(), shown.contains("待部门主管审批"));
    }

    @Test
    public void aLeaderAppliesToTheLeaderPicked() {
        // For a department head, the tile opens the approval list, and the popup's fourth entry
        // switches to that user's own requests, whose add button opens the leader form.
        CarApproveActivity approve = tile("wangwu");
        approve.findViewById(R.id.top_text).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layoutSeclect4).performClick();
        MyCarActivity mine = TestApp.open(shadowOf(approve).getNextStartedActivity());
        mine.findViewById(R.id.tv_add).performClick();
        SaveCarLeaderActivity form = TestApp.open(shadowOf(mine).getNextStartedActivity());

        fill(form, "陪同调研");
        // The first submit in fill has no approving leader yet, so it is refused with this toast;
        // the filled fields stay for the second submit.
        assertEquals("请选择审批领导", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tv_ld).performClick();
        AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The first entry in the leader list is 赵明, who then finds the request under his own tile,
        // with the applicant shown as 王五.
        shadowOf(pick).clickOnItem(0);
        assertEquals("赵明", text(form, R.id.tv_ld));
        form.findViewById(R.id.tv_save).performClick();
        confirm("申请成功");

        CarApproveInfoActivity info = row(tile("zhaoming"), "陪同调研");
        assertEquals("王五", TestApp.waitFor(() -> text(info, R.id.tv_name).isEmpty() ? null : text(info, R.id.tv_name)));
    }

    @Test
    public void theApproverListShowsWhatTheApproverPassedAndOpensItReadOnly() {
        CarApproveActivity approve = tile("wangwu");
        // the waiting list has loaded (its loading footer is gone) before the user switches
        TestApp.waitFor(() -> ((ListView) approve.findViewById(R.id.listView_doc)).getFooterViewsCount() == 0);
        approve.findViewById(R.id.top_text).performClick();
        // The popup's second entry switches to requests this approver has passed, and the title
        // changes to show that.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layoutSeclect2).performClick();
        assertEquals("已通过", text(approve, R.id.top_title));
        // Passed requests open in the read-only info screen, not the approval form.
        CarInfoActivity info = row(approve, "赴市发改委送材料");
        assertEquals("张三", TestApp.waitFor(() -> text(info, R.id.tv_name).isEmpty() ? null : text(info, R.id.tv_name)));
    }

    @Test
    public void theApplicantFollowsARequestWithItsCarHistoryAndAttachment() throws Exception {
        CarInfoActivity info = row(tile("zhangsan"), "赴市发改委送材料");
        TestApp.waitFor(() -> text(info, R.id.tv_reason).equals("赴市发改委送材料"));
        assertEquals("当日往返", text(info, R.id.tv_remark));
        assertEquals("张三", text(info, R.id.tv_driver));
        // The plate, and the driver and phone fields checked later, each end with a comma.
        assertEquals("苏A12345,", text(info, R.id.tv_car_num));
        List<String> history = TestApp.texts(info.findViewById(R.id.cListView));
        assertTrue(history.toString(), history.containsAll(Arrays.asList("王五", "赵明", "刘六", "吴九", "派车同意")));

        ListView attach = info.findViewById(R.id.lv_attach);
        // Tapping the attachment asks for confirmation, and accepting it opens the downloaded file
        // through an ACTION_VIEW intent of type text/plain.
        attach.getChildAt(0).findViewById(R.id.tv_title).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent view = TestApp.waitFor(() -> shadowOf(info).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The file is read from the intent's path, so the test checks the saved content, not only
        // that an intent was started.
        String file = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(file, file.contains("苏A12345"));
    }

    @Test
    public void aRejectionEndsTheChainAndTheApplicantSeesIt() {
        apply("周末郊游");
        approve("wangwu", "周末郊游", info -> {
            // Choosing rb_dg with a next person still picked ends the chain, and the applicant's
            // row then shows the request as rejected.
            info.findViewById(R.id.rb_dg).performClick();
            info.findViewById(R.id.btn_select_person).performClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        });
        List<String> shown = rowTexts(tile("zhangsan"), "周末郊游");
        assertTrue(shown.toString(), shown.contains("已驳回"));
    }

    @Test
    public void eachStepHandsTheRequestOnUntilTheCarIsAssigned() {
        apply("接待外宾");
        approve("wangwu", "接待外宾", info -> {
            // step 1, the department head: a leader must be picked
            info.findViewById(R.id.btn_submit).performClick();
            assertEquals("请选择审批领导", ShadowToast.getTextOfLatestToast());
            info.findViewById(R.id.btn_select_person).performClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        });
        approve("zhaoming", "接待外宾", info -> {
            // The leader's step has no person picker and no car fields.
            assertEquals(View.GONE, info.findViewById(R.id.rl_select_person).getVisibility());
            assertEquals(View.GONE, info.findViewById(R.id.ll_clxx).getVisibility());
        });
        // liuliu's step does not show the car fields either.
        approve("liuliu", "接待外宾", info -> assertEquals(View.GONE, info.findViewById(R.id.ll_clxx).getVisibility()));
        approve("wujiu", "接待外宾", info -> {
            // step 4, the car administrator: driver, plate and phone are required and sent as typed
            assertEquals(View.VISIBLE, info.findViewById(R.id.ll_clxx).getVisibility());
            // The first field checked is the driver, so an empty form is refused with the driver
            // prompt.
            info.findViewById(R.id.btn_submit).performClick();
            assertEquals("请填写驾驶员", ShadowToast.getTextOfLatestToast());
            type(info, R.id.et_jsy, "马师傅");
            type(info, R.id.et_cph, "苏A67890");
            type(info, R.id.et_jsyhm, "13900000022");
            // rb_y marks agreement, and the typed driver, plate and phone are sent with it.
            info.findViewById(R.id.rb_y).performClick();
        });

        CarInfoActivity seen = row(tile("zhangsan"), "接待外宾");
        // The applicant's view shows the assigned plate once the detail has loaded, with the comma
        // that each value in these fields ends with.
        TestApp.waitFor(() -> text(seen, R.id.tv_car_num).equals("苏A67890,"));
        assertEquals("经人民路", text(seen, R.id.tv_remark));
        // tv_driver keeps the drivers typed on the application, while tv_driver1 shows the driver
        // the administrator assigned.
        assertEquals("张三、李四", text(seen, R.id.tv_driver));
        assertEquals("马师傅,", text(seen, R.id.tv_driver1));
        assertEquals("13900000022,", text(seen, R.id.tv_phone));
        List<String> history = TestApp.texts(seen.findViewById(R.id.cListView));
        // Each step leaves its opinion and its approver's name in the history list.
        assertTrue(history.toString(), history.containsAll(Arrays.asList(
                "部门主管审批同意", "分管领导审批同意", "审核同意", "派车同意", "王五", "赵明", "刘六", "吴九")));
    }
}
