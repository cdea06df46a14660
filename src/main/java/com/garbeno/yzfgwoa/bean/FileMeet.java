/*
 * Wraps a file-list response: a string errorCode and a list of Result entries. Each entry gives an
 * attachment's id, title, extension and server path, all as strings. The sample shows errorCode as
 * 200, yet the field is a String, so any check on it must compare text such as "200".
 */
package com.garbeno.yzfgwoa.bean;

import java.util.List;

public class FileMeet {

    /**
     * errorCode : 200
     * result : [{"id":"f7ca0119ad76475fa3ada43e02d84b54","attachmenttitle":"公车调度流程图.jpg","extend":".jpg","realpath":"D:/WEBSERVER/oajsgk/WEB-INF/f7ca0119ad76475fa3ada43e02d84b54.jpg"}]
     */

    private String errorCode;
    /**
     * result stays null until setResult is called, and the setter keeps the given list object
     * itself rather than a copy.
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
     * Result is a non-static inner class, so creating one by hand needs an enclosing FileMeet, as
     * in fileMeet.new Result().
     */
    public class Result {
        /**
         * id : f7ca0119ad76475fa3ada43e02d84b54
         * attachmenttitle : 公车调度流程图.jpg
         * extend : .jpg
         * realpath : D:/WEBSERVER/oajsgk/WEB-INF/f7ca0119ad76475fa3ada43e02d84b54.jpg
         */

        private String id;
        private String attachmenttitle;
        private String extend;
        private String realpath;

        public void setId(String id) {
            this.id = id;
        }
        public String getId() {
            return id;
        }

        public void setAttachmenttitle(String attachmenttitle) {
            this.attachmenttitle = attachmenttitle;
        }
        public String getAttachmenttitle() {
            return attachmenttitle;
        }

        public void setExtend(String extend) {
            this.extend = extend;
        }
        public String getExtend() {
            return extend;
        }

        public void setRealpath(String realpath) {
            this.realpath = realpath;
        }
        public String getRealpath() {
            return realpath;
        }
    }
}
