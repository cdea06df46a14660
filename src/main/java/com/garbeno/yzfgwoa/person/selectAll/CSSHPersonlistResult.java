/*
 * Holds the parsed reply of the supply type list request as a two-level tree. The tree is
 * errorCode plus a list of top-level Result nodes, each carrying its own list of Children leaf
 * nodes. Gson fills the fields by reflection straight from the JSON keys, so field names such as
 * supply_name and delete_flag must match the keys exactly, and the setters play no part in
 * parsing. SelectEXActivity checks errorCode on its own, then walks getResult() and each
 * getChildren() to build its group and child rows, reading only id and supply_name.
 */
package com.garbeno.yzfgwoa.person.selectAll;

import java.util.List;

//类似于供应商job 安全
public class CSSHPersonlistResult {

    /**
     * result : [{"id":"1","supply_name":"四级风险","delete_flag":1,"pid":0,"px":1,"isP":1,"children":[{"id":"2","supply_name":"熔化喷射装置","delete_flag":1,"pid":1,"px":1,"isP":1},{"id":"3","supply_name":"铸轧装置","delete_flag":1,"pid":1,"px":2,"isP":1},{"id":"4","supply_name":"液压启闭机","delete_flag":1,"pid":1,"px":3,"isP":1},{"id":"5","supply_name":"机械起升高度1.5米以上的机械设备","delete_flag":1,"pid":1,"px":4,"isP":1},{"id":"6","supply_name":"锻造加热炉","delete_flag":1,"pid":1,"px":5,"isP":1},{"id":"7","supply_name":"气瓶","delete_flag":1,"pid":1,"px":6,"isP":1},{"id":"8","supply_name":"正压式氧气呼吸器","delete_flag":1,"pid":1,"px":7,"isP":1},{"id":"9","supply_name":"安全自救器","delete_flag":1,"pid":1,"px":8,"isP":1},{"id":"10","supply_name":"输送机","delete_flag":1,"pid":1,"px":9,"isP":1}]},{"id":"11","supply_name":"三级风险","delete_flag":1,"pid":0,"px":2,"isP":1,"children":[{"id":"12","supply_name":"板式给料机","delete_flag":1,"pid":11,"px":1,"isP":1,"createtime":1443059309000},{"id":"13","supply_name":"振动给料机","delete_flag":1,"pid":11,"px":2,"isP":1},{"id":"14","supply_name":"带式给料机","delete_flag":1,"pid":11,"px":3,"isP":1},{"id":"15","supply_name":"电动葫芦","delete_flag":1,"pid":11,"px":4,"isP":1},{"id":"16","supply_name":"环形链斗式提升机","delete_flag":1,"pid":11,"px":5,"isP":1},{"id":"17","supply_name":"振频筛","delete_flag":1,"pid":11,"px":6,"isP":1},{"id":"18","supply_name":"切板机（电动机械式、液压式）、剪板机","delete_flag":1,"pid":11,"px":7,"isP":1},{"id":"19","supply_name":"金属丝简易升降设备","delete_flag":1,"pid":11,"px":8,"isP":1},{"id":"20","supply_name":"空压机站","delete_flag":1,"pid":11,"px":9,"isP":1},{"id":"21","supply_name":"干式除尘装置","delete_flag":1,"pid":11,"px":10,"isP":1}]}]
     * errorCode : 0
     */

    private String errorCode;
    /**
     * Top-level nodes in server order, one group row each in the activity. That code calls size()
     * on this list, so a reply with errorCode 0 needs the key present. If the key is missing, the
     * exception is caught there and ends as the error toast.
     */
    private List<Result> result;

