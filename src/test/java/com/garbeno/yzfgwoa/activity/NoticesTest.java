/*
 * Exercises three list channels opened from home tiles: notices, news and meeting notices. Each
 * test logs in, waits for a list to reach an exact row count, searches by title through the
 * keyboard's done action, opens a row, and checks what the detail shows. Read state is checked by
 * resuming screens by hand and reading the row's 未读/已读 text and the home tile's count. Before
 * resuming, a test waits for the detail's reply to be logged under a known tag. The non-private
 * static helpers are also called from MeetingRoomsTest.
 */
package com.garbeno.yzfgwoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.activity.meetNotice.MeetInfoActivity;
import com.garbeno.yzfgwoa.activity.meetNotice.MeetingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Notices (通知公告), news (财政新闻) and meeting notices (会议通知), each from its home tile. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /** Taps a home tile and opens the screen it starts. */
    static <T extends Activity> T tile(MainGridView home, String channel) {
        // The click waits until the home grid has tiles, so it lands on a loaded grid.
        TestApp.waitFor(() -> !TestApp.tiles(home).isEmpty());
        TestApp.clickTile(home, channel);
        return TestApp.open(shadowOf(home).getNextStartedActivity());
    }

    /** The count a home tile shows, once it is the expected one (any count above 0 for -1). */
    static int badge(MainGridView home, String channel, int expected) {
        // A one-element array lets the lambda hand back the count it read, since a lambda cannot
        // assign a local variable.
        int[] shown = new int[1];
        TestApp.waitFor(() -> {
            List<String> t = TestApp.texts(home.findViewById(R.id.ll_gallery));
            int i = t.indexOf(channel);
            // The count is the text right after the channel name among ll_gallery's texts, and
            // only when it is all digits; otherwise it is 0. For example, texts [..., 通知公告, 3,
            // ...] give 3, and a channel with no number after it gives 0.
            shown[0] = i >= 0 && i + 1 < t.size() && t.get(i + 1).matches("\\d+") ? Integer.parseInt(t.get(i + 1)) : 0;
            // -1 accepts any positive count; any other value must match exactly. The last count
            // read is returned even when the wait gave up, so the caller's assertEquals reports
            // it.
            return i >= 0 && (expected < 0 ? shown[0] > 0 : shown[0] == expected);
        });
        return shown[0];
    }

    static ListView list(Activity screen, int rows) {
        ListView list = screen.findViewById(R.id.listView_doc);
        // Footers are subtracted, so only data rows count. The assertion repeats the check so that
        // a wait that ran out fails with both numbers.
        TestApp.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
        assertEquals(rows, list.getAdapter().getCount() - list.getFooterViewsCount());
        return list;
    }

    private static void search(Activity screen, String text) {
        EditText box = screen.findViewById(R.id.txt_search);
        box.setText(text);
        // The search is submitted through the done action, as the keyboard would do; setting the
        // text alone only fills the box.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Taps a list row and opens the screen it starts. */
    static <T extends Activity> T tap(Activity screen, ListView list, int row) {
        // The row's view is built fresh and passed with its position as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return TestApp.open(shadowOf(screen).getNextStartedActivity());
    }

    static void resume(Activity screen) {
        // Calls onResume directly, as returning to the screen would, without pausing it first.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    static List<String> texts(Activity screen) {
        return TestApp.texts(screen.getWindow().getDecorView());
    }

    @Test
    public void aNoticeFoundAndOpenedMovesToReadAndTheTileCountDrops() {
        MainGridView home = TestApp.login("zhangsan", "123456");
        int unread = badge(home, "通知公告", -1);
        NoticeActivity notices = tile(home, "通知公告");
        ListView list = list(notices, 10);
        // Selecting the tenth row reaches the end of the list, which must load more until eleven
        // rows show.
        list.setSelection(9);
        list(notices, 11);

        search(notices, "考核");
        // Until the reply arrives the loading footer is the only row; tapping it opens nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // No start may be recorded from tapping the footer.
        assertNull(shadowOf(notices).getNextStartedActivity());
        list = list(notices, 1);
        assertTrue(TestApp.texts(list.getChildAt(0)).contains("未读"));
        // Clearing the log first means the later wait sees only what this open logs.
        ShadowLog.clear();
        NoticeInfoActivity info = tap(notices, list, 0);
        assertTrue(texts(info).contains("关于开展年终考核工作的通知"));
        // Waits for the detail's reply to appear under this tag before the list is resumed to read
        // the new state.
        TestApp.waitFor(() -> !ShadowLog.getLogsForTag("返回字段--------").isEmpty());

        resume(notices);
        ListView shown = list(notices, 1);
        assertTrue(TestApp.texts(shown.getChildAt(0)).contains("已读"));
        resume(home);
        // Reading one notice must lower the unread count by exactly one.
        assertEquals(unread - 1, badge(home, "通知公告", unread - 1));
    }

    @Test
    public void readingMarksTheNoticeForTheReaderOnly() {
        MainGridView home = TestApp.login("zhangsan", "123456");
        NoticeActivity notices = tile(home, "通知公告");
        list(notices, 10);
        search(notices, "元旦");
        ShadowLog.clear();
        tap(notices, list(notices, 1), 0);
        TestApp.waitFor(() -> !ShadowLog.getLogsForTag("返回字段--------").isEmpty());

        // A second account's count of 2 shows that the first account's reading left others
        // unchanged.
        MainGridView other = TestApp.login("chenyi", "123456");
        assertEquals(2, badge(other, "通知公告", 2));
        NoticeActivity theirs = tile(other, "通知公告");
        list(theirs, 10);
        search(theirs, "元旦");
        assertTrue(TestApp.texts(list(theirs, 1).getChildAt(0)).contains("未读"));
    }

    @Test
    public void newsIsFoundByTitleAndOpens() {
        MainGridView home = TestApp.login("zhangsan", "123456");
        NewsActivity news = tile(home, "财政新闻");
        list(news, 3);
        search(news, "采购");
        ListView list = list(news, 1);
        NewsInfoActivity info = tap(news, list, 0);
        assertTrue(texts(info).contains("政府采购电子化平台上线"));
        // The byline is matched as one exact text, spacing included.
        assertTrue(texts(info).contains("综合规划处      李四      2026-12-01 09:30"));
    }

    @Test
    public void aMeetingNoticeOpensItsAttachmentDownloadsAndTakesFeedback() throws Exception {
        MainGridView home = TestApp.login("zhangsan", "123456");
        MeetingActivity meetings = tile(home, "会议通知");
        list(meetings, 2);
        search(meetings, "总结");
        ListView list = list(meetings, 1);
        assertTrue(TestApp.texts(list.getChildAt(0)).contains("未读"));
        MeetInfoActivity info = tap(meetings, list, 0);
        assertTrue(texts(info).contains("年度工作总结会"));

        TextView attachment = TestApp.waitFor(() -> (TextView) info.findViewById(R.id.doc_action_item_tag_text));
        assertEquals("会议议程.txt", attachment.getText().toString());
        // Android binds the downloader's own service; Robolectric hands a null binder unless told which one.
        Intent bind = new Intent(info, FileDownloadService.SeparateProcessService.class);
        shadowOf(info.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(bind));
        attachment.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The downloader hands its result on with a short delay: let the main looper's clock run.
        Intent view = TestApp.waitFor(() -> {
            // Each attempt moves the main looper's clock on by 50 ms so the delayed hand-off can
            // run. The wait ends once an activity start is recorded.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return shadowOf(info).getNextStartedActivity();
        });
        // The started intent is a view intent whose data path names the saved file, and the file's
        // UTF-8 text must begin with the agenda title.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8)
                .startsWith("年度工作总结会议程"));

        ((EditText) info.findViewById(R.id.tv_6)).setText("准时参加");
        // Submitting feedback must give the toast and end the detail screen.
        info.findViewById(R.id.tv_submit).performClick();
        assertTrue(TestApp.waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(info.isFinishing());

        resume(meetings);
        assertTrue(TestApp.texts(list(meetings, 1).getChildAt(0)).contains("已读"));
        // list is still the same ListView after the resume, so tapping row 0 opens the reloaded
        // row, which must show the saved feedback.
        assertEquals("准时参加", ((EditText) tap(meetings, list, 0).findViewById(R.id.tv_6)).getText().toString());
    }

    @Test
    public void aSearchWithoutHitsIsFollowedByOneThatShowsItsHits() {
        MainGridView home = TestApp.login("zhangsan", "123456");
        // Each channel is checked from the same home: a search with no hits must show
        // listview_nulltext, and a later search with one hit must hide it. News searches its own
        // term.
        for (String channel : new String[] {"通知公告", "财政新闻", "会议通知"}) {
            Activity screen = tile(home, channel);
            // RequestScreens.rows waits until the footer is gone, so the first page has loaded
            // before the search starts.
            RequestScreens.rows(screen);
            search(screen, "无此标题");
            assertTrue(TestApp.waitFor(() -> screen.findViewById(R.id.listview_nulltext).isShown()));
            search(screen, channel.equals("财政新闻") ? "采购" : "安全");
            list(screen, 1);
            assertFalse(screen.findViewById(R.id.listview_nulltext).isShown());
        }
    }

    @Test
    public void aPastMeetingTakesNoFeedback() {
        MainGridView home = TestApp.login("zhangsan", "123456");
        MeetingActivity meetings = tile(home, "会议通知");
        list(meetings, 2);
        search(meetings, "安全");
        MeetInfoActivity info = tap(meetings, list(meetings, 1), 0);
        // For a past meeting the submit button is GONE and the feedback field cannot take focus,
        // yet the field still shows the earlier answer.
        assertEquals(View.GONE, info.findViewById(R.id.tv_submit).getVisibility());
        assertFalse(info.findViewById(R.id.tv_6).isFocusable());
        assertEquals("按时参加", ((EditText) info.findViewById(R.id.tv_6)).getText().toString());
    }
}
