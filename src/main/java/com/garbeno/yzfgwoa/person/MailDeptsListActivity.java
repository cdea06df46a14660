/*
 * Lets the user pick people from a department tree read out of the local SQLite database and hands
 * the picks back to the calling activity. An expandable list shows sections as groups and their
 * sub-sections as children. Clicking a group, a child or the department title reloads the checkbox
 * list of people in that unit. Because the people list is rebuilt on each click, ticks are kept by
 * name in record: before each reload the current page's ticks are folded into it and duplicates
 * are dropped, and after the reload names found in record are ticked again. Submit turns record
 * into comma-joined names and person IDs and finishes with result code -2.
 */
package com.garbeno.yzfgwoa.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.ChosePersonAdapter;
import com.garbeno.yzfgwoa.bean.BmksDao;
import com.garbeno.yzfgwoa.bean.ChoseItem;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements four listener interfaces, but only onItemClick is registered, for the people list;
 * the expandable list and the buttons get anonymous listeners in onCreate.
 */
public class MailDeptsListActivity extends Activity implements OnChildClickListener, OnGroupClickListener,
		OnClickListener, OnItemClickListener {

	/**
	 * Section names shown as groups; index i matches the section code at nameList index i.
	 */
	private ArrayList<String> groupList;
	/**
	 * Sub-section names, one inner list per group even when that group has none.
	 */
	private ArrayList<List<String>> childList;
	/**
	 * Section codes from getKsbm; a group click loads the people of the code at the clicked index.
	 */
	private ArrayList<String> nameList;
	private ArrayList<String> deptList;
	/**
	 * Sub-section codes, parallel to childList, so [group][child] gives the code a child click
	 * loads.
	 */
	private ArrayList<List<String>> depIDList;
	private List<BmksDao> bmksList;
	private List<PersonDao> personList;
	private List<BmksDao> bmksdepList;
	/**
	 * Person IDs built on submit, one per entry of record after duplicates are dropped.
	 */
	private List<String> UID;
	private List<PersonDao> pIDList;
	private TextView textview;
	private ExpandableListView expandableListView;
	private MyexpandableListAdapter adapter;
	private ListView mListView = null;// 当前部门人员信息
	/**
	 * Department whose people are shown; group and child clicks change it.
	 */
	private String deptID = "";
	private String name = "";
	private String firstinfo = "";// 首次进入部门
	private Button btnSelectAll = null;// 全选
	private Button btnsubmit = null; // 提交
	private Button btnCancleAll = null;// 取消选择
	private ChosePersonAdapter adpAdapter = null;

	List<String> infolist = new ArrayList<String>(); // 姓名
	List<String> pIDlist = new ArrayList<String>(); // ID
	List<ChoseItem> demoDatas = new ArrayList<ChoseItem>(); // 用于绑定listView
	/**
	 * Survives department switches; each switch folds the current page's ticks into it and drops
	 * duplicates.
	 */
	List<String> record = new ArrayList<String>(); // 记录选中姓名
	List<String> pID = new ArrayList<String>(); // 记录选中id

	/**
	 * Row position to ticked, taken by reference from adpAdapter before folding ticks into record.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	private List<String> test = new ArrayList<String>();
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);

		setContentView(R.layout.personlist);
		record = new ArrayList<String>();
		pID = new ArrayList<String>();
		mListView = (ListView) findViewById(R.id.lvListView1);
		mListView.setOnItemClickListener(this);
		deptID = getIntent().getStringExtra("deptID");
		// Reads the same extra as deptID but is never reassigned, so the title click and getList
		// always return to the starting department.
		firstinfo = getIntent().getStringExtra("deptID");
		name = getIntent().getStringExtra("name");

		// StaticParam.UID holds the name of the unit last opened; submit passes it to
		// queryBmksparentid.
		StaticParam.UID = name;

		// 获取指定部门人员姓名
		this.getList();

		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ticks every row and appends every title to record; a name already there is
				// appended again, and the dedup loops later drop the extra copies.
				adpAdapter.configCheckMap(true);
				adpAdapter.notifyDataSetChanged();
				for (int j = 0; j < adpAdapter.getCheckMap().size(); j++) {
					adpAdapter.getCheckMap().put(j, true);
					record.add(demoDatas.get(j).getTitle());
				}

			}
		});
		btnCancleAll = (Button) findViewById(R.id.btnCancleAll);
		btnCancleAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adpAdapter.configCheckMap(false);
				adpAdapter.notifyDataSetChanged();
				// Every copy of a name is removed, since select all may have listed it more
				// than once.
				for (int j = 0; j < adpAdapter.getCheckMap().size(); j++) {
					adpAdapter.getCheckMap().put(j, false);
					record.removeAll(Collections.singleton(demoDatas.get(j).getTitle()));
				}
			}
		});
		btnsubmit = (Button) findViewById(R.id.btnsubmit);
		btnsubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String UIDS = null;
				String NAMES = null;
				isCheckMap = adpAdapter.getCheckMap();
				// Adds the current page's ticks to record and drops its unticked names. Ticks from
				// pages visited earlier are already in record.
				for (int j = 0; j < isCheckMap.size(); j++) {
					if (isCheckMap.get(j)) {
						record.add(demoDatas.get(j).getTitle());
					} else {
						record.removeAll(Collections.singleton(demoDatas.get(j).getTitle()));
					}
				}
				// Removes later copies of each name and keeps the first, scanning from the end so
				// a removal never shifts an index still to be checked; [A,B,A,C,B] becomes
				// [A,B,C].
				for (int num1 = 0; num1 < record.size() - 1; num1++) {
					for (int num2 = record.size() - 1; num2 > num1; num2--) {
						if (record.get(num2).equals(record.get(num1))) {
							record.remove(num2);
						}
					}
				}
				// Joins with commas starting from null: [A,B] gives "A,B", and an empty record
				// leaves NAMES null.
				for (int j = 0; j < record.size(); j++) {
					if (null != NAMES) {
						NAMES += "," + record.get(j);
					} else {
						NAMES = record.get(j);
					}
				}
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase sql = db.getReadableDatabase();
				UID = new ArrayList<String>();
				List<List<PersonDao>> Info = null;
				String parentId = db.queryBmksparentid(sql, StaticParam.UID);
				if (null == parentId || parentId.equals("")) {
					parentId = firstinfo;
				}
				
				Info = new ArrayList<List<PersonDao>>();
				// Takes the ID of the first person each name query returns, one ID per name in
				// record.
				for (int j = 0; j < record.size(); j++) {
					Info.add(db.querypersonByName(sql, record.get(j)));
				}
				for (int p = 0; p < Info.size(); p++) {
					UID.add(Info.get(p).get(0).getpID());
				}
				db.close();

				// Joined the same way as NAMES, so the i-th ID belongs to the i-th name.
				for (int j = 0; j < UID.size(); j++) {
					if (null != UIDS) {
						UIDS += "," + UID.get(j);
					} else {
						UIDS = UID.get(j);
					}
				}

				Intent mIntent = new Intent();
				mIntent.putExtra("UIDS", UIDS);
				mIntent.putExtra("NAMES", NAMES);
				// The caller reads UIDS and NAMES under result code -2; both extras are null when
				// nothing was ticked.
				MailDeptsListActivity.this.setResult(-2, mIntent);
				MailDeptsListActivity.this.finish();
			}
		});

		textview = (TextView) findViewById(R.id.depname);
		textview.setText(name);
		textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StaticParam.UID = name;
				// Dedup runs first so that the single remove below drops the only copy of an
				// unticked name.
				for (int num1 = 0; num1 < record.size() - 1; num1++) {
					for (int num2 = record.size() - 1; num2 > num1; num2--) {
						if (record.get(num2).equals(record.get(num1))) {
							record.remove(num2);
						}
					}
				}
				// Folds this page's ticks into record before the rows are replaced; check map key
				// j is the row at demoDatas index j.
				if (adpAdapter.getCount() > 0) {
					for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
						isCheckMap = adpAdapter.getCheckMap();
						if (isCheckMap.size() > 0) {
							if (isCheckMap.get(i)) {
								record.add(demoDatas.get(i).getTitle());
							} else {
								record.remove(demoDatas.get(i).getTitle());
							}
						}
					}
				}
				// Empties the rows, the parallel name and ID lists and the ticks so getList
				// refills them from index 0 and ticks names already in record.
				infolist.clear();
				pIDlist.clear();
				demoDatas.clear();
				adpAdapter.getCheckMap().clear();
				getList();
				adpAdapter.notifyDataSetChanged();
			}
		});
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		personList = dbHelper.queryPerson(db, deptID);
		dbHelper.close();

		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
		InitData();
		adapter = new MyexpandableListAdapter(this);
		expandableListView.setAdapter(adapter);

		// 给item添加监听事件
		expandableListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The child text is a sub-section name and becomes StaticParam.UID; the code used
				// for the query comes from depIDList.
				String tmp = adapter.getChild(groupPosition, childPosition).toString();
				StaticParam.UID = tmp;
				for (int num1 = 0; num1 < record.size() - 1; num1++) {
					for (int num2 = record.size() - 1; num2 > num1; num2--) {
						if (record.get(num2).equals(record.get(num1))) {
							record.remove(num2);
						}
					}
				}
				if (adpAdapter.getCount() > 0) {
					for (int j = 0; j < adpAdapter.getCheckMap().size(); j++) {
						isCheckMap = adpAdapter.getCheckMap();
						if (isCheckMap.size() > 0) {
							if (isCheckMap.get(j)) {
								record.add(demoDatas.get(j).getTitle());
							} else {
								record.remove(demoDatas.get(j).getTitle());
							}
						}
					}
				}
				demoDatas.clear();
				infolist.clear();
				pIDlist.clear();
				adpAdapter.getCheckMap().clear();
				// Same group and child indexes as childList, since InitData fills both lists in
				// one loop.
				deptID = depIDList.get(groupPosition).get(childPosition);
				DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				personList = dbHelper.queryPerson(db, deptID);
				dbHelper.close();
				// Rebuilds the rows for the new department; row k is ticked when its name is
				// already in record, so earlier picks show again.
				for (int k = 0; k < personList.size(); k++) {
					if (record.contains(personList.get(k).getUserName())) {
						demoDatas.add(new ChoseItem(personList.get(k).getUserName(), true));
						adpAdapter.getCheckMap().put(k, true);
					} else {
						demoDatas.add(new ChoseItem(personList.get(k).getUserName(), true));
					}
					infolist.add(personList.get(k).getUserName());
					pIDlist.add(personList.get(k).getpID());
				}
				adpAdapter.notifyDataSetChanged();
				// Returning false leaves the click unhandled for the ExpandableListView.
				return false;
			}
		});
		// 给部门添加监听事件
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				String tmp = adapter.getGroup(groupPosition).toString();
				StaticParam.UID = tmp;
				// Unlike the child and title handlers, this one dedups and folds ticks only when
				// the list has rows.
				if (adpAdapter.getCount() > 0) {
					for (int num1 = 0; num1 < record.size() - 1; num1++) {
						for (int num2 = record.size() - 1; num2 > num1; num2--) {
							if (record.get(num2).equals(record.get(num1))) {
								record.remove(num2);
							}
						}
					}
					for (int j = 0; j < adpAdapter.getCheckMap().size(); j++) {
						isCheckMap = adpAdapter.getCheckMap();
						if (isCheckMap.size() > 0) {
							if (isCheckMap.get(j)) {
								record.add(demoDatas.get(j).getTitle());
							} else {
								record.remove(demoDatas.get(j).getTitle());
							}
						}
					}
				}
				infolist.clear();
				pIDlist.clear();
				demoDatas.clear();
				adpAdapter.getCheckMap().clear();
				// A group stands for the section code at the same index in nameList.
				deptID = nameList.get(groupPosition).toString();
				DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				personList = dbHelper.queryPerson(db, deptID);
				dbHelper.close();

				for (int k = 0; k < personList.size(); k++) {
					if (record.contains(personList.get(k).getUserName())) {
						demoDatas.add(new ChoseItem(personList.get(k).getUserName(), true));
						adpAdapter.getCheckMap().put(k, true);
					} else {
						demoDatas.add(new ChoseItem(personList.get(k).getUserName(), true));
					}
					infolist.add(personList.get(k).getUserName());
					pIDlist.add(personList.get(k).getpID());
				}
				adpAdapter.notifyDataSetChanged();
				// false lets the ExpandableListView expand or collapse the group as usual.
				return false;
			}
		});

		// Built after getList and the handlers are set; the handlers only run on clicks after
		// onCreate returns, so adpAdapter exists by then.
		adpAdapter = new ChosePersonAdapter(MailDeptsListActivity.this, demoDatas);
		mListView.setAdapter(adpAdapter);

		// 标题
		((TextView) findViewById(R.id.top_title)).setText("选择");
		
		// 返回按钮
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MailDeptsListActivity.this.finish();
			}
		});
		
	}

	/*
	 * 获取部门人员姓名
	 */
	void getList() {
		// Loads the people of the starting department, not deptID, and appends to demoDatas,
		// infolist and pIDlist, which must be empty first: they start empty in onCreate and the
		// title click clears them.
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		bmksList = dbHelper.queryBmks(db, firstinfo);
		personList = dbHelper.queryPerson(db, firstinfo);
		dbHelper.close();
		
		for (int i = 0; i < personList.size(); i++) {
			if (record.contains(personList.get(i).getUserName())) {
				demoDatas.add(new ChoseItem(personList.get(i).getUserName(), true));
				adpAdapter.getCheckMap().put(i, true);
			} else {
				demoDatas.add(new ChoseItem(personList.get(i).getUserName(), true));
			}

			infolist.add(personList.get(i).getUserName());
			pIDlist.add(personList.get(i).getpID());
		}
	}

	/**
	 * Builds the group level from queryBmks(deptID), and builds children per section code in
	 * nameList, so group i shows the children of section i.
	 */
	void InitData() {
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		bmksList = dbHelper.queryBmks(db, deptID);
		// 初始化分组数据
		groupList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		deptList = new ArrayList<String>();
		for (int i = 0; i < bmksList.size(); i++) {
			nameList.add(bmksList.get(i).getKsbm());
			groupList.add(bmksList.get(i).getKsname());
		}
		bmksdepList = dbHelper.queryBmksDep(db);
		for (int i = 0; i < bmksdepList.size(); i++) {
			deptList.add(bmksdepList.get(i).getKsbm());
		}

		childList = new ArrayList<List<String>>();
		depIDList = new ArrayList<List<String>>();
		for (int i = 0; i < nameList.size(); i++) {
			List<BmksDao> bList = new ArrayList<BmksDao>();
			ArrayList<String> cList = new ArrayList<String>();
			ArrayList<String> bcList = new ArrayList<String>();
			bList = dbHelper.queryBmksiD(db, nameList.get(i));
			// A code with no sub-departments still adds empty lists, which keeps the indexes
			// aligned with nameList, the groups.
			if (!bList.isEmpty()) {
				for (int j = 0; j < bList.size(); j++) {
					cList.add(bList.get(j).getKsname());
					bcList.add(bList.get(j).getKsbm());
				}
			}
			childList.add(cList);
			depIDList.add(bcList);

		}
		dbHelper.close();
	}

	// listview列表的点击方法
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows built by ChosePersonAdapter carry its ViewHolder tag; toggling its checkbox
		// turns a tap anywhere on the row into a tick change.
		if (view.getTag() instanceof ChosePersonAdapter.ViewHolder) {
			ChosePersonAdapter.ViewHolder viewHodler = (ChosePersonAdapter.ViewHolder) view.getTag();
			viewHodler.cbCheck.toggle();// 改变CheckBox的状态
		}
	}

	/**
	 * Reads groupList and childList straight from the activity, so InitData must run before the
	 * adapter is set, as onCreate does.
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MyexpandableListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		// 分组的个数
		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		// 每个分组的子选项的个数
		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on childList having one entry per group.
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// IDs are positions; hasStableIds holds because InitData builds the lists once and
			// nothing changes them later.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			// Inflates the row and caches its views in a GroupHolder only when no recycled view is
			// given; a recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.person_group_header, null);
				holder.textView = (TextView) convertView.findViewById(R.id.groupto);
				holder.imageView = (ImageView) convertView.findViewById(R.id.groupIcon);
				holder.textView.setTextSize(15f);
				holder.textView.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.textView.setText(getGroup(groupPosition).toString());
			if (isExpanded) {
				holder.imageView.setImageResource(R.drawable.p_btn_browser2);
			} else {
				holder.imageView.setImageResource(R.drawable.p_btn_browser);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Child rows have no holder, so the TextView is looked up and styled on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.person_dept_item, null);
			}
			TextView itemTo = (TextView) convertView.findViewById(R.id.item);
			itemTo.setTextSize(13f);
			itemTo.setTextColor(Color.BLACK);
			itemTo.setText(getChild(groupPosition, childPosition).toString());

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	// 局部控件类
	class GroupHolder {
		/**
		 * Views of one group row, stored as that row's tag.
		 */
		TextView textView;
		ImageView imageView;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Not registered; onCreate sets an anonymous child listener on expandableListView.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
		// Not registered; onCreate sets an anonymous group listener on expandableListView.
		return false;
	}

	/**
	 * Empty; each button has its own anonymous listener.
	 */
	@Override
	public void onClick(View view) {
		
	}

}
