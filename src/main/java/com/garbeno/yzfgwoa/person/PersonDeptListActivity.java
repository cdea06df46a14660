/*
 * Lets the user pick people from the department named by the "deptID" extra and hands the choice
 * back to the caller. initData reads the members from the local SQLite database through
 * DatabaseHelper. It builds two index-aligned lists: display rows (ChoseItem) and IDs of the form
 * deptID_pID. ChosePersonAdapter shows the rows and owns the check state. The select-all and
 * clear-all buttons rewrite that state, and submit turns the checked positions into comma-joined
 * name and ID strings that are returned as the activity result.
 */
package com.garbeno.yzfgwoa.person;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.ChosePersonAdapter;
import com.garbeno.yzfgwoa.bean.ChoseItem;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonDeptListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ViewGroup btnCancle = null; //取消按钮
	private ViewGroup btnAdd = null; //确定按钮
	
	
	private Button btnSelectAll = null;
	private Button btnsubmit = null;
	private Button btnCancleAll = null;
	private ListView lvListView = null;
	private ChosePersonAdapter adpAdapter = null;
	
	private List<ChoseItem> demoDatas;
    /**
     * Replaced by the adapter's own map when submit is pressed; only positions present in that map
     * can be looked up.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.personlist_normal);
		
		// The caller must start this activity with extras that include "deptID"; both initData and
		// the IDs built there depend on it.
		Bundle bundleFromOA = this.getIntent().getExtras();
		deptID = bundleFromOA.getString("deptID");
		
		// initView must run first, because initData attaches the adapter to lvListView, which
		// initView looks up.
		initView();
		initData();
		
		//设置标题
		TextView top_title = (TextView)this.findViewById(R.id.top_title);
		top_title.setText("选择");
		
		//添加头部的事件
		ImageButton back_btn = (ImageButton)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonDeptListActivity.this.finish();
			}
		});
	}
    
    private void initView()
    {
        this.btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
        this.btnSelectAll.setOnClickListener(this);
     
        this.btnCancleAll = (Button) findViewById(R.id.btnCancleAll);
        this.btnCancleAll.setOnClickListener(this);
     
        this.btnsubmit = (Button) findViewById(R.id.btnsubmit);
        this.btnsubmit.setOnClickListener(this);
     
        this.lvListView = (ListView) findViewById(R.id.lvListView);
        this.lvListView.setOnItemClickListener(this);
    }
    
    private void initData()
    {
		DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
		//数据库
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		//根据部门ID查询部门中的成员
		personList = databaseHelper.queryPersonName(db, deptID);
		// The database is closed as soon as the member list has been read; only personList is used
		// afterwards.
		db.close();
		
		demoDatas = new ArrayList<ChoseItem>();
		UID = new ArrayList<String>();
 
        // demoDatas and UID grow together, so index i in both refers to the same person. For
        // example, deptID "12" and pID "7" give the ID "12_7".
        for (int i = 0; i < personList.size(); i++)
        {
        	
            this.demoDatas.add(new ChoseItem(personList.get(i).getUserName(),true));
            this.UID.add(deptID + "_" + personList.get(i).getpID());
           
        }
 
        this.adpAdapter = new ChosePersonAdapter(this, demoDatas);
        this.lvListView.setAdapter(adpAdapter);
    }
	
	
	
	
	
	@Override
	public void onClick(View v)
	{
	    // 全选
	    if (v == this.btnSelectAll)
	    {
	        // Changing the check map does not redraw the rows by itself, so notifyDataSetChanged
	        // is called right after.
	        this.adpAdapter.configCheckMap(true);
	        this.adpAdapter.notifyDataSetChanged();
	    }
	 
	    // 全不选
	    if (v == this.btnCancleAll)
	    {
	        this.adpAdapter.configCheckMap(false);
	        this.adpAdapter.notifyDataSetChanged();
	    }
	 
	    if (v == this.btnsubmit)
	    {
	    	//选中人的名字
	    	String titles = null;
	    	//选中人的UID
	    	String UIDS = null;
	        // Walks every adapter position and appends the checked ones in list order. For
	        // example, if rows A, B and C exist and A and C are checked, this gives titles "A,C"
	        // and UIDS "12_1,12_3".
	        for (int i = 0; i < this.adpAdapter.getCount(); i++)
	        {
	        	
	            this.isCheckMap = this.adpAdapter.getCheckMap();
	            if (this.isCheckMap.get(i))
	            {
	            	// A null value means nothing has been appended yet. If no row is checked, both
	            	// extras stay null.
	            	if (titles == null) {
	                    titles = this.demoDatas.get(i).getTitle();
	                    UIDS = this.UID.get(i);
					}
	                else
	                {
	                    titles += "," + this.demoDatas.get(i).getTitle();
	                    UIDS += "," + this.UID.get(i);
	                }
	            }
	        }
	 
	        Intent intent = new Intent();
	        intent.putExtra("NAMES",titles);
	        intent.putExtra("UIDS", UIDS);
	 
	        // The result code is -2, which is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so
	        // the caller has to test for -2 itself.
	        this.setResult(-2, intent);
	        this.finish();
	    }
	}
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id)
	{
	    // A tap anywhere on the row toggles its checkbox. Rows whose tag is not the adapter's
	    // ViewHolder are left unchanged.
	    if (view.getTag() instanceof ChosePersonAdapter.ViewHolder)
	    {
	        ChosePersonAdapter.ViewHolder vh = (ChosePersonAdapter.ViewHolder) view
	                .getTag();
	        vh.cbCheck.toggle();
	    }
	}
	
	//部门ID
	private String deptID;
	//部门里面的人
	private List<PersonDao> personList;
	//部门里面人的UID
	private List<String> UID;
}
