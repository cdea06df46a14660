// Stand-in for the app's OA server: the home screen's badge counts (initCount).
package oaserver;

import org.json.JSONObject;

final class Counts {

    /** Reply key to the area whose pending records it counts. */
    private static final String[][] KEYS = {{"gwTotal", "documents"}, {"noticeTotal", "notices"},
            {"mailTotal", "mail"}, {"mealtotal", "meals"}, {"cartotal", "cars"}, {"leavetotal", "leaves"},
            {"cctotal", "trips"}, {"supplytotal", "supplies"}, {"meettotal", "meetings"},
            {"toApproveNum", "bookings"}};

    private Counts() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        server.on("initCount", req -> {
            String userid = req.str("userid", "userId");
            JSONObject result = new JSONObject();
            for (String[] k : KEYS) {
                result.put(k[0], String.valueOf(store.areas.get(k[1]).pending(userid, req.str("depid"))));
            }
            return result;
        });
    }
}
