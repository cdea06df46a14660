// Stand-in for the app's OA server: the records of one area (documents, notices, leaves...).
package oaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A record is pending for the users whose ids its "todo" array holds: a document to handle, a notice
 * or mail not yet read, a request waiting for its approver. Reading or handling it takes the user out. An entry
 * "depid_userid" waits for the user only under that department, the one he logged in for.
 */
final class Area {

    final List<JSONObject> records;

    Area(List<JSONObject> records) {
        this.records = records;
    }

    int pending(String userid, String depid) {
        int n = 0;
        for (JSONObject record : records) {
            JSONArray todo = record.optJSONArray("todo");
            if (Store.has(todo, userid) || Store.has(todo, depid + "_" + userid)) {
                n++;
            }
        }
        return n;
    }
}
