/*
 * Drives a two-level expandable list for ManagementListView. Group headings come from groupDep,
 * and each group's departments come from the matching index of childUser, so both lists must stay
 * aligned and equal in length. As a PersonHeaderAdapter it fills the pinned header, reports header
 * states and remembers a click status for each group. Each department row has two buttons: one
 * opens that department's contact list, and the other checks the department's org_type and opens
 * one of two person-picker screens for a result with request code 2.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.PersonDeptSelectActivity;
import com.garbeno.yzfgwoa.activity.PersonDeptsSelectActivity;
import com.garbeno.yzfgwoa.activity.PersonSelectActivity;
import com.garbeno.yzfgwoa.bean.DeptDao;
import com.garbeno.yzfgwoa.bean.GroupDao;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.person.TXLPersonActivity;
import com.garbeno.yzfgwoa.view.ManagementListView;

import java.util.HashMap;
import java.util.List;

public class PersonSelectAdapter extends BaseExpandableListAdapter implements ManagementListView.PersonHeaderAdapter {
	/**
	 * Maps a group position to the status stored by setGroupClickStatus; groups never stored
	 * report 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	private PersonSelectActivity context;

	private ManagementListView listView;

	private List<String> bmksList;

	/*
	 * 主题部分的文本内容
	 */
	private List<GroupDao> groupDep;

	/*
	 * 组内元素的文本内容
	 */
	private List<List<DeptDao>> childUser;

	private String preActivityName;

	/**
	 * childUser.get(i) must list the departments under groupDep.get(i); both lists are kept by
	 * reference.
	 */
	public PersonSelectAdapter(PersonSelectActivity context, ManagementListView listView, List<GroupDao> groupDep,
			List<List<DeptDao>> childUser, String preActivityName) {
		this.context = context;
		this.listView = listView;
		this.groupDep = groupDep;
		this.childUser = childUser;
		this.preActivityName = preActivityName;
	}

	@Override
	public void configurePersonHeader(View v, int groupPosition, int childPosition, int alpha) {
		TextView departmentName = (TextView) v.findViewById(R.id.groupto);
		departmentName.setText(groupDep.get(groupPosition).getGroupName());
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childUser.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Rows are recycled, so every field and listener below is set again on each bind.
		if (convertView == null) {
			LayoutInflater flater = LayoutInflater.from(context);
			convertView = flater.inflate(R.layout.p_child, null);
		}

		final Button button = (Button) convertView.findViewById(R.id.child_function);
		// 显示部门名称
		final DeptDao depObject = childUser.get(groupPosition).get(childPosition);
		TextView userTextView = (TextView) convertView.findViewById(R.id.childto);
		userTextView.setText(depObject.getDeptName());

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks up the department again at click time, using the positions captured when
				// this row was bound.
				final DeptDao dept = childUser.get(groupPosition).get(childPosition);
				Intent intent = new Intent(v.getContext(), TXLPersonActivity.class);
				intent.putExtra("deptID", dept.getDeptID());
				v.getContext().startActivity(intent);
			}
		});

		Button btn = (Button) convertView.findViewById(R.id.child_btn);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final DeptDao dept = childUser.get(groupPosition).get(childPosition);
				DatabaseHelper helper = new DatabaseHelper(context);
				SQLiteDatabase db = helper.getReadableDatabase();
				// Every tap opens a readable database and runs all the lookups before it is closed
				// below.
				bmksList = helper.queryBmksDepId(db);
				int org_type = helper.queryOrg_type(db, dept.getDeptID());
				// Departments with org_type 2 open the picker that goes one level deeper; all
				// other departments open the picker that lists people directly.
				if (org_type == 2) {
					Intent intent = new Intent(v.getContext(), PersonDeptsSelectActivity.class);
					intent.putExtra("deptID", dept.getDeptID());
					intent.putExtra("name", dept.getDeptName());
					intent.putExtra("preActivityName", preActivityName);
					context.startActivityForResult(intent, 2);
				} else {
					String deptName = helper.queryDeptNameByID(db, dept.getDeptID());
					Intent intent = new Intent(v.getContext(), PersonDeptSelectActivity.class);
					intent.putExtra("deptID", dept.getDeptID());
					// The extra named "preActivityName" carries the department name read from the
					// database, and "_deptName" carries the name held in the DeptDao.
					intent.putExtra("preActivityName", deptName);
					intent.putExtra("_deptName", dept.getDeptName());
					context.startActivityForResult(intent, 2);
				}
				// Closed only after the queries and startActivityForResult; the intents already
				// hold plain strings, so they are not affected.
				db.close();

			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childUser.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupDep.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupDep.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater flater = LayoutInflater.from(context);
			convertView = flater.inflate(R.layout.p_group_header, null);
		}

		// 加载主题小图标
		ImageView iv = (ImageView) convertView.findViewById(R.id.groupIcon);
		TextView groupName = (TextView) convertView.findViewById(R.id.groupto);
		groupName.setText(groupDep.get(groupPosition).getGroupName());
		// Swaps the arrow icon to match whether the group is expanded.
		if (isExpanded) {
			iv.setImageResource(R.drawable.p_btn_browser2);
		} else {
			iv.setImageResource(R.drawable.p_btn_browser);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getPersonHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		// Overwrites any earlier status stored for the same group position.
		groupStatusMap.put(groupPosition, status);
	}
}
