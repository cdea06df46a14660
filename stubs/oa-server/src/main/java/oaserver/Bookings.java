// Stand-in for the app's OA server: meeting-room bookings (会议室管理), their calendar and their approval.
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A booking waits (flag 0) for the 会议室管理员, who are its "todo", until one agrees (1) or refuses (2) it
 * with a reason. A room is taken at a time by any booking of it there that was not refused.
 */
final class Bookings {

    /** The keys of a booking the app reads (MeetingApprove.resultMeet). */
    private static final String[] KEYS = {"uid", "roomid", "roomname", "usedate", "starttime", "endtime",
            "realname", "departname", "reason", "flag", "unreason"};

    private Bookings() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        List<JSONObject> rooms = store.areas.get("rooms").records;
        List<JSONObject> bookings = store.areas.get("bookings").records;
        try {
            for (JSONObject b : bookings) {
                // Seeded relative to the day the server starts.
                b.put("usedate", LocalDate.now().plusDays(b.getInt("days")).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.on("getMeetroom", req -> new JSONObject().put("meetList", Store.page(rooms, req)));
        server.on("addMeet", req -> {
            JSONObject room = Store.find(rooms, "id", req.str("meetRoom"));
            JSONObject user = store.person(req.str("userid"));
            JSONObject dept = store.dept(req.str("departid"));
            if (room == null || user == null) {
                throw new OaServer.Fail(2, "会议室或申请人不存在");
            }
            String date = LocalDate.parse(req.str("useDate"), DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
            for (JSONObject b : bookings) {
                if (b.getString("roomid").equals(room.getString("id")) && b.getString("usedate").equals(date)
                        && b.getInt("flag") != 2 && b.getString("starttime").compareTo(req.str("timeEnd")) < 0
                        && req.str("timeStart").compareTo(b.getString("endtime")) < 0) {
                    throw new OaServer.Fail(1, "该时间段会议室已被使用");
                }
            }
            JSONArray admins = new JSONArray();
            for (JSONObject p : store.people) {
                if (p.optString("rolename").contains("会议室管理员")) {
                    admins.put(p.getString("id"));
                }
            }
            bookings.add(new JSONObject().put("uid", bookings.size() + 1).put("roomid", room.getString("id"))
                    .put("roomname", room.getString("roomname")).put("usedate", date)
                    .put("starttime", req.str("timeStart")).put("endtime", req.str("timeEnd"))
                    .put("userid", user.getString("id")).put("realname", user.getString("realname"))
                    .put("departname", dept != null ? dept.getString("departname") : "")
                    .put("reason", req.str("roomReason")).put("flag", 0).put("unreason", "").put("todo", admins));
            return "";
        });
        server.on("getMyUse", req -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject b : bookings) {
                if (b.getString("userid").equals(req.str("userid"))) {
                    mine.add(0, b);
                }
            }
            return new JSONObject().put("total", mine.size()).put("rows", Store.page(rows(mine, KEYS), req));
        });
        server.on("getMeetCalendar", req -> {
            Map<String, JSONArray> days = new TreeMap<>();
            for (JSONObject b : sorted(bookings)) {
                if (b.getString("usedate").startsWith(req.str("date") + "-")) {
                    days.computeIfAbsent(b.getString("usedate"), d -> new JSONArray()).put(b.getString("starttime")
                            + "-" + b.getString("endtime") + " " + b.getString("roomname") + " "
                            + b.getString("realname") + " " + new String[] {"待批准", "同意", "不同意"}[b.getInt("flag")]);
                }
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<String, JSONArray> day : days.entrySet()) {
                out.put(new JSONObject().put("date", day.getKey()).put("content", day.getValue()));
            }
            return out;
        });
        server.on("getMeetExamine", req -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject b : sorted(bookings)) {
                if (b.optString("flag").equals(req.str("flag"))) {
                    found.add(b);
                }
            }
            // The app reads this reply's total and rows at its top level.
            return new OaServer.TopLevel(new JSONObject().put("total", found.size())
                    .put("rows", Store.page(rows(found, KEYS), req)));
        });
        server.on("agreeMeet", req -> {
            JSONObject b = Store.find(bookings, "uid", req.str("uid"));
            if (b == null) {
                throw new OaServer.Fail(2, "申请不存在");
            }
            b.put("flag", Integer.parseInt(req.str("flag"))).put("unreason", req.str("unreason"))
                    .put("todo", new JSONArray());
            return "";
        });
    }

    /** Bookings by date and start time. */
    private static List<JSONObject> sorted(List<JSONObject> bookings) {
        List<JSONObject> out = new ArrayList<>(bookings);
        out.sort(Comparator.comparing(b -> b.optString("usedate") + b.optString("starttime")));
        return out;
    }

    /** Copies of the records with only the given keys. */
    private static List<JSONObject> rows(List<JSONObject> records, String[] keys) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records) {
            out.add(new JSONObject(r, keys));
        }
        return out;
    }
}
