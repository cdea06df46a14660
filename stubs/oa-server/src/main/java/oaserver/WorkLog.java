// Stand-in for the app's OA server: the work log (mGetDailySelf, mInsertDaily, mGetDailyDetail, mUpdateDaily),
// one entry a user and day with a morning and an afternoon half.
package oaserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class WorkLog {

    private WorkLog() {
    }

    static void register(OaServer server) {
        List<JSONObject> entries = new ArrayList<>();
        server.on("mGetDailySelf", req -> {
            List<JSONObject> month = new ArrayList<>();
            for (JSONObject e : entries) {
                if (e.getString("userid").equals(req.str("userid"))
                        && e.getString("add_day").startsWith(req.str("daily_month") + "-")) {
                    month.add(e);
                }
            }
            month.sort(Comparator.comparing((JSONObject e) -> e.optString("add_day")).reversed());
            return Store.page(month, req);
        });
        server.on("mInsertDaily", req -> {
            JSONObject entry = null;
            for (JSONObject e : entries) {
                if (e.getString("userid").equals(req.str("userid")) && e.getString("add_day").equals(req.str("add_day"))) {
                    entry = e;
                }
            }
            if (entry == null) {
                entry = new JSONObject().put("dailyid", entries.size() + 1).put("userid", req.str("userid"))
                        .put("add_day", req.str("add_day")).put("amContent", "").put("pmContent", "").put("pic", "");
                entries.add(entry);
            }
            // The app sends one half and leaves the other empty: the half written merges into the day's entry.
            for (String half : new String[] {"amContent", "pmContent"}) {
                if (!req.str(half).isEmpty()) {
                    entry.put(half, req.str(half));
                }
            }
            return entry;
        });
        server.on("mGetDailyDetail", req -> entry(entries, req));
        server.on("mUpdateDaily", req -> entry(entries, req)
                .put("amContent", req.str("amContent")).put("pmContent", req.str("pmContent")));
    }

    /** The user's own entry the request's dailyid names. */
    private static JSONObject entry(List<JSONObject> entries, OaServer.Request req) throws OaServer.Fail {
        for (JSONObject e : entries) {
            if (e.optString("dailyid").equals(req.str("dailyid")) && e.optString("userid").equals(req.str("userid"))) {
                return e;
            }
        }
        throw new OaServer.Fail(1301, "日志不存在");
    }
}
