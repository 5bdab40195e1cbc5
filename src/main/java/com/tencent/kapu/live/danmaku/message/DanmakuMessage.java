/*
 * Holds one danmaku message plus a string map of extra data whose values are JSON text. On the
 * receive side, parseExt reads the kapu_ext entry into uid and show, and parseGiftInfo turns the
 * gift_info entry into a GiftOrder. On the send side, fillExt writes the current user's uid and
 * device details into the same map. getUserId prefers uid and otherwise derives an id from openId,
 * and toString uses it as well.
 */
package com.tencent.kapu.live.danmaku.message;

import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.kapu.live.info.GiftOrder;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.util.AppEnvironment;
import com.tencent.util.DeviceInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DanmakuMessage
{
    public int type;
    public String barrageInfo;
    public long anchorId;
    public String pid;
    public String avatarUrl;
    public String avatarDropTime;
    public String nick;
    public long timestamp;
    public long openId;
    public String extraInfo;
    public String extraData;
    public String messageId;
    public String platform = "egame";
    public String channel;
    public String userName;
    public String giftName;
    public String roomId;
    /**
     * Stays true unless parseExt finds a non-zero notShow.
     */
    public boolean show = true;

    /**
     * Leaves uid and show untouched when ext is null, when kapu_ext is missing or empty, or when
     * its text is not valid JSON. A missing notShow reads as 0, so show becomes true.
     */
    public void parseExt()
    {
        if (null == ext)
        {
            return;
        }
        String kapuExt = ext.get("kapu_ext");
        if (!TextUtils.isEmpty(kapuExt))
        {
            try
            {
                JSONObject jsonExt = new JSONObject(kapuExt);
                this.uid = jsonExt.optString("uid");
                this.show = jsonExt.optInt("notShow", 0) == 0;
            } catch (Exception e)
            {
                Logger.log("liveR_DanmakuMessage", 1, e);
            }
        }
    }

    /**
     * Returns null when ext is null, when gift_info is missing or empty, or when it fails to
     * parse. Absent numeric keys read as 0 and absent strings as empty.
     */
    public GiftOrder parseGiftInfo()
    {
        if (null == ext)
        {
            return null;
        }
        String gift_info = ext.get("gift_info");
        if (!TextUtils.isEmpty(gift_info))
        {
            try
            {
                JSONObject giftjson = new JSONObject(gift_info);
                GiftOrder giftOrder = new GiftOrder();
                giftOrder.orderId = giftjson.optString("order_id");
                giftOrder.actionType = giftjson.optInt("type");
                giftOrder.giftId = giftjson.optInt("gift_id");
                giftOrder.num = giftjson.optInt("num");
                giftOrder.price = giftjson.optInt("price");
                giftOrder.batter = giftjson.optInt("batter");
                giftOrder.head = giftjson.optString("head");
                giftOrder.nickName = giftjson.optString("name");
                giftOrder.giftName = giftjson.optString("gift_name");
                return giftOrder;
            } catch (Exception e)
            {
                Logger.log("liveR_DanmakuMessage", 1, e);
            }
        }
        return null;
    }

    /**
     * A null map yields false instead of throwing.
     */
    public static boolean hasGiftInfo(Map<String, String> map)
    {
        return (null == map ? false : !TextUtils.isEmpty(map.get("gift_info")));
    }

    public Map<String, Boolean> flags;
    public Map<String, String> ext;
    public String uid;

    /**
     * Overwrites uid with the current user's id. If a lookup throws, the error is logged and the
     * partly filled JSON objects are still stored. Any existing kapu_ext and device entries are
     * replaced.
     */
    public void fillExt()
    {
        JSONObject kapuExt = new JSONObject();
        JSONObject device = new JSONObject();
        try
        {
            DanmakuMessage.this.uid = UserInfoManager.getInstance().getCurrentUserInfo().uid;
            kapuExt.put("uid", DanmakuMessage.this.uid);
            device.put("imei", DeviceInfoUtil.getDeviceId());
            device.put("electricquantity", DeviceInfoUtil.getBatteryCapacity());
            device.put("os", DeviceInfoUtil.getOsVersion());
            device.put("model", DeviceInfoUtil.getModel());
            device.put("version", AppEnvironment.getInstance().getVersionName());
        } catch (Exception e)
        {
            Logger.log("liveR_DanmakuMessage", 1, e);
        }
        if (null == ext)
        {
            ext = new HashMap<>();
        }
        ext.put("kapu_ext", kapuExt.toString());
        ext.put("device", device.toString());
    }

    // Falls back to the open id left-padded with zeros to 12 digits
    public String getUserId()
    {
        if (!TextUtils.isEmpty(DanmakuMessage.this.uid))
        {
            return DanmakuMessage.this.uid;
        }
        StringBuilder sb = new StringBuilder();
        String openidStr = String.valueOf(openId);
        if (openidStr.length() < 12)
        {
            // Appends as many zeros as 12 minus the digit count. For example, openId 12345 gets
            // seven zeros and becomes 000000012345. An id of 12 or more digits is used as is.
            for (int i = 12; i > openidStr.length(); i--)
            {
                sb.append("0");
            }
        }
        sb.append(openId);

        return sb.toString();
    }

    @Override public String toString()
    {
        return "type:" + type + ",barrageInfo:" + barrageInfo + ",anchorId:" + anchorId + ",pid:" + pid
                + ",timestamp:" + timestamp + ",userId:" + getUserId() + ",ext:" + (ext == null ? "" : ext.toString());
    }
}
