/*
 * Drives the app's start through Robolectric: the login form, the home grid it opens, and the
 * update offer shown on launch. Each test signs in or starts the login screen through TestApp
 * against the test server, then reads toasts, dialogs and started intents through Robolectric
 * shadows. Replies from the server arrive later, so their checks go through TestApp.waitFor with
 * suppliers that return null or false until the expected state appears. The update test changes
 * the server's published release and sets it back in a finally block, because that release is
 * shared with every later test.
 */
package com.garbeno.yzfgwoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The start: splash, login, the home grid, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns null while the grid has no tiles yet, so waitFor keeps waiting until the tile list
     * has loaded rather than comparing against an empty list.
     */
    private static List<String> tiles(MainGridView home) {
        return TestApp.waitFor(() -> {
            List<String> t = TestApp.tiles(home);
            return t.isEmpty() ? null : t;
        });
    }

    @Test
    public void loginOpensTheHomeGridWhoseTilesOpenTheirScreens() {
        MainGridView home = TestApp.login("zhangsan", "123456");
        List<String> shown = tiles(home);
        // The comparison is ordered, so this also fixes the position of each of the eighteen tiles
        // for this account.
        assertEquals(Arrays.asList("公文处理", "通知公告", "公文查询", "公文收藏", "通讯录", "政务邮件", "内部短信", "政府期刊",
                "个人日程", "打卡签到", "请假管理", "出差管理", "用餐管理", "用车管理", "耗材管理", "财政新闻", "会议通知", "会议室管理"), shown);
        // The greeting and unit labels are searched for among all texts in the window, and their
        // inner spaces must match exactly.
        List<String> header = TestApp.texts(home.getWindow().getDecorView());
        assertTrue(header.contains("欢 迎 你，张三"));
        assertTrue(header.contains("单      位：办公室"));

        // Only the class of the started activity is checked; the screen is never opened.
        TestApp.clickTile(home, "通知公告");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void workLogTileShowsOnceForAUserWithLogRights() {
        MainGridView home = TestApp.login("zhengshi", "123456");
        // Counting occurrences, rather than calling contains, also catches the tile being added
        // twice.
        assertEquals(1, Collections.frequency(tiles(home), "工作日志"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = TestApp.start();
        // Empty fields are refused before any request is sent, so the toast can be read at once
        // without waiting.
        TestApp.submit(login, "", "123456");
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
        TestApp.submit(login, "zhangsan", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

        TestApp.submit(login, "zhangsan", "654321");
        // The supplier yields the toast only once it has this text, so an earlier toast left from
        // the empty-field checks cannot pass.
        assertEquals("用户名或密码错误！", TestApp.waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast())
                ? ShadowToast.getTextOfLatestToast() : null));
        // A refused login neither starts another screen nor closes the form.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // A user of two departments who cancels the choice is back at the form, with no dialog left.
        TestApp.submit(login, "sunqi", "123456");
        // This account belongs to two departments, so login asks for a choice, and the negative
        // button cancels it.
        TestApp.waitFor(ShadowAlertDialog::getLatestAlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
    }

    @Test
    public void aNewerVersionOffersItsDownload() throws Exception {
        // A published release of "2" makes the update check find a newer version at launch.
        TestApp.server().release("2");
        try {
            LoginActivity login = TestApp.start();
            // The cast assumes the latest dialog is an AlertDialog, which the offer is.
            AlertDialog offer = TestApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestDialog());
            assertNotNull("the update check offers the new version", offer);
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent view = TestApp.waitFor(() -> shadowOf(login).getNextStartedActivity());
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The offered URL is opened for real, and a first byte that is not -1 proves the
            // server serves a non-empty package.
            try (InputStream in = new URL(view.getData().toString()).openStream()) {
                assertTrue("the offered package downloads", in.read() >= 0);
            }
        } finally {
            // Restores the release that the other tests start with, so no update offer appears in
            // tests that run later.
            TestApp.server().release("1");
        }
    }
}
