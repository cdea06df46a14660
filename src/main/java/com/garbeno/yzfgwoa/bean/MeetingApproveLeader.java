/*
 * Maps a response holding a total count and the rows of bookings awaiting approval. rows stays
 * null if the key is absent.
 */
package com.garbeno.yzfgwoa.bean;

import java.util.List;

/**
 * 待审批的会议室申请：{"total":总数,"rows":[...]}
 */
public class MeetingApproveLeader {

    private int total;
    private List<resultMeet> rows;

    public int getTotal() {
        return total;
    }

    public List<resultMeet> getRows() {
        return rows;
    }

    /**
     * 一条待审批的会议室预约，字段与 MeetingApprove.resultMeet 相同
     */
    public static class resultMeet extends MeetingApprove.resultMeet {
    }
}
