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
     * 一条会议室预约（Gson按字段名读取）：flag 0 待批准，1 同意，2 不同意
     */
    public static class resultMeet {

        private int uid;
        private String roomid;
        private String roomname;
        private String usedate;
        private String starttime;
        private String endtime;
        private String realname;
        private String departname;
        private String reason;
        private int flag;
        private String unreason;

        public int getUid() {
            return uid;
        }

        public String getRoomid() {
            return roomid;
        }

        public String getRoomname() {
            return roomname;
        }

        public String getUsedate() {
            return usedate;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getRealname() {
            return realname;
        }

        public String getDepartname() {
            return departname;
        }

        public String getReason() {
            return reason;
        }

        public int getFlag() {
            return flag;
        }

        public String getUnreason() {
            return unreason;
        }
    }
}
