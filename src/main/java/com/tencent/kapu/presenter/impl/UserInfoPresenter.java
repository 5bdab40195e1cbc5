/*
 * Connects a feed fetcher to a FeedDataView. The view's uid reaches the UserFeedModel through
 * onLoadFailed, and that model is built with this presenter as its callback. Results come back
 * through onFeedsLoaded. A list holding any FeedItem entries first has its user info filled by
 * UserInfoManager, and then the view's onFeedItems gets the whole list. A list with no FeedItem
 * entries goes to onDisplayItems unchanged.
 */
package com.tencent.kapu.presenter.impl;

import com.tencent.common.log.Logger;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.presenter.FeedDataView;
import com.tencent.kapu.presenter.FeedListCallback;
import com.tencent.kapu.presenter.UserFeedsFetcher;
import com.tencent.kapu.presenter.model.UserFeedModel;

import java.util.ArrayList;

public class UserInfoPresenter implements FeedListCallback {
    private String text = "";
    private FeedDataView listener;
    /**
     * Created in the constructor with this presenter as its callback, so it is set for the
     * presenter's whole life.
     */
    private UserFeedsFetcher loader;

    public UserInfoPresenter(FeedDataView listener) {
        this.listener = listener;
        loader = new UserFeedModel(this);
    }

    @Override
    public void onLoadFailed(String uid) {
        loader.loadFeeds(uid);
    }

    @Override
    public void onFeedsLoaded(int retCode, final ArrayList feeds) {
        // A null list is only logged, and the view gets no callback, so it keeps showing what it
        // had.
        if (feeds == null) {
            Logger.error("UserInfoPresenter", 1, "onMixFeedsCallback feeds is null");
            return;
        }
        ArrayList<FeedItem> successFeeds = new ArrayList<>();

        // Only FeedItem elements are collected for filling, and other elements stay in the
        // original list.
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i) instanceof FeedItem) {
                successFeeds.add((FeedItem) feeds.get(i));
            }
        }

        if (successFeeds.size() > 0) {
            // 补全FeedItem的用户信息后再回调；未发起补全时直接回调
            boolean requestSucc = UserInfoManager.getInstance().fillUsersList(successFeeds, new Runnable() {
                @Override
                public void run() {
                    // Passes the original list, including any non-FeedItem entries, not
                    // successFeeds.
                    listener.onFeedItems(feeds);
                }
            });
            // False means no fill request was started, so the view is told right away instead of
            // through the Runnable.
            if (!requestSucc) {
                listener.onFeedItems(feeds);
            }
        } else {
            // No FeedItem was found, so the whole list goes to the view's display path as is.
            listener.onDisplayItems(feeds);
        }
    }
}
