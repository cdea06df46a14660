// Stand-in for the app's OA server: mail (政务邮件) folders, reading, sending and drafts.
package oaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A mail record of the area "mail" holds id, sender, title, content, pub_time, type ("0" sent,
 * "1" draft), copies (one {lzid, userid} per recipient) and attach ({title, file} under oaserver/files/).
 * Its "todo" holds the recipients who have not read it yet: their unread folder and initCount show it.
 */
final class Mail {

    private Mail() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        List<JSONObject> mails = store.areas.get("mail").records;
        server.on("mailList", req -> {
            String user = req.str("userid", "userId");
            boolean unread = req.str("rec_flag").equals("0");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : mails) {
                JSONObject copy = Store.find(list(m.optJSONArray("copies")), "userid", user);
                if (copy != null && m.optString("type").equals("0") && unread == Store.has(m.optJSONArray("todo"), user)
                        && m.optString("title").contains(req.str("title"))) {
                    JSONObject sender = store.person(m.optString("sender"));
                    rows.add(new JSONObject().put("mailid", m.getString("id")).put("lzid", copy.getString("lzid"))
                            .put("title", m.getString("title")).put("pub_time", m.getString("pub_time"))
                            .put("realname", sender != null ? sender.optString("realname") : ""));
                }
            }
            return page(rows, req);
        });
        server.on("sendMailList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : mails) {
                if (m.optString("sender").equals(req.str("userid", "userId")) && m.optString("type").equals(req.str("type"))
                        && m.optString("title").contains(req.str("title"))) {
                    rows.add(new JSONObject().put("id", m.getString("id")).put("title", m.getString("title"))
                            .put("pub_time", m.getString("pub_time")));
                }
            }
            return page(rows, req);
        });
        server.on("mailContent", req -> {
            JSONObject m = Store.find(mails, "id", req.str("mailid"));
            if (m == null) {
                throw new OaServer.Fail(1, "邮件不存在");
            }
            // the recipient's copy (lzid) is read once opened
            JSONObject copy = Store.find(list(m.optJSONArray("copies")), "lzid", req.str("lzid"));
            if (copy != null) {
                Store.remove(m.optJSONArray("todo"), copy.getString("userid"));
            }
            JSONObject sender = store.person(m.optString("sender"));
            JSONArray attach = new JSONArray();
            for (JSONObject a : list(m.optJSONArray("attach"))) {
                attach.put(new JSONObject().put("attachmenttitle", a.getString("title"))
                        .put("attachPath", req.base + "oa/files/" + a.getString("file")));
            }
            List<String> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (JSONObject c : list(m.optJSONArray("copies"))) {
                JSONObject p = store.person(c.getString("userid"));
                ids.add(c.getString("userid"));
                names.add(p != null ? p.optString("realname") : "");
            }
            return new JSONObject().put("title", m.getString("title")).put("content", m.optString("content"))
                    .put("realname", sender != null ? sender.optString("realname") : "")
                    .put("sender_portid", m.optString("sender")).put("attach", attach)
                    .put("receiver_ids", String.join(",", ids)).put("receiver_names", String.join(",", names));
        });
        // A new mail, or the draft named by mailid: type "0" sends it, "1" keeps it as a draft.
        server.on("sendMail", req -> {
            JSONObject m = Store.find(mails, "id", req.str("mailid"));
            if (m == null || !m.optString("type").equals("1")) {
                m = new JSONObject().put("id", UUID.randomUUID().toString().replace("-", ""));
                mails.add(m);
            }
            JSONArray copies = new JSONArray();
            JSONArray todo = new JSONArray();
            for (String id : req.str("receiver_ids").split(",")) {
                if (store.person(id) == null) {
                    throw new OaServer.Fail(1, "收件人不存在");
                }
                copies.put(new JSONObject().put("lzid", UUID.randomUUID().toString().replace("-", "")).put("userid", id));
                todo.put(id);
            }
            String type = req.str("type").equals("1") ? "1" : "0";
            return m.put("sender", req.str("userid", "userId")).put("title", req.str("title"))
                    .put("content", req.str("content")).put("type", type).put("copies", copies)
                    .put("todo", type.equals("0") ? todo : new JSONArray())
                    .put("pub_time", Store.now()).getString("id");
        });
    }

    /** Newest first, rows start..end (1-based, inclusive) as the client asks. */
    private static JSONArray page(List<JSONObject> rows, OaServer.Request req) {
        rows.sort((a, b) -> b.optString("pub_time").compareTo(a.optString("pub_time")));
        return Store.page(rows, req, "start", "end");
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        return Store.list(array);
    }
}
