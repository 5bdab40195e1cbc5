/*
 * Sets the launcher icon badge from two sources: a server push carrying a count, and the unread
 * notification and chat counts of a logged-in account. A push stores its count in badgeCount,
 * marks pendingUpdate and asks for a refresh. updateBadge then writes the larger of the unread
 * total and the stored push count, and consumes the push count. The singleton registers with
 * EventBus and the push manager when created, so pushes and login events arrive only after
 * getInstance has first been called.
 */
package com.tencent.kapu.managers;

import com.tencent.badge.AppEnv;
import com.tencent.badge.BadgeUtils;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.event.ToggleState;
import com.tencent.util.AppEnvironment;
import com.tencent.weex.modules.UserInfoModule;
import com.tencent.wnspush.PushListener;
import com.tencent.wnspush.WnsPushManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import push.PushProto.AppIconReddotResponse;
import push.PushProto.PushMessage;

public class RedPointManager {

    /**
     * Set only by a push. In debug builds updateBadge acts only while this is set and the app is
     * in the background.
     */
    protected boolean pendingUpdate = false;
    protected int badgeCount = 0;

    private RedPointManager() {
        EventBus.getDefault().register(this);
        WnsPushManager.getInstance().register(pushListener);
    }

    protected interface RedPointManagerHolder {
        RedPointManager instance = new RedPointManager();
    }

    public static RedPointManager getInstance() {
        return RedPointManagerHolder.instance;
    }

    public PushListener getPushListener() {
        return pushListener;
    }

    /**
     * With no ready account, a failed update makes the badge show the push count alone. With one,
     * the unread counts are queried from UserInfoManager.
     */
    public void updateAppBadgePush() {
        if (!AccountManager.getInstance().isReady()) {
            Logger.info("RedPointManager", 1, "updateAppBadgePush wns isnot login");
            updateBadge(false, 0, 0);
        } else { //有登录帐号
            UserInfoManager.getInstance().queryUnreadCount(BaseApplication.getContext(), null);
        }
    }

    public void updateBadge(boolean isSuccess, int unreadCount, long unreadCChatMessageCount) {
        if (AppEnv.isDebug() && (!pendingUpdate || AppEnvironment.getInstance().isInForeground())) {
            return;
        }
        pendingUpdate = false;

        try {
            // The chat count joins the total only when the tab entry info has a nonzero c2c value.
            // A JSON error falls to the catch below and leaves the badge unchanged.
            boolean isChatShown = new JSONObject(new UserInfoModule().getTabEntryInfoSync()).optInt("c2c", 0) != 0;

            Logger.info("RedPointManager", 1, "onUnreadMessageCountUpdated pushCount:" + badgeCount + "ret:" + isSuccess + " notifyCount:" + unreadCount + " chatCount:" + unreadCChatMessageCount + " isChatShown:" + isChatShown);

            long total;
            if (isSuccess) {
                if (isChatShown) {
                    total = unreadCount + unreadCChatMessageCount;
                } else {
                    total = unreadCount;
                }
            } else {
                total = 0;
            }

            // The push count wins when it is at least the computed total. Unread 3 plus chat 2
            // gives 5: a pushed 7 makes the badge 7, while a pushed 4 leaves it at 5.
            if (total <= badgeCount) {
                //小于当前计数,需要更新且不为推送的结果,则取推送计数
                total = badgeCount;
            }
            // Consumed here, so a push count applies to one update only and later updates use the
            // unread counts alone.
            badgeCount = 0;

            if (total >= 0) {
                BadgeUtils.setBadge(BaseApplication.getContext(), (int) total);
            }
        } catch (Throwable ex) {
            Logger.error("RedPointManager", 1, "onAppBadgePush error:" + ex);
        }
    }

    PushListener pushListener = new PushListener<PushMessage>() {

        @Override
        public void onPushReceived(final PushMessage message) {

            // Parsing and the badge refresh run on the TaskExecutor rather than on the thread
            // delivering the push.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (null == message || null == message.getData() || message.getData().isEmpty()) {
                        Logger.info("RedPointManager", 1, "handleLogPush rsp empty");
                        return;
                    }

                    Logger.info("RedPointManager", 1, "handleLogPush : " + message.toString());

                    if ("cmshowar_cmd.app_icon_reddot".equals(message.getCmd())) {
                        try {
                            AppIconReddotResponse resp = AppIconReddotResponse.parseFrom(message.getData());
                            if (resp != null) {
                                Logger.debug("RedPointManager", 1, "app_icon_reddot : " + resp.getCount());
                                // Zero or negative counts leave badgeCount at 0, so the badge then
                                // follows the unread counts.
                                badgeCount = 0;
                                if (resp.getCount() > 0) {
                                    badgeCount = resp.getCount();
                                }
                                pendingUpdate = true;
                                updateAppBadgePush();
                            }
                        } catch (Exception e) {
                            Logger.error("RedPointManager", 1, "parseFrom error" + e);
                        }
                    }
                }
            });
        }
    };

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onWnsLoginEvent(ToggleState event) {
        updateAppBadgePush();
    }

    /**
     * Writes zero straight to the badge without touching badgeCount or pendingUpdate.
     */
    public void clearBadge(){
        BadgeUtils.setBadge(BaseApplication.getContext(), 0);
    }



}
