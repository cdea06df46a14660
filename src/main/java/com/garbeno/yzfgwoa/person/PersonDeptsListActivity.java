/*
 * Lets the user pick recipients from a department tree and hands them back to the calling
 * activity. The starting department code comes from the intent. Its sub-departments become the
 * groups of an ExpandableListView, and their own sub-departments become the children. A check-box
 * ListView shows the people of whichever department was clicked last. Ticked names are kept in
 * record across every switch: before a new department loads, the current check map is folded into
 * record, and after loading, anyone already in record is re-ticked. The confirm button turns each
 * chosen name into a "depID_pID" pair and finishes with result code -2.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonDeptsListActivity extends Activity implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ExpandableListView expandableListView;// 分级列表
    private MyexpandableListAdapter adapter;// 分级部门列表的适配器
    private List<BmksDao> bmksList;// 部门机构的集合对象
    private List<BmksDao> bmksdepList;// 二级部门机构的集合对象
    private List<PersonDao> personList;// 人员信息的集合对象
    private List<PersonDao> pIDList;// 人员信息的集合对象
    private ListView mListView = null;// 显示联系人信息的list列表
    private TextView textview;// 显示当前部门的名字
    /**
     * Changes whenever a group or child department is clicked, while firstinfo keeps the code from
     * the intent for the whole life of the screen.
     */
    private String deptID = "";// 当前的部门编号
    private String name = "";// 当前的部门名称
    private String firstinfo = "";// 初始的部门编号
    private Button btnSelectAll = null; // 全选按钮
    private Button btnsubmit = null; // 确定按钮
    private Button btnCancleAll = null; // 取消选择按钮
    /**
     * groupList, nameList, childList and depIDList are all indexed by group position: entry i
     * holds group i's name, its code, and the names and codes of its sub-departments.
     */
    private ArrayList<String> groupList;// 大部门的信息集合
    private ArrayList<List<String>> childList;// 小部门的信息集合
    private ArrayList<List<String>> depIDList;// 二级部门的编号集合
    private List<String> UID;// 要发送给人的UID集合
    private ArrayList<String> nameList;// 部门编号的集合
    private ArrayList<String> deptList;// 一级部门的编号集合
    private ChosePersonAdapter adpAdapter = null;// 声明自定义适配器对象
    List<String> infolist = new ArrayList<String>(); // 联系人信息list
    List<String> pIDlist = new ArrayList<String>(); // 联系人ID的list
    /**
     * Row i of the people list, personList entry i and key i of the adapter's check map all refer
     * to the same person.
     */
    List<ChoseItem> demoDatas = new ArrayList<ChoseItem>(); // 自定义适配器数据源
    /**
     * Unlike demoDatas and the check map, this list is not cleared on a department switch, so it
     * is the only place where picks made in other departments survive; it can hold duplicates
     * until a de-duplication loop runs.
     */
    List<String> record = new ArrayList<String>();// 记录已选择人的集合
    List<String> pID = new ArrayList<String>();// 记录已选择人ID的集合
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>(); // 创建map对象
    private List<String> test = new ArrayList<String>();
    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {// 该方法必须重写
        super.onCreate(savedInstanceState);// 调用前面父类的方法
        // Window features must be requested before setContentView, so this line has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.personlist);// 设置当前展示内容的布局文件
        record = new ArrayList<>();// 记录已选择人的集合
        pID = new ArrayList<>();// 记录已选择人的ID的集合
        mListView = (ListView) findViewById(R.id.lvListView1);
        mListView.setOnItemClickListener(this);
        deptID = getIntent().getStringExtra("deptID");// 初始化部门Id
        // deptID and firstinfo start from the same extra, but only deptID moves when the user
        // browses.
        firstinfo = getIntent().getStringExtra("deptID");// 初始化部门编号
        name = getIntent().getStringExtra("name");// 初始化部门名称
        // StaticParam.UID tracks the name of the department being viewed; every switch overwrites
        // it, and the confirm button looks up a parent department by it.
        StaticParam.UID = name;// 部门的名称全局
        // getList touches adpAdapter only for names already in record; record was just emptied, so
        // it can run here even though adpAdapter is not built until later in onCreate.
        getList();// 显示当前部门下的所有人
        btnSelectAll = (Button) findViewById(R.id.btnSelectAll);// 获取全选按钮
        // 给全选按钮设置一个监听
        btnSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 调用自定义适配器的全选或全不选方法，实现全选
                adpAdapter.configCheckMap(true);// 把所有checkbox设为选中状态
                adpAdapter.notifyDataSetChanged();// 刷新状态
                // 配置适配器中的checkMap，这点很重要
                for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
                    adpAdapter.getCheckMap().put(i, true);// 值全部设为true
                    record.add(demoDatas.get(i).getTitle());
                }
            }
        });
        btnCancleAll = (Button) findViewById(R.id.btnCancleAll);// 获取取消选择按钮
        // 给取消选择按钮设置一个监听
        btnCancleAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 循环设置，这点也很重要
                adpAdapter.configCheckMap(false);// 这是用来把checkbox设为未选中状态的
                adpAdapter.notifyDataSetChanged();// 刷新状态
                for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
                    adpAdapter.getCheckMap().put(i, false);// 值全部设为false
                    // List.remove(Object) drops only the first match and returns true while one
                    // was found, so looping until false clears every copy of the name.
                    while (record.remove(demoDatas.get(i).getTitle())) {
                    }
                }
            }
        });
        btnsubmit = (Button) findViewById(R.id.btnsubmit);// 确定按钮
        btnsubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isCheckMap = adpAdapter.getCheckMap();
                // Unboxing each entry assumes the map holds a key for every index from 0 to
                // size-1.
                for (int i = 0; i < isCheckMap.size(); i++) {
                    if (isCheckMap.get(i) == true) {
                        record.add(demoDatas.get(i).getTitle());// 记住已选择人员的集合
                    } else {
                        while (record.remove(demoDatas.get(i).getTitle())) {
                        }
                    }
                }
                // Removes later copies of each name in place; for record A,B,A,A: i=0 removes
                // index 3, then index 2, leaving A,B. Walking j downward keeps indices valid after
                // each removal.
                for (int i = 0; i < record.size() - 1; i++) {
                    for (int j = record.size() - 1; j > i; j--) {
                        if (record.get(j).equals(record.get(i))) {
                            record.remove(j);
                        }
                    }
                }
                String UIDSTR = null;// 要发送的人的UID的字符串
                String NamesStr = null;// 要发送的人的名称字符串
                // For record A,B this yields "A,B"; with nothing selected NamesStr stays null.
                for (int i = 0; i < record.size(); i++) {// 把要发送的字符串拼接封装起来
                    if (NamesStr != null) {
                        NamesStr = NamesStr + "," + record.get(i);
                    } else {
                        NamesStr = record.get(i);
                    }
                }

                DatabaseHelper dbHelper = new DatabaseHelper(
                        getApplicationContext());// 创建数据库的部门实例,
                // 获取部门数据库的管理实例
                SQLiteDatabase sqdb = dbHelper.getReadableDatabase();
                String department = "";
                UID = new ArrayList<String>();// 初始化UID
                // The parent department of the last-viewed name is looked up, falling back to the
                // starting code when none is found.
                department = dbHelper.queryBmksparentid(sqdb, StaticParam.UID);// 查询上级部门编号
                if (department == null || department.equals("")) {
                    department = firstinfo;
                }
                List<List<PersonDao>> listTest = new ArrayList<>();// 分装一个集合用来存放要发送人集合
                // Each name is looked up separately; the next loop takes the first row of each
                // result, so every selected name must match at least one person.
                for (int i = 0; i < record.size(); i++) {// 查找要发送人员的所有信息
                    listTest.add(dbHelper.querypersonByName(sqdb, record.get(i)));
                }
                dbHelper.close();
                for (int i = 0; i < listTest.size(); i++) {// 把获取到的人的数据分装成UID
                    UID.add(listTest.get(i).get(0).getDepID() + "_"
                            + listTest.get(i).get(0).getpID());// 记住要发送的人的UID
                }
                // Joins the pairs with commas, e.g. "10_7,10_9"; UIDSTR stays null when record is
                // empty.
                for (int i = 0; i < UID.size(); i++) {// 封装要发送人的UID的字符串1,2,3
                    if (UIDSTR != null) {
                        UIDSTR = UIDSTR + "," + UID.get(i);
                    } else {
                        UIDSTR = UID.get(i);
                    }
                }
                Intent intent = new Intent();// 定义意图对象
                // The caller reads both extras under these keys along with result code -2.
                intent.putExtra("UIDS", UIDSTR);
                intent.putExtra("NAMES", NamesStr);
                PersonDeptsListActivity.this.setResult(-2, intent);
                PersonDeptsListActivity.this.finish();
            }

        });
        textview = (TextView) findViewById(R.id.depname);// 获取部门名称
        textview.setText(name);// 设置部门名字
        textview.setOnClickListener(new View.OnClickListener() {// 给部门名称设置一个点击事件

            @Override
            public void onClick(View v) {
                // Returns the people list to the starting department: the current ticks are saved
                // into record first, the row lists and check map are cleared, and getList reloads
                // people for firstinfo, re-ticking saved names.
                StaticParam.UID = name;
                for (int i = 0; i < record.size() - 1; i++) {
                    for (int j = record.size() - 1; j > i; j--) {
                        if (record.get(j).equals(record.get(i))) {
                            record.remove(j);
                        }
                    }
                }
                // With an empty list there are no ticks to save, so record is left as is.
                if (adpAdapter.getCount() > 0) {
                    for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
                        isCheckMap = adpAdapter.getCheckMap();
                        if (isCheckMap.size() > 0) {
                            if (isCheckMap.get(i) == true) {
                                record.add(demoDatas.get(i).getTitle());
                            } else {
                                record.remove(demoDatas.get(i).getTitle());
                            }
                        }
                    }
                }
                infolist.clear();// 清空所有链表列表
                pIDlist.clear();// 清空链表列表
                demoDatas.clear();// 数据源
                adpAdapter.getCheckMap().clear();// 清空以选择状态
                getList();// 显示本部门人的信息并记住选择人员姓名
                adpAdapter.notifyDataSetChanged();// 通知adpAdapter刷新数据

            }
        });
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());// 创建数据库的部门实例
        // 获取部门数据库的管理实例
        SQLiteDatabase sqdb = dbHelper.getReadableDatabase();
        personList = dbHelper.queryPerson(sqdb, deptID); // 获取部门下面的人员的名称
        dbHelper.close();
        expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);// 分级列表的初始化
        InitData();// 获取大部门的信息集合
        adapter = new MyexpandableListAdapter(this);// 分级部门列表的适配器
        expandableListView.setAdapter(adapter);// 给分级列表设置适配器
        // 给分级列表的小部分设置一个监听
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Child clicks save the current ticks into record, then load the people of the
                // chosen sub-department.
                StaticParam.UID = adapter.getChild(groupPosition, childPosition)
                        .toString();
                for (int i = 0; i < record.size() - 1; i++) {
                    for (int j = record.size() - 1; j > i; j--) {
                        if (record.get(j).equals(record.get(i))) {
                            record.remove(j);
                        }
                    }
                }
                if (adpAdapter.getCount() > 0) {
                    for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
                        isCheckMap = adpAdapter.getCheckMap();
                        if (isCheckMap.size() > 0) {
                            if (isCheckMap.get(i) == true) {
                                record.add(demoDatas.get(i).getTitle());
                            } else {
                                record.remove(demoDatas.get(i).getTitle());
                            }
                        }
                    }
                }
                demoDatas.clear();
                infolist.clear();// 清空所有链表列表
                pIDlist.clear();// 清空链表列表
                adpAdapter.getCheckMap().clear();// 清空以选择状态
                // 选中二级部门的编号
                deptID = depIDList.get(groupPosition).get(childPosition);
                DatabaseHelper dbHelper = new DatabaseHelper(
                        getApplicationContext());// 创建数据库的部门实例
                // 获取部门数据库的管理实例
                SQLiteDatabase sqdb = dbHelper.getReadableDatabase();
                personList = dbHelper.queryPerson(sqdb, deptID); // 获取部门下面的人员的名称
                dbHelper.close();
                // Rebuilds the row lists in personList order so row i and check-map key i match; a
                // person already in record gets key i set to true.
                for (int i = 0; i < personList.size(); i++) {
                    if (record.contains(personList.get(i).getUserName())) {// 判断是否包含已选择的人
                        demoDatas.add(new ChoseItem(personList.get(i)
                                .getUserName(), true));
                        adpAdapter.getCheckMap().put(i, true);
                    } else {
                        demoDatas.add(new ChoseItem(personList.get(i)
                                .getUserName(), true));
                    }
                    infolist.add(personList.get(i).getUserName());
                    pIDlist.add(personList.get(i).getpID());
                }
                adpAdapter.notifyDataSetChanged();
                // Returning false leaves the click unconsumed, so the list view's own handling
                // still runs.
                return false;
            }
        });
        // 给大部分设置点击事件
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Same save-then-reload sequence as a child click, but for the department behind
                // the group header; nameList supplies its code by group position.
                StaticParam.UID = adapter.getGroup(groupPosition).toString();
                if (adpAdapter.getCount() > 0) {// 判断适配器的长度是否大于0
                    // 保存收件人姓名
                    for (int i = 0; i < record.size() - 1; i++) {
                        for (int j = record.size() - 1; j > i; j--) {
                            if (record.get(j).equals(record.get(i))) {
                                record.remove(j);
                            }
                        }
                    }
                    for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
                        isCheckMap = adpAdapter.getCheckMap();
                        if (isCheckMap.size() > 0) {
                            if (isCheckMap.get(i) == true) {
                                record.add(demoDatas.get(i).getTitle());
                            } else {
                                record.remove(demoDatas.get(i).getTitle());
                            }
                        }
                    }
                }
                infolist.clear();// 清空所有链表列表
                pIDlist.clear();// 清空链表列表
                demoDatas.clear();// 清空链表列表
                adpAdapter.getCheckMap().clear();// 清空以选择状态
                deptID = nameList.get(groupPosition).toString();
                DatabaseHelper dbHelper = new DatabaseHelper(
                        getApplicationContext());// 创建数据库的部门实例
                // 获取部门数据库的管理实例
                SQLiteDatabase sqdb = dbHelper.getReadableDatabase();
                personList = dbHelper.queryPerson(sqdb, deptID); // 获取部门下面的人员的名称
                dbHelper.close();
                for (int i = 0; i < personList.size(); i++) {
                    if (record.contains(personList.get(i).getUserName())) {// 判断是否包含已选择的人
                        demoDatas.add(new ChoseItem(personList.get(i)
                                .getUserName(), true));
                        adpAdapter.getCheckMap().put(i, true);
                    } else {
                        demoDatas.add(new ChoseItem(personList.get(i)
                                .getUserName(), true));
                    }
                    infolist.add(personList.get(i).getUserName());
                    pIDlist.add(personList.get(i).getpID());
                }
                adpAdapter.notifyDataSetChanged();// 数据源改变了需要刷新数据
                // Returning false lets ExpandableListView go on to expand or collapse the group as
                // it normally does.
                return false;
            }
        });
        // 自定义适配器数据源
        adpAdapter = new ChosePersonAdapter(this, demoDatas);
        mListView.setAdapter(adpAdapter);
        TextView titlebar = (TextView) findViewById(R.id.top_title);
        titlebar.setText("选择");
        ImageButton back_button = (ImageButton) findViewById(R.id.back_btn);
        back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 获取人员集合信息
    void getList() {
        // Always loads people of the starting department firstinfo, not of deptID, and appends to
        // demoDatas, infolist and pIDlist without clearing them, so callers clear those lists
        // first.
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());// 创建数据库的部门实例
        // 获取部门数据库的管理实例
        SQLiteDatabase sqdb = dbHelper.getReadableDatabase();
        bmksList = dbHelper.queryBmks(sqdb, firstinfo);// 查询部门机构的集合信息
        personList = dbHelper.queryPerson(sqdb, firstinfo); // 获取部门下面的人员的名称
        dbHelper.close();
        for (int i = 0; i < personList.size(); i++) {
            if (record.contains(personList.get(i).getUserName())) {// 判断是否包含已选择的人
                demoDatas.add(new ChoseItem(personList.get(i).getUserName(),
                        true));
                adpAdapter.getCheckMap().put(i, true);
            } else {
                demoDatas.add(new ChoseItem(personList.get(i).getUserName(),
                        true));
            }
            infolist.add(personList.get(i).getUserName());
            pIDlist.add(personList.get(i).getpID());
        }
    }

    /**
     * Returning false leaves a group click unconsumed so default expand and collapse happen; the
     * list view in onCreate is given anonymous listeners instead.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        return false;
    }

    // 查询部门的信息
    void InitData() {
        // Builds the two-level tree: the departments under deptID become groups, and for each
        // group its sub-departments are queried and stored by the same group index.
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());// 创建数据库的部门实例
        // 获取部门数据库的管理实例
        SQLiteDatabase sqdb = dbHelper.getReadableDatabase();
        bmksList = dbHelper.queryBmks(sqdb, deptID);// 查询部门机构的集合信息
        groupList = new ArrayList<>();// 初始化部门名称集合
        nameList = new ArrayList<>();// 初始化部门的编号的集合
        deptList = new ArrayList<>();// 初始化一级部门数据的集合
        for (int i = 0; i < bmksList.size(); i++) {// 部门大小
            nameList.add(bmksList.get(i).getKsbm());// 部门编号
            groupList.add(bmksList.get(i).getKsname());// 部门名称
        }
        bmksdepList = dbHelper.queryBmksDep(sqdb);// 查询一级部门的数据
        for (int i = 0; i < bmksdepList.size(); i++) {// 查询所有一级部门的长度
            deptList.add(bmksdepList.get(i).getKsbm());// 记住一级部门的编号
        }
        childList = new ArrayList<>();// 初始化二级部门数据的集合
        depIDList = new ArrayList<>();// 初始化二级部门机构编号的集合
        for (int i = 0; i < nameList.size(); i++) {
            ArrayList<String> dept = new ArrayList<>();// 初始化二级集合
            // This local list shadows the deptID field inside the loop, so the field keeps its
            // code.
            ArrayList<String> deptID = new ArrayList<>();// 初始化二级部门编号集合
            // One query per group; for groups with codes 11 and 12, childList[0] and depIDList[0]
            // come from the query for 11.
            List<BmksDao> bmksdepID = dbHelper.queryBmksiD(sqdb,
                    nameList.get(i));// 查询二级部门的机构id和名称

            // A department with no sub-departments still gets empty lists, which keeps childList
            // and depIDList aligned with nameList, the groups.
            if (!bmksdepID.isEmpty()) {
                for (int j = 0; j < bmksdepID.size(); j++) {
                    dept.add(bmksdepID.get(j).getKsname());
                    deptID.add(bmksdepID.get(j).getKsbm());
                }
            }
            childList.add(dept);// 记住二级部门数据
            depIDList.add(deptID);// 记住二级部门编号

        }
        dbHelper.close();

    }

    /**
     * Reads groupList and childList straight from the activity, so InitData must run before this
     * adapter is attached.
     */
    class MyexpandableListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        private Context context;

        public MyexpandableListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are just positions within the group, combined with hasStableIds returning true.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused; only its text and style are reset below.
                convertView = inflater.inflate(R.layout.person_dept_item, null);

            }
            TextView deptText = (TextView) convertView.findViewById(R.id.item);
            deptText.setTextSize(13);
            deptText.setTextColor(android.graphics.Color.BLACK);
            deptText.setText(getChild(groupPosition, childPosition).toString());
            return convertView;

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
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // GroupHolder, stored as the row's tag, saves the two findViewById calls when a header
            // row is recycled.
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.person_group_header,
                        null);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.groupto);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.groupIcon);
                holder.textView.setTextSize(15);
                holder.textView.setTextColor(Color.BLACK);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.textView.setText(getGroup(groupPosition).toString());// 获取分组下的内容
            // 设置图标
            if (isExpanded) {
                holder.imageView.setImageResource(R.drawable.p_btn_browser2);
            } else {
                holder.imageView.setImageResource(R.drawable.p_btn_browser);
            }
            return convertView;

        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    class GroupHolder {
        TextView textView;// 分组的名称
        ImageView imageView;// 分组前面的图标
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Tapping anywhere on a person row toggles its check box, but only when the row's tag is
        // the person adapter's ViewHolder.
        if (view.getTag() instanceof ChosePersonAdapter.ViewHolder) {
            ChosePersonAdapter.ViewHolder viewHolder = (ChosePersonAdapter.ViewHolder) view
                    .getTag();
            viewHolder.cbCheck.toggle(); // 反转选择
        }
    }

}
