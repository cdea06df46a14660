/*
 * Drives the address book screens under Robolectric the way a user does: log in, open the 通讯录
 * tile, then expand groups and sections, open a department, the contact card and the search, and
 * check the rows each list binds. The static helpers read rows straight from each list's adapter,
 * so the assertions see what the adapter binds, whether or not it is laid out. PickersTest imports
 * them too. Each navigation step opens the intent the previous click started, so every click must
 * start exactly the screen the next line expects.
 */
package com.garbeno.yzfgwoa.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.activity.PersonDeptsSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The address book from the home tile 通讯录: groups, departments, sections, the contact card and the search. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /**
     * The id the header button passes as "deptID" for 办公室; the section test opens its screens with
     * it directly.
     */
    static final String OFFICE = "56bb1a876d5c4bdfa18741b63740b50e";

    /** Logs in and opens the address book from its home tile. */
    static TXLPersonActivity addressBook(String account) {
        Activity home = TestApp.login(account, "123456");
        // The home screen may fill its tiles after login, so the test waits for the 通讯录 tile
        // before clicking it.
        TestApp.waitFor(() -> TestApp.tiles(home).contains("通讯录"));
        TestApp.clickTile(home, "通讯录");
        return next(home);
    }

    /** Opens the screen an activity started last. */
    static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the started intent from the shadow's record, so two calls
        // after one click do not return the same screen.
        return TestApp.open(shadowOf(from).getNextStartedActivity());
    }

    /** Department or section row of an expandable list, as the list binds it. */
    public static View child(ExpandableListView list, int group, int child) {
        // No recycled view is passed, so the adapter builds a fresh row each call, and its buttons
        // carry whatever click listeners the adapter attached.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** The texts of a group's rows (-1: the group titles). */
    public static List<String> rows(ExpandableListView list, int group) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> out = new ArrayList<String>();
        // Any negative group counts the group titles; otherwise the rows are that group's
        // children. For example, rows(groups, -1) gives the two group titles.
        int n = group < 0 ? a.getGroupCount() : a.getChildrenCount(group);
        for (int i = 0; i < n; i++) {
            View row = group < 0 ? a.getGroupView(i, false, null, list) : child(list, group, i);
            // Department rows keep their name in R.id.childto; any other row falls back to its
            // first text. A row with no text makes get(0) throw.
            View name = row.findViewById(R.id.childto);
            out.add(TestApp.texts(name != null ? name : row).get(0));
        }
        return out;
    }

    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        // A list with no adapter yet gives an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(TestApp.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return out;
    }

    /** Taps a row of a list, as the user does. */
    public static void tap(ListView list, int position) {
        ListAdapter a = list.getAdapter();
        // The position is passed as both position and id, and the list hands the freshly built
        // view to its OnItemClickListener.
        list.performItemClick(a.getView(position, null, list), position, position);
    }

    /** Taps a section (group) of a section tree. */
    public static void tapGroup(ExpandableListView list, int group) {
        // The click uses the group's flat position in the list, which can differ from its index
        // once an earlier group is expanded. The id is the group index.
        list.performItemClick(list.getExpandableListAdapter().getGroupView(group, false, null, list),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
    }

    @Test
    public void groupsExpandToDepartmentsWhosePeopleAreListed() {
        TXLPersonActivity book = addressBook("zhangsan");
        ExpandableListView groups = book.findViewById(R.id.personnelmanagement_expandableListView);
        assertEquals(Arrays.asList("发改委机关", "城东镇"), rows(groups, -1));
        // Tapping the first group expands it, and only then does it list its three departments.
        tapGroup(groups, 0);
        assertEquals(true, groups.isGroupExpanded(0));
        assertEquals(Arrays.asList("委领导", "办公室", "综合规划处"), rows(groups, 0));

        // The third department's button opens PersonDeptActivity. Its title is the department
        // name, and its people come in the adapter's order.
        child(groups, 0, 2).findViewById(R.id.child_btn).performClick();
        PersonDeptActivity dept = next(book);
        assertEquals("综合规划处", ((TextView) dept.findViewById(R.id.top_title)).getText().toString());
        assertEquals(Arrays.asList("李四", "郑十", "孙七"), rows((ListView) dept.findViewById(R.id.lv_person)));

        // the header button opens the user's own department, 办公室, whose sections need their own screen
        assertEquals("办公室", ((TextView) book.findViewById(R.id.childto)).getText().toString());
        book.findViewById(R.id.child_btn).performClick();
        // Here the intent is only inspected, not opened: its target class and "deptID" extra are
        // enough.
        Intent own = shadowOf(book).getNextStartedActivity();
        assertEquals(PersonDeptsActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(OFFICE, own.getStringExtra("deptID"));
    }

    @Test
    public void aDepartmentWithSectionsListsEachSectionsPeople() {
        TXLPersonActivity book = addressBook("zhangsan");
        book.findViewById(R.id.child_btn).performClick();
        PersonDeptsActivity office = next(book);
        ListView people = office.findViewById(R.id.testlistview);
        ExpandableListView sections = office.findViewById(R.id.expandablelist);
        // Before any section is chosen, the list holds all the department's people.
        assertEquals(Arrays.asList("王五", "吴九", "周八", "孙七", "张三", "刘六"), rows(people));
        assertEquals(Arrays.asList("秘书科", "文电科"), rows(sections, -1));

        // Tapping a section replaces the people list with that section's people, here just one.
        tapGroup(sections, 0);
        assertEquals(Arrays.asList("陈一"), rows(people));
        tap(people, 0);
        PersonInfoActivity card = next(office);
        List<String> shown = TestApp.texts(card.getWindow().getDecorView());
        // containsAll ignores the order and any extra texts on the card.
        assertEquals(true, shown.containsAll(Arrays.asList("陈一", "办公室", "秘书科", "13800000007")));
    }

    /** Each section screen shows a section's own sub-sections: 机要室 lies in 秘书科, none in 文电科. */
    @Test
    public void sectionsExpandToTheirOwnChildren() {
        TestApp.login("zhangsan", "123456");
        for (Class<?> screen : Arrays.asList(PersonDeptsActivity.class, PersonDeptsSelectActivity.class,
                PersonDeptsListActivity.class, MailDeptsListActivity.class)) {
            // Each screen is opened with the same extras its callers pass, with an empty
            // "preActivityName".
            Activity a = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("deptID", OFFICE).putExtra("name", "办公室").putExtra("preActivityName", ""));
            ExpandableListView sections = a.findViewById(R.id.expandablelist);
            // The screen's simple name is the assertion message, so a failure names the screen
            // that differs. Section 0 must list one sub-section and section 1 none.
            assertEquals(screen.getSimpleName(), Arrays.asList("机要室"), rows(sections, 0));
            assertEquals(screen.getSimpleName(), Arrays.asList(), rows(sections, 1));
        }
    }

    @Test
    public void theContactCardHandsNumbersToThePhonesApps() {
        // With this account, the header opens a department without sections, so next yields
        // PersonDeptActivity rather than PersonDeptsActivity.
        TXLPersonActivity book = addressBook("lisi");
        book.findViewById(R.id.child_btn).performClick();
        PersonDeptActivity dept = next(book);
        ListView people = dept.findViewById(R.id.lv_person);
        people.getAdapter().getView(0, null, people).findViewById(R.id.child_btn).performClick();
        PersonInfoActivity card = next(dept);
        List<String> shown = TestApp.texts(card.getWindow().getDecorView());
        // An empty number is shown as "(号码为空)", not as a blank.
        assertEquals(true, shown.containsAll(Arrays.asList("李四", "处长", "综合规划处", "87300009", "13800000009", "(号码为空)")));

        // Each button acts on its own number: _2 dials 13800000009 with ACTION_DIAL, which opens
        // the dialler without placing the call. _1 texts 87300009 through an smsto: URI.
        card.findViewById(R.id.management_function_call_2).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000009", dial.getDataString());
        card.findViewById(R.id.management_function_msg_1).performClick();
        assertEquals("smsto:87300009", shadowOf(card).getNextStartedActivity().getDataString());
        // Copy puts the number on the clipboard and confirms with a toast that quotes it.
        card.findViewById(R.id.management_function_copy_4).performClick();
        ClipboardManager clip = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6009", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("6009 号码复制成功，请 [粘贴] 使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsPeopleByNameNumberAndPinyinInitials() {
        TXLPersonActivity book = addressBook("zhangsan");
        book.findViewById(R.id.listview_searchedit).performClick();
        SearchPernonnel search = next(book);
        TextView key = search.findViewById(R.id.searchpersonnel_searchedit);
        ListView found = search.findViewById(R.id.searchpersonnel_list);

        // "zs" matches two people by pinyin initials. Each result shows the name with the
        // department in parentheses.
        key.setText("zs");
        TestApp.waitFor(() -> true);
        assertEquals(Arrays.asList("张三(办公室)", "郑十(综合规划处)"), rows(found));
        key.setText("李四");
        assertEquals(Arrays.asList("李四(综合规划处)"), rows(found));
        key.setText("13800000007");
        TestApp.waitFor(() -> true);
        // A person in a section shows the department and section joined by a comma.
        assertEquals(Arrays.asList("陈一(办公室,秘书科)"), rows(found));
        assertEquals(View.VISIBLE, found.getVisibility());

        // The row's context button starts the card, carrying the person's name, department and
        // section as extras.
        found.getAdapter().getView(0, null, found).findViewById(R.id.searchpersonnel_list_context_btn).performClick();
        Intent card = shadowOf(search).getNextStartedActivity();
        assertEquals("陈一", card.getStringExtra("UserName"));
        assertEquals("办公室", card.getStringExtra("deptName"));
        assertEquals("秘书科", card.getStringExtra("groupName"));

        // When nothing matches, the list is hidden (GONE) instead of being left empty on screen.
        key.setText("不存在");
        TestApp.waitFor(() -> true);
        assertEquals(View.GONE, found.getVisibility());
    }
}