    public void setResult(List<Result> result) {
        this.result = result;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public List<Result> getResult() {
        return result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * A top-level category. In the sample its pid is 0 and each child's pid equals this node's id.
     * The nesting itself comes only from the children array, not from pid.
     */
    public class Result {
        /**
         * id : 1
         * supply_name : 四级风险
         * delete_flag : 1
         * pid : 0
         * px : 1
         * isP : 1
         * children : [{"id":"2","supply_name":"熔化喷射装置","delete_flag":1,"pid":1,"px":1,"isP":1},{"id":"3","supply_name":"铸轧装置","delete_flag":1,"pid":1,"px":2,"isP":1},{"id":"4","supply_name":"液压启闭机","delete_flag":1,"pid":1,"px":3,"isP":1},{"id":"5","supply_name":"机械起升高度1.5米以上的机械设备","delete_flag":1,"pid":1,"px":4,"isP":1},{"id":"6","supply_name":"锻造加热炉","delete_flag":1,"pid":1,"px":5,"isP":1},{"id":"7","supply_name":"气瓶","delete_flag":1,"pid":1,"px":6,"isP":1},{"id":"8","supply_name":"正压式氧气呼吸器","delete_flag":1,"pid":1,"px":7,"isP":1},{"id":"9","supply_name":"安全自救器","delete_flag":1,"pid":1,"px":8,"isP":1},{"id":"10","supply_name":"输送机","delete_flag":1,"pid":1,"px":9,"isP":1}]
         */

        private String id;
        /**
         * Display name, copied into the activity's groupText key as the group label.
         */
        private String supply_name;
        /**
         * A JSON number, so it maps to int; a key missing from the reply leaves the default 0.
         */
        private int delete_flag;
        /**
         * Parent id as a number, while id itself is a String because the JSON quotes it. For
         * example, node "1" has children with pid 1.
         */
        private int pid;
        private int px;
        private int isP;
        private String jg;
        /**
         * Child nodes of this category. The activity calls size() on this list for every Result,
         * so each node must carry the key, even as an empty array.
         */
        private List<Children> children;

        public void setId(String id) {
            this.id = id;
        }

        public void setSupply_name(String supply_name) {
            this.supply_name = supply_name;
        }

        public void setDelete_flag(int delete_flag) {
            this.delete_flag = delete_flag;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setPx(int px) {
            this.px = px;
        }

        public void setIsP(int isP) {
            this.isP = isP;
        }

        public void setChildren(List<Children> children) {
            this.children = children;
        }

        public String getId() {
            return id;
        }

        public String getSupply_name() {
            return supply_name;
        }

        public int getDelete_flag() {
            return delete_flag;
        }

        public int getPid() {
            return pid;
        }

        public int getPx() {
            return px;
        }

        public int getIsP() {
            return isP;
        }

        public List<Children> getChildren() {
            return children;
        }
    }

    /**
     * Leaf node with the same fields as Result minus children, so the tree is exactly two levels
     * deep. The activity reads only its id and supply_name.
     */
    public class Children {
        /**
         * id : 2
         * supply_name : 熔化喷射装置
         * delete_flag : 1
         * pid : 1
         * px : 1
         * isP : 1
         */


        private String id;
        private String supply_name;
        private int delete_flag;
        private int pid;
        private int px;
        private int isP;
        /**
         * Not present in the sample JSON, so it stays null unless the reply or a caller sets it.
         */
        private String jg;

        public String getJg() {
            return jg;
        }

        public void setJg(String jg) {
            this.jg = jg;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSupply_name(String supply_name) {
            this.supply_name = supply_name;
        }

        public void setDelete_flag(int delete_flag) {
            this.delete_flag = delete_flag;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setPx(int px) {
            this.px = px;
        }

        public void setIsP(int isP) {
            this.isP = isP;
        }

        /**
         * This id is the key the activity stores in its selected set and joins into the returned
         * id string.
         */
        public String getId() {
            return id;
        }

        public String getSupply_name() {
            return supply_name;
        }

        public int getDelete_flag() {
            return delete_flag;
        }

        public int getPid() {
            return pid;
        }

        public int getPx() {
            return px;
        }

        public int getIsP() {
            return isP;
        }
    }
}
