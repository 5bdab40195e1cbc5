/*
 * Builds a follow or unfollow request for one uid, sends it as JSON and reads the new status from
 * the reply.
 */
package com.tencent.kapu.follow;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowRequest extends JsonRequest {
    public FollowRequest(String uid, boolean follow) {
        this.uid = uid;
        this.follow = follow;
    }

    public String getUid() {
        return uid;
    }

    public boolean isFollow() {
        return follow;
    }

    public FollowRequest setForced(boolean forced) {
        this.forced = forced;
        return this;
    }

    @Override
    protected void buildBody(JSONObject message) throws JSONException {
        message.put("idType", 0);
        message.put("uid", uid);
        // op is 1 to follow and 2 to unfollow; force becomes 1 only after setForced(true) has been
        // called.
        message.put("op", follow ? 1 : 2);
        message.put("src", 0);
        message.put("force", forced ? 1 : 0);
    }

    @Override
    protected Object parseResponse(JSONObject message) throws JSONException {
        return parseStatus(message);
    }

    protected Integer parseStatus(JSONObject message) throws JSONException {
        JSONObject resultData = message.getJSONObject("data");
        // getJSONObject and getInt throw JSONException when data or status is absent.
        return resultData.getInt("status");
    }

    @Override
    public String getCommand() {
        return "cmshowar_follow.follow";
    }

    /**
     * Only statuses 1 and 2 count as following; for example, 0 or 3 return false.
     */
    public static boolean isFollowStatus(int status) {
        return status == 1 || status == 2;
    }

    private final String uid;
    private final boolean follow;
    private boolean forced;
}
