/*
 * A RelativeLayout that inflates a user page around a feed RecyclerView and acts as the
 * FeedDataView for a UserInfoPresenter it creates itself. setUserInfo gives the header data to the
 * adapter and passes the uid to the presenter. The presenter's results come back through
 * onFeedItems or onDisplayItems, and each replaces the adapter's list. A scroll listener tells an
 * optional HeaderListener when the header should be pinned or released, and headerShown records
 * the last state. expand and collapse switch scrolling on the layout manager.
 */
package com.tencent.kapu.presenter.viewImp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.presenter.FeedDataView;
import com.tencent.kapu.presenter.FeedListCallback;
import com.tencent.kapu.presenter.impl.UserInfoPresenter;
import com.tencent.view.recyclerview.CommomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class UserInfoView extends RelativeLayout implements FeedDataView {
    private RelativeLayout contentView;
    private RecyclerView feedsList;
    private CommomLinearLayoutManager layoutManager;
    private UserInfo2 userInfo;
    private FeedListCallback userPresenter;
    private ExploreAdapter adapter;

    private HeaderListener headerListener;
    /**
     * Last header state reported by the scroll listener, or set through setHeaderViewState. It
     * stops repeated pin reports once the list has scrolled past its first item.
     */
    private boolean headerShown;

    public UserInfoView(Context context) {
        super(context);
        userPresenter = new UserInfoPresenter(this);
        initViews(context);
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        userPresenter = new UserInfoPresenter(this);
        initViews(context);
    }

    public void setHeaderChange(HeaderListener listener) {
        Logger.info("UserInfoView", 1, "setHeader=" + listener);
        headerListener = listener;
    }

    private void initViews(Context context) {
        // With a non-null root, inflate attaches the layout to this view and returns that root, so
        // contentView is this view itself.
        contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.explore_user_layout, this);
        feedsList = (RecyclerView) contentView.findViewById(R.id.feeds_list);
        adapter = new ExploreAdapter();
        feedsList.setAdapter(adapter);
        layoutManager = new CommomLinearLayoutManager(context);
        feedsList.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();

        // Converts 39 dp to pixels. At density 3, this gives a threshold of 117 px for the top of
        // the item at position 1.
        final int bottom = (int) (getContext().getResources().getDisplayMetrics().density * 39);
        feedsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (headerListener == null) {
                    return;
                }
                // While position 0 is still visible, the decision rests on where position 1 sits.
                // If that view is not laid out, nothing is reported. The pin branch has no
                // headerShown check, so it can report again on every scroll event.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    // 已经在顶部了
                    View view = layoutManager.findViewByPosition(1);
                    if (view != null && view.getTop() <= bottom) {
                        headerListener.onHeaderPinned();
                        headerShown = true;
                    } else if (view != null && view.getTop() > bottom && dy < 0) {
                        headerListener.onHeaderReleased();
                        headerShown = false;
                    }
                } else {
                    // Once the list is past the first item, the pin is reported only one time
                    // until headerShown is reset.
                    if (!headerShown) {
                        headerListener.onHeaderPinned();
                        headerShown = true;
                    }
                }
            }
        });
    }

    /**
     * Changes whether the next scroll past the first item reports a pin.
     */
    public void setHeaderViewState(boolean shown) {
        headerShown = shown;
    }

    /**
     * Drops the stored user and the feed list. It does not call setHeaderInfo on the adapter.
     */
    public void clear() {
        userInfo = null;
        if (adapter != null) {
            adapter.setFeedList((ArrayList<?>) null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the info and rebinds only position 0. It does not pass the info to the adapter or
     * reload feeds.
     */
    public void updateHeader(UserInfo2 userInfo) {
        this.userInfo = userInfo;
        adapter.notifyItemChanged(0);
    }

    public void setUserInfo(UserInfo2 userInfo) {
        this.userInfo = userInfo;
        adapter.setHeaderInfo(userInfo);
        adapter.notifyDataSetChanged();
        // userInfo must not be null, because its uid is read here. The feed results for this uid
        // arrive through onFeedItems or onDisplayItems.
        userPresenter.onLoadFailed(userInfo.uid);
    }

    public void scrollToTop() {
        feedsList.scrollToPosition(0);
    }

    public void expand() {
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(true);
        }
    }

    public void collapse() {
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(false);
        }
    }

    public boolean canScroll() {
        if (layoutManager != null) {
            return layoutManager.canScrollVertically();
        }
        return false;
    }

    public UserInfo2 getUserInfo() {
        return userInfo;
    }

    /**
     * Called only from the scroll listener set up in initViews.
     */
    public interface HeaderListener {
        void onHeaderPinned();

        void onHeaderReleased();
    }

    /**
     * Each result replaces the whole adapter list and rebinds every row.
     */
    @Override
    public void onFeedItems(ArrayList<FeedItem> items) {
        adapter.setFeedList(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDisplayItems(ArrayList<Object> items) {
        adapter.setFeedList(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so every instance needs an enclosing UserInfoView. createUserInfo
     * supplies one.
     */
    public class UserInfo2 {
        public String uid;
        public String avatarUrl;
        public String nickName;
        public int age;
        public int gender;
        public String constellation;
        public int kapuLevel;
        public int kapuSubLevel;
        public int followState;
        public List<String> tags;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(100);
            // Fields after age are appended without separators, and tags are left out. For
            // example:
            // uid=u1,avatar=a,nick=Ann,age=20gender1constellationLeofollowState0kapuLevel3kapuSubLevel2.
            sb.append("uid").append('=').append(uid)
                    .append(',').append("avatar").append('=').append(avatarUrl)
                    .append(',').append("nick").append('=').append(nickName)
                    .append(',').append("age").append('=').append(age)
                    .append("gender").append(gender)
                    .append("constellation").append(constellation)
                    .append("followState").append(followState)
                    .append("kapuLevel").append(kapuLevel)
                    .append("kapuSubLevel").append(kapuSubLevel);
            return sb.toString();
        }
    }

    /**
     * Lets callers build a UserInfo2 without writing an outer-instance creation expression.
     */
    public UserInfo2 createUserInfo() {
        return new UserInfo2();
    }

}
