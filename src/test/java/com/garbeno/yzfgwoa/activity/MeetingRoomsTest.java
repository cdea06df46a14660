/*
 * Drives the meeting-room screens under Robolectric as a user would: log in through TestApp, tap
 * the 会议室管理 tile, then move from the list of one's bookings to the month calendar and on to the
 * booking form. The helpers build on each other. calendar reaches the schedule through add, book
 * fills the form through its room, date and time dialogs, and shown and toast read back what the
 * screen answered. The approval test reads the tile's badge before acting and checks that it
 * dropped afterwards, instead of assuming a fixed count. The last test builds the approval
 * detail's intent by hand to see which extras it shows.
 */
package com.garbeno.yzfgwoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.activity.meeting.ApproveMeetingInfoActivity;
import com.garbeno.yzfgwoa.activity.meeting.MeetingApproveActivity;
import com.garbeno.yzfgwoa.activity.meeting.MeetingApproveInfoActivity;
import com.garbeno.yzfgwoa.activity.meeting.MeetingInfoActivity;
import com.garbeno.yzfgwoa.activity.meeting.MeetingScheduleActivity;
import com.garbeno.yzfgwoa.activity.meeting.MyMeetingActivity;
import com.garbeno.yzfgwoa.activity.meeting.SaveMeetingActivity;
import com.garbeno.yzfgwoa.view.MyCalenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** Meeting rooms (会议室管理): my bookings, the calendar, booking, and the administrator's approval. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomsTest {

    /** The position of the first row of a list that shows a text, once one does. */
    private static int row(ListView list, String text) {
        // The lambda scans only the adapter rows that come before the footers. It builds each
        // row's view fresh with getView(i, null, list), so rows scrolled out of sight are read
        // too, and it yields null while no row matches.
        Integer found = TestApp.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                if (TestApp.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                    return i;
                }
            }
            return null;
        });
        // A null here means no row ever matched. The assertion turns that into a failure naming
        // the text, before unboxing on return could throw a NullPointerException.
        assertTrue("a row shows " + text, found != null);
        return found;
    }

    /**
     * Builds a fresh view for the row instead of reading a visible child, so positions off screen
     * work as well.
     */
    private static List<String> rowTexts(ListView list, int row) {
        return TestApp.texts(list.getAdapter().getView(row, null, list));
    }

    /** Taps 新增 and opens the screen it starts. */
    private static <T extends Activity> T add(Activity screen) {
        screen.findViewById(R.id.tv_add).performClick();
        // Under Robolectric the tap only records the start intent; TestApp.open is what turns it
        // into the next screen.
        return TestApp.open(shadowOf(screen).getNextStartedActivity());
    }

    private static MeetingScheduleActivity calendar(String account) {
        // Two taps reach the schedule: the home tile opens the list of own bookings, and its 新增
        // opens the calendar.
        MyMeetingActivity mine = NoticesTest.tile(TestApp.login(account, "123456"), "会议室管理");
        return add(mine);
    }

    /** Taps a day of the calendar once the calendar marks it as holding bookings, and returns what it shows. */
    private static String day(MeetingScheduleActivity schedule, LocalDate date) {
        MyCalenderView month = schedule.findViewById(R.id.myCalenderView1);
        // At most one step forward is taken, so the date must lie in the shown month or the next.
        // For example, on the 30th plusDays(2) lands in the next month, and goNextMonth(null)
        // moves there once.
        if (month.getMonth() != date.getMonthValue()) {
            schedule.goNextMonth(null);
        }
        // A cell is taken only once its text colour is Color.RED, the mark this calendar gives a
        // day with bookings, so the tap waits until the bookings have arrived.
        TextView cell = TestApp.waitFor(() -> {
            TextView c = cell(month, String.valueOf(date.getDayOfMonth()));
            return c != null && c.getCurrentTextColor() == Color.RED ? c : null;
        });
        cell.performClick();
        // After the click the day's bookings are read from tv_record as one string, which the
        // tests search with contains.
        return ((TextView) schedule.findViewById(R.id.tv_record)).getText().toString();
    }

    /** The cell of a day of the shown month. */
    private static TextView cell(View view, String day) {
        // Requiring isFocusable lets a plain label whose text equals the day number go unmatched.
        // The search is depth-first and returns the first hit in child order.
        if (view instanceof TextView && view.isFocusable() && ((TextView) view).getText().toString().equals(day)) {
            return (TextView) view;
        }
        // The instanceof check sits in the loop condition, so a leaf view that did not match ends
        // its branch with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView c = cell(((ViewGroup) view).getChildAt(i), day);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static void pick(SaveMeetingActivity form, int field) {
        form.findViewById(field).performClick();
    }

    /** Fills the booking form as a user does; a null time is left unpicked. Taps 保存. */
    private static void book(SaveMeetingActivity form, String room, LocalDate date, String start, String end, String reason) {
        // tv_room is clicked again on each attempt until the latest dialog is a showing
        // AlertDialog, so a tap made before the form could answer is simply retried.
        TestApp.waitFor(() -> {
            pick(form, R.id.tv_room);
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    ? ShadowDialog.getLatestDialog() : null;
        });
        // The room is chosen by its text in the dialog's own ListView, not by a fixed position.
        ListView rooms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int r = row(rooms, room);
        // performItemClick takes the row view, its position and an id; the position is passed as
        // the id.
        rooms.performItemClick(rooms.getAdapter().getView(r, null, rooms), r, r);
        pick(form, R.id.tv_usedate);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence getMonthValue() - 1: a date in March is passed
        // as month 2.
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets whatever the date button posted run before the time fields
        // are touched.
        ShadowLooper.idleMainLooper();
        // The loop visits start, then end. field switches to tv_endtime after the first pass
        // whether or not a start was picked, so a null start leaves tv_starttime unset while the
        // end still goes to tv_endtime.
        int field = R.id.tv_starttime;
        for (String time : new String[] {start, end}) {
            if (time != null) {
                pick(form, field);
                TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
                // Times must be given as HH:mm. For "14:30", substring(0, 2) gives 14 and
                // substring(3) gives 30.
                t.updateTime(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3)));
                t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            }
            field = R.id.tv_endtime;
        }
        ((EditText) form.findViewById(R.id.et_sy)).setText(reason);
        // Saving runs the form's checks; callers then wait for a dialog through shown or for a
        // toast through toast.
        form.findViewById(R.id.tv_save).performClick();
    }

    /** The message of the dialog shown last, once it is the expected one. */
    private static String shown(String expected) {
        // The wait goes on until the latest dialog's message equals the expected text, so a dialog
        // left from an earlier step is not taken for the new one. String.valueOf turns a null
        // message into the text "null" instead of throwing.
        return TestApp.waitFor(() -> {
            String m = String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
            return m.equals(expected) ? m : null;
        });
    }

    private static void toast(String text) {
        // text.equals(...) is called on the expected text, so while no toast has shown yet the
        // check gives false rather than throwing.
        assertTrue(text, TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void myBookingsOpenTheirDetail() {
        MyMeetingActivity mine = NoticesTest.tile(TestApp.login("zhangsan", "123456"), "会议室管理");
        ListView list = mine.findViewById(R.id.listView_doc);
        int i = row(list, "季度工作汇报");
        assertTrue(rowTexts(list, i).contains("同意"));
        MeetingInfoActivity info = NoticesTest.tap(mine, list, i);
        String detail = ((TextView) info.findViewById(R.id.tv_info)).getText().toString();
        // The booking's date is expected five days before today in ISO form, so the check stays
        // valid on whatever day the test runs.
        assertTrue(detail, detail.contains("会议室：第一会议室\n申请人：张三\n部门：办公室\n使用日期：" + LocalDate.now().minusDays(5)));
        assertTrue(detail, detail.contains("时间：09:00 - 10:00\n事由：季度工作汇报\n状态：同意"));
    }

    @Test
    public void theCalendarMarksTheDaysWithBookingsAndShowsADaysBookings() {
        // Two days ahead should hold two bookings in the same room; day waits for the red mark
        // before it reads them.
        String shown = day(calendar("chenyi"), LocalDate.now().plusDays(2));
        assertTrue(shown, shown.contains("10:00-11:00 第二会议室 张三"));
        assertTrue(shown, shown.contains("15:00-16:00 第二会议室 张三"));
    }

    @Test
    public void aFreeRoomIsBookedAndWaitsForApproval() {
        MyMeetingActivity mine = NoticesTest.tile(TestApp.login("zhangsan", "123456"), "会议室管理");
        MeetingScheduleActivity schedule = add(mine);
        SaveMeetingActivity form = add(schedule);
        // One save must give both the success toast and the form finishing.
        book(form, "第一会议室", LocalDate.now().plusDays(1), "09:00", "10:00", "项目对接会");
        toast("会议室申请提交成功！");
        assertTrue(form.isFinishing());

        // The list is resumed by hand, as coming back to it would do, before the new row is looked
        // for.
        NoticesTest.resume(mine);
        ListView list = mine.findViewById(R.id.listView_doc);
        assertTrue(rowTexts(list, row(list, "项目对接会")).contains("待批准"));
    }

    @Test
    public void theFormRefusesAMissingStartAnEndBeforeTheStartAndATakenRoom() {
        // Every attempt uses the same room and day, so the booking the third attempt makes is the
        // one the fourth collides with.
        MeetingScheduleActivity schedule = calendar("linger");
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        SaveMeetingActivity form = add(schedule);
        // A null start leaves only the end picked, which reaches the missing-start check.
        book(form, "第一会议室", tomorrow, null, "15:00", "培训");
        assertEquals("请点击选择会议开始时间！", shown("请点击选择会议开始时间！"));
        // The same form is filled again: 15:00 to 14:00 reaches the end-before-start message.
        book(form, "第一会议室", tomorrow, "15:00", "14:00", "培训");
        assertEquals("会议室使用的结束时间,不能在开始时间之前！", shown("会议室使用的结束时间,不能在开始时间之前！"));
        book(form, "第一会议室", tomorrow, "14:00", "15:00", "培训");
        toast("会议室申请提交成功！");

        // A fresh form from the same calendar. 14:30 to 16:00 overlaps the 14:00 to 15:00 booking
        // just made by half an hour.
        SaveMeetingActivity again = add(schedule);
        book(again, "第一会议室", tomorrow, "14:30", "16:00", "座谈");
        assertEquals("该时间段,会议室已被使用,请重新选择!", shown("该时间段,会议室已被使用,请重新选择!"));
    }

    @Test
    public void theAdministratorAgreesToOneBookingAndRefusesAnotherWithAReason() {
        MainGridView home = TestApp.login("zhouba", "123456");
        // Passing -1 waits for any positive count and keeps it as the baseline.
        int waiting = NoticesTest.badge(home, "会议室管理", -1);
        MeetingApproveActivity approve = NoticesTest.tile(home, "会议室管理");
        ListView list = NoticesTest.list(approve, 10);
        // Selecting row 9 of the first ten scrolls to the end, which must bring in more than ten
        // rows.
        list.setSelection(9);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > 10));

        // Agreeing needs no comment. Refusing without one is stopped with 请填写审批意见! until a reason
        // is typed.
        MeetingApproveInfoActivity agree = NoticesTest.tap(approve, list, row(list, "处室例会"));
        assertEquals("办公室", ((TextView) agree.findViewById(R.id.tv_3)).getText().toString());
        agree.findViewById(R.id.btn_submit).performClick();
        toast("操作成功！");
        NoticesTest.resume(approve);
        MeetingApproveInfoActivity refuse = NoticesTest.tap(approve, list, row(list, "业务培训"));
        refuse.findViewById(R.id.rb_dg).performClick();
        refuse.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写审批意见!", shown("请填写审批意见!"));
        ((EditText) refuse.findViewById(R.id.et_content)).setText("会议室检修");
        refuse.findViewById(R.id.btn_submit).performClick();
        toast("操作成功！");
        NoticesTest.resume(home);
        // Two decisions were made, so the badge must fall by exactly two from the baseline.
        assertEquals(waiting - 2, NoticesTest.badge(home, "会议室管理", waiting - 2));

        // The booking account then sees both decisions in its list, in the detail and in the
        // calendar.
        MyMeetingActivity mine = NoticesTest.tile(TestApp.login("zhangsan", "123456"), "会议室管理");
        ListView booked = mine.findViewById(R.id.listView_doc);
        assertTrue(rowTexts(booked, row(booked, "处室例会")).contains("同意"));
        MeetingInfoActivity refused = NoticesTest.tap(mine, booked, row(booked, "业务培训"));
        assertTrue(((TextView) refused.findViewById(R.id.tv_info)).getText().toString().endsWith("状态：不同意\n驳回理由：会议室检修"));
        // Each calendar line now ends with the booking's status.
        String shown = day(add(mine), LocalDate.now().plusDays(2));
        assertTrue(shown, shown.contains("10:00-11:00 第二会议室 张三 同意"));
        assertTrue(shown, shown.contains("15:00-16:00 第二会议室 张三 不同意"));
    }

    @Test
    public void aBookingsDetailOpensFromTheExtrasItReads() {
        TestApp.login("zhouba", "123456");
        // Only extras feed this screen. flag "2" must show as 不同意, together with the unreason
        // text.
        Intent booking = new Intent(RuntimeEnvironment.getApplication(), ApproveMeetingInfoActivity.class).putExtra("uid", 3).putExtra("roomname", "第一会议室")
                .putExtra("departname", "办公室").putExtra("realname", "张三").putExtra("starttime", "09:00")
                .putExtra("endtime", "10:00").putExtra("reason", "季度工作汇报").putExtra("usedate", "2026-12-12")
                .putExtra("flag", "2").putExtra("unreason", "会议室检修");
        List<String> shown = NoticesTest.texts(TestApp.open(booking));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("第一会议室", "张三", "办公室", "季度工作汇报",
                "2026-12-12", "09:00", "10:00", "不同意", "会议室检修")));
    }
}
