// Stand-in for the app's OA server: notices (通知公告), news (财政新闻) and meeting notices (会议通知).
package oaserver;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * A notice goes to the users in its "to" array; its "todo" holds those who have not read it yet. A meeting
 * notice reaches each user through a receipt {id, user, feedback}; its "todo" holds the users who have not
 * opened it yet. Neither is created through the app.
 */
final class Notices {

    private Notices() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        List<JSONObject> notices = store.areas.get("notices").records;
        List<JSONObject> news = store.areas.get("news").records;
        List<JSONObject> meetings = store.areas.get("meetings").records;
        server.on("getNoticeList", req -> {
            String user = req.str("userId", "userid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject n : notices) {
                if (Store.has(n.getJSONArray("to"), user) && n.getString("title").contains(req.str("title"))) {
                    rows.add(new JSONObject(n, new String[] {"id", "title", "content", "createtime", "type",
                            "create_name"}).put("rec_flag", Store.has(n.getJSONArray("todo"), user) ? "0" : "1"));
                }
            }
            return Store.page(rows, req);
        });
        server.on("doNoticeHZ", req -> {
            JSONObject n = Store.find(notices, "id", req.str("noticeId"));
            String user = req.str("userId", "userid");
            if (n == null || !Store.has(n.getJSONArray("to"), user)) {
                throw new OaServer.Fail(1, "通知不存在");
            }
            Store.remove(n.getJSONArray("todo"), user);
            return "";
        });
        server.on("getNewsList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject n : news) {
                if (n.getString("title").contains(req.str("title"))) {
                    rows.add(n);
                }
            }
            return Store.page(rows, req);
        });
        server.on("getMeetNoticeList", req -> {
            String user = req.str("user_id", "userid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : meetings) {
                if (m.has("days")) {
                    // Seeded relative to today, so that one meeting lies ahead and one behind on any day.
                    m.put("meet_time", LocalDate.now().plusDays(m.getInt("days")) + " " + m.getString("at"));
                }
                JSONObject receipt = Store.find(Store.list(m.getJSONArray("receipts")), "user", user);
                if (receipt != null && m.getString("meet_name").contains(req.str("meet_name"))) {
                    rows.add(new JSONObject(m, new String[] {"message_id", "meet_name", "meet_content", "meet_time",
                            "realname"}).put("id", receipt.getInt("id"))
                            .put("is_receive", Store.has(m.getJSONArray("todo"), user) ? 0 : 1)
                            .put("is_feedback", receipt.optString("feedback").isEmpty() ? 0 : 1)
                            .put("feedback", receipt.optString("feedback")));
                }
            }
            return Store.page(rows, req);
        });
        server.on("receiveMeetNotice", req -> {
            JSONObject m = Store.find(meetings, "message_id", req.str("message_id"));
            JSONObject receipt = m == null ? null : Store.find(Store.list(m.getJSONArray("receipts")), "id", req.str("id"));
            if (receipt == null) {
                throw new OaServer.Fail(1, "会议通知不存在");
            }
            Store.remove(m.getJSONArray("todo"), receipt.getString("user"));
            return m.getJSONArray("attach");
        });
        server.on("feedbackMeetNotice", req -> {
            for (JSONObject m : meetings) {
                JSONObject receipt = Store.find(Store.list(m.getJSONArray("receipts")), "id", req.str("id"));
                if (receipt != null) {
                    receipt.put("feedback", req.str("feedback"));
                    return "";
                }
            }
            throw new OaServer.Fail(1, "会议通知不存在");
        });
    }
}
