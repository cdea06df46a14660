// Stand-in for the app's OA server: requests with approval (leave and trips, dinner, supplies) and their type lists.
package oaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request is a record of its area with one examine row per approver: the first goes to the leader
 * the applicant picked (ldid), else to the leader (部门主管) of the applicant's department. Agreeing
 * with a next person opens a row for that person; agreeing without one passes the request, rejecting
 * ends it. The record's "todo" holds whoever has a pending row, which initCount counts.
 */
final class Requests {

    private static final String[] STATUS = {"", "审批中", "已通过", "已驳回"};
    private static final String[] EXAMINE_STATUS = {"", "待审批", "同意", "驳回"};

    private final Store store;
    /** Ids of records and examine rows alike, unique across the areas. */
    private int nextId = 1;

    private Requests(Store store) {
        this.store = store;
    }

    /** The areas one kind of request lives in, and how a new request picks its area. */
    private interface Kind {
        List<Area> areas();

        Area areaFor(OaServer.Request req) throws Exception;
    }

    static void register(OaServer server) {
        Requests r = new Requests(server.store);
        Area leaves = server.store.areas.get("leaves");
        Area trips = server.store.areas.get("trips");
        // Leave (type 1) and trips (type 2) share the methods; the leader forms send no type, so it
        // then follows from the leave type picked.
        Kind leave = new Kind() {
            public List<Area> areas() {
                return List.of(leaves, trips);
            }

            public Area areaFor(OaServer.Request req) throws Exception {
                String type = req.str("type");
                JSONObject lt = r.leaveType(req.str("l_type"));
                if (type.isEmpty() && lt != null) {
                    type = lt.optString("type");
                }
                return type.equals("2") ? trips : leaves;
            }
        };
        server.on("getLeaveTypeList", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : Store.list(server.store.seed.optJSONArray("leavetypes"))) {
                if (t.optString("type").equals(req.str("type"))) {
                    out.put(t);
                }
            }
            return out;
        });
        r.flow(server, leave, "addLeave", "myLeaveList", "leaveExamineList", "toLeaveInfo", "toLeaveExamine",
                "doLeaveExamine", req -> {
                    if (req.str("end_time").compareTo(req.str("start_time")) < 0) {
                        throw new OaServer.Fail(1, "返回时间不能早于离开时间");
                    }
                    JSONObject lt = r.leaveType(req.str("l_type"));
                    return new JSONObject().put("title", req.str("title"))
                            .put("start_time", req.str("start_time")).put("end_time", req.str("end_time"))
                            .put("l_type", req.str("l_type"))
                            .put("l_type_name", lt != null ? lt.optString("type_name") : "");
                });
        r.flow(server, single(server.store.areas.get("meals")), "addMeal", "myMealList", "mealExamineList",
                "toMealInfo", "toMealExamine", "doMealExamine", req -> new JSONObject(req.params,
                        new String[] {"yc_reason", "l_depart", "l_person", "bz", "use_time"}));
        r.flow(server, single(server.store.areas.get("supplies")), "addSupply", "mySupplyList", "supplyExamineList",
                "toSupplyInfo", null, "doSupplyExamine", req -> new JSONObject(req.params,
                        new String[] {"supply", "supplynum", "supplyvalue"}));
        server.on("getSupplyTypeList", req -> server.store.seed.optJSONArray("supplytypes"));
    }

    private static Kind single(Area area) {
        return new Kind() {
            public List<Area> areas() {
                return List.of(area);
            }

            public Area areaFor(OaServer.Request req) {
                return area;
            }
        };
    }

    private JSONObject leaveType(String value) throws Exception {
        return Store.find(Store.list(store.seed.optJSONArray("leavetypes")), "type_value", value);
    }

    /** Builds a new request's own fields from the apply call's params. */
    private interface Fields {
        JSONObject of(OaServer.Request req) throws Exception;
    }

    /** The six methods of one kind of request: apply, my list, approver list, view, view to approve, approve. */
    private void flow(OaServer server, Kind kind, String add, String myList, String examineList, String info,
                      String toExamine, String doExamine, Fields fields) {
        server.on(add, req -> {
            Area area = kind.areaFor(req);
            JSONObject record = fields.of(req);
            JSONObject applicant = person(req.str("userid"));
            String approver = req.str("ldid");
            if (approver.isEmpty()) {
                approver = store.leaderOf(req.str("depid"));
            } else {
                person(approver);
            }
            record.put("id", nextId++).put("userid", req.str("userid"))
                    .put("user_name", applicant.optString("realname")).put("depid", req.str("depid"))
                    .put("create_time", Store.now()).put("examines", new JSONArray());
            open(record, approver);
            area.records.add(record);
            return "";
        });
        server.on(myList, req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Area area : areasOf(kind, req)) {
                for (JSONObject record : area.records) {
                    if (record.optString("userid").equals(req.str("userid"))) {
                        rows.add(shown(record));
                    }
                }
            }
            return page(rows, req);
        });
        server.on(examineList, req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Area area : areasOf(kind, req)) {
                for (JSONObject record : area.records) {
                    JSONArray examines = record.getJSONArray("examines");
                    for (int i = 0; i < examines.length(); i++) {
                        JSONObject e = examines.getJSONObject(i);
                        if (e.optString("userid").equals(req.str("userid"))
                                && String.valueOf(e.getInt("status")).equals(req.str("status"))) {
                            rows.add(shown(record).put("id", e.getInt("id")).put("leave_id", record.getInt("id")));
                        }
                    }
                }
            }
            return page(rows, req);
        });
        server.on(info, req -> details(find(kind, req.params.getInt("id"), false)));
        if (toExamine != null) {
            server.on(toExamine, req -> details(find(kind, req.params.getInt("id"), true)));
        }
        server.on(doExamine, req -> {
            JSONObject record = find(kind, req.params.getInt("leave_id"), false);
            JSONObject row = examine(record, req.params.getInt("id"));
            int status = req.params.getInt("examine_status");
            if (row == null || row.getInt("status") != 1) {
                throw new OaServer.Fail(1, "该审批已处理");
            }
            if (status != 2 && status != 3) {
                throw new OaServer.Fail(1, "审批状态无效");
            }
            String next = status == 2 ? req.str("userid") : "";
            if (!next.isEmpty()) {
                person(next);
            }
            row.put("status", status).put("content", req.str("examine_content")).put("time", Store.now());
            record.put("todo", new JSONArray());
            if (next.isEmpty()) {
                record.put("status", status);
            } else {
                open(record, next);
            }
            return "";
        });
    }

    /** Opens a pending examine row for the approver; the request waits for that person. */
    private void open(JSONObject record, String approver) throws Exception {
        record.getJSONArray("examines").put(new JSONObject().put("id", nextId++).put("userid", approver)
                .put("user_name", person(approver).optString("realname")).put("status", 1)
                .put("content", "").put("time", ""));
        record.put("status", 1).put("todo", new JSONArray().put(approver));
    }

    private JSONObject person(String id) throws OaServer.Fail {
        JSONObject p = store.person(id);
        if (p == null) {
            throw new OaServer.Fail(1, "用户不存在");
        }
        return p;
    }

    /** The areas a list call reads: the one its type names, else all of the kind's. */
    private static List<Area> areasOf(Kind kind, OaServer.Request req) throws Exception {
        return req.params.has("type") ? List.of(kind.areaFor(req)) : kind.areas();
    }

    /** A record by its id, or (byExamine) by the id of one of its examine rows. */
    private static JSONObject find(Kind kind, int id, boolean byExamine) throws Exception {
        for (Area area : kind.areas()) {
            for (JSONObject record : area.records) {
                if (byExamine ? examine(record, id) != null : record.getInt("id") == id) {
                    return record;
                }
            }
        }
        throw new OaServer.Fail(1, "申请不存在");
    }

    private static JSONObject examine(JSONObject record, int id) throws Exception {
        JSONArray examines = record.getJSONArray("examines");
        for (int i = 0; i < examines.length(); i++) {
            if (examines.getJSONObject(i).getInt("id") == id) {
                return examines.getJSONObject(i);
            }
        }
        return null;
    }

    /** The record as the lists and views show it: its fields and status name, without the examine rows. */
    private static JSONObject shown(JSONObject record) throws Exception {
        JSONObject out = new JSONObject(record.toString());
        out.remove("examines");
        out.remove("todo");
        return out.put("status_name", STATUS[record.getInt("status")]);
    }

    /** {examine: the request, examineList: its approval history in order}. */
    private static JSONObject details(JSONObject record) throws Exception {
        JSONArray history = new JSONArray();
        JSONArray examines = record.getJSONArray("examines");
        for (int i = 0; i < examines.length(); i++) {
            JSONObject e = examines.getJSONObject(i);
            history.put(new JSONObject().put("examine_user_name", e.getString("user_name"))
                    .put("examine_status_name", EXAMINE_STATUS[e.getInt("status")])
                    .put("examine_time", e.getString("time")).put("examine_content", e.getString("content")));
        }
        return new JSONObject().put("examine", shown(record)).put("examineList", history);
    }

    /** Rows sRow..eRow (1-based, inclusive), newest first. */
    private static JSONArray page(List<JSONObject> rows, OaServer.Request req) {
        List<JSONObject> newest = new ArrayList<>(rows);
        Collections.reverse(newest);
        return Store.page(newest, req);
    }
}
