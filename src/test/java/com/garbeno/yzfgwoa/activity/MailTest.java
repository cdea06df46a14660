/*
 * Covers the mail screens reached from the home tile: switching folders through the title bar
 * popup, searching by title, reading a mail and opening its attachment, writing, replying,
 * forwarding, drafts and the unread count on the tile. The static helpers log an account in, open
 * the mail list, read its rows through the adapter, and drive forms and the recipient picker the
 * way a user would. Where data loads after a screen opens, they poll with TestApp.waitFor, and
 * several of them return null from the lambda while the data has not appeared yet. The tests
 * depend on the mailboxes the test data gives each account and on the state that earlier steps in
 * the same test leave behind.
 */
package com.garbeno.yzfgwoa.activity;

import static com.garbeno.yzfgwoa.person.AddressBookTest.tap;
import static com.garbeno.yzfgwoa.person.AddressBookTest.tapGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.bean.MailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Mail (政务邮件) from its home tile: folders, reading, writing, reply, forward and drafts. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    static Activity home(String account) {
        // Every account logs in with the same test password, and the home tiles appear after
        // login, so the helper waits for the mail tile.
        Activity home = TestApp.login(account, "123456");
        TestApp.waitFor(() -> TestApp.tiles(home).contains("政务邮件"));
        return home;
    }

    /** Opens the mail list from its home tile. */
    static MailActivity mail(Activity home) {
        TestApp.clickTile(home, "政务邮件");
        // Clicking the tile starts the mail list; getNextStartedActivity takes the intent that was
        // started, and TestApp.open builds the screen from it.
        return TestApp.open(shadowOf(home).getNextStartedActivity());
    }

    static MailActivity mail(String account) {
        return mail(home(account));
    }

    static List<MailItem> items(MailActivity mail) {
        ListAdapter a = ((ListView) mail.findViewById(R.id.listView_doc)).getAdapter();
        // A ListView hands back a HeaderViewListAdapter once headers or footers are added, so the
        // adapter is unwrapped to keep positions on the MailItems alone.
        a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        List<MailItem> out = new ArrayList<MailItem>();
        // A null adapter gives an empty list instead of an exception.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add((MailItem) a.getItem(i));
        }
        return out;
    }

    /** The titles the list shows once the folder has loaded (null text shown, or rows). */
    static List<String> titles(MailActivity mail) {
        return TestApp.waitFor(() -> {
            List<String> t = new ArrayList<String>();
            for (MailItem m : items(mail)) {
                t.add(m.getTitle());
            }
            boolean empty = mail.findViewById(R.id.listview_nulltext).getVisibility() == View.VISIBLE;
            // An empty list of rows counts as loaded only when the null-text view is visible. For
            // example, no rows with the null text hidden gives null and waitFor keeps polling,
            // while no rows with the null text visible gives an empty list.
            return t.isEmpty() && !empty ? null : t;
        });
    }

    /** Picks a menu row of the title bar's popup, as the user does. */
    static void menu(Activity screen, int row) {
        screen.findViewById(R.id.top_text).performClick();
        // The popup is found as the application's latest popup window, so this must run right
        // after the title tap has opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
    }

    static List<String> folder(MailActivity mail, int row) {
        menu(mail, row);
        return titles(mail);
    }

    @Test
    public void thePopupSwitchesFoldersAndTheSearchFiltersByTitle() {
        MailActivity mail = mail("zhaoming");
        // The default folder and rows layoutSeclect2, 3 and 5 each hold exactly one mail for this
        // account.
        assertEquals(Arrays.asList("年度预算草案"), titles(mail));
        assertEquals(Arrays.asList("值班表"), folder(mail, R.id.layoutSeclect2));
        assertEquals(Arrays.asList("请报送规划"), folder(mail, R.id.layoutSeclect3));
        assertEquals(Arrays.asList("调研安排"), folder(mail, R.id.layoutSeclect5));

        EditText search = mail.findViewById(R.id.txt_search);
        search.setText("规划");
        // The search runs on the editor's done action, not while typing. The filter holds across
        // folder switches: with 规划, the current folder 5 shows nothing and folder 3 keeps its one
        // match.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList(), titles(mail));
        assertEquals(Arrays.asList("请报送规划"), folder(mail, R.id.layoutSeclect3));
        assertEquals(Arrays.asList(), folder(mail, R.id.layoutSeclect5));
        search.setText("");
        // Clearing the text and pressing done again restores the full list of the current folder,
        // which is still folder 5.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("调研安排"), titles(mail));
    }

    /** Taps the row of a mail in the list and opens the screen it starts. */
    static <T extends Activity> T open(MailActivity mail, String title) {
        ListView list = mail.findViewById(R.id.listView_doc);
        int row = titles(mail).indexOf(title);
        // The row is found by its title in the loaded list, and performItemClick receives a
        // freshly built row view, with that position used for both the position and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return TestApp.open(shadowOf(mail).getNextStartedActivity());
    }

    /** The content of a detail tab, opened as the tab host starts it. */
    static <T extends Activity> T tab(MailInfoActivity info, String tag) {
        // The tab specs are present only once the detail has loaded, so waitFor polls for the tag.
        // Tag "0" is the text tab and "1" the attachments tab.
        TabHost.TabSpec spec = TestApp.waitFor(() -> shadowOf(info.getTabHost()).getSpecByTag(tag));
        return TestApp.open(shadowOf(spec).getContentAsIntent());
    }

    @Test
    public void aMailShowsItsTextAndHandsItsAttachmentToAViewer() throws Exception {
        MailActivity mail = mail("zhangsan");
        MailInfoActivity info = open(mail, "下周例会安排");
        List<String> shown = TestApp.texts(tab(info, "0").getWindow().getDecorView());
        // The collected texts are also used as the failure message, so a failed check shows what
        // the tab displayed.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("下周例会安排",
                "发件人:王五  发件时间:2026-12-14 09:30", "各位同事：下周一上午九点在三楼会议室召开例会，请准时参加。")));

        Activity files = tab(info, "1");
        ListView attachments = files.findViewById(R.id.lv_attachment);
        attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.tv_attach_title).performClick();
        // The viewer intent may start some time after the tap, so it is polled for rather than
        // read once.
        Intent viewer = TestApp.waitFor(() -> shadowOf(files).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The intent's data is a file path, and the file's UTF-8 content must begin with the
        // expected text.
        try (InputStream in = new FileInputStream(viewer.getData().getPath())) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("例会议程"));
        }
    }

    /** Opens the recipient picker of a mail form, ticks people in it and hands the picks back. */
    static void pick(MailAddActivity form, Consumer<Activity> ticks) {
        form.findViewById(R.id.mail_bt_ryxz).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        Activity picker = TestApp.open(started);
        ticks.accept(picker);
        picker.findViewById(R.id.btnsubmit).performClick();
        // The picker's result code and intent are delivered back to the form through
        // receiveResult, using the same intent that started the picker.
        shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static String text(Activity screen, int id) {
        return TestApp.waitFor(() -> {
            String t = ((TextView) screen.findViewById(id)).getText().toString();
            // Empty text counts as not loaded yet, so this waits until the view shows a value.
            return t.isEmpty() ? null : t;
        });
    }

    /** Taps a button of a mail form and waits for the form to close once the server took it. */
    static void submit(MailAddActivity form, int button, String toast) {
        form.findViewById(button).performClick();
        // assertTrue fails if waitFor gives false; only after the form is finishing is the latest
        // toast compared.
        assertTrue(TestApp.waitFor(form::isFinishing));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static ListView people(Activity picker) {
        return picker.findViewById(R.id.lvListView1);
    }

    @Test
    public void aWrittenMailReachesItsRecipientsUnreadFolderAndTheSendersSentFolder() {
        MailActivity mail = mail("zhangsan");
        menu(mail, R.id.layoutSeclect4);
        MailAddActivity form = TestApp.open(shadowOf(mail).getNextStartedActivity());
        form.findViewById(R.id.mail_bt_send).performClick();
        // Sending with no recipient is refused with a toast before the picker has been used at
        // all.
        assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());

        pick(form, picker -> {
            // The select-all and cancel-all taps end with nothing left ticked, since the form then
            // shows only the person at position 0.
            picker.findViewById(R.id.btnSelectAll).performClick();
            picker.findViewById(R.id.btnSelectAll).performClick();
            picker.findViewById(R.id.btnCancleAll).performClick();
            tap(people(picker), 0);
        });
        assertEquals("王五", text(form, R.id.mail_tv_names));
        pick(form, picker -> {
            tap(people(picker), 0);
            // After group 0 is tapped, position 0 of the people list holds a different person, and
            // the form ends with both names joined by a comma.
            tapGroup((ExpandableListView) picker.findViewById(R.id.expandablelist), 0);
            tap(people(picker), 0);
        });
        assertEquals("王五,陈一", text(form, R.id.mail_tv_names));
        ((EditText) form.findViewById(R.id.mail_et_title)).setText("季度总结");
        ((EditText) form.findViewById(R.id.mail_et_content)).setText("请于周五前提交季度总结。");
        submit(form, R.id.mail_bt_send, "邮件已发送");

        // The sender's folder layoutSeclect3 and both recipients' lists now show the mail.
        assertTrue(folder(mail, R.id.layoutSeclect3).contains("季度总结"));
        assertTrue(titles(mail("chenyi")).contains("季度总结"));
        assertTrue(titles(mail("wangwu")).contains("季度总结"));
    }

    @Test
    public void oneRecipientRepliesToTheSenderAndAnotherForwardsTheText() {
        MailInfoActivity info = open(mail("linger"), "处室协调会");
        // The text tab is opened before the menu is used, so the detail has loaded first.
        tab(info, "0");
        menu(info, R.id.layoutSeclect3);
        MailhfActivity reply = TestApp.open(shadowOf(info).getNextStartedActivity());
        // The reply form is filled in with the original sender as the recipient and a 回复： title.
        assertEquals("周八", text(reply, R.id.mail_tv_names));
        assertEquals("回复：处室协调会", text(reply, R.id.mail_et_title));
        ((EditText) reply.findViewById(R.id.mail_et_content)).setText("收到，准时参加。");
        submit(reply, R.id.mail_bt_send, "邮件已发送");

        info = open(mail("wangwu"), "处室协调会");
        tab(info, "0");
        menu(info, R.id.layoutSeclect4);
        MailzfActivity forward = TestApp.open(shadowOf(info).getNextStartedActivity());
        // The forward form carries over the original body and a 转发： title but no recipients, so
        // people are picked next.
        assertEquals("周三下午召开处室协调会，请各科室派人参加。", text(forward, R.id.mail_et_content));
        assertEquals("转发：处室协调会", text(forward, R.id.mail_et_title));
        pick(forward, picker -> tap(people(picker), 2));
        submit(forward, R.id.mail_bt_send, "邮件已发送");

        MailActivity inbox = mail("zhouba");
        // Both the reply and the forward land in the original sender's list, and the forwarded
        // mail shows the original body.
        assertTrue(titles(inbox).containsAll(Arrays.asList("回复：处室协调会", "转发：处室协调会")));
        List<String> shown = TestApp.texts(tab(open(inbox, "转发：处室协调会"), "0").getWindow().getDecorView());
        assertTrue(shown.contains("周三下午召开处室协调会，请各科室派人参加。"));
    }

    @Test
    public void aDraftIsKeptInTheUnsentFolderUntilItIsSent() {
        MailActivity mail = mail("zhangsan");
        menu(mail, R.id.layoutSeclect4);
        MailAddActivity form = TestApp.open(shadowOf(mail).getNextStartedActivity());
        pick(form, picker -> tap(people(picker), 2));
        ((EditText) form.findViewById(R.id.mail_et_title)).setText("培训报名");
        // mail_bt_save stores the mail as a draft with its own toast, and no content is needed for
        // that.
        submit(form, R.id.mail_bt_save, "邮件已存为草稿");
        assertTrue(folder(mail, R.id.layoutSeclect5).contains("培训报名"));

        // Opening a draft starts the unsent form, filled in with the saved title and recipient.
        MailUnsendActivity draft = open(mail, "培训报名");
        assertEquals("培训报名", text(draft, R.id.mail_et_title));
        assertEquals("周八", text(draft, R.id.mail_tv_names));
        ((EditText) draft.findViewById(R.id.mail_et_content)).setText("本周五下班前报名。");
        submit(draft, R.id.mail_bt_send, "邮件已发送");
        // Once the draft is sent, it leaves folder 5 and appears in folder 3.
        assertFalse(folder(mail, R.id.layoutSeclect5).contains("培训报名"));
        assertTrue(folder(mail, R.id.layoutSeclect3).contains("培训报名"));
    }

    /** Opening an unread mail moves it to the reader's read folder alone; the other recipient still has it unread. */
    @Test
    public void readingMovesAMailToReadForTheReaderAlone() {
        Activity home = home("zhengshi");
        // The tile's texts are its name followed by an unread count of 1.
        assertEquals(Arrays.asList("政务邮件", "1"), TestApp.waitFor(() -> badge(home)));
        MailActivity mail = mail(home);
        // The text tab is opened so that the detail loads before the folders are checked.
        tab(open(mail, "档案整理"), "0");
        assertFalse(folder(mail, R.id.layoutSeclect1).contains("档案整理"));
        assertTrue(folder(mail, R.id.layoutSeclect2).contains("档案整理"));

        Activity other = home("wujiu");
        // The other recipient's count is still 1, and the mail is still in that account's default
        // list.
        assertEquals(Arrays.asList("政务邮件", "1"), TestApp.waitFor(() -> badge(other)));
        assertTrue(titles(mail(other)).contains("档案整理"));
    }

    static List<String> badge(Activity home) {
        List<String> t = TestApp.tile(home, "政务邮件");
        // No tile, or a tile without a count, gives null, so waitFor keeps waiting for the count
        // to appear.
        return t != null && t.size() > 1 ? t : null;
    }
}
