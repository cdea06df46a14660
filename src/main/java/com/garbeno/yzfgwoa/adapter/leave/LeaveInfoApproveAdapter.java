/*
 * Binds one approval step per row from a list of LeaveInfoApprove records, reusing recycled row
 * views. Each row shows the reviewer name, status name, time and comment. The status is coloured
 * through LeaveAdapter.stateColor, so the approval history and the request list share one mapping
 * from status words to colours.
 */
package com.garbeno.yzfgwoa.adapter.leave;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.LeaveInfoApprove;

import java.util.List;

/**
 * 审批记录列表：审批人、审批状态、审批时间和审批意见，每一步一行。
 */
public class LeaveInfoApproveAdapter extends BaseAdapter {

    private List<LeaveInfoApprove> list;
    private Context context;

    public LeaveInfoApproveAdapter(Context context, List<LeaveInfoApprove> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_leave_info_approve,
                    parent, false);
        }
        LeaveInfoApprove l = list.get(position);
        TextView tv_user = (TextView) convertView.findViewById(R.id.tv_examine_user);
        TextView tv_status = (TextView) convertView.findViewById(R.id.tv_examine_status);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_examine_time);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_examine_content);
        tv_user.setText(l.getExamine_user_name());
        tv_status.setText(l.getExamine_status_name());
        // E.g. the status 未通过 is red and 通过 is green; anything without those words, including
        // null, stays blue.
        tv_status.setTextColor(LeaveAdapter.stateColor(context, l.getExamine_status_name()));
        tv_time.setText(l.getExamine_time());
        tv_content.setText(l.getExamine_content());
        return convertView;
    }
}
