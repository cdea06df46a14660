/*
 * Shows the people of one department, given by the deptID extra, in a list titled with the
 * department's name looked up in the local database. Both queries use one readable database that
 * is closed before the views are built, and the people, that name and the preActivityName extra
 * all go to PersonDeptAdapter.
 */
package com.garbeno.yzfgwoa.person;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.PersonDeptAdapter;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.db.DatabaseHelper;

import java.util.List;

public class PersonDeptActivity extends Activity{
	
	private Context _context;
	private List<PersonDao> personList;
	private ListView personListView;
	private String deptID = "";
	/**
	 * Passed through to PersonDeptAdapter unchanged.
	 */
	private String preActivityName = "";
	private String _deptName = "";
	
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
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		this.personList = dbHelper.queryPerson(db, deptID);
		// The title comes from the database by ID, not from the _deptName extra.
		String deptName = dbHelper.queryDeptNameByID(db, deptID);
		db.close();
		dbHelper.close();
		
		//标题
		TextView titleTV = (TextView) findViewById(R.id.top_title);
		titleTV.setText(deptName);
		
		this.personListView = (ListView) findViewById(R.id.lv_person);
		PersonDeptAdapter personDeptAdapter = new PersonDeptAdapter(_context, this.personList, preActivityName, deptName);
		
		this.personListView.setAdapter(personDeptAdapter);

	    // 返回按钮
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen without setting a result.
				PersonDeptActivity.this.finish();
			}
		});

	}
	
	
	

}
