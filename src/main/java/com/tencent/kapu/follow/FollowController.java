/*
 * Reads, loads and toggles the follow state of the user identified by getUid().
 */
package com.tencent.kapu.follow;

public interface FollowController {
    String getUid();

    void setFollowState(int followState);

    void fetchFollowState(FollowCallbacks.Callback<Integer> callback);

    void toggleFollow();

    int getFollowState();

    boolean isFollowing();
}
