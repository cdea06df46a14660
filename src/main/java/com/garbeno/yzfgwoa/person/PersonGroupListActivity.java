/*
 * Lets the user pick departments from one group and hands the picks back to the activity that
 * started it. onCreate reads the group id from the launching intent and wires the buttons and the
 * list. It then loads the group's departments from the local database into two parallel lists:
 * display names in demoDatas and ids in UID. These share positions with the adapter's check map.
 * Select-all and clear-all rewrite that map, and submit joins the checked names and ids into
 * comma-separated strings and finishes with them as the result.
 */
package com.garbeno.yzfgwoa.person;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.ChosePersonAdapter;
import com.garbeno.yzfgwoa.bean.ChoseItem;
import com.garbeno.yzfgwoa.bean.DeptDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonGroupListActivity extends Activity implements
		OnClickListener, OnItemClickListener {
	
	
	private ViewGroup btnCancle = null;
	private ViewGroup btnAdd = null;
	
	private Button btnSelectAll = null;
	private Button btnsubmit = null;
	private Button btnCancleAll = null;
	private ListView lvListView = null;
	private List<ChoseItem> demoDatas;
	private List<String> UID;
	private List<DeptDao> deptList;

	/**
	 * ListView的Adapter
	 */
	private ChosePersonAdapter adpAdapter = null;

	/**
	 * 用来缓存checkbox的所有状态
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	private String groupID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.personlist_normal);


		// Requires the launching intent to carry extras holding a groupID string, because
		// getExtras() is not null-checked; initData uses the value as its query key.
		groupID = getIntent().getExtras().getString("groupID");
		// 初始化View
		initView();

		// 初始化数据
		initData();
		
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("选择");
		
		ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		btnSelectAll = (Button) this.findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(this);

		btnCancleAll = (Button) this.findViewById(R.id.btnCancleAll);
		btnCancleAll.setOnClickListener(this);

		btnsubmit = (Button) this.findViewById(R.id.btnsubmit);
		btnsubmit.setOnClickListener(this);

		// lvListView must be assigned here before initData runs, because initData attaches the
		// adapter to it.
		lvListView = (ListView) this.findViewById(R.id.lvListView);
		lvListView.setOnItemClickListener(this);
	}

	/**
	 * 初始化Adapter用到的数据
	 */
	private void initData() {

		
		DatabaseHelper helper = new DatabaseHelper(
				getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		deptList = helper.queryDepList(db, groupID);
		// The database and helper are closed as soon as the department list is read, since nothing
		// later in this activity touches them.
		db.close();
		helper.close();

		demoDatas = new ArrayList<ChoseItem>();
		UID =new ArrayList<String>();
		// Index i of demoDatas and of UID refer to the same department, so the submit loop can
		// read a title and an id at the same position.
		for (int i = 0; i < deptList.size(); i++) {
			ChoseItem item = new ChoseItem(deptList.get(i).getDeptName(), true);
			demoDatas.add(item);
			UID.add(deptList.get(i).getDeptID());
		}

		adpAdapter = new ChosePersonAdapter(this, demoDatas);

		lvListView.setAdapter(adpAdapter);
	}

	@Override
	public void onClick(View v) {
		// The branches are separate ifs that compare by view identity, so a click from any other
		// view does nothing.
		if (v == btnSelectAll) {

			// 调用ChosePersonAdapter的选中全部
			adpAdapter.configCheckMap(true);
			// 刷新
			adpAdapter.notifyDataSetChanged();
		}
		if (v == btnCancleAll) {

			// 调用ChosePersonAdapter的全不选
			adpAdapter.configCheckMap(false);
			// 刷新
			adpAdapter.notifyDataSetChanged();
		}

		if (v == btnsubmit) {
			// 组装新的字符串，用“,”号分割
			String newStr = null;
			String newUID = null;
			// Builds both strings by position. With items 0 and 2 checked, titles A and C and ids
			// 5 and 7, the loop yields "A,C" and "5,7". The first checked item starts each string
			// without a leading comma, and with nothing checked both stay null and are sent as
			// null extras.
			for (int i = 0; i < adpAdapter.getCount(); i++) {
				// The field is replaced by the adapter's map on every pass, so the map the field
				// was first given is never read here.
				isCheckMap = adpAdapter.getCheckMap();
				if (isCheckMap.get(i)) {
					if (newStr != null) {
						newStr += ("," + demoDatas.get(i).getTitle());
						newUID += ("," + UID.get(i));
					} else {
						newStr = demoDatas.get(i).getTitle();
						newUID = UID.get(i);
					}
				}
			}

			Intent intent = new Intent();
			intent.putExtra("UIDS", newUID);
			intent.putExtra("NAMES", newStr);
			// The caller receives result code -2 together with the UIDS and NAMES extras.
			setResult(-2, intent);
			finish();
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only rows whose tag is the adapter's ViewHolder react, and the click toggles that row's
		// CheckBox directly rather than changing demoDatas.
		if (view.getTag() instanceof ChosePersonAdapter.ViewHolder) {
			// 得到被点击的条目
			ChosePersonAdapter.ViewHolder vHollder = (ChosePersonAdapter.ViewHolder) view
					.getTag();

			// 改变CheckBox的状态
			vHollder.cbCheck.toggle();
		}
	}


}
