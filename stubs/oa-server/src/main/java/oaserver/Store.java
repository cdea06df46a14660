// Stand-in for the app's OA server: its in-memory state, seeded from oaserver/seed.json on the class path.
package oaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The organisation (groups, departments, sections, people with accounts and roles), the per-area
 * records the methods work on, and the files the server hands out.
 */
final class Store {

    /** The areas initCount counts in; each holds the records of one kind. */
    static final String[] AREAS = {"documents", "notices", "mail", "meals", "cars", "leaves", "trips",
            "supplies", "meetings", "bookings", "journal", "schedules", "news", "rooms"};

    /** Release on offer to the update check: appbbh (version number) and file (under oaserver/files/). */
    final JSONObject app;
    /** Menus of a user whose record has none: menuhave, menuother. */
    final JSONObject menus;
    /** The whole seed, for the lists one area reads alone (leave types...). */
    final JSONObject seed;
    final List<JSONObject> groups;
    final List<JSONObject> depts;
    final List<JSONObject> sections;
    final List<JSONObject> people;
    final Map<String, Area> areas = new LinkedHashMap<>();
    /** Files added at run time, by name; the seeded ones come from the class path. */
    final Map<String, byte[]> files = new HashMap<>();
    /** Attachment id to file name. */
    final Map<String, String> attachments = new HashMap<>();

    private Store(JSONObject seed) throws JSONException {
        app = seed.getJSONObject("app");
        menus = seed.getJSONObject("menus");
        this.seed = seed;
        groups = list(seed.optJSONArray("deptlevone"));
        depts = list(seed.optJSONArray("deptlevtwo"));
        sections = list(seed.optJSONArray("bmks"));
        people = list(seed.optJSONArray("person"));
        for (String name : AREAS) {
            areas.put(name, new Area(list(seed.optJSONArray(name))));
        }
        for (JSONObject a : list(seed.optJSONArray("attachments"))) {
            attachments.put(a.getString("id"), a.getString("file"));
        }
    }

    static Store seed() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/oaserver/seed.json")) {
            if (in == null) {
                throw new IOException("oaserver/seed.json is not on the class path");
            }
            return new Store(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad oaserver/seed.json: " + e.getMessage(), e);
        }
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) {
            if (row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The time of day as the records keep it. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Whether a JSON array (which may be missing) holds the value. */
    static boolean has(JSONArray values, String value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Takes the value out of a JSON array (which may be missing) wherever it stands. */
    static void remove(JSONArray values, String value) {
        for (int i = values == null ? -1 : values.length() - 1; i >= 0; i--) {
            if (values.optString(i).equals(value)) {
                values.remove(i);
            }
        }
    }

    /** Rows sRow..eRow of a list, 1-based and inclusive, as the app's lists page. */
    static JSONArray page(List<JSONObject> rows, OaServer.Request req) {
        return page(rows, req, "sRow", "eRow");
    }

    /** Rows from..to of a list, 1-based and inclusive, under the names the caller pages by. */
    static JSONArray page(List<JSONObject> rows, OaServer.Request req, String fromKey, String toKey) {
        JSONArray out = new JSONArray();
        int to = Math.min(req.params.optInt(toKey, rows.size()), rows.size());
        for (int i = Math.max(req.params.optInt(fromKey, 1), 1) - 1; i < to; i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    JSONObject person(String id) {
        return find(people, "id", id);
    }

    JSONObject dept(String id) {
        return find(depts, "id", id);
    }

    /** The department a person's org_id names: the department itself, or a section's department. */
    String deptOf(String orgId) {
        JSONObject section = find(sections, "id", orgId);
        return section != null ? section.optString("parentdepartid") : orgId;
    }

    /** The departments a person may log in for: depinfo in the seed, else the one org_id lies in. */
    List<String> deptIds(JSONObject person) {
        List<String> ids = new ArrayList<>();
        JSONArray depinfo = person.optJSONArray("depinfo");
        for (int i = 0; depinfo != null && i < depinfo.length(); i++) {
            ids.add(depinfo.optString(i));
        }
        if (ids.isEmpty()) {
            ids.add(deptOf(person.optString("org_id")));
        }
        return ids;
    }

    /** The first person of the department whose field (rolename, zw) holds the text, or null. */
    JSONObject personIn(String depid, String field, String text) {
        for (JSONObject p : people) {
            if (p.optString(field).contains(text) && deptIds(p).contains(depid)) {
                return p;
            }
        }
        return null;
    }

    /** The 部门主管 of a department; 1222 when it has none. */
    String leaderOf(String depid) throws OaServer.Fail {
        JSONObject p = personIn(depid, "rolename", "部门主管");
        if (p == null) {
            throw new OaServer.Fail(1222, "当前部门没有部门领导");
        }
        return p.optString("id");
    }

    byte[] file(String name) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("..")) {
            return null;
        }
        if (files.containsKey(name)) {
            return files.get(name);
        }
        try (InputStream in = Store.class.getResourceAsStream("/oaserver/files/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    byte[] attachment(String id) throws IOException {
        String name = attachments.get(id);
        return name == null ? null : file(name);
    }
}
