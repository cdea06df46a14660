/*
 * Renders meeting-room bookings, one row per resultMeet, reusing recycled row views. The
 * showApplicant switch is fixed at construction and decides whether the applicant name is shown.
 * The public constructor turns it off, and the package-private one lets
 * MeetingApproveLeaderAdapter turn it on. The status line maps flag to text and colour, testing 1
 * and 2 explicitly and treating everything else as pending.
 */
package com.garbeno.yzfgwoa.adapter.meet;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.MeetingApprove;

import java.util.List;

/**
 * 会议室申请列表：会议室、使用日期和时段、申请人（只在审批列表中）、事由、审批结果。
 * flag 0 待批准（蓝），1 同意（绿），2 不同意（红）。
 */
public class MeetingApproveAdapter extends BaseAdapter {

    /**
     * The wildcard lets a list of the subclass MeetingApproveLeader.resultMeet be held as it is.
     */
    private List<? extends MeetingApprove.resultMeet> list;
    private Context context;
    private boolean showApplicant;

    public MeetingApproveAdapter(Context context, List<MeetingApprove.resultMeet> list) {
        this(context, list, false);
    }

    MeetingApproveAdapter(Context context, List<? extends MeetingApprove.resultMeet> list,
            boolean showApplicant) {
        this.context = context;
        this.list = list;
        this.showApplicant = showApplicant;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meet_approve,
                    parent, false);
        }
        MeetingApprove.resultMeet m = list.get(position);
        TextView tv_room = (TextView) convertView.findViewById(R.id.tv_meet_room);
        TextView tv_flag = (TextView) convertView.findViewById(R.id.tv_meet_flag);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_meet_time);
        TextView tv_user = (TextView) convertView.findViewById(R.id.tv_meet_user);
        TextView tv_reason = (TextView) convertView.findViewById(R.id.tv_meet_reason);
        tv_room.setText(m.getRoomname());
        // E.g. usedate U, start S and end E give "U S-E".
        tv_time.setText(m.getUsedate() + " " + m.getStarttime() + "-" + m.getEndtime());
        // All rows of one adapter take the same branch, so hiding the field without ever restoring
        // it cannot show up in a recycled row.
        if (showApplicant) {
            tv_user.setText(m.getRealname());
        } else {
            // 自己的申请不显示申请人
            tv_user.setVisibility(View.GONE);
        }
        tv_reason.setText(m.getReason());
        if (m.getFlag() == 1) {
            tv_flag.setText("同意");
            tv_flag.setTextColor(Color.parseColor("#43A047"));
        } else if (m.getFlag() == 2) {
            tv_flag.setText("不同意");
            tv_flag.setTextColor(Color.parseColor("#E53935"));
        } else {
            tv_flag.setText("待批准");
            tv_flag.setTextColor(Color.parseColor("#1E88E5"));
        }
        return convertView;
    }
}
