/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_userinfo, the users' profiles. A profile
 * is a JSON object (uid, nick, head, gender, roleid, faceData, dressids ...) kept in the store's
 * table "userinfo" under its uid.
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

public class CmshowarUserinfoHandler implements CommandHandler {

    public static final String TABLE = "userinfo";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        if (!"get_users_info".equals(call.method)) {
            throw new BackendException(404, "no method " + call.cmd);
        }
        // {"uids":[{"uid":"..","maskIds":[..]}], ...} -> {"data":[profile, ...]}, known uids only
        JSONArray uids = new JSONObject(new String(call.body, UTF8)).optJSONArray("uids");
        Map<String, Object> profiles = call.store.table(TABLE);
        JSONArray data = new JSONArray();
        for (int i = 0; uids != null && i < uids.length(); i++) {
            JSONObject item = uids.optJSONObject(i);
            String uid = item == null ? null : item.optString("uid", null);
            Object profile = uid == null ? null : profiles.get(uid);
            if (profile != null) {
                JSONObject json = new JSONObject(profile.toString());
                json.put("uid", uid);
                data.put(json);
            }
        }
        return new JSONObject().put("ret", 0).put("data", data).toString().getBytes(UTF8);
    }
}
