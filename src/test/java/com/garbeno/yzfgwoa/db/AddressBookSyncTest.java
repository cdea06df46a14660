package com.garbeno.yzfgwoa.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.garbeno.yzfgwoa.TestApp;
import com.garbeno.yzfgwoa.bean.DeptDao;
import com.garbeno.yzfgwoa.bean.GroupDao;
import com.garbeno.yzfgwoa.bean.PersonDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The server's org chart, synced at login, as the address book reads it back from the local database. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookSyncTest {

    @Test
    public void loginWritesTheOrgChartTheAddressBookReads() {
        TestApp.login("zhangsan", "123456");
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getReadableDatabase();

        List<String> groups = new ArrayList<String>();
        String firstGroup = null;
        for (GroupDao g : helper.queryGroup(db, "1")) {
            groups.add(g.getGroupName());
            firstGroup = firstGroup == null ? g.getGroupID() : firstGroup;
        }
        assertEquals("[发改委机关, 城东镇]", groups.toString());

        List<String> depts = new ArrayList<String>();
        String planning = null;
        for (DeptDao d : helper.queryDept(db, firstGroup, "1")) {
            depts.add(d.getDeptName());
            planning = d.getDeptName().equals("综合规划处") ? d.getDeptID() : planning;
        }
        assertEquals("[委领导, 办公室, 综合规划处]", depts.toString());

        List<String> people = new ArrayList<String>();
        for (PersonDao p : helper.queryPerson(db, planning)) {
            people.add(p.getUserName());
        }
        assertEquals("[李四, 郑十, 孙七]", people.toString());

        // search by the name's pinyin, as the address book's search box does
        List<PersonDao> found = helper.queryPersonKey(db, "zhangsan", "1");
        assertEquals(1, found.size());
        assertEquals("张三(办公室)", found.get(0).getUserName());
        db.close();
    }
}
