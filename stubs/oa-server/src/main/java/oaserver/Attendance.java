// Stand-in for the app's OA server: check-in (getTime, appAttend) and the month's check-ins (getMyAttendData).
package oaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class Attendance {

    /** The office hours shown on the check-in screen: morning start and afternoon end. */
    private static final String MORNING = "08:30";
    private static final String AFTERNOON = "17:30";

    private Attendance() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        List<JSONObject> punches = new ArrayList<>();
        server.on("getTime", req -> new JSONObject().put("sw", MORNING).put("xw", AFTERNOON));
        server.on("appAttend", req -> attend(store, punches, req));
        server.on("getMyAttendData", req -> {
            JSONArray rows = new JSONArray();
            for (JSONObject p : punches) {
                if (p.getString("userid").equals(req.str("userid"))
                        && p.getString("attenddate").startsWith(req.str("date") + "-")) {
                    rows.put(p);
                }
            }
            return rows;
        });
    }

    /** One check-in a user and half day (type 0 morning, 1 afternoon), at the position the device reports. */
    private static JSONObject attend(Store store, List<JSONObject> punches, OaServer.Request req) throws Exception {
        JSONObject user = store.person(req.str("userid"));
        if (user == null) {
            throw new OaServer.Fail(1, "用户不存在");
        }
        String today = LocalDate.now().toString();
        String type = req.str("type");
        for (JSONObject p : punches) {
            if (p.getString("userid").equals(req.str("userid")) && p.getString("attenddate").equals(today)
                    && p.getString("type").equals(type)) {
                throw new OaServer.Fail(1, ("0".equals(type) ? "上午" : "下午") + "已打卡，请勿重复打卡");
            }
        }
        JSONObject dept = store.dept(req.str("departid"));
        JSONObject punch = new JSONObject().put("userid", req.str("userid")).put("type", type)
                .put("attenddate", today)
                .put("attendtime", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")))
                .put("username", user.getString("realname"))
                .put("departname", dept != null ? dept.optString("departname") : "")
                .put("jing", req.str("jing")).put("wei", req.str("wei"));
        punches.add(punch);
        return punch;
    }
}
