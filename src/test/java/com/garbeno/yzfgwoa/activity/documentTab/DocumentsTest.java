/*
 * Robolectric tests that drive the document-handling screens end to end: login, the home grid, the
 * tabbed lists, the detail tabs, and the replies from the server behind TestApp. Static helpers
 * log in, optionally choosing a department in the login's choice dialog. Others open the 公文处理
 * tile, start a tab's activity from its tab spec, wait for list rows and tap a row to start its
 * detail, and SearchAndFavouritesTest reuses them. Replies arrive asynchronously, so the helpers
 * poll through TestApp.waitFor instead of reading views at once. Several tests act as one account
 * and then log in again as another, to see what the first one's save changed on the server.
 */
package com.garbeno.yzfgwoa.activity.documentTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.activity.DocumentInfoActivity;
import com.garbeno.yzfgwoa.activity.DocumentMainActivty;
import com.garbeno.yzfgwoa.activity.LoginActivity;
import com.garbeno.yzfgwoa.activity.MainGridView;
import com.garbeno.yzfgwoa.fragment.FragmentActivity1;
import com.garbeno.yzfgwoa.person.PersonDeptListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Documents (公文处理): the three lists, the detail and its tabs, forwarding, receiving, reading. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Ids joined as "OFFICE_ZHANGSAN" to form the UIDS extra that the person picker hands back, so
     * a test can choose a recipient without driving the picker screen.
     */
    static final String ZHANGSAN = "17c1646a35eb4f928f3e70f65127d436";
    static final String OFFICE = "56bb1a876d5c4bdfa18741b63740b50e";

    /** Logs in (taking the first department where the user has several) and returns the home grid once built. */
    static MainGridView home(String account) {
        // Department index 0 is the first row of the login's department dialog, which only appears
        // for users with several departments.
        return home(account, 0);
    }

    /** Logs in, choosing the department at that place of the login's list where the user has several. */
    static MainGridView home(String account, int dept) {
        // The loop has no body: each test of its condition pops one queued intent, until the
        // application's queue is empty and later lookups see only intents started after this
        // login.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this login (pickers, viewers) are the host's, already seen
        }
        LoginActivity login = TestApp.start();
        TestApp.submit(login, account, "123456");
        // Polled: on each pass, a showing department dialog has row dept ticked and is confirmed,
        // and the lambda gives null until the login has started the next screen.
        Intent next = TestApp.waitFor(() -> {
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            if (choice != null && choice.isShowing()) {
                // The position and id are both the index, since the dialog's list has no header
                // and every row is a plain adapter row.
                choice.getListView().performItemClick(choice.getListView().getChildAt(dept), dept, dept);
                choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return shadowOf(login).getNextStartedActivity();
        });
        MainGridView home = TestApp.open(next);
        // The home grid is returned only once its tiles exist, so callers can tap a tile at once.
        TestApp.waitFor(() -> !TestApp.tiles(home).isEmpty());
        return home;
    }

    /** The count on the 公文处理 tile. */
    static String count(MainGridView home) {
        return TestApp.waitFor(() -> {
            List<String> t = TestApp.texts(home.getWindow().getDecorView());
            // The tile's count is the text that follows the 公文处理 label in the view tree, and it is
            // accepted only once it is all digits; before that the lambda gives null and the wait
            // goes on.
            return t.get(t.indexOf("公文处理") + 1).matches("\\d+") ? t.get(t.indexOf("公文处理") + 1) : null;
        });
    }

    /** Logs in and taps the 公文处理 tile. */
    static DocTabMainActivity documents(String account) {
        return documents(account, 0);
    }

    static DocTabMainActivity documents(String account, int dept) {
        MainGridView home = home(account, dept);
        TestApp.clickTile(home, "公文处理");
        return TestApp.open(shadowOf(home).getNextStartedActivity());
    }

    /** The activity of a tab, started as the tab host starts it. */
    static <T extends Activity> T tab(TabActivity host, String tag) {
        // The tab spec is added once the host has its reply, so the wait comes first; the spec's
        // content intent is then started the way the tab host would start it.
        TestApp.waitFor(() -> shadowOf(host.getTabHost()).getSpecByTag(tag));
        return TestApp.open(shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
    }

    static String label(TabActivity host, String tag) {
        // Reads the label on the tab's indicator, which is what the user sees as the tab title.
        return shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getIndicatorLabel();
    }

    /** The rows' texts once the list shows a row containing the text. */
    static List<String> rows(Activity list, String text) {
        ListView view = list.findViewById(R.id.listView_doc);
        return TestApp.waitFor(() -> {
            List<String> t = TestApp.texts(view);
            // The whole list of texts is returned as soon as any one of them contains the text, so
            // callers can then assert on rows other than the one waited for.
            return t.stream().anyMatch(s -> s.contains(text)) ? t : null;
        });
    }

    /** Taps the row whose title is the text and opens the detail it starts. */
    static <T extends Activity> T open(Activity list, String title) {
        ListView view = list.findViewById(R.id.listView_doc);
        // Waits until the row has loaded; only then are the visible children worth scanning.
        rows(list, title);
        // Only the children on screen are searched, so a row scrolled out of view ends in the
        // AssertionError below.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (TestApp.texts(view.getChildAt(i)).contains(title)) {
                // The item click needs the adapter position, not the child index: with a first
                // visible position of 3, child 1 is position 4.
                int position = view.getFirstVisiblePosition() + i;
                view.performItemClick(view.getChildAt(i), position, position);
                return TestApp.open(shadowOf(list).getNextStartedActivity());
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps 确定 on the dialog shown last and lets its click run. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the caller reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void toast(String text) {
        // The toast is polled because it comes after a server reply; if the wait ends without it,
        // the value compared is not the text and the assertion fails.
        assertEquals(text, TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null));
    }

    @Test
    public void theClerkSeesThreeTabsAndSearchesTheForwardList() {
        DocTabMainActivity tabs = documents("sunqi");
        // The tags are the order in which the host adds tabs: 0 to-do, 1 done, 2 to forward.
        assertEquals("待办公文", label(tabs, "0"));
        assertEquals("已办公文", label(tabs, "1"));
        assertEquals("待转公文", label(tabs, "2"));
        assertTrue(rows(tab(tabs, "1"), "关于召开安全生产会议的通知").toString().contains("已办公文"));

        Activity dz = tab(tabs, "2");
        assertTrue(rows(dz, "关于报送统计报表的通知").toString().contains("待转公文"));
        EditText search = dz.findViewById(R.id.txt_search);
        search.setText("会议");
        // The search runs on the keyboard's Done action, not on each change to the text.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // No document to forward matches this word, so the list's empty-text view appears.
        TestApp.waitFor(() -> dz.findViewById(R.id.listview_nulltext).getVisibility() == View.VISIBLE);
        search.setText("统计");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("关于报送统计报表的通知", rows(dz, "统计").get(0));
    }

    @Test
    public void theClerkSeesTheDocumentsToForwardOfTheDepartmentChosenAtLogin() {
        List<String> office = rows(tab(documents("sunqi"), "2"), "关于报送统计报表的通知");
        // Department index 1 logs in under the user's second department, and each list must leave
        // out the other department's document.
        List<String> planning = rows(tab(documents("sunqi", 1), "2"), "关于编制2027年发展规划的通知");
        assertFalse(office.toString(), office.contains("关于编制2027年发展规划的通知"));
        assertFalse(planning.toString(), planning.contains("关于报送统计报表的通知"));
    }

    @Test
    public void aStaffMemberWithoutTheClerkRoleHasNoForwardTab() {
        DocTabMainActivity tabs = documents("zhangsan");
        // Tab 1 is awaited first, so a missing tab 2 means it was never added and not that the
        // tabs were still loading.
        TestApp.waitFor(() -> shadowOf(tabs.getTabHost()).getSpecByTag("1"));
        assertEquals(null, shadowOf(tabs.getTabHost()).getSpecByTag("2"));
    }

    @Test
    public void theClerkForwardsAndTheRecipientReceivesReadsAndAnswers() {
        DocTabMainActivity tabs = documents("sunqi");
        FragmentActivity1 doc = tab(open(tab(tabs, "2"), "关于做好年终工作的通知"), "0");
        assertEquals("批示", ((TextView) doc.findViewById(R.id.doc_radio1)).getText().toString());
        assertEquals(View.VISIBLE, doc.findViewById(R.id.doc_radio4).getVisibility());
        doc.findViewById(R.id.doc_save).performClick();
        // Saving with no recipient is refused before any request, so the toast is read at once
        // without waiting.
        assertEquals("请选择部门或人员", ShadowToast.getTextOfLatestToast());

        doc.findViewById(R.id.doc_bt_ryxz).performClick();
        Intent picker = shadowOf(doc).getNextStartedActivityForResult().intent;
        assertEquals(PersonDeptListActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is not run; its result comes back with code -2 and the UIDS and NAMES extras
        // it returns.
        shadowOf(doc).receiveResult(picker, -2, new Intent().putExtra("UIDS", OFFICE + "_" + ZHANGSAN)
                .putExtra("NAMES", "张三"));
        ((EditText) doc.findViewById(R.id.doc_et_input)).setText("请张三阅处");
        doc.findViewById(R.id.doc_save).performClick();
        toast("转办成功");

        // The recipient receives it first (待收公文); then it is his to read (待阅公文).
        DSDocTabActivity todo = tab(documents("zhangsan"), "0");
        assertTrue(rows(todo, "关于做好年终工作的通知").toString().contains("待收公文"));
        DocInfoMainActivity received = open(todo, "关于做好年终工作的通知");
        FragmentActivity1 first = tab(received, "0");
        first.findViewById(R.id.doc_save).performClick();
        // The first save on a document to receive only receives it: the detail stays open rather
        // than finishing.
        assertFalse("a document to receive is not answered", first.isFinishing());

        todo = tab(documents("zhangsan"), "0");
        List<String> shown = rows(todo, "关于做好年终工作的通知");
        // After that first save the row's status has become 待阅公文; the fields of the row text are
        // separated by four spaces.
        assertTrue(shown.toString(), shown.contains("市发展和改革委员会    2026-12-10 09:00    待阅公文"));
        FragmentActivity1 read = tab(open(todo, "关于做好年终工作的通知"), "0");
        assertEquals(View.VISIBLE, read.findViewById(R.id.rl_ybyj).getVisibility());
        ((EditText) read.findViewById(R.id.doc_et_input)).setText("已阅，按要求落实");
        read.findViewById(R.id.doc_save).performClick();
        toast("阅办成功");

        DocTabMainActivity after = documents("zhangsan");
        DocInfoMainActivity done = open(tab(after, "1"), "关于做好年终工作的通知");
        // Tab 2 of the done document's detail lists the flow of handling, which must now hold the
        // reader's answer and the forwarding line.
        List<String> flow = TestApp.texts(tab(done, "2").getWindow().getDecorView());
        assertTrue(flow.toString(), flow.contains("已阅，按要求落实"));
        assertTrue(flow.toString(), flow.stream().anyMatch(s -> s.startsWith("转办人：孙七")));
    }

    @Test
    public void theClerksProposalReachesTheOfficeDirectorWhoSeesIt() {
        FragmentActivity1 doc = tab(open(tab(documents("sunqi"), "2"), "关于做好节日值班工作的通知"), "0");
        // Choosing this radio fills the recipient with a default name, checked just below.
        doc.findViewById(R.id.doc_radio3).performClick();
        TextView name = doc.findViewById(R.id.doc_tv_name);
        assertEquals("王五", name.getText().toString());
        // A second 确定 on the picker's ticked first row takes that row, not the row tapped before.
        doc.findViewById(R.id.doc_bt_ryxz).performClick();
        ListView people = ShadowAlertDialog.getLatestAlertDialog().getListView();
        people.performItemClick(people.getChildAt(1), 1, 1);
        confirm();
        // The name shown is the adapter item at row 1, the row tapped in the dialog.
        assertEquals(people.getAdapter().getItem(1).toString(), name.getText().toString());
        doc.findViewById(R.id.doc_bt_ryxz).performClick();
        confirm();
        assertEquals("王五", name.getText().toString());
        ((EditText) doc.findViewById(R.id.doc_et_input)).setText("请王五主任阅示");
        doc.findViewById(R.id.doc_save).performClick();
        toast("转办成功");

        FragmentActivity1 director = tab(open(tab(documents("wangwu"), "0"), "关于做好节日值班工作的通知"), "0");
        // The proposal written at forwarding shows on the director's detail, prefixed by its
        // label.
        assertEquals(View.VISIBLE, director.findViewById(R.id.rl_nbyj).getVisibility());
        assertEquals("拟办意见：请王五主任阅示", ((TextView) director.findViewById(R.id.doc_nbyj)).getText().toString());
        assertEquals("委领导：", ((TextView) director.findViewById(R.id.doc_tv_ryxz)).getText().toString());

        // Once received, he picks 综合规划处 twice and clears it; the person he picked alone receives it.
        director = tab(open(tab(documents("wangwu"), "0"), "关于做好节日值班工作的通知"), "0");
        TextView depts = director.findViewById(R.id.doc_tv_name_dept);
        for (int i = 0; i < 2; i++) {
            director.findViewById(R.id.doc_bt_ryxz_dept).performClick();
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            if (i == 0) {
                // Row 2 is ticked only on the first pass, so the second pass checks that
                // confirming again keeps one copy of the department rather than adding it twice.
                choice.getListView().performItemClick(choice.getListView().getChildAt(2), 2, 2);
            }
            confirm();
            assertEquals("综合规划处,", depts.getText().toString());
        }
        director.findViewById(R.id.doc_bt_ryxz).performClick();
        Intent picker = shadowOf(director).getNextStartedActivityForResult().intent;
        shadowOf(director).receiveResult(picker, -2, new Intent().putExtra("UIDS", OFFICE + "_" + ZHANGSAN)
                .putExtra("NAMES", "张三"));
        // Clearing the departments leaves the person from the picker result as the only recipient
        // of the save.
        director.findViewById(R.id.tv_clean_dept).performClick();
        director.findViewById(R.id.doc_save).performClick();
        toast("阅办成功");
        assertTrue(String.valueOf(rows(tab(documents("zhangsan"), "0"), "关于做好节日值班工作的通知")).contains("待收公文"));
    }

    @Test
    public void aFavouriteToggles() {
        Activity done = tab(documents("zhangsan"), "1");
        // A document in the done tab, opened from its list and shown on tab 0 of its detail.
        FragmentActivity1 doc = tab(open(done, "2026年第三季度经济运行分析"), "0");
        TextView favourite = doc.findViewById(R.id.tv_favourite);
        assertEquals("收藏", favourite.getText().toString());
        // Each tap on rl_favourite flips the state on the server, and the label follows once the
        // reply comes.
        doc.findViewById(R.id.rl_favourite).performClick();
        TestApp.waitFor(() -> favourite.getText().toString().equals("已收藏"));
        // Opening the same document again reads the saved state, so 已收藏 must already show.
        FragmentActivity1 again = tab(open(done, "2026年第三季度经济运行分析"), "0");
        assertEquals("已收藏", ((TextView) again.findViewById(R.id.tv_favourite)).getText().toString());
        again.findViewById(R.id.rl_favourite).performClick();
        TestApp.waitFor(() -> favourite.getText().toString().equals("收藏"));
        assertEquals("收藏", ((TextView) tab(open(done, "2026年第三季度经济运行分析"), "0")
                .findViewById(R.id.tv_favourite)).getText().toString());
    }

    @Test
    public void anAttachmentDownloadsAndOpensInAViewer() throws Exception {
        // Tab 1 of the detail is the attachment list.
        Activity attachments = tab(open(tab(documents("zhangsan"), "0"), "2027年度预算编制说明"), "1");
        ListView list = attachments.findViewById(R.id.lv_attachment);
        TestApp.waitFor(() -> list.getChildCount() > 0);
        TextView title = list.getChildAt(0).findViewById(R.id.tv_attach_title);
        assertEquals("附件：工作安排表.txt", title.getText().toString());
        // Tapping the title downloads the file and then starts a viewer for it.
        title.performClick();
        Intent view = TestApp.waitFor(() -> shadowOf(attachments).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The viewer's data URI points at the downloaded file, so its bytes are read back and must
        // begin with the attachment's text.
        assertTrue(new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8")
                .startsWith("附件：年终工作安排表"));
        NotificationManager notes = (NotificationManager) attachments.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download also posts exactly one notification.
        assertEquals(1, shadowOf(notes).getAllNotifications().size());
    }

    @Test
    public void theLeaderSignsByHandAndTheSignedFileIsUploaded() throws Exception {
        FragmentActivity1 doc = tab(open(tab(documents("zhaoming"), "0"), "关于加强项目审批管理的意见"), "0");
        assertEquals("选择人员：", ((TextView) doc.findViewById(R.id.doc_tv_ryxz)).getText().toString());
        doc.findViewById(R.id.rl_write).performClick();
        Intent office = TestApp.waitFor(() -> {
            // Intents started for result are drained until the one with the office app's action
            // turns up; other intents on the way are skipped.
            ShadowActivity.IntentForResult next = shadowOf(doc).getNextStartedActivityForResult();
            return next != null && "android.intent.action.StartEIOffice_1".equals(next.intent.getAction())
                    ? next.intent : null;
        });
        // The office app writes the signature into the file it was given, then hands back Submit.
        File file = new File(office.getStringExtra("File_Path"));
        // The file handed to the office app must already hold the downloaded document.
        assertTrue(file.getName().equals("d5.docx") && file.length() > 0);
        Files.write(file.toPath(), "signed by 赵明".getBytes("UTF-8"));
        // RESULT_OK with OpReturn set to Submit makes the screen upload the file it gave out.
        shadowOf(doc).receiveResult(office, Activity.RESULT_OK, new Intent().putExtra("OpReturn", "Submit"));
        toast("签批成功");
        // The server returns the last handwriting upload, so getting back the exact bytes written
        // proves that the edited file was sent.
        try (InputStream in = new URL(TestApp.server().url() + "oa/files/handwrite").openStream()) {
            assertEquals("signed by 赵明", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void theOlderOneListScreenListsAndSwitchesListsByItsMenu() {
        // The call is made only to log in; the tabbed screen it opens is not used.
        documents("zhangsan");
        // The older single-list screen is started directly, since no tile leads to it here.
        DocumentMainActivty older = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), DocumentMainActivty.class));
        assertNotNull(rows(older, "2027年度预算编制说明"));
        older.findViewById(R.id.top_text).performClick();
        // The title opens a popup whose entries switch lists; layoutSeclect2 selects the done
        // list.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layoutSeclect2).performClick();
        assertEquals("已办公文", ((TextView) older.findViewById(R.id.top_title)).getText().toString());
        ListView list = older.findViewById(R.id.listView_doc);
        rows(older, "2026年第三季度经济运行分析");
        list.performItemClick(list.getChildAt(0), 0, 0);
        DocumentInfoActivity info = TestApp.open(shadowOf(older).getNextStartedActivity());
        // The detail's tabs are awaited before the popup is used to switch to tab 2.
        TestApp.waitFor(() -> shadowOf(info.getTabHost()).getSpecByTag("2"));
        info.findViewById(R.id.top_text).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layoutSeclect3).performClick();
        assertEquals("2", info.getTabHost().getCurrentTabTag());
    }

    @Test
    public void aHeadReadsAndPicksInPlaceWhoReadsItNext() {
        // 李四 picks 孙七 among 综合规划处's people: she has it under that department alone.
        int before = Integer.parseInt(count(home("sunqi", 1)));
        String office = count(home("sunqi"));
        FragmentActivity1 doc = tab(open(tab(documents("lisi"), "0"), "关于开展节能检查的通知"), "0");
        assertEquals("传阅", ((TextView) doc.findViewById(R.id.doc_radio1)).getText().toString());
        doc.findViewById(R.id.doc_bt_ryxz).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView people = picker.getListView();
        // The last row of the picker is the person to tick; with four rows, last is 3.
        int last = people.getCount() - 1;
        String name = people.getAdapter().getItem(last).toString();
        people.performItemClick(people.getChildAt(last), last, last);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView chosen = doc.findViewById(R.id.doc_tv_name);
        TestApp.waitFor(() -> chosen.getText().length() > 0);
        // Only the ticked person shows, followed by a comma.
        assertEquals("only the ticked person", name + ",", chosen.getText().toString());
        doc.findViewById(R.id.doc_save).performClick();
        toast("阅办成功");

        assertEquals("孙七", name);
        // The count for the first department must not change, since the recipient was picked under
        // the second department.
        assertEquals(office, count(home("sunqi")));
        MainGridView home = home("sunqi", 1);
        // The second department's count rises by one, e.g. from 2 to 3.
        assertEquals("the 公文处理 tile counts it", String.valueOf(before + 1), count(home));
        TestApp.clickTile(home, "公文处理");
        DocTabMainActivity tabs = TestApp.open(shadowOf(home).getNextStartedActivity());
        assertTrue(rows(tab(tabs, "0"), "关于开展节能检查的通知").toString().contains("待收公文"));
    }
}
