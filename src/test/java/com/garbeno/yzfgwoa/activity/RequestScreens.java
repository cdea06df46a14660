package com.garbeno.yzfgwoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What the request tests (leave, trips, dinner, supplies) do on the screens, as a user does. */
final class RequestScreens {

    private RequestScreens() {
    }

    /** The screen the activity started last, opened as Android does. */
    static <T extends Activity> T next(Activity from) {
        Intent intent = TestApp.waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertNotNull("a screen opens", intent);
        return TestApp.open(intent);
    }

    /** Logs in and taps the home tile; returns the screen it opens. */
    static <T extends Activity> T tile(String account, String channel) {
        Activity home = TestApp.login(account, "123456");
        TestApp.waitFor(() -> TestApp.tiles(home).contains(channel));
        TestApp.clickTile(home, channel);
        return next(home);
    }

    /** Taps a view of the screen and returns the screen that opens. */
    static <T extends Activity> T tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return next(screen);
    }

    /** Picks an item of the title bar's menu (LeavePopupWindow). */
    static void menu(Activity list, int item) {
        list.findViewById(R.id.top_text).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    /** Taps a view and returns the alert dialog the screen shows then (past any progress dialog). */
    static AlertDialog dialog(View view) {
        ShadowAlertDialog.reset();
        view.performClick();
        AlertDialog dialog = TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                ? null : ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull("a dialog shows", dialog);
        return dialog;
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Sets a time field through the date-time dialog it opens: now, the given days on. */
    static void pickTime(Activity form, int field, int days) {
        AlertDialog picker = dialog(form.findViewById(field));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) picker.findViewById(R.id.dp_date)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The rows of a list screen once it has loaded, each as its texts. */
    static List<List<String>> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listView_doc);
        // The list loads when its layout shows the footer: let the frames come (the clock moves on).
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getFooterViewsCount() == 0;
        });
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return rows(list, adapter);
    }

    static List<List<String>> rows(ListView list, Adapter adapter) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(TestApp.texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    /** The row of a list screen that shows the text, or null. */
    static List<String> row(Activity screen, String text) {
        for (List<String> row : rows(screen)) {
            if (row.contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** Taps the row that shows the text and returns the screen it opens. */
    static <T extends Activity> T open(Activity screen, String text) {
        List<List<String>> rows = rows(screen);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                ListView list = screen.findViewById(R.id.listView_doc);
                list.performItemClick(null, i, i);
                return next(screen);
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Hands back the person picker's choice as the approve screen expects it (result 4, Pid and name). */
    static void pickNext(Activity approve, String pid, String name) {
        approve.findViewById(R.id.btn_chose).performClick();
        Intent picker = shadowOf(approve).getNextStartedActivity();
        shadowOf(approve).receiveResult(picker, 4, new Intent().putExtra("Pid", pid).putExtra("name", name));
    }

    /** Agrees (passing it on when a next person is given) or rejects the waiting row, with a comment. */
    static void examine(Activity approve, boolean agree, String comment) {
        history(approve);
        approve.findViewById(agree ? R.id.rb_ag : R.id.rb_dg).performClick();
        type(approve, R.id.et_content, comment);
        assertEquals("处理成功", message(dialog(approve.findViewById(R.id.btn_submit))));
    }

    /** The approval history a view or approve screen shows, once loaded: one row per step. */
    static List<List<String>> history(Activity info) {
        ListView list = info.findViewById(R.id.cListView);
        TestApp.waitFor(() -> list.getAdapter().getCount() > 0);
        return rows(list, list.getAdapter());
    }
}
