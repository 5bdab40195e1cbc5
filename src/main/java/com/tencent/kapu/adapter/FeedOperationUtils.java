/*
 * Static helpers behind feed item actions: blocking a user or a feed, sending interactions,
 * deleting and reporting a feed, and following a user. Each one goes through WnsRequestSender with
 * a listener that logs and sometimes shows a toast. interactWithFeed and deleteFeed also post a
 * FeedActionEvent on the default EventBus. handleFeedEvent is the receiving side: it takes a
 * screen's FeedDisplay list, RecyclerView and FeedAdapter and patches them in place, finding rows
 * with findViewWithTag by feed id, so item views must carry that id as their tag. Follow buttons
 * are drawn through updateFollowView, which first lets updateFollowButton handle plain TextView
 * buttons.
 */
package com.tencent.kapu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import proto.shield.model.FeedIdentity;
import proto.shield.model.SheildFeedReq;
import proto.shield.model.SheildFeedRsp;
import proto.shield.model.SheildUserReq;
import proto.shield.model.SheildUserRsp;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.ActionSheet;
import com.tencent.kapu.dialog.CustomDialogUtils;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.follow.FollowCallbacks;
import com.tencent.kapu.follow.FollowRequest;
import com.tencent.kapu.follow.FollowToggleAction;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.feeds.DeleteFeedReq;
import com.tencent.kapu.ssomodel.feeds.InteractWithFeedReq;
import com.tencent.kapu.ssomodel.feeds.InteractWithFeedRsp;
import com.tencent.kapu.ssomodel.feeds.TipOffReq;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.SoftReference;
import java.util.List;

public class FeedOperationUtils {

    /**
     * 屏蔽用户动态
     */
    public static void shieldUser(String author_id) {
        // A null or empty id returns without sending anything; success shows the block-user toast
        // and failure only logs.
        if(TextUtils.isEmpty(author_id)) {
            return;
        }
        SheildUserReq req = (SheildUserReq)SheildUserReq.newBuilder()
                .setOpType(1)
                .setUserId(author_id)
                .build();
        WnsRequestSender.getInstance().sendRequest(true, false, "cmshowar_safe.sheild_user", req, SheildUserRsp.newBuilder().build(), new WnsRequestListener<SheildUserRsp>() {
            @Override
            public void notifyResult(RequestFlags flags, int seq, Object reqObj, SheildUserRsp rspObj) {
                Logger.log("FeedOperationUtils", 1, "SheildUser onUISuccess rspObj:" + rspObj);
                ToastHelper.makeInfoTextResource(BaseApplication.getContext(), R.string.sheild_user_tips, 0).showToast();
            }

            @Override
            public void notifyEvent(RequestFlags flags, int wnsRet, long errCode, String errMsg, Object o) {
                Logger.log("FeedOperationUtils", 1, "SheildUser failure retCode:" + errCode + " errMsg:" + errMsg);
            }

            @Override
            public int getStatus() {
                return 0;
            }
        });
    }

    /**
     * 屏蔽动态
     */
    public static void shieldFeed(String feed_id) {
        if(TextUtils.isEmpty(feed_id)) {
            return;
        }
        // The feed id is wrapped in a FeedIdentity, and the request carries it with fixed op type
        // and reason values; success toasts and failure only logs.
        FeedIdentity feedIdentity = (FeedIdentity)FeedIdentity.newBuilder()
                .setFeedId(feed_id)
                .build();
        SheildFeedReq req = (SheildFeedReq)SheildFeedReq.newBuilder()
                .setOpType(1)
                .setReason(1301028)
                .setFeedIdentity(feedIdentity)
                .build();
        WnsRequestSender.getInstance().sendRequest(true, false, "cmshowar_safe.sheild_id", req, SheildFeedRsp.newBuilder().build(), new WnsRequestListener<SheildFeedRsp>() {
            @Override
            public void notifyResult(RequestFlags flags, int seq, Object reqObj, SheildFeedRsp rspObj) {
                Logger.log("FeedOperationUtils", 1, "SheildFeed onUISuccess rspObj:" + rspObj);
                ToastHelper.makeInfoTextResource(BaseApplication.getContext(), R.string.sheild_feed_tips, 0).showToast();
            }

            @Override
            public void notifyEvent(RequestFlags flags, int wnsRet, long errCode, String errMsg, Object o) {
                Logger.log("FeedOperationUtils", 1, "SheildFeed failure retCode:" + errCode + " errMsg:" + errMsg);
            }

            @Override
            public int getStatus() {
                return 0;
            }
        });
    }

