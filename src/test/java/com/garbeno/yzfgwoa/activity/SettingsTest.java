/*
 * Checks the settings screens reached from either home: the grid, MainGridView, or the drawer,
 * MainActivity, as chosen in 切换主界面. Helpers open settings from whichever home is given, open the
 * next started screen, and draw gesture patterns with synthetic touch events. A fresh login
 * through TestApp shows what lasts beyond a session. State that outlives a test is put back: the
 * home style in @After, and the login password and the server's release in finally blocks.
 */
package com.garbeno.yzfgwoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.activity.documentTab.DocTabMainActivity;
import com.garbeno.yzfgwoa.activity.leave.LeaveApproveActivity;
import com.garbeno.yzfgwoa.activity.leave.MyLeaveActivity;
import com.garbeno.yzfgwoa.bean.ChannelItem;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.LocusPassWordView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The settings screens and the drawer home. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The home choice outlives a test in the app's statics; the other tests start from the grid home. */
    @After
    public void gridHomeAgain() {
        // @After runs even when a test fails, so a failed drawer test does not leave later tests
        // on the drawer home.
        StaticParam.MAINVIEW_ID = 1;
    }

    /** The screen an activity starts next, opened as Android does. */
    private static <T extends Activity> T next(Activity from) {
        // Unlike a single getNextStartedActivity read, this waits until a start has been recorded.
        return TestApp.open(TestApp.waitFor(() -> shadowOf(from).getNextStartedActivity()));
    }

    /** Opens settings from the home: the grid's icon, or the drawer's header. */
    private static SettingActivity settings(Activity home) {
        // The drawer home opens settings from its header, ab_rl, and the grid home from its icon.
        // Waiting for a click listener avoids a tap that does nothing because the home has not
        // wired it yet.
        View entry = home.findViewById(home instanceof MainActivity ? R.id.ab_rl : R.id.icon);
        TestApp.waitFor(entry::hasOnClickListeners);
        entry.performClick();
        return next(home);
    }

    /** Chooses a home style in settings → 切换主界面, then goes back from settings; returns the home it opens. */
    private static <T extends Activity> T chooseHome(Activity home, int style) {
        SettingActivity settings = settings(home);
        settings.findViewById(R.id.rl_qh).performClick();
        ChangeViewActivity change = next(settings);
        ((RadioButton) change.findViewById(style)).setChecked(true);
        // Backing out of the style screen and then out of settings is what starts the chosen home.
        // Settings must finish, and the home it starts is returned as the type the caller expects.
        change.findViewById(R.id.back_btn).performClick();
        settings.findViewById(R.id.back_btn).performClick();
        assertTrue(settings.isFinishing());
        return next(settings);
    }

    private static String text(Activity a, int id) {
        return TestApp.waitFor(() -> {
            // An empty text counts as not loaded yet, so the wait returns the first non-empty
            // text.
            String t = ((TextView) a.findViewById(id)).getText().toString();
            return t.isEmpty() ? null : t;
        });
    }

    @Test
    public void theHomeStyleChosenOpensNowAndAtTheNextLogin() {
        MainGridView grid = TestApp.login("zhangsan", "123456");
        MainActivity drawer = chooseHome(grid, R.id.rb_drawer);
        // A fresh login must land on the drawer home, so the choice lasts beyond the session.
        assertTrue(TestApp.<Activity>login("zhangsan", "123456") instanceof MainActivity);
        MainGridView again = chooseHome(drawer, R.id.rb_grid);
        // Switching back must give a grid that fills with tiles, and the next login must open the
        // grid again.
        assertTrue(TestApp.waitFor(() -> !TestApp.tiles(again).isEmpty()));
        assertTrue(TestApp.<Activity>login("zhangsan", "123456") instanceof MainGridView);
    }

    @Test
    public void theDrawerHomeListsTheChannelsWithTheirCountsAndOpensThem() throws Exception {
        // 陈一 has two unread notices in the seed, which no test reads.
        MainActivity home = chooseHome(TestApp.login("chenyi", "123456"), R.id.rb_drawer);
        // The drawer's tv_count summary shows the account's unread notices.
        assertTrue(text(home, R.id.tv_count).contains("未读通知：2"));
        home.findViewById(R.id.btn_menu).performClick();
        // Moves the main looper's clock on by a second so the work the menu posts has run before
        // lv_cd is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView menu = (ListView) home.findViewById(R.id.lv_cd);
        // The row's badge shows the count, and none for 0.
        assertEquals(Arrays.asList("通知公告", "", "2"), TestApp.texts(row(menu, "通知公告")));
        List<String> header = TestApp.texts(home.findViewById(R.id.ab_rl));
        assertTrue(header.contains("欢 迎 你，陈一"));
        assertTrue(header.contains("单      位：办公室"));

        View journal = row(menu, "政府期刊");
        // The position comes from the row view as shown; 0 is passed as the id.
        menu.performItemClick(journal, menu.getPositionForView(journal), 0);
        assertEquals(BookActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // From the drawer home, settings opens through the header, and its screen must include
        // 栏目配置.
        assertTrue(TestApp.texts(settings(home).getWindow().getDecorView()).contains("栏目配置"));
    }

    @Test
    public void theDrawerOpensTheOtherChannelsAsTheHomeGridDoesForTheRole() {
        MainActivity head = chooseHome(TestApp.login("wangwu", "123456"), R.id.rb_drawer);
        // The first account's 公文处理 and 请假管理 open the approval-side screens, while the second
        // account's 请假管理 opens its own leaves.
        assertEquals(DocTabMainActivity.class.getName(), opened(head, "公文处理"));
        assertEquals(LeaveApproveActivity.class.getName(), opened(head, "请假管理"));
        // No style is chosen for this login: the drawer choice made above still holds in the
        // statics, so it opens the drawer home too.
        assertEquals(MyLeaveActivity.class.getName(), opened(TestApp.login("zhangsan", "123456"), "请假管理"));
    }

    /** Opens the drawer home's menu and taps a channel; returns the screen it starts. */
    private static String opened(MainActivity home, String channel) {
        home.findViewById(R.id.btn_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView menu = (ListView) home.findViewById(R.id.lv_cd);
        View row = row(menu, channel);
        menu.performItemClick(row, menu.getPositionForView(row), 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Returns null when the tap starts nothing, so the caller's assertEquals reports a plain
        // mismatch.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The drawer's row of a channel, scrolled into view. */
    private static View row(ListView menu, String channel) {
        // The search runs over the adapter's items, not its views, because rows out of view have
        // no child yet. setSelection scrolls to the match, or to the last match if a name repeats.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((ChannelItem) menu.getAdapter().getItem(i)).getName().equals(channel)) {
                menu.setSelection(i);
            }
        }
        return TestApp.waitFor(() -> {
            // It then waits for a laid-out child that shows the name, since children exist only
            // for the rows in view.
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (TestApp.texts(menu.getChildAt(i)).contains(channel)) {
                    return menu.getChildAt(i);
                }
            }
            return null;
        });
    }

    @Test
    public void logOutClearsAutoLoginAndReturnsToTheLoginScreen() {
        // Starts from the login screen itself so the auto-login box can be ticked before
        // submitting.
        LoginActivity login = TestApp.start();
        ((CheckBox) login.findViewById(R.id.autologinCB)).setChecked(true);
        TestApp.submit(login, "zhangsan", "123456");
        MainGridView home = TestApp.open(TestApp.waitFor(() -> shadowOf(login).getNextStartedActivity()));
        SettingActivity settings = settings(home);
        settings.findViewById(R.id.rl_log).performClick();
        // Logging out must start the login screen, which is opened here to see what it fills in.
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // With auto-login still on, the login screen would fill in the account and log in at once.
        LoginActivity again = TestApp.open(back);
        assertEquals("", ((EditText) again.findViewById(R.id.cardNumAuto)).getText().toString());
    }

    @Test
    public void aChannelMovedAwayAndBackComesLastOnTheHome() {
        MainGridView home = TestApp.login("zhangsan", "123456");
        SettingActivity settings = settings(home);
        settings.findViewById(R.id.rl_pz).performClick();
        ChannelActivity channels = next(settings);
        GridView mine = (GridView) channels.findViewById(R.id.userGridView);
        GridView other = (GridView) channels.findViewById(R.id.otherGridView);
        // Waits for at least three tiles so that child 2 exists, and it must be 公文查询.
        TestApp.waitFor(() -> mine.getChildCount() > 2);
        assertEquals("公文查询", TestApp.texts(mine.getChildAt(2)).get(0));
        // Tapping a tile in the user grid moves it to the other grid, where it becomes the first
        // child.
        mine.performItemClick(mine.getChildAt(2), 2, 2);
        View moved = TestApp.waitFor(() -> other.getChildCount() > 0 ? other.getChildAt(0) : null);
        assertEquals("公文查询", TestApp.texts(moved).get(0));
        // The lambda yields null while 公文查询 is still in mine, so the wait ends with false only
        // once it has left.
        assertFalse(TestApp.waitFor(() -> TestApp.texts(mine).contains("公文查询") ? null : false));
        // Tapping it in the other grid moves it back, to the end of mine.
        other.performItemClick(moved, 0, 0);
        channels.findViewById(R.id.back_btn).performClick();

        settings.findViewById(R.id.back_btn).performClick();
        MainGridView shown = next(settings);
        List<String> tiles = TestApp.waitFor(() -> TestApp.tiles(shown).isEmpty() ? null : TestApp.tiles(shown));
        assertEquals("公文查询", tiles.get(tiles.size() - 1));
        // The tiles after it move up: position 2 now holds 公文收藏, and the moved tile comes last.
        assertEquals("公文收藏", tiles.get(2));
    }

    /** Draws a pattern on the gesture grid through the points (0..8, by rows), as a finger does. */
    private static void draw(SetPasswordActivity screen, int... points) {
        LocusPassWordView v = (LocusPassWordView) screen.findViewById(R.id.mLocusPassWordView);
        // The view is split into a 3 by 3 grid of square cells sized by its shorter side and
        // centred. For example, a 300×400 view gives 100-pixel cells and a 50-pixel top offset.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step past the last point. Step 0 presses on the first point, the
        // middle steps move, and the extra step lifts on the last point, so 0, 3, 6, 7 gives DOWN,
        // MOVE, MOVE, MOVE, UP.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Point p lies at column p % 3 and row p / 3 and is touched at its cell's centre;
            // point 7 is column 1, row 2. Every event carries the same time, t.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (v.getWidth() - cell * 3) / 2 + cell * (p % 3 + 0.5f),
                    (v.getHeight() - cell * 3) / 2 + cell * (p / 3 + 0.5f), 0));
        }
    }

    private static String tips(SetPasswordActivity screen) {
        return ((TextView) screen.findViewById(R.id.tips)).getText().toString();
    }

    @Test
    public void aGesturePasswordIsSetByDrawingItTwiceAndClearedByTheSwitch() {
        SettingActivity settings = settings(TestApp.login("lisi", "123456"));
        // With no gesture set, the switch opens the screen for setting one.
        settings.findViewById(R.id.view_switch).performClick();
        SetPasswordActivity set = next(settings);
        assertEquals("请绘制新的解锁手势密码图案", tips(set));
        draw(set, 0, 3, 6, 7);
        set.findViewById(R.id.tvSave).performClick();
        // Drawing the same pattern again after the first save confirms it, and the second save
        // must end the screen.
        draw(set, 0, 3, 6, 7);
        assertEquals("您将使用的新解锁手势密码图案", tips(set));
        set.findViewById(R.id.tvSave).performClick();
        assertTrue(TestApp.waitFor(set::isFinishing));

        // The next login hands the gesture back: it asks for the gesture, and the switch is on.
        SetPasswordActivity check = TestApp.login("lisi", "123456");
        // After a gesture is set, the next login opens the gesture screen with flag "1" in its
        // intent instead of the home.
        assertEquals("1", check.getIntent().getStringExtra("flag"));
        draw(check, 0, 3, 6, 7);
        settings = settings(next(check));
        // rl_ss is disabled while a gesture is set.
        assertFalse(settings.findViewById(R.id.rl_ss).isEnabled());
        // Points 0, 3, 6, 7 are stored as "1478": each point plus one, in drawing order.
        assertEquals("1478", StaticParam.GUSTUREPWD);
        settings.findViewById(R.id.view_switch).performClick();
        View item = settings.findViewById(R.id.rl_ss);
        // Turning the switch off must enable rl_ss again.
        assertTrue(TestApp.waitFor(item::isEnabled));

        settings = settings(TestApp.login("lisi", "123456"));
        // After a new login the gesture is gone: rl_ss stays enabled, and the switch asks for a
        // new pattern once more.
        assertTrue(settings.findViewById(R.id.rl_ss).isEnabled());
        settings.findViewById(R.id.view_switch).performClick();
        assertEquals("请绘制新的解锁手势密码图案", tips(next(settings)));
    }

    @Test
    public void aSecondDrawThatDiffersIsRefused() {
        SettingActivity settings = settings(TestApp.login("zhangsan", "123456"));
        settings.findViewById(R.id.rl_ss).performClick();
        SetPasswordActivity set = next(settings);
        draw(set, 0, 1, 2);
        set.findViewById(R.id.tvSave).performClick();
        draw(set, 0, 4, 8);
        assertEquals("两次输入的解锁手势密码图案不一致", tips(set));
        // A mismatched second draw leaves tvSave disabled.
        assertFalse(set.findViewById(R.id.tvSave).isEnabled());
    }

    /** Logs in, opens settings → 修改登录密码, types the old password and the new one twice, and submits. */
    private static UpdatePwdActivity changePassword(String account, String old, String newPwd) {
        SettingActivity settings = settings(TestApp.login(account, "123456"));
        settings.findViewById(R.id.rl_mm).performClick();
        UpdatePwdActivity screen = next(settings);
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(newPwd);
        ((EditText) screen.findViewById(R.id.et_confirm_pwd)).setText(newPwd);
        // The new password is typed into both fields, so only the old password can make the change
        // fail.
        screen.findViewById(R.id.btn_submit).performClick();
        return screen;
    }

    @Test
    public void theNewLoginPasswordIsTheOnlyOneTheNextLoginTakes() throws Exception {
        UpdatePwdActivity screen = changePassword("wangwu", "123456", "abc789");
        // The finally block sets the password back through the server call, so later tests can
        // still log in with the usual password even when an assertion here fails.
        try {
            assertTrue(TestApp.waitFor(screen::isFinishing));
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
            LoginActivity login = TestApp.start();
            TestApp.submit(login, "wangwu", "123456");
            // The old password must now be refused with the error toast.
            assertEquals("用户名或密码错误！", TestApp.waitFor(() ->
                    "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()) ? ShadowToast.getTextOfLatestToast() : null));
            // Only the new password opens the home.
            assertTrue(TestApp.<Activity>login("wangwu", "abc789") instanceof MainGridView);
        } finally {
            HttpComm.getData("updateLoginPwd", new JSONObject().put("userid", StaticParam.USER_ID)
                    .put("oldPwd", "abc789").put("newPwd", "123456"));
        }
    }

    @Test
    public void aWrongOldPasswordChangesNothing() {
        UpdatePwdActivity screen = changePassword("zhangsan", "000000", "abc789");
        assertEquals("原密码错误", TestApp.waitFor(() ->
                "原密码错误".equals(ShadowToast.getTextOfLatestToast()) ? "原密码错误" : null));
        // A wrong old password leaves the screen open, and the usual password must still log in.
        assertFalse(screen.isFinishing());
        assertTrue(TestApp.<Activity>login("zhangsan", "123456") instanceof MainGridView);
    }

    @Test
    public void aboutAndVersionShowTheAppAndTheServersVersion() {
        // The server's release is raised for this test and set back to "1" in the finally block.
        TestApp.server().release("3");
        try {
            SettingActivity settings = settings(TestApp.login("zhangsan", "123456"));
            settings.findViewById(R.id.rl_gv).performClick();
            assertEquals("OA\n版本：1.0", text(next(settings), R.id.tv_info));
            settings.findViewById(R.id.rl_bb).performClick();
            ToolActivity tool = next(settings);
            // texts without the server line are passed over, because text() alone would accept the
            // first non-empty text.
            assertEquals("OA\n当前版本：1.0（1）\n服务器当前版本：3", TestApp.waitFor(() ->
                    text(tool, R.id.tv_info).contains("服务器") ? text(tool, R.id.tv_info) : null));
        } finally {
            TestApp.server().release("1");
        }
    }

    @Test
    public void theLoginScreensLinkShowsThePrivacyPolicy() {
        LoginActivity login = TestApp.start();
        login.findViewById(R.id.privacy).performClick();
        // The privacy link on the login screen opens a screen whose content mentions 隐私权政策.
        assertTrue(text(next(login), R.id.content).contains("隐私权政策"));
    }
}
