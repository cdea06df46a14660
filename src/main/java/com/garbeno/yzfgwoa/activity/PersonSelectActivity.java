/*
 * Lets the user pick a person from groups and their departments read from the local database,
 * shown in an expandable list, with a search screen and a department-level picker as other routes.
 * initData fills groupList and the parallel childUser list before the adapter is built from both.
 * Every sub-screen is started with request code 2, and any result that comes back makes this
 * screen pass Pid and name up with result code 4 and close.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.PersonSelectAdapter;
import com.garbeno.yzfgwoa.bean.DeptDao;
import com.garbeno.yzfgwoa.bean.GroupDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.view.ManagementListView;

import java.util.ArrayList;
import java.util.List;

public class PersonSelectActivity extends Activity implements View.OnClickListener {

	private ManagementListView exList;
	private EditText searchEdit;
	private ImageButton back_btn;

	private List<String> bmksList;
	private List<GroupDao> groupList;
	private List<List<DeptDao>> childUser;

	/**
	 * Stays empty when there is no parent activity; it decides isGw and is forwarded to the
	 * adapter and to every sub-screen.
	 */
	private String preActivityName = "";
	private String _deptName;

	/**
	 * Is "0" when the parent is MsgActivity and "1" otherwise; it filters both the group query and
	 * the department query.
	 */
	String isGw = "1";
	String deptID;
	private String name;
	private String Pid;
	private RelativeLayout rl_top;

	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static PersonSelectActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		instance = this;
		if (getParent() != null) {

			preActivityName = getParent().getClass().getSimpleName();
		}
		setContentView(R.layout.activity_personselect);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		// The top bar is hidden only when CHAT_STATE is exactly 1.
		if (StaticParam.CHAT_STATE==1) {
			rl_top.setVisibility(View.GONE);
		}else{
			rl_top.setVisibility(View.VISIBLE);
		}
		searchEdit = (EditText) this.findViewById(R.id.listview_searchedit);
		searchEdit.setOnClickListener(this);
		exList = (ManagementListView) findViewById(R.id.personnelmanagement_expandableListView);
		exList.setHeaderView(getLayoutInflater().inflate(R.layout.p_group_header,
				exList, false));
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run before the adapter is built, because the adapter receives groupList and
		// childUser.
		initData();
		PersonSelectAdapter adapter = new PersonSelectAdapter(PersonSelectActivity.this,
				exList, groupList, childUser, preActivityName);
		exList.setAdapter(adapter);
		exList.setVisibility(View.VISIBLE);
		 
		_deptName = StaticParam.DEPT_NAME;
		((TextView)findViewById(R.id.childto)).setText(_deptName);
		((Button) findViewById(R.id.child_btn))
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		            // Looks up the org type of the current department to choose which picker to
		            // open.
		            DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
		            int org_type = dh.queryOrg_type(dh.getReadableDatabase(),StaticParam.DEPT_ID);
		            dh.close();
		            System.out.println("org_type------"+org_type);
		            // Type 2 opens the multi-department picker and also passes the department
		            // name; type 3 opens the single-department picker; any other type does
		            // nothing.
		            if (org_type ==2) {
						Intent intent = new Intent(view.getContext(),
								PersonDeptsSelectActivity.class);
						intent.putExtra("deptID", StaticParam.DEPT_ID);
						intent.putExtra("name", _deptName);
						intent.putExtra("preActivityName", preActivityName);
						startActivityForResult(intent, 2);
					}else if (org_type ==3) {
						Intent intent = new Intent(view.getContext(),
								PersonDeptSelectActivity.class);
						intent.putExtra("deptID", StaticParam.DEPT_ID);
						intent.putExtra("preActivityName", preActivityName);
						startActivityForResult(intent, 2);
					}
					
				}
			});
	}

	private void initData() {
		if (preActivityName.equals("MsgActivity")) {
			isGw = "0";
		} else {
			isGw = "1";
		}
		DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		groupList = dh.queryGroup(db,isGw);
		childUser = new ArrayList<List<DeptDao>>();
		// One query per group, so childUser at index i holds the departments of groupList at index
		// i.
		for (int i = 0; i < groupList.size(); i++) {
			List<DeptDao> lt = dh.queryDept(db, groupList.get(i).getGroupID(),isGw);
			childUser.add(lt);
		}
		// Closed only after every query, since all of them share the one database handle.
		dh.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		item.getItemId();
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listview_searchedit:
			// Started with request code 2 so its result goes through the same return path as the
			// department pickers.
			Intent intent = new Intent(PersonSelectActivity.this,
					SearchSelectPernonnel.class);
			intent.putExtra("preActivityName", preActivityName);
			startActivityForResult(intent, 2);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pid and name change only on request 2 with result 4; otherwise the previous values, null
		// at first, are sent, and the screen still closes.
		if (requestCode == 2 && resultCode == 4) {
			Pid = data.getStringExtra("Pid");
			name = data.getStringExtra("name");
		}
		Intent intent = new Intent();
		intent.putExtra("Pid", Pid);
		intent.putExtra("name", name);
		setResult(4, intent);
		finish();
	}

}
