// Stand-in for the app's OA server: the settings' passwords, the gesture password (updatePwd) and the
// login password (updateLoginPwd), stored on the person so that the next login checks or hands them back.
package oaserver;

import org.json.JSONObject;

final class Passwords {

    private Passwords() {
    }

    static void register(OaServer server) {
        Store store = server.store;
        server.on("updatePwd", req -> {
            String on = req.str("ifGusPwd");
            user(store, req).put("ifGusPwd", on).put("gusturePwd", on.equals("1") ? req.str("gusturePwd") : "");
            return "修改成功";
        });
        server.on("updateLoginPwd", req -> {
            JSONObject user = user(store, req);
            if (!user.optString("password").equals(req.str("oldPwd"))) {
                throw new OaServer.Fail(1, "原密码错误");
            }
            user.put("password", req.str("newPwd"));
            return "修改成功";
        });
    }

    private static JSONObject user(Store store, OaServer.Request req) throws OaServer.Fail {
        JSONObject user = store.person(req.str("userid", "userId"));
        if (user == null) {
            throw new OaServer.Fail(1, "用户不存在");
        }
        return user;
    }
}
