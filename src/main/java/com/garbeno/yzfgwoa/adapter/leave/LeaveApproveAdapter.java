/*
 * Lists pending approvals for an approver, one row per LeaveApprove, reusing the row views the
 * list hands back. Each row shows the applicant name, an optional type, the reason and a date. The
 * date falls back to createtime when it is null or empty.
 */
package com.garbeno.yzfgwoa.adapter.leave;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.LeaveApprove;

import java.util.List;

/**
 * 审批人的待办列表（请假、出差、用餐、用车、耗材）：申请人、类型、事由和日期。
 * 没有类型的行不显示类型；日期为使用日期，没有时为申请时间。
 */
public class LeaveApproveAdapter extends BaseAdapter {

    private List<LeaveApprove> list;
    private Context context;

    public LeaveApproveAdapter(Context context, List<LeaveApprove> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_leave_approve,
                    parent, false);
        }
        LeaveApprove l = list.get(position);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_approve_name);
        TextView tv_type = (TextView) convertView.findViewById(R.id.tv_approve_type);
        TextView tv_reason = (TextView) convertView.findViewById(R.id.tv_approve_reason);
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_approve_date);
        tv_name.setText(l.getName());
        // Visibility is set in both branches because a recycled row may arrive hidden from an item
        // without a type. E.g. a view first bound to type "" and then reused for a non-empty type
        // must be made visible again.
        if (l.getType() != null && l.getType().length() > 0) {
            tv_type.setVisibility(View.VISIBLE);
            tv_type.setText(l.getType());
        } else {
            tv_type.setVisibility(View.GONE);
        }
        tv_reason.setText(l.getReason());
        String date = l.getDate();
        tv_date.setText(date != null && date.length() > 0 ? date : l.getCreatetime());
        return convertView;
    }
}
