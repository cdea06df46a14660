// Stand-in for the app's OA server: documents (公文) — the lists, the detail, receiving, reading, forwarding,
// favourites, search and the handwritten sign-off upload.
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * A document's "steps" say who holds it: kind "dz" to forward (待转公文), "ds" to receive (待收公文), "db" to
 * read (待阅公文); "zb" and "yb" are the forwards and reads done (已办). A step's id is the lzid or ybid the
 * client sends back; zfr is who handed it on, action how; depid, where set, the one of the user's departments
 * it was given for, which the lists and the count show it under. "todo" holds the users with a step still open
 * (as "depid_userid" for a step given for one department).
 */
final class Documents {

    private static int nextId = 1;
    private static final Map<String, String> TYPES = Map.of("ds", "待收公文", "db", "待阅公文", "dz", "待转公文", "yb", "已办公文");

    private Documents() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        List<JSONObject> docs = store.areas.get("documents").records;
        try {
            for (JSONObject doc : docs) {
                todo(doc);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.on("getDsAndDbList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (String kind : new String[] {"ds", "db"}) {
                for (JSONObject doc : docs) {
                    JSONObject step = step(doc, req, kind);
                    if (step != null && matches(doc, req)) {
                        rows.add(row(doc).put("typeName", TYPES.get(kind))
                                .put(kind.equals("ds") ? "lzid" : "ybid", step.getString("id")));
                    }
                }
            }
            JSONObject out = new JSONObject().put("dsDocList", new JSONArray()).put("dbDocList", new JSONArray());
            JSONArray page = Store.page(rows, req);
            for (int i = 0; i < page.length(); i++) {
                out.getJSONArray(page.getJSONObject(i).has("lzid") ? "dsDocList" : "dbDocList").put(page.get(i));
            }
            return out;
        });
        server.on("getDocYbList", req -> list(store, req, "yb", "zb"));
        server.on("getDocDzList", req -> list(store, req, "dz"));
        server.on("getDocDetial", req -> detail(store, req));
        server.on("doGwReceive", req -> {
            JSONObject step = stepById(docs, req.str("lzid"), req.str("userId", "userid"), "ds");
            step.put("kind", "db");
            return "接收成功";
        });
        server.on("doDocYb", req -> {
            JSONObject step = stepById(docs, req.str("ybid"), req.str("userid"), "db");
            JSONObject doc = docOf(docs, step);
            done(step, "yb", req.str("blresult"));
            handOn(store, doc, req.str("userid"), req.str("blruserid") + "," + req.str("bldepid"), "ds", "阅办");
            return "阅办成功";
        });
        server.on("doDocZb", req -> {
            String user = req.str("userid");
            JSONObject doc = doc(docs, req.str("docuid"));
            JSONObject step = doc == null ? null : step(doc, user, "dz");
            if (step == null) {
                throw new OaServer.Fail(1, "该公文不在待转中");
            }
            String action = req.str("actionName");
            // 转办 hands the forwarding on; 回退 gives it back to whoever sent it; the rest send it to read,
            // 拟办 without a recipient to the office director of the sender's department.
            String to = action.equals("回退") ? step.optString("zfr") : req.str("blruserid");
            if (action.equals("拟办") && to.isEmpty()) {
                to = director(store, req.str("depid"));
            }
            done(step.put("action", action), "zb", req.str("blresult"));
            if (action.equals("拟办")) {
                // An empty opinion leaves none, so the detail answers "null" as for a document that never had one.
                doc.put("nbyj", req.str("blresult").isEmpty() ? null : req.str("blresult")).put("hwmID", to);
            }
            handOn(store, doc, user, to, action.equals("转办") || action.equals("回退") ? "dz" : "ds", action);
            return "转办成功";
        });
        server.on("docCollect", req -> {
            JSONObject doc = doc(docs, req.str("docuid"));
            if (doc == null) {
                throw new OaServer.Fail(1, "公文不存在");
            }
            JSONArray fav = favourites(doc);
            boolean add = !Store.has(fav, req.str("userid"));
            if (add) {
                fav.put(req.str("userid"));
            } else {
                Store.remove(fav, req.str("userid"));
            }
            return add ? "1" : "0";
        });
        server.on("doDocSearch", req -> {
            String user = req.str("userid", "userId");
            boolean done = req.str("stauts").equals("1");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject doc : docs) {
                String date = doc.getString("send_time").substring(0, 10);
                JSONObject step = open(doc, user, !done);
                if (step != null && matches(doc, req) && doc.getString("wh").contains(req.str("docunoJgdz"))
                        && doc.optString("level", "1").equals(req.str("doc_from").isEmpty() ? "1" : req.str("doc_from"))
                        && date.compareTo(req.str("startTime")) >= 0
                        && (req.str("endTime").isEmpty() || date.compareTo(req.str("endTime")) <= 0)) {
                    rows.add(done ? row(doc).put("bltime", step.optString("bltime"))
                            : row(doc).put("typeName", TYPES.get(step.getString("kind"))).put("ybid", step.getString("id")));
                }
            }
            return Store.page(rows, req);
        });
        server.on("getScList", req -> {
            String user = req.str("userid", "userId");
            JSONObject out = new JSONObject().put("dbDocList", new JSONArray()).put("ybDocList", new JSONArray())
                    .put("dzDocList", new JSONArray());
            for (JSONObject doc : docs) {
                if (Store.has(favourites(doc), user) && matches(doc, req)) {
                    JSONObject step = open(doc, user, true);
                    JSONObject done = open(doc, user, false);
                    String kind = step == null ? "yb" : step.getString("kind");
                    out.getJSONArray(kind.equals("dz") ? "dzDocList" : kind.equals("yb") ? "ybDocList" : "dbDocList")
                            .put(row(doc).put("typeName", TYPES.get(kind))
                                    .put("ybid", step == null ? "" : step.getString("id"))
                                    .put("swtime", step == null ? "" : step.optString("zftime"))
                                    .put("bltime", done == null ? "" : done.optString("bltime")));
                }
            }
            return out;
        });
        server.on("uploadwrite", req -> {
            store.files.put("handwrite" + req.str("writeId"), Base64.getMimeDecoder().decode(req.str("file")));
            return "上传成功";
        });
    }

    /** The user's step still to do (pending) or done, or null. */
    private static JSONObject open(JSONObject doc, String user, boolean pending) {
        for (String kind : pending ? new String[] {"ds", "db", "dz"} : new String[] {"yb", "zb"}) {
            if (step(doc, user, kind) != null) {
                return step(doc, user, kind);
            }
        }
        return null;
    }

    /** The documents where the user holds a step of one of the kinds, as list rows. */
    private static JSONArray list(Store store, OaServer.Request req, String... kinds) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject doc : store.areas.get("documents").records) {
            for (String kind : kinds) {
                JSONObject step = step(doc, req, kind);
                if (step != null && matches(doc, req)) {
                    rows.add(row(doc).put("typeName", TYPES.get(kind)).put("swtime", step.optString("zftime"))
                            .put("bltime", step.optString("bltime")));
                    break;
                }
            }
        }
        return Store.page(rows, req);
    }

    /** The 办公室主任 of the department, else its 办公室副主任; a refusal where it has neither. */
    private static String director(Store store, String depid) throws OaServer.Fail {
        for (String title : new String[] {"办公室主任", "办公室副主任"}) {
            JSONObject p = store.personIn(depid, "zw", title);
            if (p != null) {
                return p.optString("id");
            }
        }
        throw new OaServer.Fail(1, "本部门没有办公室主任");
    }

    private static JSONObject row(JSONObject doc) throws Exception {
        return new JSONObject().put("docuid", doc.getString("id")).put("title", doc.getString("title"))
                .put("attatchNums", String.valueOf(doc.getJSONArray("attachments").length()))
                .put("fwdepartname", doc.getString("sender_dep_name")).put("send_time", doc.getString("send_time"));
    }

    private static boolean matches(JSONObject doc, OaServer.Request req) {
        return doc.optString("title").contains(req.str("title"));
    }

    private static JSONObject detail(Store store, OaServer.Request req) throws Exception {
        String user = req.str("userid", "userId");
        JSONObject doc = doc(store.areas.get("documents").records, req.str("docuid"));
        if (doc == null) {
            throw new OaServer.Fail(1, "公文不存在");
        }
        JSONArray attList = new JSONArray();
        JSONArray atts = doc.getJSONArray("attachments");
        for (int i = 0; i < atts.length(); i++) {
            JSONObject a = atts.getJSONObject(i);
            attList.put(new JSONObject().put("attachmenttitle", a.getString("title"))
                    .put("attachPath", req.base + "oa/attach/" + a.getString("id")));
        }
        JSONArray yb = new JSONArray();
        JSONArray zb = new JSONArray();
        String action = "";
        JSONArray steps = doc.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject s = steps.getJSONObject(i);
            String kind = s.getString("kind");
            if (s.getString("userid").equals(user)) {
                action = s.optString("action");
            }
            (kind.equals("dz") || kind.equals("zb") ? zb : yb).put(new JSONObject()
                    .put("actionlxName", s.optString("action")).put("blruserName", name(store, s.getString("userid")))
                    .put("blresult", s.optString("blresult")).put("bltime", s.optString("bltime"))
                    .put("ybtype", String.valueOf(kind.equals("yb") || kind.equals("zb")))
                    .put("ybtypeName", s.optString("action")).put("zftime", s.optString("zftime"))
                    .put("zfruserName", name(store, s.optString("zfr"))));
        }
        JSONObject d = new JSONObject(doc, new String[] {"id", "title", "wh", "docBody", "send_time",
                "sender_dep_name", "gwBodyPath", "gwBodyPrefix"})
                .put("nbyj", doc.optString("nbyj", "null")).put("hwmID", doc.optString("hwmID"))
                .put("actionName", action).put("isFavorite", Store.has(favourites(doc), user) ? "1" : "0")
                .put("attList", attList);
        return new JSONObject().put("doc", d).put("ybList", yb).put("zbList", zb);
    }

    /**
     * Gives the document to each person the ids name: "dept_person" pairs, people, or whole departments; a pair's
     * or a whole department's department, where it is one of the person's, is the step's depid.
     */
    private static void handOn(Store store, JSONObject doc, String from, String ids, String kind, String action)
            throws Exception {
        for (String id : ids.split(",")) {
            String dept = id.replaceAll("_.*", "").trim();
            id = id.substring(id.lastIndexOf('_') + 1).trim();
            for (JSONObject p : store.people) {
                if (!id.isEmpty() && (p.getString("id").equals(id) || store.deptIds(p).contains(id))
                        && step(doc, p.getString("id"), kind) == null) {
                    doc.getJSONArray("steps").put(new JSONObject().put("id", "lz" + nextId++)
                            .put("userid", p.getString("id")).put("kind", kind).put("zfr", from)
                            .put("zftime", Store.now()).put("action", action)
                            .put("depid", store.deptIds(p).contains(dept) ? dept : null));
                }
            }
        }
        todo(doc);
    }

    private static void done(JSONObject step, String kind, String blresult) throws Exception {
        step.put("kind", kind).put("blresult", blresult).put("bltime", Store.now());
    }

    /** Recomputes who the document waits for, which initCount counts. */
    private static void todo(JSONObject doc) throws JSONException {
        JSONArray todo = new JSONArray();
        JSONArray steps = doc.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject s = steps.getJSONObject(i);
            String who = s.has("depid") ? s.getString("depid") + "_" + s.getString("userid") : s.getString("userid");
            if ("ds db dz".contains(s.getString("kind")) && !Store.has(todo, who)) {
                todo.put(who);
            }
        }
        doc.put("todo", todo);
    }

    private static JSONObject step(JSONObject doc, String user, String kind) {
        JSONArray steps = doc.optJSONArray("steps");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject s = steps.optJSONObject(i);
            if (s.optString("userid").equals(user) && s.optString("kind").equals(kind)) {
                return s;
            }
        }
        return null;
    }

    /** The user's step of that kind, unless it was given for another department than the one he logged in for. */
    private static JSONObject step(JSONObject doc, OaServer.Request req, String kind) {
        JSONObject s = step(doc, req.str("userid", "userId"), kind);
        return s != null && s.optString("depid", req.str("depid")).equals(req.str("depid")) ? s : null;
    }

    /** The user's open step of that id, or a refusal. */
    private static JSONObject stepById(List<JSONObject> docs, String id, String user, String kind) throws Exception {
        for (JSONObject doc : docs) {
            JSONObject s = Store.find(Store.list(doc.getJSONArray("steps")), "id", id);
            if (s != null && s.getString("userid").equals(user) && s.getString("kind").equals(kind)) {
                return s;
            }
        }
        throw new OaServer.Fail(1, "该公文已处理或不属于当前用户");
    }

    private static JSONObject docOf(List<JSONObject> docs, JSONObject step) throws Exception {
        for (JSONObject doc : docs) {
            JSONArray steps = doc.getJSONArray("steps");
            for (int i = 0; i < steps.length(); i++) {
                if (steps.get(i) == step) {
                    return doc;
                }
            }
        }
        return null;
    }

    static JSONObject doc(List<JSONObject> docs, String id) {
        return Store.find(docs, "id", id);
    }

    static JSONArray favourites(JSONObject doc) throws Exception {
        if (!doc.has("favourites")) {
            doc.put("favourites", new JSONArray());
        }
        return doc.getJSONArray("favourites");
    }

    private static String name(Store store, String userid) {
        JSONObject p = store.person(userid);
        return p == null ? "" : p.optString("realname");
    }
}
