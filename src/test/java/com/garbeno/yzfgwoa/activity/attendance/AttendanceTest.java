/*
 * Tests the check-in screen against the test server: morning and afternoon punches, a repeated
 * punch, and the monthly history with its month picker. checkInScreen signs in, grants fine
 * location, opens the screen from the home tile and feeds it a GPS fix. tap then clicks a half-day
 * block and waits for the reply's message to appear in an alert or a toast. Punches are stored on
 * the server and stay there, so each test signs in as a different account and sees only its own
 * records. The first test also reads the stored punches back through HttpComm to check their type
 * and coordinates.
 */
package com.garbeno.yzfgwoa.activity.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.activity.MainGridView;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** Check-in (打卡签到) and its month's history. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /** Logs in, taps 打卡签到 and has the device report a GPS position, as it does once the user allows location. */
    private static AttendanceActivity checkInScreen(String account) {
        MainGridView home = TestApp.login(account, "123456");
        // The tile can only be clicked once the grid has loaded its tiles from the server.
        TestApp.waitFor(() -> !TestApp.tiles(home).isEmpty());
        TestApp.clickTile(home, "打卡签到");
        // The permission is granted before the screen is opened, so it is already held when the
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AttendanceActivity screen = TestApp.open(shadowOf(home).getNextStartedActivity());
        // These coordinates come back from the server later as jing (longitude 121.4737) and wei
        // (latitude 31.2304).
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // Stamping the fix with the current time makes it a fresh position rather than an old one.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return screen;
    }

    /** Taps a half day's block and waits for the dialog or toast that shows the reply's message. */
    private static void tap(AttendanceActivity screen, int block, String message) {
        // Clearing the recorded dialogs and toasts makes the latest one come from this tap, not
        // from an earlier tap in the same test.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        screen.findViewById(block).performClick();
        assertEquals(message, TestApp.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // An alert's message takes precedence, and the latest toast is used only when no alert
            // has been shown since the reset.
            String shown = d != null ? shadowOf(d).getMessage().toString() : ShadowToast.getTextOfLatestToast();
            return message.equals(shown) ? shown : null;
        }));
    }

    @Test
    public void checksInForTheMorningAndTheAfternoonAtTheDevicesPosition() throws Exception {
        AttendanceActivity screen = checkInScreen("zhangsan");
        // Both times are shown once the screen has loaded its settings, and the check waits until
        // both are present.
        List<String> shown = TestApp.waitFor(() -> {
            List<String> t = TestApp.texts(screen.getWindow().getDecorView());
            return t.contains("08:30") && t.contains("17:30") ? t : null;
        });
        // The morning label comes before its time in view order, which ties 08:30 to the morning
        // block.
        assertTrue(shown.indexOf("上午签到") < shown.indexOf("08:30"));

        tap(screen, R.id.ll_am, "打卡成功");
        tap(screen, R.id.ll_pm, "打卡成功");
        // Confirming the afternoon's success alert closes the screen; idling the main looper runs
        // the finish that the click posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // LocalDate.toString is ISO yyyy-MM-dd, so its first seven characters give the year-month
        // that the server filters by.
        JSONArray punches = HttpComm.getData("getMyAttendData", new JSONObject().put("userid", StaticParam.USER_ID)
                .put("date", LocalDate.now().toString().substring(0, 7))).getJSONArray("result");
        // Exactly two punches, in order: type "0" is the morning and "1" is the afternoon, both at
        // the simulated position.
        assertEquals(2, punches.length());
        for (int i = 0; i < 2; i++) {
            assertEquals(String.valueOf(i), punches.getJSONObject(i).getString("type"));
            assertEquals("121.4737", punches.getJSONObject(i).getString("jing"));
            assertEquals("31.2304", punches.getJSONObject(i).getString("wei"));
        }
    }

    @Test
    public void aSecondCheckInForTheSameHalfDayShowsTheServersRefusal() {
        AttendanceActivity screen = checkInScreen("chenyi");
        tap(screen, R.id.ll_am, "打卡成功");
        // The second morning tap is refused by the server, and its message is shown verbatim.
        tap(screen, R.id.ll_am, "上午已打卡，请勿重复打卡");
    }

    @Test
    public void historyShowsTheMonthsCheckInsMonthByMonth() {
        AttendanceActivity screen = checkInScreen("linger");
        // This account has only this afternoon punch for the month, which is why the list below
        // holds three texts.
        tap(screen, R.id.ll_pm, "打卡成功");
        screen.findViewById(R.id.history).performClick();
        AttendanceHistoryActivity history = TestApp.open(shadowOf(screen).getNextStartedActivity());
        View list = history.findViewById(R.id.listView_doc);
        List<String> rows = TestApp.waitFor(() -> {
            List<String> t = TestApp.texts(list);
            return t.contains("下午签到") ? t : null;
        });
        // The row begins with today's date in ISO form.
        assertEquals(LocalDate.now().toString(), rows.get(0));
        assertEquals(3, rows.size());

        LocalDate before = LocalDate.now().minusMonths(1);
        history.findViewById(R.id.top_title).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so the month value is reduced by one; the day
        // chosen does not matter.
        picker.updateDate(before.getYear(), before.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A month without punches hides the list, and the empty-list text shows instead.
        TestApp.waitFor(() -> list.getVisibility() == View.GONE);
        // The title shows the picked month without zero padding, for example 2024年3月 for March.
        assertEquals(before.getYear() + "年" + before.getMonthValue() + "月",
                ((TextView) history.findViewById(R.id.top_title)).getText().toString());
        assertEquals(View.VISIBLE, history.findViewById(R.id.listview_nulltext).getVisibility());
    }
}
