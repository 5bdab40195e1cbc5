/*
 * Stores a user's profile keyed by uid and merges server data into local storage. updateUserInfo
 * copies the first entry of a response's data array onto a UserInfo, refreshes avatar resources
 * when its ts differs from the current user's semblance_tiemstamp, and then persists it.
 * onSaveDressInfo applies only the keys present in a payload to the current user's info. Both end
 * in insertOrUpdateInfo, which runs on TaskExecutor. It saves an unknown uid whole and otherwise
 * copies only non-empty strings and non-zero numbers onto the stored record.
 */
package com.tencent.kapu.data.db;

import android.text.TextUtils;

import com.tencent.common.db.entity.BaseEntity;
import com.tencent.common.db.entity.Ignore;
import com.tencent.common.db.entity.PrimaryKey;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.feeds.publish.FeedsAvatarCreator;
import com.tencent.kapu.managers.UserInfoManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo extends BaseEntity {

    public static final String TAG = "UserInfo";

    @PrimaryKey
    public String uid;

    public String nickname = "";

    public String figureurl = "";

    public int sex = 0;

    public int year = 0;

    public int month = 0;

    public int day = 0;

    public String country = "";

    public String province = "";

    public String city = "";

    @Ignore
    public int zanNum;

    @Ignore
    public int ugcZanTotal;
    
    @Ignore
    public int ugcCmtTotal;

    @Ignore
    public int fansNum;

    @Ignore
    public int followStatus;

    public int reflect_live;

    public int level;

    @Ignore
    public int flowerLevel;

    @Ignore
    public int flowerSubLevel;
    
    public String district;

    public int bind_type;
    
    public String qq_nickname;
    
    public String wx_nickname;

    public String personal_status;
    
    public int semblance_tiemstamp;

    public int roleId;

    @Ignore
    public int[] dressIds;

    /**
     * Text form of a JSON array of dress ids, set by updateUserInfo and onSaveDressInfo; the int[]
     * dressIds is a separate field they do not fill.
     */
    public String dressArrays;

    public String faceUrl;
    
    public String rspMaskId25;

    @Ignore
    public DiyDress[] mDiyDresses;
    
    /**
     * The dressIds label prints the dressArrays string; the int[] dressIds and mDiyDresses are not
     * printed.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", figureurl='" + figureurl + '\'' +
                ", sex=" + sex +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", reflect_live=" + reflect_live +
                ", level=" + level +
                ", district=" + district +
                ", bind_type=" + bind_type +
                ", qq_nickname=" + qq_nickname +
                ", wx_nickname=" + wx_nickname +
                ", personal_status=" + personal_status +
                ", semblance_tiemstamp=" + semblance_tiemstamp +
                ", roleId=" + roleId +
                ", dressIds=" + dressArrays +
                ", faceUrl=" + faceUrl +
                '}';
    }

    public static class DiyDress {
        public int dressId;
        public String dressName;

    }

    /**
     * Returns with no change on null arguments. Only array element 0 is read, so an empty or
     * missing data array does nothing. Missing keys become empty strings or 0, which
     * insertOrUpdateInfo then treats as unset; for example, a payload with no nick keeps the
     * stored nickname.
     */
    public static void updateUserInfo(UserInfo userInfo, JSONObject data) {
        if (userInfo == null || data == null) {
            return;
        }

        try {
            JSONArray array = data.optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject eachData = array.optJSONObject(0);
                if (eachData != null) {
                    userInfo.nickname = eachData.optString("nick");
                    userInfo.figureurl = eachData.optString("head");
                    userInfo.sex = eachData.optInt("gender");

                    int curTs = eachData.optInt("ts");
                    // Compared with the current user's stored timestamp from UserInfoManager, not
                    // with userInfo itself. For example, ts 5 against a stored 4 triggers an
                    // avatar refresh.
                    int old = UserInfoManager.getInstance().getCurrentUserInfo().semblance_tiemstamp;
                    if (curTs != old) {
                        Logger.log(TAG, 1,
                                "ts changed!!!!!!, curTs:" + curTs + ",old:" + old);

                        FeedsAvatarCreator.refreshAvatarResources();
                    } else {
                        Logger.log(TAG, 1,
                                "ts NOT changed!!!!!!, curTs:" + curTs);
                    }
                    userInfo.semblance_tiemstamp = curTs;
                    userInfo.roleId = eachData.optInt("roleid");
                    userInfo.faceUrl = eachData.optString("faceData");
                    // optJSONArray gives null when dressids is absent or not an array, and
                    // toString then throws, as a null current user does above. The catch logs it,
                    // fields copied so far stay on userInfo, and nothing is persisted.
                    userInfo.dressArrays = eachData.optJSONArray("dressids").toString();
                    userInfo.rspMaskId25 = eachData.optString("device");
                    insertOrUpdateInfo(userInfo);
                }
            }
        } catch (Throwable e) {
            Logger.log(TAG, 1, "updateUserInfo error:" + e);
        }
    }

    /**
     * Returns at once; the lookup and write run later on TaskExecutor, so the caller gets no
     * result and errors are only logged. The task reads newInfo when it runs, so changes made to
     * it in the meantime are included.
     */
    public static void insertOrUpdateInfo(final UserInfo newInfo) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo entityFind = (UserInfo) KapuApp.getAppRuntime()
                            .getStorage().find(
                                    UserInfo.class, newInfo.uid);
                    if (entityFind == null) {
                        Logger.log(TAG, 1,
                                "[insert user info], uid:" + newInfo.uid);
                        // A new uid is saved whole, empty and zero fields included, with status
                        // 1000; an update instead sets 1001 on the stored record.
                        newInfo.setStatus(1000);
                        KapuApp.getAppRuntime()
                                .getStorage().save(newInfo);
                    } else {
                        Logger.log(TAG, 1,
                                "[update user info], uid:" + newInfo.uid);
                        entityFind.setStatus(1001);
                        // only set (non-empty, non-zero) values overwrite the stored ones
                        if (!TextUtils.isEmpty(newInfo.faceUrl)) {
                            entityFind.faceUrl = newInfo.faceUrl;
                        }
                        if (newInfo.roleId != 0) {
                            entityFind.roleId = newInfo.roleId;
                        }

                        if (newInfo.semblance_tiemstamp != 0) {
                            entityFind.semblance_tiemstamp =
                                    newInfo.semblance_tiemstamp;
                        }
                        if (newInfo.year != 0) {
                            entityFind.year = newInfo.year;
                        }
                        if (newInfo.month != 0) {
                            entityFind.month = newInfo.month;
                        }
                        if (newInfo.sex != 0) {
                            entityFind.sex = newInfo.sex;
                        }
                        if (!TextUtils.isEmpty(newInfo.dressArrays)) {
                            entityFind.dressArrays = newInfo.dressArrays;
                        }
                        if (!TextUtils.isEmpty(newInfo.figureurl)) {
                            entityFind.figureurl = newInfo.figureurl;
                        }
                        if (!TextUtils.isEmpty(newInfo.city)) {
                            entityFind.city = newInfo.city;
                        }
                        if (!TextUtils.isEmpty(newInfo.country)) {
                            entityFind.country = newInfo.country;
                        }
                        if (!TextUtils.isEmpty(newInfo.nickname)) {
                            entityFind.nickname = newInfo.nickname;
                        }
                        if (!TextUtils.isEmpty(newInfo.uid)) {
                            entityFind.uid = newInfo.uid;
                        }
                        if (!TextUtils.isEmpty(newInfo.district)) {
                            entityFind.district = newInfo.district;
                        }
                        if (!TextUtils.isEmpty(newInfo.rspMaskId25)) {
                            entityFind.rspMaskId25 = newInfo.rspMaskId25;
                        }
                        // An update never copies fields that are not checked above, such as
                        // province, level, bind_type, personal_status or qq_nickname, onto the
                        // stored record.
                        KapuApp.getAppRuntime().getStorage()
                                .update(entityFind);
                    }

                } catch (Throwable e) {
                    Logger.error(TAG, 1, e.getMessage());
                }
            }
        });
    }

    /**
     * Applies only the keys present in data, so absent keys keep their current values. With no
     * current user, a fresh UserInfo with a null uid is merged instead. Null data or a non-array
     * dressids throws and is logged; fields set before that stay on info, but nothing is
     * persisted.
     */
    public static void onSaveDressInfo(JSONObject data) {
        try {
            UserInfo info = UserInfoManager.getInstance().getCurrentUserInfo();
            if (info == null) {
                info = new UserInfo();
            }
            if (data.has("ts")) {
                info.semblance_tiemstamp = data.optInt("ts");
            }
            if (data.has("faceData")) {
                info.faceUrl = data.optString("faceData");
            }
            if (data.has("roleId")) {
                info.roleId = data.optInt("roleId");
            }
            if (data.has("dressids")) {
                info.dressArrays = data.optJSONArray("dressids").toString();
            }

            insertOrUpdateInfo(info);

        } catch (Throwable e) {
            Logger.error(TAG, 1, e, new Object[0]);
        }
    }
}
