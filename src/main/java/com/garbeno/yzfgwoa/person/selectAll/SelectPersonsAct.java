/*
 * Lets the user pick people from a group, department and person hierarchy stored in the local
 * SQLite database, and hands the choice back to the caller. onCreate opens a readable database and
 * loads the groups, and setDeptData fills the expandable list with each group's departments, all
 * expanded. Tapping a department loads its people into the flat list through
 * onTwoItemClickListener, pre-checking anyone already in the selection list. Tapping a person goes
 * through onItemClickListener, which updates that list and rebuilds the name and id strings shown
 * in tv_name. Confirm returns those strings, and the database stays open until onDestroy.
 */
package com.garbeno.yzfgwoa.person.selectAll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.DeptDao;
import com.garbeno.yzfgwoa.bean.GroupDao;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.person.selectAll.adapter.OneTwoAdapter;
import com.garbeno.yzfgwoa.person.selectAll.adapter.ThreeAdapter;
import com.garbeno.yzfgwoa.person.selectAll.selectBean.OneBean;
import com.garbeno.yzfgwoa.person.selectAll.selectBean.SelectPerson;
import com.garbeno.yzfgwoa.person.selectAll.selectBean.ThreeBean;
import com.garbeno.yzfgwoa.person.selectAll.selectBean.TwoBean;

import java.util.ArrayList;
import java.util.List;

public class SelectPersonsAct extends Activity{
    private Context mContext;
    private ExpandableListView expandableListView;
    private OneTwoAdapter expandCheckAdapter;
    private List<ThreeBean> threeBeans = new ArrayList<>();
    private ThreeAdapter  threeListAdapter;
    private Button btn_clear;
    private TextView tv_confirm,tv_cancle,tv_title,tv_name;
    /**
     * Current selection across all departments, in the order people were checked; name and id are
     * rebuilt from it after every toggle.
     */
    private List<SelectPerson> list = new ArrayList<>();
    /**
     * After each toggle, name joins the display names with commas and id joins deptId_personId
     * pairs with commas.
     */
    private String name= "",id = "";


