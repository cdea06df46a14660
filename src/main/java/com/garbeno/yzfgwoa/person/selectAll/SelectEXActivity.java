/*
 * Shows the supply types fetched from the server as an expandable two-level checklist and returns
 * the picked child ids and names to the caller. getData posts the request, and on errorCode 0
 * setData copies the parsed tree into parentList and childData, then installs the adapter. These
 * are parallel lists of string maps that MyAdapter reads directly. Group checkbox clicks and child
 * clicks edit the "isGroupCheckd" and "isChecked" flags in those maps, keep hashSet and
 * hashSetname in step, and redraw through notifyDataSetChanged. submit joins the selected ids and
 * their names into comma-prefixed strings, stores them in StaticParam, and sends them back with
 * result code 4.
 */
package com.garbeno.yzfgwoa.person.selectAll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.RetrofitUtil;
import com.garbeno.yzfgwoa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//带有子父类的ExpandableListView(可扩展的列表)
//供应商选择
//选中组的item对应的子item也被选中
public class SelectEXActivity extends Activity implements View.OnClickListener {
    private ExpandableListView exListView;
    private List<String> groupArray;//组名
    private List<List<String>> childArray;//子名
    private ImageButton ib_back;//返回按钮
    private TextView id_text;
    private TextView tv_submit;//确定按钮
    private MyAdapter adapter;//适配器

    /**
     * One map per group in server order, with keys groupText, id and isGroupCheckd ("Yes"/"No").
     * Index i here must match index i in childData.
     */
    private List<Map<String, String>> parentList = new ArrayList<>();//单列表存组名
    /**
     * childData.get(i) holds the child maps of group i, with keys childItem, id, bz and isChecked.
     * Adapter positions index straight into these lists.
     */
    private List<List<Map<String, String>>> childData = new ArrayList<>();//双列表存子item 名字 id bz 选中状态
    private Context mContext = this;
    /**
     * Null until a successful reply arrives; only setData reads it.
     */
    private CSSHPersonlistResult cSSHPersonlistResult;//model对象
    /**
     * A set, so an id added by both a group check and a child click is kept once. submit looks
     * only at this set to decide whether anything is picked.
     */
    private HashSet<String> hashSet = new HashSet<String>();//哈希表  存id
    private HashSet<String> hashSetname = new HashSet<String>();//哈希表 存选中子item的名称
    private String idlist = "";//返回id值
    private String namelist = "";//返回给供应商名字集合


