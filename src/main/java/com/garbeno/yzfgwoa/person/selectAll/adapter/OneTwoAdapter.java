/*
 * Drives a two-level expandable list: groups (OneBean) whose children are departments (TwoBean),
 * drawn from the adapter's own copy of the data. Tapping a department row records its group and
 * child positions, then redraws so only that row is highlighted. The two positions are then passed
 * to the listener given at construction. Because the selection is held by position, it is reset
 * whenever a new list arrives through notifyDataSetChanged(List).
 */
package com.garbeno.yzfgwoa.person.selectAll.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.person.selectAll.selectBean.OneBean;
import com.garbeno.yzfgwoa.person.selectAll.selectBean.TwoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组（OneBean）下列出部门（TwoBean）。点击部门时高亮该部门，并以分组和部门的位置通知监听器。
 */
public class OneTwoAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<OneBean> mOneBeans = new ArrayList<>();
    private OnTwoItemClickListener twoItemClickListener;
    /** 当前选中的部门位置，未选时为 -1 */
    private int selectGroup = -1;
    private int selectChild = -1;

    public OneTwoAdapter(Context context, OnTwoItemClickListener twoItemClickListener) {
        this.mContext = context;
        this.twoItemClickListener = twoItemClickListener;
    }

    /** 换成新的分组列表（复制到适配器自己的列表中），清除选中 */
    public void notifyDataSetChanged(List<OneBean> list) {
        // Copying into the adapter's own list means later changes to the caller's list are not
        // seen until this is called again; a null list simply empties the adapter.
        mOneBeans.clear();
        if (list != null) {
            mOneBeans.addAll(list);
        }
        // The selection must be cleared here, because positions from the old list would highlight
        // an unrelated row in the new one.
        selectGroup = -1;
        selectChild = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mOneBeans.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<TwoBean> children = mOneBeans.get(groupPosition).getChildren();
        // A group with null children reports zero rows; getChild reads the children list directly,
        // so it relies on being asked only for rows counted here.
        return children == null ? 0 : children.size();
    }

    @Override
    public OneBean getGroup(int groupPosition) {
        return mOneBeans.get(groupPosition);
    }

    @Override
    public TwoBean getChild(int groupPosition, int childPosition) {
        return mOneBeans.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, which matches a selection that is
        // also kept by position.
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Rows are recycled, so a non-null convertView is reused and every view property below
        // must be set on every bind, not only when the row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_one_title,
                    parent, false);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title_one);
        tvTitle.setText(getGroup(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_two_title,
                    parent, false);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title_two);
        tvTitle.setText(getChild(groupPosition, childPosition).getName());
        // The highlight is recomputed on each bind: light blue when both positions match the
        // stored selection, transparent otherwise. This way a recycled row never keeps an old
        // highlight.
        boolean selected = groupPosition == selectGroup && childPosition == selectChild;
        convertView.setBackgroundColor(selected ? Color.parseColor("#BBDEFB") : Color.TRANSPARENT);
        // 行会被复用，每次绑定时换成本行位置的监听器
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before the redraw so the rebind paints the new row. With
                // group 1, child 2 tapped, only the row at (1, 2) matches and turns blue, and the
                // previously selected row goes transparent.
                selectGroup = groupPosition;
                selectChild = childPosition;
                // This is the inherited no-argument notify, so both the list and the new selection
                // are kept.
                notifyDataSetChanged();
                // With no listener the highlight still moves, but no one is told.
                if (twoItemClickListener != null) {
                    twoItemClickListener.onClick(groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Receives positions only; getChild(groupPosition, childPosition) maps them back to the
     * department.
     */
    public interface OnTwoItemClickListener {
        void onClick(int groupPosition, int childPosition);
    }
}
