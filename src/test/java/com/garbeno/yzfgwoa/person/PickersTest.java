/*
 * Opens each person picker with the intents its callers build, and checks the result each one
 * finishes with. pickThrough plays out a pick in a child screen: it opens the screen the caller
 * started for a result, lets a lambda tap in it, and feeds that result back to the caller. The
 * caller's own result is then checked. The id constants are the values the pickers are expected to
 * return.
 */
package com.garbeno.yzfgwoa.person;

import static com.garbeno.yzfgwoa.person.AddressBookTest.OFFICE;
import static com.garbeno.yzfgwoa.person.AddressBookTest.child;
import static com.garbeno.yzfgwoa.person.AddressBookTest.rows;
import static com.garbeno.yzfgwoa.person.AddressBookTest.tap;
import static com.garbeno.yzfgwoa.person.AddressBookTest.tapGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.activity.PersonSelectActivity;
import com.garbeno.yzfgwoa.person.selectAll.SelectPersonsAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The person pickers, opened with the intents their callers build, and what each returns. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Expected ids in the results. PLANNING is also the "deptID" that opens 综合规划处 below.
     */
    static final String PLANNING = "a62db57178824d0db589c54a73b75f21";
    static final String ZHANGSAN = "17c1646a35eb4f928f3e70f65127d436";
    static final String LISI = "1f8fdc271da64b18a2899885786cb25c";
    static final String CHENYI = "421e7bae30874980bdd9e421ca891d93";

    /**
     * Extras come as key, value pairs. For example, open(X, "deptID", PLANNING, "name", "综合规划处")
     * puts two extras. An odd count makes extras[i + 1] throw.
     */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return TestApp.open(intent);
    }

    /** Opens the picker a screen started for a result, lets the user pick in it, and hands its result back. */
    interface Pick {
        /**
         * The lambda does the user's part of the pick inside the opened screen.
         */
        void in(Activity picker);
    }

    static void pickThrough(Activity from, Pick pick) {
        // The click just before must have started a screen for a result; that intent and its
        // request code are read here.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity picker = TestApp.open(started.intent);
        pick.in(picker);
        ShadowActivity done = shadowOf(picker);
        // The child must finish with code 4, and that code and its intent are passed back
        // unchanged.
        assertEquals(4, done.getResultCode());
        // receiveResult matches the recorded request and calls the caller's onActivityResult,
        // which is where the caller sets its own result.
        shadowOf(from).receiveResult(started.intent, done.getResultCode(), done.getResultIntent());
    }

    static void assertPicked(Activity select, String pid, String name) {
        // The caller must pass code 4 on, with "Pid" and "name" extras.
        assertEquals(4, shadowOf(select).getResultCode());
        assertEquals(pid, shadowOf(select).getResultIntent().getStringExtra("Pid"));
        assertEquals(name, shadowOf(select).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void theApprovalPickerReturnsOnePersonFromADepartmentASectionOrTheSearch() {
        TestApp.login("zhangsan", "123456");
        // as the leave, trip, dinner and supplies approvals start it
        PersonSelectActivity select = open(PersonSelectActivity.class);
        ExpandableListView groups = select.findViewById(R.id.personnelmanagement_expandableListView);
        // First route: a department's button opens its people, and the first one is picked.
        child(groups, 0, 2).findViewById(R.id.child_btn).performClick();
        pickThrough(select, dept -> {
            ListView people = dept.findViewById(R.id.lv_person);
            people.getAdapter().getView(0, null, people).findViewById(R.id.child_btn).performClick();
        });
        assertPicked(select, LISI, "李四");

        select = open(PersonSelectActivity.class);
        select.findViewById(R.id.child_btn).performClick();
        // Second route: the header opens a department with sections. The pick chooses the first
        // section, then its only person.
        pickThrough(select, office -> {
            tapGroup((ExpandableListView) office.findViewById(R.id.expandablelist), 0);
            tap((ListView) office.findViewById(R.id.testlistview), 0);
        });
        assertPicked(select, CHENYI, "陈一");

        select = open(PersonSelectActivity.class);
        select.findViewById(R.id.listview_searchedit).performClick();
        pickThrough(select, search -> {
            ((TextView) search.findViewById(R.id.searchpersonnel_searchedit)).setText("lisi");
            ListView found = search.findViewById(R.id.searchpersonnel_list);
            found.getAdapter().getView(0, null, found).findViewById(R.id.searchpersonnel_list_context_btn).performClick();
        });
        // Through the search, the name comes back as the search row shows it, with the department
        // in parentheses.
        assertPicked(select, LISI, "李四(综合规划处)");
    }

    @Test
    public void theDocumentPickersReturnTheTickedPeopleOrDepartments() {
        TestApp.login("zhaoming", "123456");
        SelectPersonsAct across = open(SelectPersonsAct.class);
        ExpandableListView depts = across.findViewById(R.id.elv_main);
        ListView people = across.findViewById(R.id.lv_main);
        // Confirming with nothing ticked only shows a toast and leaves the screen open.
        across.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());
        assertFalse(across.isFinishing());
        // Clicking a department row loads that department's people into lv_main.
        child(depts, 0, 2).performClick();
        assertEquals(Arrays.asList("李四", "郑十", "孙七"), rows(people));
        // A person ticked here stays ticked after the next line switches department, so both
        // people reach the result.
        people.getAdapter().getView(0, null, people).performClick();
        child(depts, 0, 1).performClick();
        people.getAdapter().getView(4, null, people).performClick();
        across.findViewById(R.id.tv_confirm).performClick();
        assertEquals(-2, shadowOf(across).getResultCode());
        // UIDS joins each department id to the person id with "_", in tick order, and separates
        // pairs with commas. NAMES follows the same order.
        assertEquals(PLANNING + "_" + LISI + "," + OFFICE + "_" + ZHANGSAN,
                shadowOf(across).getResultIntent().getStringExtra("UIDS"));
        assertEquals("李四,张三", shadowOf(across).getResultIntent().getStringExtra("NAMES"));

        // The single-department picker returns the same department_person form.
        PersonDeptListActivity members = open(PersonDeptListActivity.class, "deptID", PLANNING, "name", "综合规划处");
        tap((ListView) members.findViewById(R.id.lvListView), 0);
        members.findViewById(R.id.btnsubmit).performClick();
        assertEquals(-2, shadowOf(members).getResultCode());
        assertEquals(PLANNING + "_" + LISI, shadowOf(members).getResultIntent().getStringExtra("UIDS"));
        assertEquals("李四", shadowOf(members).getResultIntent().getStringExtra("NAMES"));

        // The group picker's UIDS holds bare department ids, with no person part. After select-all
        // and a tap on the first row, it lists both departments.
        PersonGroupListActivity groups = open(PersonGroupListActivity.class,
                "groupID", "297e10095f153bb3015f3dc8172700c1", "name", "");
        groups.findViewById(R.id.btnSelectAll).performClick();
        tap((ListView) groups.findViewById(R.id.lvListView), 0);
        groups.findViewById(R.id.btnsubmit).performClick();
        assertEquals(OFFICE + "," + PLANNING, shadowOf(groups).getResultIntent().getStringExtra("UIDS"));
        assertEquals("办公室,综合规划处", shadowOf(groups).getResultIntent().getStringExtra("NAMES"));
    }
}
