/*
 * Lets the user browse a department tree read from the local SQLite database and pick one person.
 * InitData builds a two-level list: groups are the sub-departments of the deptID extra, and
 * children are each group's own sub-departments, with names and codes kept in parallel lists
 * indexed by position. Clicking a group, a child or the department-name header queries that
 * department's people and refills a set of parallel per-person lists in place, then notifies the
 * ArrayAdapter over infolist. Picking a person either opens ChatActivity, when the caller is
 * "MsgActivity", or returns the id and name with result code 4. Each selection also writes the
 * shown department's name into StaticParam.DEPT_NAME.
 */
package com.garbeno.yzfgwoa.activity;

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
import com.garbeno.yzfgwoa.bean.BmksDao;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonDeptsSelectActivity extends Activity implements
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {
    private ExpandableListView expandableListView;

    /**
     * Starts as the deptID extra and is then overwritten by each group or child click with the
     * code of the department whose people are listed.
     */
    private String deptID = "";
    private String name="";
    /**
     * Keeps the original deptID extra unchanged. getList always loads people for this department,
     * so the header click returns to the starting department.
     */
    private String firstinfo="";
    private String preActivityName;
    private ListAdapter listadapter;
    private List<BmksDao> bmksList;
    private List<BmksDao> bmksdepList;
    private List<PersonDao> personList;
    private TextView textview;
    /**
     * Holds group department codes, at the same index as their display names in groupList.
     */
    private ArrayList<String> nameList;
    private ArrayList<String> deptList;
    private ArrayList<String> groupList;
    /**
     * Per-group child names. depIDList holds the matching child codes at the same two positions.
     */
    private ArrayList<List<String>> childList;
    private ArrayList<List<String>> depIDList;
    private MyexpandableListAdapter adapter;
    /**
     * infolist holds display names and is the list behind listadapter. The per-person lists below
     * are filled in the same loops, so index i in each refers to the same person.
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

    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.persondepts);

        deptID = getIntent().getStringExtra("deptID");

        // deptID and firstinfo start equal; only deptID changes afterwards.
        firstinfo=getIntent().getStringExtra("deptID");
        name = getIntent().getStringExtra("name");



        name = getIntent().getStringExtra("name");
        preActivityName = getIntent().getStringExtra("preActivityName");
        // Runs on still-empty lists, so its appending fills them once.
        getList();
        textview = (TextView) findViewById(R.id.depname);
        StaticParam.DEPT_NAME = name;
        textview.setText(name);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every list is cleared first because getList appends rather than replaces.
                // Without the clears, the previous department's people would stay listed.
                // listadapter is assigned later in onCreate, but it is set before any click can
                // arrive.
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
                StaticParam.DEPT_NAME = name;
                ((BaseAdapter) listadapter).notifyDataSetChanged();
            }
        });

        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db1 = databaseHelper.getReadableDatabase();
        personList = databaseHelper.queryPerson(db1,deptID);
        db1.close();

        expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
                // InitData must run before the adapter is built, because the adapter reads
                // groupList and childList directly for its counts and rows.
                InitData();
                adapter = new MyexpandableListAdapter(this);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                StaticParam.DEPT_NAME =  adapter.getChild(groupPosition, childPosition)
                        .toString();
                // depIDList mirrors childList, so the same group and child positions give the code
                // of the clicked sub-department.
                deptID =  depIDList.get(groupPosition).get(childPosition);
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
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
                // The lists are refilled in place, not replaced with new objects. The ArrayAdapter
                // keeps a reference to infolist, and a new list would not be shown.
                for(int i = 0; i < personList.size(); ++i){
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

                ((BaseAdapter) listadapter).notifyDataSetChanged();

                // Returning false leaves the click unconsumed, so the list view's default handling
                // still runs.
                return false;
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Group positions index nameList, which holds the group's department code from
                // getKsbm. getGroup returns the display name instead.
                deptID = nameList.get(groupPosition).toString();
                StaticParam.DEPT_NAME = adapter.getGroup(groupPosition).toString();
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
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
                for(int i = 0; i < personList.size(); ++i){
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
                ((BaseAdapter) listadapter).notifyDataSetChanged();

                // Returning false lets the ExpandableListView also expand or collapse the group,
                // besides loading its people.
                return false;
            }
        });

        ListView listview = (ListView) findViewById(R.id.testlistview);
        // The position of a row here is also its index into pIDlist, because both lists get one
        // entry per person in the same loop.
        listadapter = new ArrayAdapter<String>(this, R.layout.person_textview, infolist);
        listview.setAdapter(listadapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Expects the caller to supply preActivityName. For "MsgActivity" the pick opens a
                // chat and this screen stays underneath; otherwise the pick is returned to the
                // caller and this screen closes.
                if(preActivityName.equals("MsgActivity")) {
                    DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                    SQLiteDatabase db = databaseHelper.getReadableDatabase();
                    // Looks up the chat account for the chosen person id. ChatActivity receives it
                    // together with that id and the display name.
                    String account = databaseHelper.querypersonAccount(db, pIDlist.get(position).toString());
                    db.close();
                    //发起聊天
                    Intent it = new Intent(PersonDeptsSelectActivity.this,ChatActivity.class);
                    it.putExtra("pID",pIDlist.get(position).toString());
                    it.putExtra("name", infolist.get(position).toString());
                    it.putExtra("account", account);
                    startActivity(it);
                } else{
                    Intent intent = new Intent();
                    intent.putExtra("Pid",pIDlist.get(position).toString());
                    intent.putExtra("name", infolist.get(position).toString());
                    // This is the same result shape, code 4 with "Pid" and "name", that
                    // PersonDeptSelectActivity.test sends.
                    setResult(4, intent);
                    finish();
                }
            }

        });

        TextView tv = (TextView) findViewById(R.id.top_title);
        tv.setText(name);
        ImageButton btnBack = (ImageButton) findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Loads the people of the starting department, firstinfo rather than the current deptID, and
     * appends one entry per person to the per-person lists. A reload must clear those lists first,
     * as the header click does. bmksList is also set here, and InitData later replaces it.
     */
    void getList(){
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        bmksList = databaseHelper.queryBmks(db, firstinfo);
        personList = databaseHelper.queryPerson(db, firstinfo);
        db.close();
        for(int i = 0; i < personList.size(); ++i){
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



    /**
     * Groups come from queryBmks(deptID), giving names in groupList and codes in nameList.
     * Children come from one queryBmksiD call per code in nameList. The adapter indexes
     * childList by group position, so childList holds one entry per group, in the same order.
     */
    void InitData(){

        /** 获取数据库已存数据 */
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Sub-departments of deptID become the groups: nameList receives their codes and groupList
        // their names, at matching indexes.
        bmksList = databaseHelper.queryBmks(db, deptID);

        // 将数据存到组名列表中
        groupList = new ArrayList<String>();
        nameList = new ArrayList<String>();
        deptList = new ArrayList<String>();
        for(int i = 0; i < bmksList.size(); ++i){

            nameList.add(bmksList.get(i).getKsbm());
            groupList.add(bmksList.get(i).getKsname());
        }
        // 查询得到部门编码
        bmksdepList = databaseHelper.queryBmksDep(db);
        for(int i = 0; i < bmksdepList.size(); ++i){
            deptList.add(bmksdepList.get(i).getKsbm());
        }
        // 将数据存到部门名称里面
        childList = new ArrayList<List<String>>(); // 二维数组childList
        depIDList = new ArrayList<List<String>>();
        // Example: nameList [A, B], where A has sub-departments x and y and B has none. childList
        // becomes [[x, y], []] and depIDList holds the matching codes, so getChildrenCount returns
        // 2 for group 0 and 0 for group 1.
        for(int i = 0; i < nameList.size(); ++i){
            ArrayList<String> item = new ArrayList<String>(); // 定义Item存放string，最后加到childList
            ArrayList<String> obj = new ArrayList<String>();
            // This local list shadows the field of the same name. It holds only the
            // sub-departments of nameList entry i.
            List<BmksDao> bmksdepList = databaseHelper.queryBmksiD(db, String.valueOf(nameList.get(i)));
            if(!bmksdepList.isEmpty()){
                for(int j = 0; j < bmksdepList.size(); ++j){
                    item.add(bmksdepList.get(j).getKsname());
                    obj.add(bmksdepList.get(j).getKsbm());
                }
            }
            // An empty entry is still added, so position i here keeps matching position i in
            // nameList.
            childList.add(item); // 点击部门得到ID，再通过ID得到员工
            depIDList.add(obj);
        }
        // The handle stays open through every queryBmksiD call in the loop and is closed only
        // after all groups are built.
        db.close();
    }


    /**
     * Shows the clicked child department's name in a long toast and returns false, so the click is
     * not consumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        Toast.makeText(this,
                childList.get(groupPosition).get(childPosition).toString(),
                Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Does nothing and returns false, which leaves expanding and collapsing to the list's default
     * handling.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // group 被单击
        return false;
    }

    /**
     * Reads the activity's groupList and childList fields directly, so it shows whatever InitData
     * last stored there.
     */
    class MyexpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Caches a group row's text and icon views in the row's tag, so recycled rows skip
         * findViewById.
         */
        class GroupHolder {// group的样式
            TextView textView;
            ImageView imageView;
        }

        private Context context;
        private LayoutInflater inflater;

        public MyexpandableListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // 每一个组下面的item的文本内容
            return childList.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are plain positions. These are unique among groups and among the children of one
         * group, which is what hasStableIds promises.
         */
        @Override
        public long getGroupId(int groupPosition) {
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
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // The text view is styled only when a row is first inflated. A recycled row keeps that
            // style, so only the text and icon are set on each call.
            GroupHolder holder = null;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(
                        R.layout.person_group_header, null);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.groupto);

                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.groupIcon);
                holder.textView.setTextSize(15f);
                holder.textView.setTextColor(Color.BLACK);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // 填充值到TextView和ImageView
            holder.textView.setText(getGroup(groupPosition).toString());
            // The icon shows the expansion state and is set on every call, since a recycled row
            // may come from a group in the other state.
            if (isExpanded) {
                holder.imageView
                        .setImageResource(R.drawable.p_btn_browser2);
            } else {
                holder.imageView
                        .setImageResource(R.drawable.p_btn_browser);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // Unlike group rows, child rows look up and style their text view on every call,
            // whether the row is new or recycled.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.person_dept_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.item);
            textView.setTextSize(13f);
            textView.setTextColor(Color.BLACK);
            textView.setText(getChild(groupPosition, childPosition).toString());
            return convertView;
        }

        /**
         * Returning true makes child rows clickable, which the child click listener set in
         * onCreate depends on.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