    /**
     * 与Feed交互请求
     */
    public static void interactWithFeed(Context context, int action, String feedId, String publisherId, long publishTime) {

        //检查是否登陆
        if (!AccountManager.getInstance().ensureLogin()) {
            // When ensureLogin returns false, no event is posted and no request is sent.
            return;
        }
        InteractWithFeedReq req = new InteractWithFeedReq();
        req.interaction = action;
        req.feed_id = feedId;

        // Actions 1 to 4 post a FeedActionEvent with the same action code before the request goes
        // out, so receivers such as handleFeedEvent update the UI without waiting for the server.
        // Any other action is sent without an event. A failed request only logs, so nothing
        // reverts that local update.
        if(action == 3) {
            EventBus.getDefault().post(new FeedActionEvent(3, feedId, publisherId, publishTime));
        } else if(action == 4) {
            EventBus.getDefault().post(new FeedActionEvent(4, feedId, publisherId, publishTime));
        } else if(action == 1) {
            EventBus.getDefault().post(new FeedActionEvent(1, feedId, publisherId, publishTime));
        } else if(action == 2) {
            EventBus.getDefault().post(new FeedActionEvent(2, feedId, publisherId, publishTime));
        }

        // The response is decoded as InteractWithFeedRsp; both callbacks only log, and only when
        // debug logging is on.
        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.FeedOperation_InteractWithFeed", req, InteractWithFeedRsp.class, new WnsRequestListener() {
            @Override
            public void notifyResult(RequestFlags flags, int seq, Object reqObj, Object rspObj) {
                if (Logger.isDebugEnabled()) {
                    Logger.info("FeedOperationUtils", 2, "onUISuccess rspObj:" + rspObj);
                }
            }

            @Override
            public void notifyEvent(RequestFlags flags, int wnsRet, long errCode, String errMsg, Object o) {
                if (Logger.isDebugEnabled()) {
                    Logger.info("FeedOperationUtils", 2, "onUIFailed retCode:" + errCode + " errMsg:" + errMsg);
                }
            }

            @Override
            public int getStatus() {
                return 0;
            }
        });
    }

    /**
     * 删除Feed
     */
    public static void deleteFeed(final Context context, final String feedId, final long publishTime) {

        //检查是否登陆
        if (!AccountManager.getInstance().ensureLogin()) {
            return;
        }
        // Nothing is sent until the user confirms; the negative listener is empty, so cancelling
        // does nothing beyond what the dialog itself does.
        CustomDialogUtils.showDialog(context, null,
                "确定删除该作品吗？",
                context.getString(R.string.button_cancel),
                context.getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        DeleteFeedReq req = new DeleteFeedReq();
                        req.feed_id = feedId;
                        // No response class is given; success is judged by the callback's request
                        // object being a DeleteFeedReq.
                        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.FeedOperation_DeleteFeed", req, null, new WnsRequestListener() {
                            @Override
                            public void notifyResult(RequestFlags flags, int seq, Object reqObj, Object rspObj) {
                                if (Logger.isDebugEnabled()) {
                                    Logger.info("FeedOperationUtils", 2, "onUISuccess rspObj:" + rspObj);
                                }
                                if (reqObj instanceof DeleteFeedReq) {
                                    ToastHelper.makeInfoText(BaseApplication.getContext(), "删除作品成功！", 0).showToast();
                                    // Action 9 is the delete case in handleFeedEvent, which
                                    // removes every list entry with this feed id; the publisher id
                                    // is passed as null.
                                    EventBus.getDefault().post(new FeedActionEvent(9, feedId, null, publishTime));
                                }
                            }

                            @Override
                            public void notifyEvent(RequestFlags flags, int wnsRet, long errCode, String errMsg, Object o) {
                                if (Logger.isDebugEnabled()) {
                                    Logger.info("FeedOperationUtils", 2, "onUIFailed retCode:" + errCode + " errMsg:" + errMsg);
                                }
                            }

                            @Override
                            public int getStatus() {
                                return 0;
                            }
                        });
                    }}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }
        );



    }

    /**
     * 显示举报菜单
     */
    public  static void showReportMenu(Context context, final FeedDisplay display) {
        //检查是否登陆
        if (!AccountManager.getInstance().ensureLogin()) {
            return;
        }
        final ActionSheet sheet = ActionSheet.create(context);
        sheet.addCancelButton(R.string.button_cancel);
        sheet.addButton(R.string.report_ad);
        sheet.addButton(R.string.report_fraud);
        sheet.addButton(R.string.report_pornography);
        sheet.addButton(R.string.report_political);
        sheet.addButton(R.string.report_other);
        sheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
            @Override
            public void onButtonClick(View v, int position) {
                // The sheet is dismissed before the request is built, and the toast below is shown
                // right after sending, whatever the server answers.
                sheet.dismiss();
                // Listener positions 0 to 4 become reasons 1 to 5; any other position leaves the
                // reason at 0.
                int reason = 0;
                switch (position) {
                    case 0:
                        reason = 1;
                        break;
                    case 1:
                        reason = 2;
                        break;
                    case 2:
                        reason = 3;
                        break;
                    case 3:
                        reason = 4;
                        break;
                    case 4:
                        reason = 5;
                        break;
                }
                TipOffReq req = new TipOffReq();
                req.feedId = display.id;
                req.reason = reason;

                WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.FeedOperation_TipOffFeed", req, TipOffReq.class, new WnsRequestListener() {
                    @Override
                    public void notifyResult(RequestFlags flags, int i, Object o, Object o1) {
                        if (Logger.isDebugEnabled()) {
                            Logger.info("FeedOperationUtils", 2, "reportFeeds onUISuccess rspObj:" + o1);
                        }
                    }

                    @Override
                    public void notifyEvent(RequestFlags flags, int wnsRet, long errCode, String errMsg, Object o) {
                        if (Logger.isDebugEnabled()) {
                            Logger.info("FeedOperationUtils", 2, "reportFeeds onUIFailed retCode:" + errCode + " errMsg:" + errMsg);
                        }
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                });
                ToastHelper.makeInfoTextResource(v.getContext(), R.string.jvbao_tip, 0).showToast();

                // The analytics event carries the first resource type from getFirstResType and the
                // 0-based position as a string.
                ReportUtils.reportCommEvent("Discover", null, "ContentPage", "ReportBtn", "ReportReason",
                        null,
                        getFirstResType(display), req.feedId, null, position + "", null, null);
            }
        });
        sheet.show();
    }

    /**
     * 更新关注按钮
     */
    public static void followUser(String uid, View followView, FeedDisplay feedDisplay, long time, boolean isFollow){
        // This overload redraws the button from the caller's isFollow rather than from a server
        // status code.
        followUser(uid, followView, feedDisplay, time, isFollow, false);
    }

    /**
     * 更新关注按钮
     */
    public static void followUser(String uid, View followView, FeedDisplay feedDisplay, long time, boolean isFollow, boolean needStatusCode){
        //检查是否登陆
        if (!AccountManager.getInstance().ensureLogin()) {
            return;
        }

        // Only a soft reference to the button is kept in the callback. If the reference is cleared
        // or the Activity is finishing, the success callback skips every update, including the
        // FeedDisplay field.
        final SoftReference<View> viewSoftReference = new SoftReference<>(followView);
        // followView must be non-null here, because its Context is read to build the action.
        FollowToggleAction toggleAction = new FollowToggleAction(followView.getContext(), new FollowRequest(uid, isFollow));
        toggleAction.toggleWithDialog(new FollowCallbacks.Callback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                View view = viewSoftReference.get();
                if (view == null) {
                    return;
                }
                if (view.getContext() instanceof Activity && ((Activity) view.getContext()).isFinishing()) {
                    return;
                }
                // With needStatusCode set, the server's status drives the button (1 followed, 2
                // mutual, anything else not followed); otherwise isFollow does.
                if (needStatusCode) {
                    updateFollowView(status, view);
                } else {
                    updateFollowViewByState(isFollow, view);
                }
                if (feedDisplay != null) {
                    // The cached flag follows isFollow even when the button was drawn from the
                    // status code.
                    feedDisplay.is_follow = isFollow ? 1 : 0;
                }
            }

            // A failure leaves both the button and the FeedDisplay as they were.
            @Override
            public void onFailure(long code, String msg) {
            }
        });
    }

    /**
     * Draws a follow button from a status code. A TextView that updateFollowButton handles stops
     * here; any other view is expected to hold follow_iv and follow_tv children and is forced
     * visible.
     */
    public static void updateFollowView(int status, View followView) {
        if (followView == null) {
            return;
        }
        if (updateFollowButton(status, followView)) {
            return;
        }

        ImageView mFollowIv = followView.findViewById(R.id.follow_iv);
        TextView mFollowTv = followView.findViewById(R.id.follow_tv);
        followView.setVisibility(View.VISIBLE);

        // 1为已关注，2为互相关注，其余为未关注
        if (status == 1 || status == 2) {
            // Followed states clear the activated flag and hide the icon. The else branch sets
            // activated, shows the icon and uses -1 for the text colour, which is 0xFFFFFFFF,
            // opaque white.
            followView.setActivated(false);
            mFollowIv.setVisibility(View.GONE);
            mFollowTv.setText(status == 1 ? R.string.has_followed : R.string.follow_eachother);
            mFollowTv.setTextColor(0xFF7C878E);
        } else {
            followView.setActivated(true);
            mFollowIv.setVisibility(View.VISIBLE);
            mFollowTv.setText(R.string.follow);
            mFollowTv.setTextColor(-1);
        }
    }

    /**
     * Returns true only when it fully restyled a TextView: any followed status, or a not-followed
     * status on a view whose id is follow or header_follow. A null view, a non-TextView, or a
     * not-followed TextView with another id returns false; in the last case the text has already
     * been set to add_follow.
     */
    public static boolean updateFollowButton(int status, View mFollowText) {
        if (mFollowText == null) {
            return false;
        }

        if (mFollowText instanceof TextView) {
            if (status == 1 || status == 2) {
                ((TextView)mFollowText).setText(status == 1 ? R.string.has_followed : R.string.follow_eachother);
                ((TextView)mFollowText).setTextColor(0xFF9E9EA8);
                ((TextView)mFollowText).setBackgroundResource(R.drawable.explore_follow_done_bg);
                return true;
            } else {
                ((TextView)mFollowText).setText(R.string.add_follow);
                if (mFollowText.getId() == R.id.follow) {
                    ((TextView)mFollowText).setTextColor(0xFF000000);
                    ((TextView)mFollowText).setBackgroundResource(R.drawable.explore_follow_bg);
                    return true;
                } else if (mFollowText.getId() == R.id.header_follow){
                    ((TextView)mFollowText).setTextColor(0xFFFFFFFF);
                    ((TextView)mFollowText).setBackgroundResource(R.drawable.explore_follow_header_bg);
                    return true;
                }
            }
        }

        return  false;
    }

    /**
     * 用于关注刷新强制更新
     */
    public static void updateFollowViewByState(boolean isFollow, View followView) {
        // Maps true to 1 and false to 3; updateFollowView draws the not-followed look for any
        // value other than 1 or 2.
        updateFollowView((isFollow ? 1 : 3), followView);
    }

    /**
     * 首个资源类型为1时返回"1"，否则返回"0"；没有资源时返回null
     */
    public static String getFirstResType(FeedDisplay display) {
        if (display != null && display.res != null && display.res.size() > 0) {
            return display.res.get(0).type == 1 ? "1" : "0";
        }
        return null;
    }

    /**
     * 处理Event事件
     */
    public static void handleFeedEvent(FeedActionEvent event, long activityId, List<FeedDisplay> feedDataList, RecyclerView recyclerView, FeedAdapter mAdapter) {
        // Any null argument makes the call a no-op.
        if(event == null || feedDataList == null || recyclerView == null || mAdapter == null) {
            return;
        }

        // Events whose createTime equals activityId are ignored.
        if(event.createTime == activityId) {
            return;
        }

        switch (event.action) {
            case 1://点赞
            case 2:
                //遍历更新点赞状态
                for(int i = feedDataList.size() - 1; i >= 0; i--) {
                    // Every entry with a matching id is updated, not only the first. Action 1
                    // marks it liked and adds one; action 2 unmarks it and subtracts one, clamped
                    // so a count of 0 stays 0 instead of becoming -1.
                    if(event.feedId != null && event.feedId.equals(feedDataList.get(i).id)) {

                        FeedDisplay feed = feedDataList.get(i);
                        feed.is_liked = (event.action == 1) ? 1 : 0;
                        feed.like_cnt = feed.like_cnt + ((event.action == 1) ? 1 : -1);
                        feed.like_cnt = (feed.like_cnt >= 0) ? feed.like_cnt : 0;

                        // Only a row currently under the RecyclerView with this feed id as its tag
                        // is redrawn; rows not found keep their old views until the adapter
                        // rebinds them.
                        View view = recyclerView.findViewWithTag(event.feedId);
                        if(view != null) {
                            TextView likeCount = view.findViewById(R.id.like_count);
                            if (likeCount != null) {
                                mAdapter.updateLikeView(likeCount, feed);
                            }
                        }
                    }
                }
                break;
            case 9://删除
                //遍历删除pos
                boolean needUpdate = false;
                // Walking from the end lets remove(i) run without shifting the entries still to
                // visit. The adapter is refreshed once, and only if something was removed.
                for(int i = feedDataList.size() - 1; i >= 0; i--) {
                    if(event.feedId != null && event.feedId.equals(feedDataList.get(i).id)) {
                        feedDataList.remove(i);
                        needUpdate = true;
                    }
                }
                if(needUpdate) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 10://关注用户
            case 11://取关用户
                //遍历更新用户关注状态
                for(int i = feedDataList.size() - 1; i >= 0; i--) {
                    // Follow events match on author_id, so every feed by that user is updated.
                    // Each visible row's follow_layout is redrawn through updateFollowViewByState,
                    // which returns at once if that layout is absent.
                    if(event.uid != null && event.uid.equals(feedDataList.get(i).author_id)) {

                        FeedDisplay display = feedDataList.get(i);
                        if(event.action == 10) {
                            display.is_follow = 1;
                        } else if(event.action == 11) {
                            display.is_follow = 0;
                        }

                        View view = recyclerView.findViewWithTag(display.id);
                        if (view != null) {
                            ViewGroup followLayout = (ViewGroup)view.findViewById(R.id.follow_layout);
                            FeedOperationUtils.updateFollowViewByState(display.is_follow == 1, followLayout);
                        }
                    }
                }
                break;
        }
    }
}
