/*
 * Wraps a meeting-list response: a string errorCode and a list of Result entries. Each entry
 * describes one meeting with its ids, name, content, time, a real name, two int flags and a
 * feedback text. The getters and setters only store and return values; nothing converts the time
 * strings or interprets the flags.
 */
package com.garbeno.yzfgwoa.bean;

import java.util.List;

public class MeetResult {

    /**
     * errorCode : 200
     * result : [{"id":16,"meet_name":"建党纪念日","meet_content":"怀念","meet_time":"2016-06-04 09:31","realname":"张三","is_receive":0,"is_feedback":0}]
     */

    private String errorCode;
    /**
     * result stays null until setResult runs, and the setter keeps the given list object itself,
     * not a copy.
     */
    private List<Result> result;

    public void setResult(List<Result> result) {
        this.result = result;
    }
    public List<Result> getResult() {
        return result;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Result is a non-static inner class, so building one directly requires an enclosing
     * MeetResult, as in meetResult.new Result().
     */
    public class Result {
        /**
         * id : 16
         * meet_name : 建党纪念日
         * meet_content : 怀念
         * meet_time : 2016-06-04 09:31
         * realname : 张三
         * is_receive : 0
         * is_feedback : 0
         */
        private String message_id;
        /**
         * id is an int while message_id is a String; the sample shows id as 16 and has no
         * message_id, which stays null if never set.
         */
        private int id;
        private String meet_name;
        private String meet_content;
        private String meet_time;
        private String realname;
        /**
         * is_receive and is_feedback default to 0 when never set, the same value the sample shows.
         */
        private int is_receive;
        private int is_feedback;
        /**
         * feedback is separate from is_feedback, and setting one leaves the other unchanged.
         */
        private String feedback;

        public String getMessage_id() {
            return message_id;
        }

        public void setMessage_id(String message_id) {
            this.message_id = message_id;
        }
        public String getFeedback() {
            return feedback;
        }
        public void setFeedback(String feedback) {
            this.feedback = feedback;
        }

        public void setMeet_name(String meet_name) {
            this.meet_name = meet_name;
        }

        public String getMeet_name() {
            return meet_name;
        }

        public void setMeet_content(String meet_content) {
            this.meet_content = meet_content;
        }
        public String getMeet_content() {
            return meet_content;
        }

        public void setMeet_time(String meet_time) {
            this.meet_time = meet_time;
        }
        public String getMeet_time() {
            return meet_time;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }
        public String getRealname() {
            return realname;
        }

        public void setId(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }

        public void setIs_feedback(int is_feedback) {
            this.is_feedback = is_feedback;
        }
        public int getIs_feedback() {
            return is_feedback;
        }

        public void setIs_receive(int is_receive) {
            this.is_receive = is_receive;
        }
        public int getIs_receive() {
            return is_receive;
        }
    }
}
