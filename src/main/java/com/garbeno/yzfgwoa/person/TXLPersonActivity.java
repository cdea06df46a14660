/*
 * Contact directory screen: it loads groups and, for each group, its departments from the local
 * database into two parallel lists and shows them through PersonAdapter in an expandable
 * ManagementListView. preActivityName is the simple class name of the hosting parent activity and
 * must be set before initData, because it picks the isGw filter ("0" under MsgActivity, otherwise
 * "1"). Tapping the search box opens SearchPernonnel with the same name. The child button opens a
 * department screen chosen by the org type of StaticParam.DEPT_ID.
 */
package com.garbeno.yzfgwoa.person;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.PersonAdapter;
import com.garbeno.yzfgwoa.bean.DeptDao;
import com.garbeno.yzfgwoa.bean.GroupDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.view.ManagementListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通信录界面
 * 
 */
public class TXLPersonActivity extends Activity implements OnClickListener {

	private EditText searchEdit;
	private RelativeLayout rl_top;
	private ManagementListView exList;
	private List<GroupDao> groupList;
	private List<List<DeptDao>> childUser;
	private List<String> bmksList;
	String deptID;
	private String _deptName;
	private ImageButton back_btn;
	/**
	 * Stays empty when the activity has no parent, which gives the isGw value "1".
	 */
	private String preActivityName = "";

	/**
	 * 加载数据
	 */

	private void initData() {
		// Reads preActivityName, so it must run after onCreate has set it.
		if (preActivityName.equals("MsgActivity")) {
			isGw = "0";
		} else {
			isGw = "1";
		}
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		groupList = dbHelper.queryGroup(db, isGw);
		// Entry i of childUser holds the departments of groupList entry i, the paired shape
		// PersonAdapter receives.
		childUser = new ArrayList<List<DeptDao>>();
		for (int i = 0; i < groupList.size(); i++) {
			List<DeptDao> user = dbHelper.queryDept(db, groupList.get(i)
					.getGroupID(), isGw);
			childUser.add(user);
		}
		// Both the database and the helper are closed once all the groups are read; the lists stay
		// in memory.
		db.close();
		dbHelper.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The search box acts only as a button here; typing happens on the search screen.
		case R.id.listview_searchedit:
			Intent intent = new Intent(TXLPersonActivity.this,
					SearchPernonnel.class);
			intent.putExtra("preActivityName", preActivityName);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;

		}

	}

	// 自身的实例
	public static TXLPersonActivity instance;

	String isGw = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		// Static handle to the latest created instance, reachable by other classes.
		instance = this;
		// When the screen is hosted inside another activity, the host's class name becomes the
		// mode passed to the adapter and to the screens opened from here.
		if (getParent() != null) {
			preActivityName = getParent().getClass().getSimpleName();
		}
		setContentView(R.layout.activity_person);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		// The top bar is hidden when StaticParam.CHAT_STATE is 1 and shown for any other value.
		if (StaticParam.CHAT_STATE == 1) {
			rl_top.setVisibility(View.GONE);
		} else {
			rl_top.setVisibility(View.VISIBLE);
		}

		searchEdit = (EditText) findViewById(R.id.listview_searchedit);
		searchEdit.setOnClickListener(this);
		exList = (ManagementListView) findViewById(R.id.personnelmanagement_expandableListView);
		// The header view is inflated against exList without attaching it, so ManagementListView
		// can place it itself.
		exList.setHeaderView(getLayoutInflater().inflate(
				R.layout.p_group_header, exList, false));

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must come before the adapter is built, since the adapter takes groupList and childUser.
		initData();
		PersonAdapter paAdapter = new PersonAdapter(this, exList, groupList,
				childUser, preActivityName);
		exList.setAdapter(paAdapter);
		exList.setVisibility(View.VISIBLE);
		_deptName = StaticParam.DEPT_NAME;
		TextView childto_text = (TextView) findViewById(R.id.childto);
		childto_text.setText(_deptName);

		Button child_btn = (Button) findViewById(R.id.child_btn);
		child_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				DatabaseHelper dbHelper = new DatabaseHelper(
						getApplicationContext());
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// The org type of the user's own department picks the next screen. For example, 2
				// opens PersonDeptsActivity with the id and name, 3 opens PersonDeptActivity with
				// the id, and any other value does nothing.
				int org_type = dbHelper.queryOrg_type(db, StaticParam.DEPT_ID);
				dbHelper.close();
				System.out.println("org_type------" + org_type);
				if (org_type == 2) {
					Intent intent = new Intent(view.getContext(), PersonDeptsActivity.class);
					intent.putExtra("deptID", StaticParam.DEPT_ID);
					intent.putExtra("name", _deptName);
					intent.putExtra("preActivityName", preActivityName);
					view.getContext().startActivity(intent);
				}else if (org_type == 3) {
					Intent intent = new Intent(view.getContext(), PersonDeptActivity.class);
					intent.putExtra("deptID", StaticParam.DEPT_ID);
					intent.putExtra("preActivityName", preActivityName);
					view.getContext().startActivity(intent);
				}
				
			}
		});
	}

	/** 返回键响应 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No special handling; every key takes the default path.
		return super.onKeyDown(keyCode, event);
	}

	/** 菜单项响应 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

}
