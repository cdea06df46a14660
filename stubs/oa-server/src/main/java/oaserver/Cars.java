// Stand-in for the app's OA server: car requests (用车) and their four-step approval chain.
package oaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A car request ("cars" records) goes to the applicant's department head (step 1), who picks the
 * 分管 leader (step 2); then to the checker, the 用车管理员 (step 3, shzrId); then to the 车辆管理员
 * (step 4, clglyID), who assigns driver, plate and phone. A leader's own request starts at step 2
 * with the leader picked. Each step is an examine row (status 1 waiting, 2 agreed, 3 rejected) in
 * the record's "examines"; the record's status is 1 under way, 2 passed with a car, 3 rejected.
 */
final class Cars {

    private static final String[] STEPS = {"", "部门主管审批", "分管领导审批", "审核", "派车"};
    private static final String[] EXAMINE_STATUS = {"", "待审批", "同意", "驳回"};

    private Cars() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        List<JSONObject> cars = store.areas.get("cars").records;
        for (JSONObject car : cars) {
            JSONArray att = car.optJSONArray("attList");
            for (int i = 0; att != null && i < att.length(); i++) {
                store.attachments.put(att.optJSONObject(i).optString("attach_id"), att.optJSONObject(i).optString("file"));
            }
        }
        server.on("addCar", req -> add(store, cars, req));
        server.on("myCarList", req -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject car : cars) {
                if (car.optString("user_id").equals(req.str("userid"))) {
                    mine.add(0, new JSONObject(car, new String[]{"id", "usedate", "create_time", "usereason", "status_name"}));
                }
            }
            return Store.page(mine, req);
        });
        server.on("toCarInfo", req -> info(store, car(cars, req.str("id"))));
        server.on("carExamineList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject car : cars) {
                for (JSONObject e : Store.list(car.optJSONArray("examines"))) {
                    if (e.optString("user_id").equals(req.str("userid")) && e.optString("status").equals(req.str("status"))) {
                        rows.add(0, new JSONObject(car, new String[]{"usedate", "create_time", "usereason"})
                                .put("id", e.getInt("id")).put("leave_id", car.getInt("id"))
                                .put("user_name", name(store, car.optString("user_id"))));
                    }
                }
            }
            return Store.page(rows, req);
        });
        server.on("doCarExamine", req -> examine(store, cars, req));
    }

    private static Object add(Store store, List<JSONObject> cars, OaServer.Request req) throws Exception {
        String approver = req.str("ldid");
        int step = 2;
        if (approver.isEmpty()) {
            step = 1;
            approver = store.leaderOf(req.str("depid"));
        }
        int id = 0;
        for (JSONObject car : cars) {
            id = Math.max(id, car.getInt("id"));
        }
        JSONObject car = new JSONObject(req.params, new String[]{"usereason", "usedate", "address", "passenger", "useroute"})
                .put("id", id + 1).put("user_id", req.str("userid")).put("dep_id", req.str("depid"))
                .put("create_time", Store.now()).put("examines", new JSONArray()).put("attList", new JSONArray());
        cars.add(car);
        next(cars, car, approver, step);
        return id + 1;
    }

    /** Opens the examine row of a step for its approver; the record waits for that person. */
    private static void next(List<JSONObject> cars, JSONObject car, String approver, int step) throws Exception {
        int id = 0;
        for (JSONObject c : cars) {
            for (JSONObject e : Store.list(c.optJSONArray("examines"))) {
                id = Math.max(id, e.getInt("id"));
            }
        }
        car.getJSONArray("examines").put(new JSONObject().put("id", id + 1).put("user_id", approver).put("step", step)
                .put("status", 1).put("examine_time", "").put("examine_content", ""));
        car.put("todo", new JSONArray().put(approver)).put("status", 1).put("status_name", "待" + STEPS[step]);
    }

    private static Object examine(Store store, List<JSONObject> cars, OaServer.Request req) throws Exception {
        JSONObject car = car(cars, req.str("leave_id"));
        JSONObject row = null;
        for (JSONObject e : Store.list(car.optJSONArray("examines"))) {
            row = e.optString("id").equals(req.str("id")) ? e : row;
        }
        if (row == null || row.getInt("status") != 1 || !row.optString("user_id").equals(req.str("userid"))) {
            throw new OaServer.Fail(1, "该审批不在您的待办中");
        }
        boolean agree = "2".equals(req.str("status"));
        int step = row.getInt("step");
        String approver = !agree || step == 4 ? "" : step == 1 ? req.str("user_id")
                : roleHolder(store, step == 2 ? "用车管理员" : "车辆管理员");
        if (agree && step < 4 && approver.isEmpty()) {
            throw new OaServer.Fail(1, "没有下一步的审批人");
        }
        row.put("status", agree ? 2 : 3).put("examine_content", req.str("examine_content")).put("examine_time", Store.now());
        if (approver.isEmpty()) {
            car.put("todo", new JSONArray()).put("status", agree ? 2 : 3).put("status_name", agree ? "已派车" : "已驳回");
        } else {
            next(cars, car, approver, step + 1);
        }
        if (agree && step == 4) {
            car.put("driver", req.str("driver")).put("car_num", req.str("car_num")).put("phone", req.str("phone"))
                    .put("is_sms", req.str("is_sms"));
        }
        return "";
    }

    /** The request, its history, and whom the client asks about to find the user's step. */
    private static JSONObject info(Store store, JSONObject car) throws Exception {
        JSONObject examine = new JSONObject(car.toString());
        examine.remove("examines");
        examine.remove("todo");
        JSONObject dept = store.dept(car.optString("dep_id"));
        examine.put("user_name", name(store, car.optString("user_id")))
                .put("departname", dept != null ? dept.optString("departname") : "");
        JSONArray history = new JSONArray();
        for (JSONObject e : Store.list(car.optJSONArray("examines"))) {
            history.put(new JSONObject().put("examine_time", e.optString("examine_time"))
                    .put("examine_status_name", STEPS[e.getInt("step")] + EXAMINE_STATUS[e.getInt("status")])
                    .put("examine_user_name", name(store, e.optString("user_id")))
                    .put("examine_content", e.optString("examine_content")));
        }
        return new JSONObject().put("clglyID", roleHolder(store, "车辆管理员")).put("shzrId", roleHolder(store, "用车管理员"))
                .put("fgldDeptId", Accounts.leaderDept(store, car.optString("dep_id")))
                .put("examine", examine).put("examineList", history);
    }

    private static JSONObject car(List<JSONObject> cars, String id) throws OaServer.Fail {
        JSONObject car = Store.find(cars, "id", id);
        if (car == null) {
            throw new OaServer.Fail(1, "用车申请不存在");
        }
        return car;
    }

    /** The id of the first person whose role is this one, or "". */
    private static String roleHolder(Store store, String role) {
        JSONObject p = Store.find(store.people, "rolename", role);
        return p != null ? p.optString("id") : "";
    }

    private static String name(Store store, String userid) {
        JSONObject p = store.person(userid);
        return p != null ? p.optString("realname") : "";
    }
}
