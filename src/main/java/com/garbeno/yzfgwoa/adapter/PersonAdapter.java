/*
 * Backs the expandable department list of a ManagementListView. Groups come from groupDep and each
 * group's children are the matching inner list of childUser, so both lists must line up by group
 * position. It also feeds the list's pinned header through configurePersonHeader and
 * getPersonHeaderState, and it stores a per-group click status that the view reads and writes.
 * Each child row has two buttons: one opens TXLPersonActivity for the department, and the other
 * looks up the department's org type in the local database and opens PersonDeptsActivity or
 * PersonDeptActivity.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.DeptDao;
import com.garbeno.yzfgwoa.bean.GroupDao;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.person.PersonDeptActivity;
import com.garbeno.yzfgwoa.person.PersonDeptsActivity;
import com.garbeno.yzfgwoa.person.TXLPersonActivity;
import com.garbeno.yzfgwoa.view.ManagementListView;

import java.util.HashMap;
import java.util.List;

public class PersonAdapter extends BaseExpandableListAdapter implements
		ManagementListView.PersonHeaderAdapter {
	private Context context;
	private List<GroupDao> groupDep;
	private List<List<DeptDao>> childUser;
	private ManagementListView listView;
	private List<String> bmksList;
	private String preActivityName;

	/**
	 * Status per group position, filled by setGroupClickStatus; positions never set read as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public PersonAdapter(Context context, ManagementListView listView,
			List<GroupDao> groupDep, List<List<DeptDao>> childUser,
			String preActivityName) {
		this.context = context;
		this.listView = listView;
		this.groupDep = groupDep;
		this.childUser = childUser;
		this.preActivityName = preActivityName;
	}

	/**
	 * Sets the header text to the group name; childPosition and alpha are not used.
	 */
	@Override
	public void configurePersonHeader(View view, int groupPosition,
			int childPosition, int alpha) {
		TextView lblListHeader = (TextView) view.findViewById(R.id.groupto);
		lblListHeader.setText(groupDep.get(groupPosition).getGroupName());
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childUser.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds returns false, so an id follows the position
		// rather than the item when the lists change.
		return (long) childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row is reused, so both button listeners are reassigned below on each bind to
		// point at this row's positions.
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(context);
			convertView = li.inflate(R.layout.p_child, null);
		}
		Button btn = (Button) convertView
				.findViewById(R.id.child_function);
		final DeptDao deptItem = childUser
				.get(groupPosition).get(childPosition);
		TextView childto = (TextView) convertView
				.findViewById(R.id.childto);
		childto.setText(deptItem.getDeptName());
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is read again at click time from the captured positions, so the click
				// uses whatever childUser holds there at that moment.
				final DeptDao deptItem = childUser
						.get(groupPosition).get(childPosition);

				final Intent intent = new Intent(v.getContext(),
						TXLPersonActivity.class);
				intent.putExtra("deptID", deptItem.getDeptID());
				v.getContext().startActivity(intent);
			}
		});
		
		Button btnICON = (Button) convertView
				.findViewById(R.id.child_btn);
		btnICON.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DeptDao deptItem = childUser
						.get(groupPosition).get(childPosition);
				String _deptName = deptItem.getDeptName();
				// A new helper and a readable database are opened on every click and closed once
				// the activity has been started.
				DatabaseHelper dbHelper = new DatabaseHelper(context);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				bmksList = dbHelper.queryBmksDepId(db);

				int result = dbHelper.queryOrg_type(db, deptItem.getDeptID());
				// Org type 2 opens PersonDeptsActivity and passes this adapter's preActivityName;
				// any other value opens PersonDeptActivity, whose preActivityName extra is instead
				// the department name read from the database.
				if (result == 2) {
					Intent intent = new Intent(v.getContext(),
							PersonDeptsActivity.class);
					intent.putExtra("deptID", deptItem.getDeptID());
					intent.putExtra("name", deptItem.getDeptName());
					intent.putExtra("preActivityName", preActivityName);
					v.getContext().startActivity(intent);
				} else {
					String departname = dbHelper.queryDeptNameByID(db,
							deptItem.getDeptID());
					Intent intent = new Intent(v.getContext(),
							PersonDeptActivity.class);
					intent.putExtra("deptID", deptItem.getDeptID());
					intent.putExtra("preActivityName", departname);
					intent.putExtra("_deptName", _deptName);
					v.getContext().startActivity(intent);
				}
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
	public int getGroupClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	@Override
	public int getGroupCount() {
		return groupDep.size();
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return (long) groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(context);
			convertView = li.inflate(R.layout.p_group_header, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.groupIcon);
		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.groupto);
		lblListHeader.setText(groupDep.get(groupPosition).getGroupName());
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

	/**
	 * Chooses a header state from positions: 2 for the group's last child, 0 for the group row
	 * (childPosition -1) while collapsed, and 1 otherwise. With 3 children, child 2 gives 2, child
	 * 0 gives 1, and -1 gives 0 if collapsed or 1 if expanded. With no children, childCount - 1 is
	 * -1, so the group row gives 2.
	 */
	@Override
	public int getPersonHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

}
