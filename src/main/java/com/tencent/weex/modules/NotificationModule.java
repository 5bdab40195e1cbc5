/*
 * Relays a Weex page's notification map onto the default EventBus as a MapPayload of type 1. For
 * the "WEEX_DRESS_CHANGE" event it then refreshes avatar resources and saves the "data" field as
 * dress info on the user record. Any failure, such as a null map or a data field that is not a
 * JSON object, is logged and swallowed.
 */
package com.tencent.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.tencent.common.log.Logger;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.feeds.publish.FeedsAvatarCreator;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class NotificationModule extends BaseModule {
    @JSMethod(uiThread = false)
    public void postNotification(Map<String, Object> params) {
        if (Logger.isColorLevel()) {
            Logger.info(TAG, 2, "postNotification : " + params);
        }

        try {
            // Posted before the event name is checked, so subscribers always get the notification
            // even if the dress-info step fails.
            EventBus.getDefault().post(new MapPayload(1, params));

            String eventName = (String) params.get("eventName");
            if ("WEEX_DRESS_CHANGE".equals(eventName)) {
                FeedsAvatarCreator.refreshAvatarResources();
                //保存配饰信息到用户信息中
                JSONObject jsonObject = new JSONObject(params);
                JSONObject dataJSON = new JSONObject(jsonObject.optString("data"));
                UserInfo.onSaveDressInfo(dataJSON);
            }
        } catch (Throwable e) {
            Logger.error(TAG, 1, e);
        }
    }
}
