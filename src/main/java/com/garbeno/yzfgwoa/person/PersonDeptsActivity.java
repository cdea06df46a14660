/*
 * Browses the department named by the "deptID" extra, which is stored in firstinfo. An
 * ExpandableListView shows its sections as groups and each section's sub-departments as children,
 * and a ListView below it shows the people of whichever department was picked last. Each person is
 * spread across ten index-aligned string lists; the ListView's ArrayAdapter is backed by infolist,
 * so the click handlers clear and refill those lists in place and then call notifyDataSetChanged.
 * Tapping the department-name header reloads the root department's people through getList.
 * StaticParam.DEPT_NAME is a shared static that follows the current selection and is read when a
 * person is opened.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.ChatActivity;
import com.garbeno.yzfgwoa.bean.BmksDao;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//按部门查看组织人事信息
public class PersonDeptsActivity extends Activity implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener
{

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id)
	{
		Toast.makeText(this, childList.get(groupPosition).get(childPosition).toString(), Toast.LENGTH_LONG).show();
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id)
	{
		
		return false;
	}
	private ExpandableListView expandableListView;
	private MyexpandableListAdapter adapter;
	/**
	 * Section names shown as group titles; each index matches the section code at the same index
	 * in nameList.
	 */
	private ArrayList<String> groupList;
	//部门编号
	private ArrayList<String> nameList;
	//部门深层
	private ArrayList<String> deptList;
	private ListAdapter listadapter;
	//子部门名称
	private ArrayList<List<String>> childList;
	//子部门ID
	private ArrayList<List<String>> depIDList;
	//根据部门ID查找的人员
	private List<PersonDao> personList;
	//根据部门UID查找部门名称
	private List<BmksDao> bmksList;
	//部门深层数据
	private List<BmksDao> bmksdepList;
	/**
	 * Starts as the extra's value, then changes to the ID of the group or child tapped most
	 * recently.
	 */
	private String deptID = "";
	private String name = "";
	/**
	 * Keeps the original department ID, so getList always reloads the root department even after
	 * deptID has changed.
	 */
	private String firstinfo = "";
	
	private TextView textview;
	
	/**
	 * The caller must supply this extra, because the person click handler calls equals on it.
	 */
	private String preActivityName;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persondepts);
		
		//接受部门ID
		deptID = getIntent().getStringExtra("deptID");
		firstinfo = getIntent().getStringExtra("deptID");
		
		name = getIntent().getStringExtra("name");
		name = getIntent().getStringExtra("name");
		
		//获得执行跳转的上一个activity的类名
		preActivityName = getIntent().getStringExtra("preActivityName");
		
		
		// This fills infolist before the ArrayAdapter is created around it further down.
		getList();
		textview = (TextView) findViewById(R.id.depname);
		StaticParam.DEPT_NAME = name;
		textview.setText(name);
		textview.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// getList only appends, so every list is cleared first; otherwise the root
				// department's people would be listed twice. getList does not refill depIDlist.
				infolist.clear();
				TelPhonelist.clear();
				MobilePhonelist.clear();
				pIDlist.clear();
				Mobile2list.clear();
				Dh1list.clear();
				Dh2list.clear();
				TelHomelist.clear();
				Positionlist.clear();
				depIDlist.clear();
				getList();
                // The header now shows the root department again, so the shared name is reset to
                // match.
                StaticParam.DEPT_NAME = name;
                ((BaseAdapter)listadapter).notifyDataSetChanged();
			}
		});
		
		DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
		//数据库
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		personList = databaseHelper.queryPerson(db, deptID);
		db.close();
		
		
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
		//预设数据
		InitData();
		
		adapter = new MyexpandableListAdapter(this);
		expandableListView.setAdapter(adapter);
		//绑定监听事件
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int G, int C, long id)
			{
				StaticParam.DEPT_NAME =adapter.getChild(G, C).toString();
				
				//子部门ID
				deptID = depIDList.get(G).get(C);
				
				DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
				//数据库
				SQLiteDatabase db = databaseHelper.getReadableDatabase();
				
				personList = databaseHelper.queryPerson(db, deptID);
				db.close();
				infolist.clear();
				TelPhonelist.clear();
				MobilePhonelist.clear();
				pIDlist.clear();
				Mobile2list.clear();
				Dh1list.clear();
				Dh2list.clear();
				TelHomelist.clear();
				Positionlist.clear();
				depIDlist.clear();
				// All ten lists are rebuilt together, so ListView position i indexes the same
				// person in each of them.
				for(int i = 0;i<personList.size();i++)
				{
					infolist.add(personList.get(i).getUserName());
					TelPhonelist.add(personList.get(i).getTelPhone());
					MobilePhonelist.add(personList.get(i).getMobilePhone());
					pIDlist.add(personList.get(i).getpID());
					Mobile2list.add(personList.get(i).getMobile2());
					Dh1list.add(personList.get(i).getDh1());
					Dh2list.add(personList.get(i).getDh2());
					TelHomelist.add(personList.get(i).getTelHome());
					Positionlist.add(personList.get(i).getPosition());
					depIDlist.add(personList.get(i).getDepID());
				}
				
				((BaseAdapter)listadapter).notifyDataSetChanged();
				
				// Returning false means the click is not consumed and the default child-click
				// handling still runs.
				return false;
			}
			
		});
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int G, long id)
			{
				// nameList is aligned with groupList, so the tapped group's position gives its
				// section code.
				deptID = nameList.get(G).toString();
				StaticParam.DEPT_NAME =adapter.getGroup(G).toString();
				DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
				//数据库
				SQLiteDatabase db = databaseHelper.getReadableDatabase();
				
				personList = databaseHelper.queryPerson(db, deptID);
				db.close();
				infolist.clear();
				TelPhonelist.clear();
				MobilePhonelist.clear();
				pIDlist.clear();
				Mobile2list.clear();
				Dh1list.clear();
				Dh2list.clear();
				TelHomelist.clear();
				Positionlist.clear();
				depIDlist.clear();
				for(int i = 0;i<personList.size();i++)
				{
					infolist.add(personList.get(i).getUserName());
					TelPhonelist.add(personList.get(i).getTelPhone());
					MobilePhonelist.add(personList.get(i).getMobilePhone());
					pIDlist.add(personList.get(i).getpID());
					Mobile2list.add(personList.get(i).getMobile2());
					Dh1list.add(personList.get(i).getDh1());
					Dh2list.add(personList.get(i).getDh2());
					TelHomelist.add(personList.get(i).getTelHome());
					Positionlist.add(personList.get(i).getPosition());
					depIDlist.add(personList.get(i).getDepID());
				}
				((BaseAdapter)listadapter).notifyDataSetChanged();
				// Returning false lets the ExpandableListView expand or collapse the group as well
				// as reloading its people.
				return false;
			}
		});
	
		ListView listView = (ListView) findViewById(R.id.testlistview);
		
		//展示数据
		listadapter = new ArrayAdapter<String>(this,R.layout.person_textview,infolist);
		
		listView.setAdapter(listadapter);
		//为listView添加监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// When the screen was opened from "MsgActivity", tapping a person starts a chat
				// instead of opening their contact card.
				if(preActivityName.equals("MsgActivity")){
					
					//数据库
					DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
					SQLiteDatabase db = databaseHelper.getReadableDatabase();
					//获得账号
					String account = databaseHelper.querypersonAccount(db, pIDlist.get(position).toString());
					db.close();
					
					//说明用户点的是UI聊天界面跳转而来的
					//携带UID
					Intent intent = new Intent(PersonDeptsActivity.this,ChatActivity.class);
					intent.putExtra("pID", pIDlist.get(position).toString());
					intent.putExtra("name", infolist.get(position).toString());
					intent.putExtra("account", account);
					
					PersonDeptsActivity.this.startActivity(intent);
					
				}else{
					//人的名片小标题
					Intent intent = new Intent();
					intent.setClass(PersonDeptsActivity.this, PersonInfoActivity.class);
					intent.putExtra("TelPhone",TelPhonelist.get(position).toString());
					intent.putExtra("MobilePhone", MobilePhonelist.get(position).toString());
					intent.putExtra("UserName", infolist.get(position).toString());
					intent.putExtra("pID", pIDlist.get(position).toString());
					intent.putExtra("Mobile2", Mobile2list.get(position).toString());
					intent.putExtra("Dh1",Dh1list.get(position).toString());
					intent.putExtra("Dh2", Dh2list.get(position).toString());
					intent.putExtra("TelHome", TelHomelist.get(position).toString());
					intent.putExtra("Position", Positionlist.get(position).toString());
					
					
					DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
					//数据库
					SQLiteDatabase db = databaseHelper.getReadableDatabase();
					
					databaseHelper.queryGroupID(db, StaticParam.DEPT_NAME);
					db.close();
					
					// If the selection is still the root department, the group name is sent empty.
					// For example, with the root "X" and group "Y" tapped, groupName is "Y" and
					// deptName is "X".
					if(StaticParam.DEPT_NAME.equals(name)){
						intent.putExtra("groupName", "");
					}else{
						intent.putExtra("groupName", StaticParam.DEPT_NAME);
					}
					intent.putExtra("deptName", name);
					
					startActivity(intent);
				}

			}
		});
		
		
		//设置标题
		TextView top_title = (TextView)this.findViewById(R.id.top_title);
		top_title.setText(name);
		
		//添加头部的事件
		ImageButton back_btn = (ImageButton)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonDeptsActivity.this.finish();
			}
		});
	}
	
	
	
	/**
	 * Parallel per-person lists; the ListView position is the index into each one.
	 */
	List<String> infolist = new ArrayList<String>();
	List<String> TelPhonelist = new ArrayList<String>();
	List<String> MobilePhonelist = new ArrayList<String>();
	List<String> pIDlist = new ArrayList<String>();
	List<String> Mobile2list = new ArrayList<String>();
	List<String> Dh1list = new ArrayList<String>();
	List<String> Dh2list = new ArrayList<String>();
	List<String> TelHomelist = new ArrayList<String>();
	List<String> Positionlist = new ArrayList<String>();
	List<String> depIDlist = new ArrayList<String>();
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();
	
	void getList()
	{
		
		// Reads people for firstinfo, not deptID, and appends to the lists without clearing them,
		// so callers clear the lists beforehand.
		DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
		//数据库
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		bmksList = databaseHelper.queryBmks(db, firstinfo);
		personList = databaseHelper.queryPerson(db, firstinfo);
		db.close();
		
		for(int i = 0;i<personList.size();i++)
		{
			infolist.add(personList.get(i).getUserName());
			TelPhonelist.add(personList.get(i).getTelPhone());
			MobilePhonelist.add(personList.get(i).getMobilePhone());
			pIDlist.add(personList.get(i).getpID());
			Mobile2list.add(personList.get(i).getMobile2());
			Dh1list.add(personList.get(i).getDh1());
			Dh2list.add(personList.get(i).getDh2());
			TelHomelist.add(personList.get(i).getTelHome());
			Positionlist.add(personList.get(i).getPosition());
			
		}
		
	}
	
	
	//预设数据
	void InitData()
	{
		
		// Runs once from onCreate, while deptID still equals the extra. It builds the groups from
		// queryBmks and then, for each group, its children.
		DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
		//数据库
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		bmksList = databaseHelper.queryBmks(db, deptID);
		
		groupList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		deptList = new ArrayList<String>();
		// groupList and nameList are filled in the same order, which keeps them index-aligned.
		for(int i = 0;i<bmksList.size();i++)
		{
			nameList.add(bmksList.get(i).getKsbm());
			groupList.add(bmksList.get(i).getKsname());
		}
		//获得部门层深的ID
		bmksdepList = databaseHelper.queryBmksDep(db);
	
		for(int i = 0;i<bmksdepList.size();i++)
		{
			deptList.add(bmksdepList.get(i).getKsbm());
			
		}
			
		childList =  new ArrayList<List<String>>();
		depIDList =  new ArrayList<List<String>>();
		// childList and depIDList get one entry per section in nameList, in that order, and are
		// looked up by group position. So group i shows the children of section i. A section with
		// no children gets an empty list, not a skipped slot.
		for(int k = 0;k<nameList.size();k++)
		{

			ArrayList<String> temp = new ArrayList<String>();
			List<String> name = new ArrayList<String>();
			// One query runs per section, all on the same open database, which is closed only
			// after the loop.
			List<BmksDao> childBmks = databaseHelper.queryBmksiD(db, String.valueOf(nameList.get(k)));
			if(!childBmks.isEmpty()){
				for(int i = 0;i<childBmks.size();i++)
				{
					temp.add(childBmks.get(i).getKsname());
					name.add(childBmks.get(i).getKsbm());
				}
			}
			childList.add(temp);
			depIDList.add(name);
		}	
		db.close();
	}
	
	/**
	 * Reads the activity's groupList and childList directly rather than holding copies of them.
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter
	{

		private Context context;
		private LayoutInflater inflater;


		public MyexpandableListAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
		}


		@Override
		public int getGroupCount()
		{
			return groupList.size();
		}


		@Override
		public int getChildrenCount(int groupPosition)
		{
			return childList.get(groupPosition).size();
		}


		@Override
		public Object getGroup(int groupPosition)
		{
			return groupList.get(groupPosition);
		}


		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			
			return childList.get(groupPosition).get(childPosition);
		}


		@Override
		public long getGroupId(int groupPosition)
		{
			// IDs are plain positions. They can be declared stable because the group and child
			// lists are built only once, in InitData.
			return groupPosition;
		}


		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}


		@Override
		public boolean hasStableIds()
		{
			return true;
		}


		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent)
		{
			// The header is inflated once per recycled view, its views are cached in the tag, and
			// the fixed text size and colour are set only at that point.
			GroupHolder holder = null;
			if (convertView == null)
			{
				holder = new GroupHolder();
				convertView = inflater
						.inflate(R.layout.person_group_header, null);
				
				holder.textView = (TextView) convertView.findViewById(R.id.groupto);
				
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.groupIcon);
				
				
				holder.textView.setTextSize(15.0f);
				holder.textView.setTextColor(Color.BLACK);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (GroupHolder) convertView.getTag();
			}
			
			holder.textView.setText(getGroup(groupPosition).toString());
			
			// The group's icon switches to show whether it is expanded or collapsed.
			if (isExpanded)
			{
				holder.imageView.setImageResource(R.drawable.p_btn_browser2);
			}
			else
			{

				holder.imageView.setImageResource(R.drawable.p_btn_browser);
			}
			return convertView;
		}

	    // 获取展示二级列表的view
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent)
		{
			
			// A recycled view is reused, but its TextView is looked up and styled on every call.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.person_dept_item, null);
			}
			
			TextView textView = (TextView) convertView
					.findViewById(R.id.item);
			textView.setTextSize(13.0f);
			textView.setTextColor(Color.BLACK);
			textView.setText(getChild(groupPosition, childPosition).toString());
			
			return convertView;
		}


		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Children must be selectable, or the ExpandableListView would not deliver child
			// clicks to the listener.
			return true;
		}
	}
	
	/**
	 * Caches a group header's views so getGroupView can skip repeated findViewById calls.
	 */
	class GroupHolder
	{
		TextView textView;
		ImageView imageView;
	}

	
}
