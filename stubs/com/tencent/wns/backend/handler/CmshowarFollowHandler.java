/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_follow.follow, following (op 1) and
 * unfollowing (op 2) a user. Who follows whom is kept in the store's table "follow" under
 * "<follower>-><followed>". The reply's status is 1 following, 2 following each other, 3 not
 * following, 4 not following but followed by the other.
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

public class CmshowarFollowHandler implements CommandHandler {

    public static final String TABLE = "follow";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        if (!"follow".equals(call.method)) {
            throw new BackendException(404, "no method " + call.cmd);
        }
        JSONObject req = new JSONObject(new String(call.body, UTF8));
        String target = req.optString("uid");
        int op = req.optInt("op");
        if (target.isEmpty() || target.equals(call.uid) || (op != 1 && op != 2)) {
            throw new BackendException(400, "invalid follow request");
        }
        Map<String, Object> follows = call.store.table(TABLE);
        if (op == 1) {
            follows.put(call.uid + "->" + target, Boolean.TRUE);
        } else {
            follows.remove(call.uid + "->" + target);
        }
        countFans(call, follows, target);
        return new JSONObject().put("ret", 0).put("data", new JSONObject().put("status", status(follows, call.uid, target)))
                .toString().getBytes(UTF8);
    }

    /** Keeps followInfo.fansNum of the followed user's profile (table "userinfo") up to date. */
    private static void countFans(BackendCall call, Map<String, Object> follows, String target) throws Exception {
        Map<String, Object> profiles = call.store.table(CmshowarUserinfoHandler.TABLE);
        Object profile = profiles.get(target);
        if (profile != null) {
            int fans = 0;
            for (String key : follows.keySet()) {
                if (key.endsWith("->" + target)) {
                    fans++;
                }
            }
            JSONObject json = new JSONObject(profile.toString());
            JSONObject followInfo = json.optJSONObject("followInfo");
            json.put("followInfo", (followInfo == null ? new JSONObject() : followInfo).put("fansNum", fans));
            profiles.put(target, json.toString());
        }
    }

    static int status(Map<String, Object> follows, String uid, String target) {
        boolean following = follows.containsKey(uid + "->" + target);
        boolean followed = follows.containsKey(target + "->" + uid);
        return following ? (followed ? 2 : 1) : (followed ? 4 : 3);
    }
}
