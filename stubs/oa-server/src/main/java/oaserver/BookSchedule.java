// Stand-in for the app's OA server: the journal's pages (getBookList) and the personal schedule
// (getScheduleCalendar), from the seed's "journal" and "schedules" records.
package oaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

final class BookSchedule {

    private BookSchedule() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        // The pages in order, each with the address of its image under /oa/files/.
        server.on("getBookList", req -> {
            JSONArray pages = new JSONArray();
            for (JSONObject page : store.areas.get("journal").records) {
                pages.put(new JSONObject().put("page", page.getString("page"))
                        .put("imgPath", req.base + "oa/files/" + page.getString("file")));
            }
            return pages;
        });
        // The user's entries of one month ("yyyy-MM"), one element a day: {date, content:[entries]}.
        server.on("getScheduleCalendar", req -> {
            Map<String, JSONArray> days = new TreeMap<>();
            for (JSONObject entry : store.areas.get("schedules").records) {
                String date = entry.getString("date");
                if (entry.getString("userid").equals(req.str("userid", "userId"))
                        && date.startsWith(req.str("date") + "-")) {
                    days.computeIfAbsent(date, d -> new JSONArray()).put(entry.getString("content"));
                }
            }
            JSONArray result = new JSONArray();
            for (Map.Entry<String, JSONArray> day : days.entrySet()) {
                result.put(new JSONObject().put("date", day.getKey()).put("content", day.getValue()));
            }
            return result;
        });
    }
}
