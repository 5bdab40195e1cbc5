/*
 * Fills login identity fields from the current ticket and user profile, then formats them as one
 * semicolon-separated cookie string. loadUserInfo has to set the fields before buildCookie runs,
 * because buildCookie formats whatever they hold and a null field prints as the text null.
 */
package com.tencent.kapu.live.info;

import com.tencent.common.config.AppConfig;
import com.tencent.common.log.Logger;
import com.tencent.kapu.data.db.TicketInfo;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.pay.KapuPayHelper;
import com.tencent.kapu.pay.WechatLoginCallback;

public class LiveCookie {
    public String accessToken;
    public String accountType;
    public String appId;
    public String channelCode;
    public String openId;
    public String userId;
    public String userName;

    public String buildCookie() {
        // The argument order must match the placeholders: token, account type, app id, open id,
        // uid, user name, channel code.
        return String.format("livelink_access_token=%s; livelink_acctype=%s; livelink_appid=%s; livelink_openid=%s; livelink_uid=%s; livelink_user_name=%s; livelink_channel_code=%s", new Object[]{this.accessToken, this.accountType, this.appId, this.openId, this.userId, this.userName, this.channelCode});
    }

    public void loadUserInfo() {
        TicketInfo ticket = AccountManager.getInstance().getTicketInfo();
        // Without a ticket no field is set, so a later buildCookie carries nulls.
        if (ticket == null) {
            Logger.error("liveR_Cookie", 1, "getLiveUserInfo error none ticket");
            return;
        }
        this.userId = UserInfoManager.getInstance().getCurrentUserInfo().uid;
        this.userName = UserInfoManager.getInstance().getCurrentUserInfo().nickname;
        this.channelCode = "kapu";
        // Login type 1 takes its open id and token straight from the ticket, and type 2 gets them
        // through getWechatLoginInfo. Any other type leaves these four fields unset.
        if (ticket.login_type == 1) {
            this.accountType = "qc";
            this.appId = "QQ_APP_ID_PLACEHOLDER";
            this.openId = ticket.openid;
            this.accessToken = ticket.access_token;
        } else if (ticket.login_type == 2) {
            KapuPayHelper.getWechatLoginInfo(new WechatLoginCallback() {
                @Override
                public void onResult(long time, String wxOpenId, String wxAccessToken) {
                    // These fields are written inside the callback, so they hold values only once
                    // onResult has run.
                    LiveCookie.this.accountType = "wx";
                    LiveCookie.this.appId = AppConfig.WECHAT_APP_ID;
                    LiveCookie.this.openId = wxOpenId;
                    LiveCookie.this.accessToken = wxAccessToken;
                }
            });
        }
    }
}