    /**
     * Wires the views and click handlers and starts the asynchronous load. It then sets an empty
     * adapter so the list exists before data arrives; setData later replaces it with the adapter
     * kept in the field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cssh);
        exListView = (ExpandableListView) findViewById(R.id.elv_main);
        groupArray = new ArrayList<String>();
        childArray = new ArrayList<List<String>>();

        ib_back = (ImageButton) findViewById(R.id.back_btn);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        ib_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);


        initView();
        // Returns at once and the reply is handled later in the callback, so parentList is still
        // empty when the next lines run.
        getData();//获取数据
        setListener();//设置监听
        // This adapter is not stored in the adapter field, which stays null until setData. The
        // child click listener uses that field, but it can only fire on child rows, and those
        // exist only after setData.
        exListView.setAdapter(new MyAdapter(this));//设置适配器
        initView();
    }

    //获取数据
    private void getData() {
        // Sends an empty JSON object for getSupplyTypeList; the reply body arrives as a raw
        // String.
        Call<String> call = RetrofitUtil.init(new JSONObject(), "getSupplyTypeList");
        // Retrofit on Android delivers these callbacks on the main thread, which setData relies on
        // because it touches the list view.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Gson gson = new Gson();
                    // errorCode is read first with org.json, so a failure reply is never mapped to
                    // the model. Any nonzero code does nothing and shows no message. A null body
                    // or non-JSON text throws and lands in the catch.
                    if (new JSONObject(response.body().toString()).getInt("errorCode") == 0) {
                        cSSHPersonlistResult = gson.fromJson(response.body().toString(), CSSHPersonlistResult.class);
                        // Called inside the try, so an exception while building rows also ends as
                        // the toast, for example when a node has no children array.
                        setData();
                    }
                } catch (Exception e) {
                    ToastUtil.show(mContext, "错误");
                }
            }

            // A network failure shows "错误"; the list stays empty.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastUtil.show(mContext, "错误");
            }
        });
    }

    /**
     * Only the child click listener changes state. The expand listener does nothing, and the group
     * click returns false so the list still expands or collapses the group itself.
     */
    private void setListener() {
        // 组打开的监听
        exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
            }
        });
        // 组的点击监听
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return false;
            }
        });

        // 子项的点击监听
        exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The positions match childData exactly because the adapter serves rows straight
                // from it.
                Map<String, String> stringMap = childData.get(groupPosition).get(childPosition);//获取子item
                // Any value other than "No" counts as checked, so each click flips the flag
                // between the two strings.
                if ("No".equals(stringMap.get("isChecked"))) {//判断如果此子Item的选中为“No”时进入if
                    //将选中的选项存进hashset中去重
                    stringMap.put("isChecked", "Yes");//把此选项改变为“Yes”
                    hashSet.add(childData.get(groupPosition).get(childPosition).get("id"));
                    hashSetname.add(childData.get(groupPosition).get(childPosition).get("childItem"));
                } else {//判断如果此子Item的选中不为“No”时进入else
                    stringMap.put("isChecked", "No");//把此选项改变为"No"
                    //把选项从hashset中移除
                    if (hashSet.contains(childData.get(groupPosition).get(childPosition).get("id"))) {
                        hashSet.remove(childData.get(groupPosition).get(childPosition).get("id"));
                        hashSetname.remove(childData.get(groupPosition).get(childPosition).get("childItem"));
                    }
                }
                System.out.println("选定的长度==1" + hashSet.size());
                System.out.println("选定的长度==2" + childData.get(groupPosition).size());
                //判断此组选中的子item数等于父item的内容集合就将父item选中状态改为"Yes"
                int checkedCount = 0;
                for (Map<String, String> c : childData.get(groupPosition)) {
                    if (!"No".equals(c.get("isChecked"))) {
                        checkedCount++;
                    }
                }
                if (checkedCount == childData.get(groupPosition).size()) {
                    parentList.get(groupPosition).put("isGroupCheckd", "Yes");
                } else {
                    parentList.get(groupPosition).put("isGroupCheckd", "No");
                }

                // Rereads both flag maps, so the group box follows its children on screen.
                adapter.notifyDataSetChanged();//数据改变刷新适配器

                // false leaves the list's default child-click handling in place.
                return false;
            }
        });

    }

    //从网络获得的数据来添加数据列
    private void setData() {
        //添加parentList父item
        for (int i = 0; i < cSSHPersonlistResult.getResult().size(); i++) {
            //每个父item赋予3个属性
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("groupText", cSSHPersonlistResult.getResult().get(i).getSupply_name());//父item名字
            temp.put("id", cSSHPersonlistResult.getResult().get(i).getId());//id
            temp.put("isGroupCheckd", "No");//默认未选中
            parentList.add(temp);//添加父Item
        }

        //添加Chiild子item
        for (int i = 0; i < cSSHPersonlistResult.getResult().size(); i++) {//第一个for的作用就是给所有的父Item的child添加信息，让他们添加的次数等于他有几个item
            // One list per group, added even when a group has no children, so childData keeps the
            // same length and order as parentList.
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();//每new一个就代表new一条子Item
            for (int j = 0; j < cSSHPersonlistResult.getResult().get(i).getChildren().size(); j++) {//第二个for的作用就是给子Item添加n条信息即子Item填几次信息

                Map<String, String> temp = new HashMap<String, String>();//每new一个储存一个子item的信息
                temp.put("childItem", cSSHPersonlistResult.getResult().get(i).getChildren().get(j).getSupply_name());//名字
                temp.put("id", cSSHPersonlistResult.getResult().get(i).getChildren().get(j).getId());//id
                // bz holds a copy of the id; nothing in this class reads it.
                temp.put("bz", cSSHPersonlistResult.getResult().get(i).getChildren().get(j).getId());//没用
                // Every child starts unchecked, matching the "No" group flag written above.
                temp.put("isChecked", "No");//默认未选中
                list.add(temp);//添加子Item
            }
            childData.add(list);//在第一个for 的循环中添加一条子Item列
        }


        //添加适配器
        adapter = new MyAdapter(this);

        //设置适配器
        exListView.setAdapter(adapter);

        // With an empty result there is no group 0 to open, so the expand is skipped.
        if (!parentList.isEmpty()) {
            exListView.expandGroup(0);//展开列表
        }

        // Fresh empty sets clear any selection, so after a load the sets agree with the all-"No"
        // flags just written.
        hashSet = new HashSet<String>();
        hashSetname = new HashSet<String>();
    }

    private void initView() {
        exListView = (ExpandableListView) findViewById(R.id.elv_main);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Finishing without setResult leaves the caller with the default cancelled result
                // and no data.
                SelectEXActivity.this.finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Both strings are rebuilt from empty on every submit, so a second press does not append
        // to the first.
        idlist = "";//返回的id列表
        namelist = "";//返回的名字列表
        //判断得到的hashset不为空
        if (hashSet.size() == 0) {
            Toast.makeText(mContext, "请选择耗材再确定", Toast.LENGTH_SHORT).show();
        } else {
            // list2 is built, but each name is looked up by id below, so every name lines up with
            // its id.
            List<String> list1 = new ArrayList<String>(hashSet);
            List<String> list2 = new ArrayList<String>(hashSetname);
            //将他们存成字符串形式
            for (int m = 0; m < list1.size(); m++) {
                idlist += ("," + list1.get(m).toString());
                namelist += ("," + findChildName(list1.get(m)));
            }
            // Written to static fields, which outlive this activity, as well as to the Intent.
            StaticParam.IDLIST = idlist;
            StaticParam.NAMELIST = namelist;
            Intent intent1 = new Intent();
            intent1.putExtra("idlist", idlist);//返回id列表
            intent1.putExtra("namelist", namelist);//返回名称列表
            // The caller must match result code 4; the extras carry the same two strings.
            setResult(4, intent1);
            finish();
        }
    }

    private String findChildName(String id) {
        // Scans every group in order and returns the first child whose id matches, or an empty
        // string if none does.
        for (List<Map<String, String>> group : childData) {
            for (Map<String, String> child : group) {
                if (TextUtils.equals(id, child.get("id"))) {
                    return child.get("childItem");
                }
            }
        }
        return "";
    }

    /**
     * 准备数据
     */
    private void initdate() {
        // 原始数据
        addInfo("语言", new String[]{"Oracle", "Java", "Linux", "Jquery"});
        addInfo("男人的需求", new String[]{"金钱", "事业", "权力", "女人", "房子", "车", "球"});

    }

    /**
     * Appends a group label and its children to groupArray and childArray at the same index. These
     * lists are separate from parentList and childData, which the adapter uses.
     */
    private void addInfo(String group, String[] childs) {
        groupArray.add(group);
        List<String> childTemp = new ArrayList<String>();
        for (int i = 0; i < childs.length; i++) {
            childTemp.add(childs[i]);
        }
        childArray.add(childTemp);
    }

    /**
     * Reads the activity's parentList and childData directly instead of holding copies, so edits
     * to the maps show after notifyDataSetChanged.
     */
    class MyAdapter extends BaseExpandableListAdapter {


        Activity activity;

        //有参构造
        public MyAdapter(Activity activity) {
            this.activity = activity;
        }

        //空构造
        public MyAdapter() {
        }

        // 重写ExpandableListAdapter中的各个方法
        @Override
        public int getGroupCount() {
            return parentList.size();//父item多少条记录
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childData.get(groupPosition).size();//子item多少条记录
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parentList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false, so the list does not treat
            // them as fixed across changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        //重写getGroupView
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // Rows are recycled: a view is inflated and its holder attached only when convertView
            // is null, otherwise the stored holder is reused. Because of this, every field is
            // reset below.
            ViewHolder vh = null;//定义内部类的对象
            // convertView为null时创建view，否则（即convertView不为null）直接复用
            if (convertView == null) {
                vh = new ViewHolder();

                convertView = View.inflate(mContext, R.layout.group_item, null);

                vh.groupText = (TextView) convertView.findViewById(R.id.id_group_text);
                vh.groupBox = (CheckBox) convertView.findViewById(R.id.id_group_checkbox);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            //设置groupText的文字
            vh.groupText.setText(parentList.get(groupPosition).get("groupText"));


            //判断isGroupCheckd的值
            final String isGroupCheckd = parentList.get(groupPosition).get("isGroupCheckd");
            // The box is set from the map on every bind, since a recycled view would otherwise
            // still show the previous group's tick.
            if ("No".equals(isGroupCheckd)) {
                //如果为"No",复选框不打勾
                vh.groupBox.setChecked(false);
            } else {
                //否则打勾
                vh.groupBox.setChecked(true);
            }
            //点击int groupPosition时间复选框事件
            vh.groupBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // v is the clicked checkbox itself; findViewById on a view carrying that id
                    // returns the view, so cb is the same box.
                    CheckBox cb = (CheckBox) v.findViewById(R.id.id_group_checkbox);//获取复选框控件
                    //判断是否展开 进行收起的操作
                    if (!isExpanded) {//闭合
                        exListView.expandGroup(groupPosition);
                    } else {//展开

                        exListView.collapseGroup(groupPosition);
                    }
                    // Traced through the cases: a collapsed unchecked group expands twice and all
                    // its children become Yes. An expanded unchecked group collapses and then
                    // reopens, so checking always leaves it open. An expanded checked group
                    // collapses and its children become No.
                    if ("No".equals(isGroupCheckd)) {//如果未点击此父组件的复选框

                        exListView.expandGroup(groupPosition);//点击复选框展开此父组件
                        cb.setChecked(true);
                        parentList.get(groupPosition).put("isGroupCheckd", "Yes");//复选框选中
                        //点击此父组件时 遍历其子List 将其所有的childchecked全部打勾（选中）
                        for (Map<String, String> child : childData.get(groupPosition))//遍历点击的父item里面的子item数
                        {
                            child.put("isChecked", "Yes");
                            // Adding to a set keeps ids already picked by child clicks to one
                            // entry.
                            hashSet.add(child.get("id"));
                            hashSetname.add(child.get("childItem"));

                        }
                    } else {
                        cb.setChecked(false);
                        parentList.get(groupPosition).put("isGroupCheckd", "No");//否则
                        //点击此父组件时 遍历其子List 将其所有的childchecked全部取消勾选
                        for (Map<String, String> child : childData.get(groupPosition))//遍历点击的父item里面的子item数
                        {
                            child.put("isChecked", "No");
                            // HashSet.remove on an id that is not present does nothing.
                            hashSet.remove(child.get("id"));
                            hashSetname.remove(child.get("childItem"));
                        }

                    }

                    // Rebinds every row from the maps, so the child boxes and this box show the
                    // new flags.
                    notifyDataSetChanged();//刷新适配器
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            ViewHolder vh = null;


            if (convertView == null) {
                vh = new ViewHolder();

                convertView = View.inflate(mContext, R.layout.listview_item, null);
                vh.childText = (TextView) convertView.findViewById(R.id.id_text);
                vh.childBox = (CheckBox) convertView.findViewById(R.id.id_checkbox);
                vh.rll_item = (RelativeLayout) convertView.findViewById(R.id.rll_item);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.childText.setText(childData.get(groupPosition).get(childPosition).get("childItem"));


            // setOnClickListener makes the row layout clickable. The empty body leaves the child's
            // checked state driven only by childData.
            vh.rll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * 此处将对应子项的CheckBox勾选不能放到这个点击监听中处理
                     * 因为当你拉动ListView时，ListView会不断去复用convertView，
                     * 如果你将CheckBox的勾选状态放到这里处理，勾选状态会保留变化，影响整个ListView item的正确性
                     */
                }
            });
            //判断isChecked的值
            final String isChecked = childData.get(groupPosition).get(childPosition).get("isChecked");
            // Set from the map on every bind, since a recycled child view keeps its last tick.
            if ("No".equals(isChecked)) {
                //如果isChecked的值为No时 复选框不打勾
                vh.childBox.setChecked(false);
            } else {
                //否则打勾
                vh.childBox.setChecked(true);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // true allows onChildClick to fire for child rows.
            return true;
        }

        private TextView getGenericView(String str) {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(activity);
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(40, 0, 0, 0);
            textView.setText(str);
            return textView;
        }

    }//自定义Adapter

    /**
     * Shared by both row types: a group row fills only groupText and groupBox, and a child row
     * only childText, childBox and rll_item. Each view's tag matches the layout it was inflated
     * from.
     */
    private class ViewHolder {
        TextView groupText;//父Item名字
        CheckBox groupBox;//父Item复选框

        TextView childText;//子Item名字
        CheckBox childBox;//子Item复选框
        RelativeLayout rll_item;//子Item整个项目布局
    }
}
