// Stand-in for the app's OA server: login, the address-book sync (update) and the update check (appSession).
package oaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class Accounts {

    /** The person keys the address-book sync hands out (never the password or the role). */
    private static final String[] PERSON_KEYS = {"id", "org_id", "realname", "mobilePhone", "officePhone",
            "account", "mobilePhone2", "dh1", "dh2", "homePhone", "zw", "px"};

    private Accounts() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        server.on("login", req -> login(store, req));
        server.on("update", req -> update(store, req));
        server.on("appSession", req -> new JSONObject()
                .put("appbbh", store.app.getString("appbbh"))
                .put("appPath", req.base + "oa/files/" + store.app.getString("file")));
    }

    /** Checks account and password; the result holds the user's rights, menus and departments. */
    private static JSONObject login(Store store, OaServer.Request req) throws Exception {
        JSONObject user = Store.find(store.people, "account", req.str("username"));
        if (user == null || !user.optString("password").equals(req.str("password"))) {
            throw new OaServer.Fail(1, "用户名或密码错误");
        }
        JSONArray depinfo = new JSONArray();
        for (String id : store.deptIds(user)) {
            JSONObject dept = store.dept(id);
            depinfo.put(new JSONObject().put("departid", id)
                    .put("departname", dept != null ? dept.optString("departname") : ""));
        }
        return new JSONObject()
                .put("userid", user.getString("id"))
                .put("ifGusPwd", user.optString("ifGusPwd", "0"))
                .put("gusturePwd", user.optString("gusturePwd"))
                .put("isrz", user.optString("isrz", "0"))
                .put("fgldDeptID", leaderDept(store, store.deptIds(user).get(0)))
                .put("menuhave", menu(store, user, "menuhave", req.str("defaultmenuhave")))
                .put("menuother", menu(store, user, "menuother", req.str("defaultmenuother")))
                .put("depinfo", depinfo);
    }

    /** The user's own menu, else the seed's, else the default the client sends. */
    private static String menu(Store store, JSONObject user, String key, String clientDefault) {
        String menu = user.optString(key, store.menus.optString(key));
        return menu.isEmpty() ? clientDefault : menu;
    }

    /** The 分管领导 department (org_type 4) of the group the department belongs to, or "". */
    static String leaderDept(Store store, String deptId) {
        JSONObject dept = store.dept(deptId);
        for (JSONObject d : store.depts) {
            if (dept != null && d.optString("parentdepartid").equals(dept.optString("parentdepartid"))
                    && d.optString("org_type").equals("4")) {
                return d.optString("id");
            }
        }
        return "";
    }

    /** The whole directory, and the name, role and id of the user asking. */
    private static JSONObject update(Store store, OaServer.Request req) throws Exception {
        JSONObject user = store.person(req.str("userid", "userId"));
        if (user == null) {
            throw new OaServer.Fail(1, "用户不存在");
        }
        JSONArray people = new JSONArray();
        for (JSONObject p : store.people) {
            people.put(new JSONObject(p, PERSON_KEYS));
            // A person who also belongs to other departments is listed once under each.
            String home = store.deptOf(p.optString("org_id"));
            for (String id : store.deptIds(p)) {
                if (!id.equals(home)) {
                    people.put(new JSONObject(p, PERSON_KEYS).put("org_id", id));
                }
            }
        }
        return new JSONObject()
                .put("nameAndDept", new JSONObject()
                        .put("realname", user.getString("realname"))
                        .put("rolename", user.optString("rolename"))
                        .put("portid", user.getString("id")))
                .put("deptlevone", array(store.groups))
                .put("deptlevtwo", array(store.depts))
                .put("bmks", array(store.sections))
                .put("person", people);
    }

    private static JSONArray array(List<JSONObject> rows) {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            out.put(row);
        }
        return out;
    }
}
