/*
 * Shows the Find tab and its explore entry. The static requestRecommendHeadIcons asks the
 * recommendation service for three users, loads their profiles and fills the shared headIcons list
 * with at most three avatar URLs. refreshExploreInfo turns whatever that list holds at the time
 * into 28dp image views, so icons only appear after a refresh that follows the load. Both sides
 * lock on headIcons, so the load callback and the view code never touch the list at once.
 * exploreStarted is set by an explore click and cleared on each resume, so isExploreStarted
 * reports whether the explore page was opened since the fragment last resumed.
 */
package com.tencent.kapu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.util.DisplayUtil;
import com.tencent.view.DiscoverySubTabView;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import proto.cmshow.recmd.model.RecmdListRequest;
import proto.cmshow.recmd.model.RecmdListResponse;
import proto.cmshow.recmd.model.RecommendUser;

/**
 * The Find tab: the discovery entries, and the entry to explore strangers, which shows the head
 * icons of the first recommended users and opens ExploreFragment.
 */
public class FindFragment extends BaseFragment {

    private static final String TAG = "FindFragment";
    /**
     * Static, so icons fetched before any FindFragment view exists are kept for the next one; it
     * holds zero to three URLs and is guarded by its own lock.
     */
    private static final List<String> headIcons = new ArrayList<>();

    private DiscoverySubTabView subTabView;
    private LinearLayout headsView;
    /**
     * True from an explore click until the next onResume.
     */
    private boolean exploreStarted;

    /** Asks for the first recommended users and keeps up to three of their head icons. */
    public static void requestRecommendHeadIcons() {
        // Cursor 0 with count 3 asks for the first page of three users, matching the three icons
        // kept below.
        RecmdListRequest request = RecmdListRequest.newBuilder().setCursor(0).setCount(3).build();
        WnsRequestSender.getInstance().sendRequest(false, false, "cmshowar_user_recmd.qry_list", request,
                RecmdListResponse.newBuilder().build(), new WnsRequestListener<RecmdListResponse>() {
                    @Override
                    public void notifyResult(WnsRequestListener.RequestFlags flags, int status, Object cookie, RecmdListResponse rsp) {
                        // The users are reduced to their uids so their profiles, which carry the
                        // avatar URL, can be loaded.
                        List<String> uids = new ArrayList<>();
                        for (RecommendUser user : rsp.getUserList()) {
                            uids.add(user.getUid());
                        }
                        UserInfoManager.getInstance().loadUserInfos(uids, new UserInfoManager.UserInfoLoadCallback() {
                            @Override
                            public void onUserInfosLoaded(boolean isSuccess, Map<String, UserInfo> userInfos) {
                                // The list is cleared and refilled inside one lock, so
                                // refreshExploreInfo never reads it half built.
                                synchronized (headIcons) {
                                    headIcons.clear();
                                    for (UserInfo info : userInfos.values()) {
                                        // Users without a figureurl are skipped and the cap of
                                        // three holds however many profiles come back; e.g. five
                                        // profiles in the map's iteration order, the second
                                        // without a URL, yield the first, third and fourth.
                                        if (headIcons.size() < 3 && info.figureurl != null) {
                                            headIcons.add(info.figureurl);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void notifyEvent(WnsRequestListener.RequestFlags flags, int status, long errCode, String errMsg, Object cookie) {
                        // A failed request only logs; headIcons keeps whatever an earlier load put
                        // in it.
                        Logger.error(TAG, 1, "requestRecommendHeadIcons failed, code=" + errCode + ", msg=" + errMsg);
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subTabView = view.findViewById(R.id.find_sub_tabs);
        headsView = view.findViewById(R.id.find_explore_heads);
        view.findViewById(R.id.find_explore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exploreStarted = true;
                ExploreFragment.launch(v.getContext());
            }
        });
        // Shows the icons already kept; a load that finishes later appears only on another call to
        // refreshExploreInfo.
        refreshExploreInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume, so coming back from the explore page resets the flag.
        exploreStarted = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated, while subTabView is still null; it is then not
        // passed on.
        if (subTabView != null) {
            subTabView.setUserVisibleHint(isVisibleToUser);
        }
    }

    /** Shows the head icons that requestRecommendHeadIcons kept. */
    public void refreshExploreInfo() {
        // Nothing to fill before the view exists.
        if (headsView == null) {
            return;
        }
        // Old heads are removed first so repeated refreshes do not stack duplicates.
        headsView.removeAllViews();
        int size = DisplayUtil.dpToPx(getContext(), 28);
        synchronized (headIcons) {
            for (String url : headIcons) {
                ImageView head = new ImageView(getContext());
                headsView.addView(head, new LinearLayout.LayoutParams(size, size));
                Glide.with(head).load(url).into(head);
            }
        }
    }

    public boolean isExploreStarted() {
        return exploreStarted;
    }
}
