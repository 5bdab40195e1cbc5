/*
 * Starts loading feeds for the user identified by the given string.
 */
package com.tencent.kapu.presenter;

public interface UserFeedsFetcher {
    void loadFeeds(String uin);
}
