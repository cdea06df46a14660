/*
 * Shows the bookings awaiting approval, using the parent's row layout and flag colours with the
 * applicant name turned on.
 */
package com.garbeno.yzfgwoa.adapter.meet;

import android.content.Context;

import com.garbeno.yzfgwoa.bean.MeetingApproveLeader;

import java.util.List;

/**
 * 会议室管理员的审批列表：与我的申请列表相同，另显示申请人。
 */
public class MeetingApproveLeaderAdapter extends MeetingApproveAdapter {

    public MeetingApproveLeaderAdapter(Context context, List<MeetingApproveLeader.resultMeet> list) {
        super(context, list, true);
    }
}
