/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_mall.save_space_json, the photo wall's
 * save: the room JSON of a space is kept in table "mall_spaces" under "<uid>|<spaceid>".
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import org.json.JSONObject;

public class CmshowarMallHandler implements CommandHandler {
    public static final String TABLE = "mall_spaces";

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        if (!"save_space_json".equals(call.method)) {
            throw new BackendException(404, "no method " + call.cmd);
        }
        JSONObject room = new JSONObject(new String(call.body, "UTF-8"));
        call.store.table(TABLE).put(call.uid + "|" + room.optInt("spaceid", 1), room.toString());
        return new JSONObject().put("ret", 0).toString().getBytes("UTF-8");
    }
}
