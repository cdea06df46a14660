/*
 * Lists the people of one department, read from the local SQLite database by the deptID extra, and
 * can hand one chosen person back to the caller. onCreate loads the people and the department name
 * in one readable database session, closes it, and binds the list through PersonDeptSelectAdapter.
 * test returns a person's id and name under result code 4 and closes the screen.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.PersonDeptSelectAdapter;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.db.DatabaseHelper;

import java.util.List;

/**
 * 部门中人员选择界面
 */
public class PersonDeptSelectActivity extends Activity {
    private String deptID = "", _deptName = "";
    private List<PersonDao> personList;
    private ListView personListView;
    private String preActivityName = "";
    private PersonDeptSelectActivity _context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        _context = this;
        setContentView(R.layout.person_indept_list);

        deptID = getIntent().getStringExtra("deptID");
        _deptName = getIntent().getStringExtra("_deptName");
        preActivityName = getIntent().getStringExtra("preActivityName");

        // Both lookups share one readable handle, which is closed once both results are loaded.
        // The title shows the name found in the database for deptID, not the _deptName extra.
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        personList = databaseHelper.queryPerson(db, deptID);
        String deptName = databaseHelper.queryDeptNameByID(db, deptID);
        db.close();
        ((TextView)findViewById(R.id.top_title)).setText(deptName);

        personListView = (ListView) findViewById(R.id.lv_person);
        // The adapter receives this activity, the loaded people, the caller's name from
        // preActivityName, and the department name looked up above.
        PersonDeptSelectAdapter adapter = new PersonDeptSelectAdapter(_context, personList, preActivityName, deptName);
        personListView.setAdapter(adapter);

        ImageButton btnReturn = (ImageButton) findViewById(R.id.back_btn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //测试
    public void test(String pid, String name){
        // Sends the person back as result code 4 with extras "Pid" and "name", the same result
        // PersonDeptsSelectActivity sends. It then finishes, so control returns to the caller's
        // result handling.
        Intent intent = new Intent();
        intent.putExtra("Pid",pid);
        intent.putExtra("name",name);
        setResult(4, intent);
        finish();
    }

}
