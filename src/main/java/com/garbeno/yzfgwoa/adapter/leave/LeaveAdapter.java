/*
 * Lists the user's own requests, one row per Leave, showing the reason, a coloured status and a
 * date, and reuses recycled row views. The status colour comes from stateColor. It is
 * package-private and static, so the approval-history adapter colours its status text the same
 * way.
 */
package com.garbeno.yzfgwoa.adapter.leave;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.Leave;

import java.util.List;

/**
 * “我的申请”列表（请假、出差、用餐、用车、耗材）：事由、状态名称和日期。
 * 日期为使用日期，没有时为申请时间。列表是调用方的，调用方改动后调用 notifyDataSetChanged。
 */
public class LeaveAdapter extends BaseAdapter {

    private List<Leave> list;
    private Context context;

    public LeaveAdapter(Context context, List<Leave> list) {
        this.context = context;
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_leave, parent, false);
        }
        Leave l = list.get(position);
        TextView tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
        TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        tv_reason.setText(l.getReason());
        tv_state.setText(l.getState());
        tv_state.setTextColor(stateColor(context, l.getState()));
        String date = l.getDate();
        // A null or empty date falls back to createtime; e.g. a date of "" shows the creation time
        // instead.
        tv_date.setText(date != null && date.length() > 0 ? date : l.getCreatetime());
        return convertView;
    }

    /** 状态文字的颜色：驳回、未通过、不同意为红色，通过、同意为绿色，其余（审批中等）为蓝色 */
    static int stateColor(Context context, String state) {
        // A missing state gets the neutral blue before any contains call is made on it.
        if (state == null) {
            return context.getResources().getColor(R.color.state_blue);
        }
        // The negative words are tested first because 不同意 contains 同意 and 未通过 contains 通过. With
        // the order reversed, the state 不同意 would turn green.
        if (state.contains("驳回") || state.contains("未通过") || state.contains("不同意")) {
            return Color.parseColor("#E53935");
        }
        if (state.contains("通过") || state.contains("同意")) {
            return context.getResources().getColor(R.color.state_green);
        }
        return context.getResources().getColor(R.color.state_blue);
    }
}