    private DatabaseHelper localDatabaseHelper;// 数据库
    private SQLiteDatabase localSQLiteDatabase;// 数据库操作工具
    private List<GroupDao> groupList = new ArrayList<>();
    private List<DeptDao> deptList = new ArrayList<>();
    private List<PersonDao> personList = new ArrayList<>();
    private RelativeLayout rl_name;
    private String deptId;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_select_person);
        mContext = this;
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        // One readable handle is shared by every query in this activity and is closed in
        // onDestroy.
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        groupList = localDatabaseHelper.queryGroup(localSQLiteDatabase, "1");
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the displayed strings are reset; the selection list keeps its entries, so
                // the next person toggle rebuilds name and id from it.
                rl_name.setVisibility(View.GONE);
                name = "";
                id = "";
                tv_name.setText("");
            }
        });
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both strings are empty after a clear or when nothing is selected; if either is
                // empty, confirm stops and shows a toast.
                if("".equals(name))
                {
                    Toast.makeText(mContext,"请选择人员",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(id))
                {
                    Toast.makeText(mContext,"请选择人员",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("UIDS",id);
                intent.putExtra("NAMES",name);
                // The caller receives result code -2, with UIDS holding the deptId_personId string
                // and NAMES holding the comma-joined names.
                setResult(-2,intent);
                finish();
            }
        });
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        // groupList must hold at least one group here, otherwise get(0) throws.
        groupId = groupList.get(0).getGroupID();
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the person list shown on screen; the selection list is left as it is.
                threeBeans.clear();
                threeListAdapter.notifyDataSetChanged(threeBeans,0,0);
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_main);
        threeListAdapter = new ThreeAdapter(this,onItemClickListener);
        listView.setAdapter(threeListAdapter);
        expandableListView = (ExpandableListView) findViewById(R.id.elv_main);
        expandCheckAdapter = new OneTwoAdapter(this,onTwoItemClickListener);
        expandableListView.setAdapter(expandCheckAdapter);
        // Runs after both adapters exist because setDeptData pushes data into expandCheckAdapter
        // and reads the group count back through the list view.
        setDeptData();


    }

    @Override
    protected void onDestroy() {
        if (localSQLiteDatabase != null) {
            localSQLiteDatabase.close();
        }
        super.onDestroy();
    }
    private void setDeptData(){
        List<OneBean> list = new ArrayList<>();
        // Builds one OneBean per group; a group whose department query returns null or an empty
        // list still appears, with no children.
        for (int i = 0;i < groupList.size(); i++){
            List<TwoBean> twoBeans = new ArrayList<>();
            deptList = localDatabaseHelper.queryDept(localSQLiteDatabase, groupList.get(i).getGroupID(),"1");
            if(deptList != null && deptList.size() != 0){
                for (int j = 0;j < deptList.size(); j++)
                {
                    // Departments start unchecked and keep their name and id for the later person
                    // query.
                    twoBeans.add(new TwoBean(false,deptList.get(j).getDeptName(),deptList.get(j).getDeptID()));
                }
            }
            list.add(new OneBean(twoBeans,groupList.get(i).getGroupName()));
        }
        expandCheckAdapter.notifyDataSetChanged(list);
        // Expanding every group after the data is set shows all departments without a tap.
        int len = expandableListView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < len; i++) {
            expandableListView.expandGroup(i);
        }
    }
    //点击部门
    private OneTwoAdapter.OnTwoItemClickListener onTwoItemClickListener = new OneTwoAdapter.OnTwoItemClickListener() {

        @Override
        public void onClick(int groupPosition, int childPosition) {
            if(threeBeans == null)threeBeans = new ArrayList<>();
            threeBeans.clear();
            // Reloads the person list for the tapped department, replacing threeBeans rather than
            // appending to it.
            personList = localDatabaseHelper.queryPerson(localSQLiteDatabase, expandCheckAdapter.getChild(groupPosition,childPosition).getId());
            for (int i = 0;i < personList.size(); i++)
            {
                boolean isPitcher = false;
                // A person counts as checked if their id is already in the selection list, so
                // choices survive switching departments: someone picked in one department shows as
                // checked again after switching away and back.
                for (int j = 0;j < list.size();j++)
                {
                    if(list.get(j).getId().equals(personList.get(i).getpID()))
                    {
                        isPitcher = true;
                    }
                }
                // Each bean keeps its row index, the person id and the department id, and the last
                // two later form the deptId_personId pair.
                threeBeans.add(new ThreeBean(isPitcher, personList.get(i).getUserName(), i,personList.get(i).getpID()
                        , expandCheckAdapter.getChild(groupPosition,childPosition).getId()));
            }
            threeListAdapter.notifyDataSetChanged(threeBeans,groupPosition,childPosition);
        }
    };
    private ThreeAdapter.OnItemClickListener onItemClickListener = new ThreeAdapter.OnItemClickListener() {

        @Override
        public void onClick(int position, boolean isChecked) {
            // position indexes threeBeans; the adapter holds the same bean objects, because its
            // addAll copies references.
            if(isChecked)
            {
                // Any existing entry with this id is removed before appending, so a person appears
                // at most once and moves to the end.
                for (int i = 0;i < list.size(); i++)
                {
                    if(threeBeans.get(position).getId().equals(list.get(i).getId()))
                    {
                        list.remove(i);
                        break;
                    }
                }
                list.add(new SelectPerson(threeBeans.get(position).getId()
                        , threeBeans.get(position).getTitle()
                        , threeBeans.get(position).getDeptId()));
            }else {
                // Unchecking removes the first entry with the same id, if there is one.
                for (int i = 0;i < list.size(); i++)
                {
                    if(threeBeans.get(position).getId().equals(list.get(i).getId()))
                    {
                        list.remove(i);
                        break;
                    }
                }
            }
            name = "";
            id = "";
            for (int i = 0;i < list.size();i++)
            {
                // Example: selecting A (dept 3, id 7) and then B (dept 4, id 9) gives name "A,B"
                // and id "3_7,4_9".
                if(i == 0)
                {
                    name = list.get(i).getName();
                    id = list.get(i).getDeptId() + "_" +list.get(i).getId();
                }else {
                    name = name + "," + list.get(i).getName();
                    id =  id + ","  +list.get(i).getDeptId() + "_" +list.get(i).getId();
                }
            }
            tv_name.setText(name);
            // The name bar is shown only while at least one person is selected.
            if("".equals(name))
            {
                rl_name.setVisibility(View.GONE);
            }else {
                rl_name.setVisibility(View.VISIBLE);
            }
        }
    };

}
