/*
 * Keeps one user's follow status for the current viewer, loads it from the server and flips it on
 * request. Both fetchFollowState and toggleFollow end in setFollowState. That method stores the
 * status under the object lock, resyncs the following flag and then calls the subclass hook. The
 * following flag also marks a toggle in flight: toggleFollow sets it before the server replies.
 * While it differs from isFollowing(), further toggles are refused until a success or failure
 * callback resets it.
 */
package com.tencent.kapu.follow;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

public abstract class BaseFollowManager implements FollowController {
    private final String uid;
    /**
     * Starts at 3, which isFollowStatus reads as not following, so isFollowing() is false until a
     * status arrives.
     */
    private int followState = 3;
    /**
     * Holds the target of the last toggle, and equals isFollowing() when no toggle is pending.
     */
    private boolean following;
    private final Context context;

    public BaseFollowManager(Context context, String uid) {
        this.context = context;
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setFollowState(int followState) {
        synchronized (this) {
            this.followState = followState;
            this.following = isFollowing();
        }
        // Called after leaving the synchronized block, so subclass code does not run while holding
        // this object's monitor.
        onFollowStateChanged(followState);
    }

    protected abstract void onFollowStateChanged(int followState);

    @Override
    public void fetchFollowState(final FollowCallbacks.Callback<Integer> callback) {
        try {
            JSONObject body = new JSONObject();
            JSONArray uids = new JSONArray();
            // The request asks for a single uid, so the status is read from the first entry of the
            // reply's data array.
            String userWithMaskIds = "{\"uid\":\"" + this.uid + "\",\"maskIds\":[11]}";
            uids.put(new JSONObject(userWithMaskIds));
            body.put("uids", uids);
            String param = "{\"detail\":0}";
            body.put("param1", new JSONObject(param));
            byte[] requestBuff = body.toString().getBytes("UTF-8");
            String cmd = "cmshowar_userinfo.get_users_info";
            WnsRequestListener<byte[]> listener = new WnsRequestListener<byte[]>() {
                @Override
                public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int reqSeq, Object cookie, byte[] resultBuff) {
                    // Stays 0 when data, its first element or followInfo is missing, or when the
                    // reply fails to parse; 0 is not a follow status, so it counts as not
                    // following.
                    int followStatus = 0;
                    try {
                        String responseInfo = new String(resultBuff, "UTF-8");
                        JSONObject responseBody = new JSONObject(responseInfo);
                        JSONArray dataArray = responseBody.optJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {
                            JSONObject data = dataArray.optJSONObject(0);
                            if (data != null) {
                                JSONObject followInfo = data.optJSONObject("followInfo");
                                if (followInfo != null) {
                                    followStatus = followInfo.optInt("status");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                    setFollowState(followStatus);
                    if (callback != null) {
                        callback.onSuccess(followStatus);
                    }
                }

                @Override
                public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int reqSeq, long errCode, String errMsg, Object cookie) {
                    // Re-applying the current state leaves the status unchanged but resets the
                    // following flag and fires the hook again.
                    setFollowState(followState);
                    if (callback != null) {
                        callback.onFailure(errCode, errMsg);
                    }
                }

                @Override
                public int getStatus() {
                    return 0;
                }
            };
            WnsRequestSender.getInstance().sendRequestBytes(cmd, requestBuff, listener);
        } catch (Throwable e) {
            // ignored
        }
    }

    @Override
    public synchronized void toggleFollow() {
        // Example: state 3 gives isFollowing() false, so a first call sets following to true; a
        // second call before the reply sees true against false and returns.
        if (this.following != isFollowing()) {
            // 正在进行其它操作
            return;
        }
        this.following = !isFollowing();
        new FollowToggleAction(context,
                new FollowRequest(uid, this.following))
                .toggleWithDialog(callback);
    }

    @Override
    public synchronized int getFollowState() {
        return followState;
    }

    @Override
    public synchronized boolean isFollowing() {
        return FollowRequest.isFollowStatus(followState);
    }

    /**
     * Receives the toggle outcome; on failure, re-setting the same state makes following match
     * isFollowing() again, which releases the guard in toggleFollow.
     */
    private FollowCallbacks.Callback<Integer> callback = new FollowCallbacks.Callback<Integer>() {
        @Override
        public void onSuccess(Integer status) {
            setFollowState(status);
        }

        @Override
        public void onFailure(long code, String message) {
            setFollowState(followState);
        }
    };
}
