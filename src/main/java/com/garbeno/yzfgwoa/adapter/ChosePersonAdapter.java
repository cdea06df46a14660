/*
 * Binds ChoseItem titles to rows with a checkbox and tracks which rows are ticked in a map keyed
 * by row position. The constructor seeds every current position as unticked, and configCheckMap
 * sets all positions at once. Both getCheckMap and getView pad the map first, so a position added
 * to the list later has an entry before it is read. Each row's checkbox listener writes its own
 * position back into the map, which is the state callers read afterwards.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.ChoseItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带复选框的人员（部门）列表。勾选状态按行号记在 checkMap 中，复选框改变时写入；
 * 列表中的行在 checkMap 里都有一项，未记录的行为未选中。
 */
public class ChosePersonAdapter extends BaseAdapter {
    private Context context;
    private List<ChoseItem> list;
    private LayoutInflater inflater;
    /**
     * Keyed by position, not by item, so moving or removing list items changes which row an entry
     * refers to.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public ChosePersonAdapter(Context context, List<ChoseItem> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        configCheckMap(false);
    }

    /** 把所有行设为选中（true）或未选中（false） */
    public void configCheckMap(boolean bool) {
        // Covers only the positions that exist now; e.g. with 3 items, configCheckMap(true) sets
        // keys 0, 1 and 2.
        for (int i = 0; i < list.size(); i++) {
            isCheckMap.put(i, bool);
        }
    }

    /** 调用方在增删行后会直接改写这个表，所以每次取出前补齐新行 */
    public Map<Integer, Boolean> getCheckMap() {
        fillCheckMap();
        return isCheckMap;
    }

    /**
     * Adds false only for missing keys, so existing ticks survive. E.g. the map {0:true,1:false}
     * with 3 items gains 2:false and keeps 0 ticked.
     */
    private void fillCheckMap() {
        for (int i = 0; i < list.size(); i++) {
            if (!isCheckMap.containsKey(i)) {
                isCheckMap.put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chose_person_item, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_chose_title);
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_chose_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillCheckMap();
        ChoseItem item = list.get(position);
        holder.tvTitle.setText(item.getTitle());
        // 先去掉旧监听器，避免复用的行把状态写到别的位置
        holder.cbCheck.setOnCheckedChangeListener(null);
        // get(position) is non-null here because fillCheckMap has just given every position an
        // entry; without it, a newly added row would unbox null.
        holder.cbCheck.setChecked(isCheckMap.get(position));
        holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is the final parameter captured for this binding. Because the listener
                // is replaced on every bind, a recycled view writes to the row it currently shows.
                isCheckMap.put(position, isChecked);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView tvTitle;
        public CheckBox cbCheck;
    }
}
