/*
 * Turns page requests into Android intents and launches them; a request is a page name plus a JSON
 * data object, a JSON request string, or a ui_openPage deep-link Uri. openPageFromJson and openUri
 * parse their input and pass it to openPageByName, which dispatches by name to one opener per
 * page. Most openers build an intent for CmShowActivity that carries fragment info and send it
 * through startIntent, which hands CmShowActivity intents to the app runtime's CmShowFragment
 * instead of starting an activity. Deep links from openUri use fromType 3, which makes
 * addClearTopFlags add clear-top extras. addJumpUri, copyJumpParams and getJumpMainFragmentInfo
 * carry a pending deep link in intent extras so a later screen can resolve it to the main
 * fragment; beyond the log tag, all state lives in those extras.
 */
package com.tencent.kapu.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.hms.ChatRoomManager;
import com.tencent.hms.HMSCore;
import com.tencent.hms.HMSDisposableCallback;
import com.tencent.hms.HMSResult;
import com.tencent.hms.HmsManager;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.ChatFragment;
import com.tencent.kapu.chat.ChatUtils;
import com.tencent.kapu.chat.MessagesFragment;
import com.tencent.kapu.chat.world.WorldChatPie;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.CmShowFragmentInfo;
import com.tencent.kapu.fragment.CommentsFragment;
import com.tencent.kapu.fragment.ExploreFragment;
import com.tencent.kapu.fragment.FeedDetailFragment;
import com.tencent.kapu.fragment.GroupPhotoFragment;
import com.tencent.kapu.fragment.MainFragment;
import com.tencent.kapu.fragment.SelectAvatarTemplateFragment;
import com.tencent.kapu.fragment.TopicFragment;
import com.tencent.kapu.fragment.UserFragment;
import com.tencent.kapu.fragment.WeexPageFragment;
import com.tencent.kapu.live.LiveFragment;
import com.tencent.kapu.live.info.LiveDataManager;
import com.tencent.kapu.live.info.LiveRoom;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.trace.TraceManager;
import com.tencent.kapu.utils.FeatureSwitch;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.weex.JsonConverter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpUtils {

    /**
     * Opens the avatar Weex page for uid by appending it as a query parameter to a fixed script
     * URL and tagging WeexPageFragment with that URL. It calls addTaggedFragmentInfo directly, so
     * unlike openWeexPage no isUrlAllowed check is applied. It is reached from openUserPage and
     * from the "avatar" tab in openMainTab.
     */
    public static void openAvatarPage(int fromType, Context context, String uid) {
        String url = "https://h5.pages.example/cmshow-weex/dist/pages/home_v3/avatar/index.js?&uid=" + uid;
        Intent intent = new Intent(context, CmShowActivity.class);
        // setFlags replaces every flag on the new intent; startIntent may later add
        // FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CmShowFragmentInfo.addTaggedFragmentInfo(intent, WeexPageFragment.class, url);
        addClearTopFlags(fromType, intent);
        startIntent(context, intent);
    }

    /**
     * Expects reqJson shaped as {"pageName": ..., "data": {...}} and forwards both parts to
     * openPageByName. Empty input is logged and ignored, and any parse or dispatch exception is
     * caught and printed, so callers get no failure signal. The callback is only passed along;
     * openTakePhoto is the handler that invokes it.
     */
    public static void openPageFromJson(int fromType, Context context, String reqJson, JSCallback callback) {
        if (TextUtils.isEmpty(reqJson)) {
            Logger.error(TAG,
                    1, "openPage reqJson is empty");
            return;
        }
        try {
            // The JSONObject constructor throws on malformed text, and the catch below absorbs it.
            JSONObject json = new JSONObject(reqJson);
            String pageName = json.optString("pageName");
            // data is null when the key is missing or is not an object; each opener checks for
            // that itself.
            JSONObject data = json.optJSONObject("data");// 跳转页面的数据
            if (pageName != null) {
                openPageByName(fromType, context, pageName, data, callback);
            } else {
                Logger.error(TAG,
                        1, "changeAvatarPreviewopenPage pageName is empty");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static final String TAG = "JumpUtils";

    /**
     * Dispatches by exact, case-sensitive page name and returns true whenever the name is
     * recognised, even if the chosen opener then bails out on missing data or fails
     * asynchronously; only an empty or unknown name returns false. For example, "feedDetail" with
     * data lacking feedId returns true although nothing opens.
     */
    public static boolean openPageByName(int fromType, Context context, String pageName,
                                         JSONObject data, JSCallback callback) {
        if (TextUtils.isEmpty(pageName)) {
            Logger.error(TAG, 1, "openPage pageName is empty");
            return false;
        }
        Logger.info(TAG, 1, "openPage, pageName=" + pageName);
        if ("home".equals(pageName)) {
            openHome(fromType, context, null, data);
        } else if ("takePhoto".equals(pageName)) {
            openTakePhoto(context, data, callback);
        } else if ("login".equals(pageName)) {
            openLogin(context, data, callback);
        } else if ("webBrowser".equals(pageName)) {
            openWebBrowser(context, data);
        } else if ("userPage".equals(pageName)) {
            openUserPage(fromType, context, data);
        } else if ("weex".equals(pageName)) {
            openWeexPage(fromType, context, data);
        } else if("debug".equals(pageName)) {
            openDebug(fromType, context, data);
        } else if("groupPhoto".equals(pageName)) {
            openGroupPhoto(fromType, context, data);
        } else if("changeAvatar".equals(pageName)) {
            openChangeAvatar(fromType, context, data);
        } else if("face".equals(pageName)) {
            openFace(fromType, context);
        } else if("groupPhotoTemplate".equals(pageName)) {
            openGroupPhotoTemplate(fromType, context);
        } else if("decorateRoom".equals(pageName)) {
            openDecorateRoom(fromType, context, data);
        } else if("changeFace".equals(pageName)) {
            openChangeFace(fromType, context);
        } else if("changeDress".equals(pageName)) {
            openChangeDress(fromType, context, data);
        } else if("publishFeed".equals(pageName)) {
            openPublishFeed(fromType, context);
        } else if("feedDetail".equals(pageName)) {
            openFeedDetail(fromType, context, data);
        } else if("topicDetail".equals(pageName)) {
            openTopicDetail(fromType, context, data);
        } else if("c2cSession".equals(pageName)) {
            openC2CSession(fromType, context, data);
        } else if ("message".equals(pageName)) {
            openMessage(fromType, context, data);
        } else if ("worldSession".equals(pageName)) {
            openWorldSession(fromType, context, data);
        } else if ("moodDetail".equals(pageName)) {
            openMoodDetail(fromType, context, data);
        } else if ("ugcUserPage".equals(pageName)) {
            openUgcUserPage(fromType, context, data);
        } else if ("userExplore".equals(pageName)) {
            openUserExplore(fromType, context, data);
        } else if ("messageComment".equals(pageName)) {
            openMessageComment(fromType, context, data);
        } else if ("moodList".equals(pageName)) {
            openMoodList(fromType, context, data);
        } else if ("liveDetail".equals(pageName)) {
            openLiveDetail(fromType, context, data);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Wraps url as {"url": url} for openWeexPage. On a JSON error it logs and returns null, which
     * openWeexPage treats as missing data and ignores.
     */
    private static JSONObject buildUrlJson(String url) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("url", url);
            return jo;
        } catch (Throwable throwable) {
            Logger.error(TAG, 1, throwable);
        }
        return null;
    }

    private static void openDebug(int fromType, Context context, JSONObject data) {
    }

    /**
     * Opens a Weex page in CmShowActivity from data.url only after three gates pass: data is
     * present, url is non-empty, and JsonConverter.isUrlAllowed(url) is true. Failing any gate
     * logs and returns without launching.
     */
    public static void openWeexPage(int fromType, Context context, JSONObject data) {
        Logger.error(TAG, 1, "gotoWeex data" + data);
        if (data == null) {
            Logger.error(TAG, 1, "gotoWeex data is null");
            return;
        }
        String url = data.optString("url");
        if (TextUtils.isEmpty(url)) {
            Logger.error(TAG, 1, "gotoWeex url is empty");
            return;
        }
        if (!JsonConverter.isUrlAllowed(url)) {
            Logger.error(TAG, 1, "gotoWeex url no permission:" + url);
            return;
        }
        Intent intent = new Intent(context, CmShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CmShowFragmentInfo.addTaggedFragmentInfo(intent, WeexPageFragment.class, url);
        addClearTopFlags(fromType, intent);
        startIntent(context, intent);
    }

    /**
     * Requires data.uid; a missing uid returns silently, otherwise the call is delegated to
     * openAvatarPage.
     */
    private static void openUserPage(int fromType, Context context, JSONObject data) {
        if (data == null) {
            Logger.error(TAG, 1, "gotoUserPage data is null");
            return;
        }
        String uid = data.optString("uid");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        openAvatarPage(fromType, context, uid);
    }

    /**
     * Opens data.url in HybridActivity; an empty url returns without logging.
     */
    private static void openWebBrowser(Context context, JSONObject data) {
        if (data == null) {
            Logger.error(TAG, 1, "gotoWebBrowser data is null");
            return;
        }
        String url = data.optString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HybridActivity.openUrl(context, url);
    }

    /**
     * Starts LoginActivity with two boolean extras derived from data. jumpHome defaults to 1, so
     * isGotoHome stays true unless another value is sent, and isShowBackView is true unless
     * hiddenBackButton is exactly 1. With data {"close":1,"hiddenBackButton":1}, isGotoHome=true,
     * isShowBackView=false, and the calling Activity is finished.
     */
    private static void openLogin(Context context, JSONObject data, JSCallback callback) {
        HashMap<String, Integer> paramMap = new HashMap<>();
        boolean isClose = false;
        boolean isGotoHome = true;// 登录后是否进入app，默认进入app
        boolean isShowBackView = false;// 登录页面是否显示回退按钮
        if (data != null) {
            isClose = data.optInt("close", 0) == 1;
            isGotoHome = data.optInt("jumpHome", 1) == 1;
            isShowBackView = data.optInt("hiddenBackButton", 0) != 1;
        }
        // The intent is built on the application context, but startIntent launches it with the
        // caller's context and adds NEW_TASK when that context is not an Activity.
        Intent intent = new Intent(BaseApplication.getContext(), LoginActivity.class);
        intent.putExtra("isGotoHome", isGotoHome);
        intent.putExtra("isShowBackView", isShowBackView);
        startIntent(context, intent);
        // Finishing comes after startIntent, so the login screen has already been requested; a
        // non-Activity context is never finished.
        if (isClose && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Passes a ResultReceiver to TakePhotoActivity. When that activity sends a result, the result
     * code reaches the JS callback as {"retCode": code}; with a null callback the result is
     * dropped.
     */
    private static void openTakePhoto(Context context, JSONObject data, JSCallback callback) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread, and onReceiveResult is dispatched there.
        intent.putExtra("ResultReceiver", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Map<String, Object> map = new HashMap<>();
                map.put("retCode", resultCode);
                if (callback != null) {
                    callback.invoke(map);
                }
            }
        });
        startIntent(context, intent);
    }

    /**
     * Takes the home tab from data.tab, falling back to "room", or to "mood" when
     * FeatureSwitch.getAbTestTabId() returns 1, then hands off to openMainTab with the same data.
     */
    public static void openHome(int fromType, Context context, Intent intent, JSONObject data) {
        Logger.error(TAG, 1, "gotoHome data:" + data);
        String tab = null;
        if (data != null) {
            tab = data.optString("tab");
        }
        if (TextUtils.isEmpty(tab)) {
            tab = "room";
            if (FeatureSwitch.getAbTestTabId() == 1) {
                tab = "mood";
            }
        }
        openMainTab(fromType, context, intent, tab, data);
    }

    /**
     * Opens MainFragment in CmShowActivity on the given tab, except "avatar", which redirects to
     * the current user's avatar page. A caller-supplied intent is reused with its extras and flags
     * kept and only its target class replaced. data is serialized into the PageArgs string, so
     * {"x":"1"} becomes "x=1".
     */
    public static void openMainTab(int fromType, Context context, Intent intent, String tab, JSONObject data) {
        if (!TextUtils.isEmpty(tab) && "avatar".equals(tab)) {
            openAvatarPage(fromType, context, UserInfoManager.getInstance().getCurrentUserInfo().uid);
            return;
        }

        if (intent == null) {
            intent = new Intent(context, CmShowActivity.class);
        } else {
            intent.setClass(context, CmShowActivity.class);
        }
        // addFlags rather than setFlags, so flags already on a reused intent survive;
        // extra_key_clear_all is set on every home jump.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_key_clear_all", true);
        Bundle bundle = new Bundle();
        bundle.putString("SetCurrentTab", tab);
        bundle.putBoolean("IsJumpToMain", true);
        bundle.putString("PageArgs", serializeParams(data));

        // The A/B override marker is read from the incoming intent's extras and copied into the
        // fragment bundle so MainFragment can see it. A freshly created intent never has the
        // marker.
        if (intent.getBooleanExtra("flag_jump_tab_override_by_abtest", false)) {
            bundle.putBoolean("flag_jump_tab_override_by_abtest", true);
        }
        CmShowFragmentInfo.addFragmentInfoWithData(intent, MainFragment.class, false, bundle);
        startIntent(context, intent);
    }

    /**
     * Variant of openHome that takes a source tag. When data.uid names a user other than the
     * signed-in one, it opens that user's Weex page instead of the main screen; otherwise it opens
     * MainFragment on data.tab or "room". Unlike openMainTab it applies no A/B default, no avatar
     * redirect and no PageArgs.
     */
    public static void openHomeWithSource(int fromType, Context context, Intent intent, JSONObject data, String source, String sessionId) {
        Logger.error(TAG, 1, "gotoHome data:" + data + ",source:" + source);
        String tab = null;
        if (data != null) {
            String targetUid = null;
            String loginUid = AccountManager.getInstance().getUid();
            targetUid = data.optString("uid", null);
            // Params are serialized from the original data before data is replaced below, so they
            // still carry every incoming key, including uid.
            String urlParams = serializeParams(data);
            // The redirect needs a signed-in uid, a uid key in data, and a mismatch between them;
            // a link to one's own uid falls through to the home screen.
            if(!TextUtils.isEmpty(loginUid) && targetUid != null && !loginUid.equals(targetUid)) {
                String url = JsonConverter.buildUserPageUrl(targetUid);
                data = new JSONObject();
                try {
                    // With source "push", sessionId "s1" and data {"uid":"42"}, the result is the
                    // user page URL followed by "&source=push&sessionId=s1&uid=42". The "&" before
                    // the params is appended even when urlParams is empty.
                    StringBuilder sb = new StringBuilder(500);
                    sb.append(url);
                    sb.append("&source=");
                    sb.append(source);
                    if(!TextUtils.isEmpty(sessionId)) {
                        sb.append("&sessionId=");
                        sb.append(sessionId);
                    }
                    sb.append("&");
                    sb.append(urlParams);
                    url = sb.toString();
                    data.put("url", url);
                    openWeexPage(fromType, context, data);
                    return;
                } catch (JSONException e) {

                }
            }
            // If the put above failed, data is already the new empty object, so tab reads as empty
            // and the main screen opens on "room".
            tab = data.optString("tab");
        }
        if (TextUtils.isEmpty(tab)) {
            tab = "room";
        }
        if (intent == null) {
            intent = new Intent(context, CmShowActivity.class);
        } else {
            intent.setClass(context, CmShowActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_key_clear_all", true);
        Bundle bundle = new Bundle();
        bundle.putString("SetCurrentTab", tab);
        bundle.putBoolean("IsJumpToMain", true);
        CmShowFragmentInfo.addFragmentInfoWithData(intent, MainFragment.class, false, bundle);
        startIntent(context, intent);
    }
    /**
     * Passes the whole data object to GroupPhotoFragment as the JSON string extra "data"; null
     * data is rejected before any intent is built.
     */
    private static void openGroupPhoto(int fromType, Context context, JSONObject data) {
        if (data == null) {
            Logger.error(TAG, 1, "gotoGroupPhoto data is null");
            return;
        }

        Intent intent = new Intent(context, CmShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", data.toString());
        CmShowFragmentInfo.addFragmentInfo(intent, GroupPhotoFragment.class);
        addClearTopFlags(fromType, intent);
        startIntent(context, intent);
    }

    /**
     * Opens SelectAvatarTemplateFragment; data is not read.
     */
    private static void openChangeAvatar(int fromType, Context context, JSONObject data) {
        Logger.error(TAG, 1, "gotoChangeAvatarPreivew");
        Intent intent = new Intent(context, CmShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CmShowFragmentInfo.addFragmentInfo(intent, SelectAvatarTemplateFragment.class);
        addClearTopFlags(fromType, intent);
        startIntent(context, intent);
    }

    /**
     * FaceActivity is not CmShowActivity, so startIntent starts it as a separate activity rather
     * than routing it to the fragment host.
     */
    private static void openFace(int fromType, Context context) {
        Logger.error(TAG, 1, "gotoFaceActivity");
        Intent intent = new Intent(context, FaceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addClearTopFlags(fromType, intent);
        startIntent(context, intent);
    }

    /**
     * Opens a fixed photo-list Weex script; like openAvatarPage, it bypasses isUrlAllowed because
     * it calls addTaggedFragmentInfo directly.
     */
    private static void openGroupPhotoTemplate(int fromType, Context context) {
        Logger.error(TAG, 1, "gotoGroupPhotoTemplate");
        Intent intent = new Intent(context, CmShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CmShowFragmentInfo.addTaggedFragmentInfo(intent, WeexPageFragment.class,
                "https://h5.pages.example/cmshow-weex/dist/pages/photo/list/index.js");
        addClearTopFlags(fromType, intent);
        startIntent(context, intent);
    }

    /**
     * Routes through openWeexPage, so the fixed URL must pass isUrlAllowed. openWeexPage receives
     * fromType 1 whatever the caller passed, so addClearTopFlags adds nothing here.
     */
    private static void openChangeFace(int fromType, Context context) {
        String url = "https://h5.pages.example/cmshow-weex/dist/pages/home_v3/avatar/index.js?type=face";
        openWeexPage(1, context, JumpUtils.buildUrlJson(url));
    }

    /**
     * Appends serialized data after "type=decorate&"; for example, {"id":"5"} gives
     * "...?type=decorate&id=5". Null or empty data leaves the bare URL. Like openChangeFace, it
     * passes fromType 1 to openWeexPage.
     */
    public static void openChangeDress(int fromType, Context context, JSONObject data) {
        String urlParams = serializeParams(data);
        String url;
        if(!TextUtils.isEmpty(urlParams)) {
            url = "https://h5.pages.example/cmshow-weex/dist/pages/home_v3/avatar/index.js?type=decorate&" + urlParams;
        }
        else {
            url = "https://h5.pages.example/cmshow-weex/dist/pages/home_v3/avatar/index.js?type=decorate";
        }
        openWeexPage(1, context, JumpUtils.buildUrlJson(url));
    }

    /**
     * Builds the room editor URL as the fixed script plus "?" and the serialized params, so empty
     * data leaves a trailing "?". The true argument selects the orientation variant of the
     * fragment info. Tracing starts with scene 8 before startIntent, so the launch itself falls
     * inside the trace.
     */
    private static void openDecorateRoom(int fromType, Context context, JSONObject data) {
        Logger.error(TAG, 1, "gotoDecorateRoom");
        Intent intent = new Intent(context, CmShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String urlParams = serializeParams(data);
        String url = "https://h5.pages.example/cmshow-weex/dist/pages/room_edit/index.js?" + urlParams;
        CmShowFragmentInfo.addTaggedFragmentInfoWithOrientation(intent, WeexPageFragment.class, url, true);
        addClearTopFlags(fromType, intent);
        TraceManager.getInstance().setScene(8);
        TraceManager.getInstance().start();
        startIntent(context, intent);
    }

    /**
     * Launches MediaSelectorActivity with fixed selector extras: up to 9 selected items and 1
     * video, multi-select, forward to create, source "Discover". fromType is not used.
     */
    private static void openPublishFeed(int fromType, Context context) {
        Intent mediaSelectorIntent = new Intent(context, MediaSelectorActivity.class);
        mediaSelectorIntent.putExtra("PhotoConst.PHOTOLIST_KEY_SHOW_MEDIA", 3);
        mediaSelectorIntent.putExtra("PhotoConst.IS_SINGLE_MODE", false);
        mediaSelectorIntent.putExtra("PhotoConst.MAXUM_SELECTED_NUM", 9);
        mediaSelectorIntent.putExtra("PhotoConst.MAXUM_SELECTED_NUM_VIDEO", 1);
        mediaSelectorIntent.putExtra("PhotoConst.IS_SUPPORT_VIDEO_CHECKBOX", true);
        mediaSelectorIntent.putExtra("PhotoConst.IS_FORWARD_TO_CREAT", true);
        mediaSelectorIntent.putExtra("PhotoConst.SOURCE", "Discover");
        startIntent(context, mediaSelectorIntent);
    }
    /**
     * Needs data.feedId. The id is converted by FeedItem.toNewFormat with the "2|" prefix and
     * opened with ctime 0, an empty uid and the "noti" origin.
     */
    public static void openFeedDetail(int fromType, Context context, JSONObject data) {
        if(data == null) {
            return;
        }
        String feedId = data.optString("feedId");
        if (TextUtils.isEmpty(feedId)) {
            return;
        }

        String newFeedId = FeedItem.toNewFormat(feedId, "2|");
        FeedDetailFragment.openFeedDetail(context, new FeedItem.Key(newFeedId, 0, ""), false, "noti");
    }

    /**
     * Reads the nested feed_key object {feed_id, ctime, uid} and the top-level from_page. Only a
     * missing feed_key aborts, so an absent feed_id is converted as an empty string and ctime
     * defaults to 0.
     */
    private static void openMoodDetail(int fromType, Context context, JSONObject data) {
        if(data == null) {
            return;
        }
        JSONObject feed_key = data.optJSONObject("feed_key");
        if (feed_key == null) {
            return;
        }
        String feedId = feed_key.optString("feed_id");
        String fid = FeedItem.toNewFormat(feedId, "1|");
        long ctime = feed_key.optLong("ctime");
        String uid = feed_key.optString("uid");
        String fromPage = data.optString("from_page");
        FeedDetailFragment.openFeedDetail(context, new FeedItem.Key(fid, ctime, uid), false, fromPage);
    }

    /**
     * 跳转到话题详情页
     */
    private static void openTopicDetail(int fromType, Context context, JSONObject data) {
        if(data == null) {
            return;
        }
        // Integer.MIN_VALUE marks an absent id: a missing topicId, or one that cannot be read as a
        // number, stops here, while 0 and negative ids pass through.
        int topicId = data.optInt("topicId", Integer.MIN_VALUE);
        if(topicId == Integer.MIN_VALUE) {
            return;
        }
        TopicFragment.launch(context, topicId);
    }

    /**
     * Opens MessagesFragment tagged "MessagePage" with the unreadNoti count from data, defaulting
     * to 0; null data only logs and returns.
     */
    public static void openMessage(int fromType, Context context, JSONObject data) {
        if (data == null) {
            Logger.error(TAG, 1, "[gotoMessagePage] data is null return. fromType:" + fromType);
            return;
        }
        Intent intent = new Intent(context, CmShowActivity.class);
        if (data != null) {
            int unreadNoti = data.optInt("unreadNoti", 0);
            intent.putExtra("unreadNoti", unreadNoti);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CmShowFragmentInfo.putFragmentInfo(intent, MessagesFragment.class, false, null, "MessagePage");
        startIntent(context, intent);
    }

    /**
     * Opens CommentsFragment by calling CmShowFragment.openPage directly instead of startIntent,
     * so no NEW_TASK flag is added even for a non-Activity context; data is not read.
     */
    private static void openMessageComment(int fromType, Context context,JSONObject data) {
        Intent intent = new Intent(context, CmShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CmShowFragmentInfo.addFragmentInfoWithData(intent, CommentsFragment.class, false, null);
        KapuApp.getAppRuntime().getCmShowFragment().openPage(intent, context);
    }

    /**
     * 创建私聊
     *
     * @param data    必须包含'uid'
     */
    public static void openC2CSession(int fromType, final Context context, JSONObject data) {
        // Resolving the private chat is asynchronous. getC2CSession is tried first, and only if it
        // fails is a new C2C session created with uid as the sole member; either success opens
        // ChatFragment tagged "Private" plus the sid. Missing data or a missing uid shows a toast
        // and stops before any HMS call.
        if (data == null) {
            ToastHelper.makeInfoText(context, "创建私聊失败,无用户信息", 0).showToast();
            return;
        }

        final String uid = data.optString("uid");
        if (TextUtils.isEmpty(uid)) {
            ToastHelper.makeInfoText(context, "创建私聊失败,无用户信息", 0).showToast();
            return;
        }

        if(Logger.isDebugEnabled()) {
            Logger.info(TAG, 2, "[gotoC2CPage] uid:" + uid);
        }

        final String headUrl = data.optString("headUrl");
        // The nickname falls back to uid, so {"uid":"42"} with no nickname names the session "42";
        // the same name serves the chat page and any newly created session.
        final String sessionName = !TextUtils.isEmpty(data.optString("nickname")) ? data.optString("nickname") : uid;

        HMSCore hmsCore = HmsManager.getInstance().getHmsCore();
        // A null core aborts with only a log entry, without the toast the earlier checks show.
        if (hmsCore == null) {
            Logger.error(TAG, 2, "[gotoC2CPage] hmsCore is null.");
            return;
        }

        // The raw-typed Function1 receives an untyped argument, so invoke casts it and delegates
        // to onResult; HMSDisposableCallback wraps it for the HMS API.
        hmsCore.getC2CSession(uid, new HMSDisposableCallback<>(new Function1() {
            @Override
            public Object invoke(Object o) {
                return onResult((HMSResult<HMSSession>)o);
            }
            public Unit onResult(HMSResult<HMSSession> result) {

                // context is the captured parameter; without it no intent can be built, so the
                // result is dropped.
                if (context == null) {
                    Logger.error(TAG, 1, "gotoC2CPage context is null");
                    return null;
                }

                // The intent is built once here and reused by the nested createSession callback,
                // so both success paths carry the same clear-top and animation extras.
                Intent intent = new Intent(context, CmShowActivity.class);
                intent.putExtra("extra_key_clear_top", true);
                intent.putExtra("extra_key_anim_in", R.anim.to_right_in);
                intent.putExtra("extra_key_anim_out", R.anim.to_right_out);

                if (result instanceof HMSResult.Success) {
                    String sid = ((HMSResult.Success<HMSSession>) result).getData().getSid();
                    Bundle b = ChatUtils.createArgs(0, sid);
                    b.putString("session_name", sessionName);
                    b.putInt("session_from_type", 2);
                    CmShowFragmentInfo.putFragmentInfo(intent, ChatFragment.class, false, b, "Private" + sid);
                    startIntent(context, intent);
                } else {
                    if(Logger.isDebugEnabled()) {
                        Logger.info(TAG, 2,
                                "[gotoC2CPage] getC2CSession:" + ((HMSResult.Fail<HMSSession>) result).getError());
                    }
                    Logger.error(TAG, 1,
                            "[gotoC2CPage] create new session,uid:" + uid);
                    // Fallback path: create a fresh C2C session whose only member is the target
                    // uid, passing sessionName and headUrl.
                    ArrayList<String> members = new ArrayList<>();
                    members.add(uid);
                    hmsCore.createSession(HMSSession.Type.C2C, members, sessionName, headUrl, null,
                            new HMSDisposableCallback<>(new Function1() {
                        @Override
                        public Object invoke(Object o) {
                            return onResult((HMSResult<HMSSession>)o);
                        }
                        public Unit onResult(HMSResult<HMSSession> result) {
                            if (result instanceof HMSResult.Success) {
                                String sid = ((HMSResult.Success<HMSSession>) result).getData().getSid();
                                if(Logger.isDebugEnabled()) {
                                    Logger.info(TAG, 2,
                                            "[gotoC2CPage] create new session ok,uid:" + uid + ",sid:" + sid);
                                }
                                Bundle b = ChatUtils.createArgs(0, sid);
                                b.putString("session_name", sessionName);
                                b.putInt("session_from_type", 2);
                                CmShowFragmentInfo.putFragmentInfo(intent, ChatFragment.class, false, b, "Private" + sid);
                                startIntent(context, intent);
                            } else {
                                // The generic failure toast appears only when both the lookup and
                                // the creation fail.
                                ToastHelper.makeInfoText(context, "创建私聊失败", 0).showToast();
                            }
                            return null;
                        }
                    }));
                }
                return null;
            }
        }));
    }

    /**
     * When WorldChatPie.sEnabled is set, world chat opens as the "world" tab of the home screen;
     * otherwise a ChatFragment tagged "World" opens directly. Null data shows a failure toast
     * before either path, even though the tab path does not read data.
     */
    public static void openWorldSession(int fromType, final Context context, JSONObject data) {
        if(data == null) {
            ToastHelper.makeInfoText(context, "进入世界聊天室失败", 0).showToast();
            return;
        }
        if(WorldChatPie.sEnabled) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("tab", "world");
                openHome(fromType, context, null, jo);
            } catch (Throwable throwable) {
                Logger.error(TAG, 2, throwable);
            }
            return;
        }

        String sessionId;
        boolean isFromType = false;
        // data.sessionId wins; if it is absent, ChatRoomManager's current session is used.
        // isFromType records which source was taken and is used only in the debug log.
        sessionId = data.optString("sessionId");
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = ChatRoomManager.getInstance().getCurrentSession();
        }
        else {
            isFromType = true;
        }
        if(Logger.isDebugEnabled()) {
            Logger.log(TAG, 2,
                    "[gotoWorldPage] uid:" + sessionId, ", isFromType:", Boolean.valueOf(isFromType));
        }
        Bundle b = ChatUtils.createArgsWithPage(2, sessionId, true);
        Intent intent = new Intent(context, CmShowActivity.class);
        intent.putExtra("extra_key_clear_top", true);
        intent.putExtra("extra_key_anim_in", R.anim.to_right_in);
        intent.putExtra("extra_key_anim_out", R.anim.to_right_out);
        CmShowFragmentInfo.putFragmentInfo(intent, ChatFragment.class, false, b, "World");
        startIntent(context, intent);
    }

    /**
     * Launches ExploreFragment; fromType and data are not read.
     */
    public static void openUserExplore(int fromType, Context context,JSONObject data) {
        ExploreFragment.launch(context);
    }

    /**
     * Maps data.from to UserFragment's origin value: 0 or absent gives 1, 1 gives 2, and any other
     * number gives 0. For example, {"uid":"42","from":1} opens user 42 with origin 2.
     */
    public static void openUgcUserPage(int fromType, Context context, JSONObject data) {
        if (data == null) {
            return;
        }
        String uid = data.optString("uid");
        int from = data.optInt("from");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        int userFrom = 0;
        if (from == 0) {
            userFrom = 1;
        }
        else if (from == 1) {
            userFrom = 2;
        }
        UserFragment.start(context, uid, userFrom);
    }

    /**
     * Unlike openUgcUserPage, this passes the caller's fromType straight through as the
     * UserFragment origin, so a link arriving through openUri passes 3.
     */
    private static void openMoodList(int fromType, Context context, JSONObject data) {
        if (data == null) {
            Logger.error(TAG, 1, "gotoMoodList data is null");
            return;
        }
        String uid = data.optString("uid");
        if (TextUtils.isEmpty(uid)) {
            Logger.error(TAG, 1, "gotoMoodList uid is null");
            return;
        }

        UserFragment.start(context, uid, fromType);
    }

    /**
     * LiveDataManager.parseLiveInfo turns data into a LiveRoom; a null result or an empty uid
     * shows the live-entry error toast. The room goes into the fragment bundle as a Serializable
     * along with the caller's fromType, and the intent goes straight to CmShowFragment.openPage,
     * bypassing startIntent.
     */
    private static void openLiveDetail(int fromType, Context context, JSONObject data) {
        LiveRoom liveRoomInfo = LiveDataManager.parseLiveInfo(data);
        if(liveRoomInfo == null || TextUtils.isEmpty(liveRoomInfo.uid)) {
            Logger.error(TAG, 1, "gotoLiveDetail error:", liveRoomInfo);
            ToastHelper.makeText(context, 1, context.getResources().getString(R.string.live_enter_error), 0).showToast();
            return;
        }
        if(Logger.isDebugEnabled()) {
            Logger.log(TAG, 2, "gotoLiveDetail data:", liveRoomInfo.toString());
        }

        Intent intent = new Intent(context, CmShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_key_live_from_type", fromType);
        bundle.putSerializable("extra_key_live_info", liveRoomInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CmShowFragmentInfo.putFragmentInfo(intent, LiveFragment.class, false, bundle, "LiveFragment");
        KapuApp.getAppRuntime().getCmShowFragment().openPage(intent, context);
    }

    /**
     * Central launcher. Intents for CmShowActivity are never started as activities but handed to
     * the app runtime's CmShowFragment.openPage with the caller's context. Any other intent starts
     * through context, or through the application context when context is null. Every exception is
     * caught and printed, so a failed launch is invisible to callers.
     */
    @Deprecated
    public static void startIntent(Context context, Intent intent) {
        if(intent == null) {
            return;
        }
        try {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            // The flag is added before routing, so CmShowActivity intents carry it too.
            if(context == null || !(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ComponentName componentName = intent.getComponent();
            Intent intent1;
            if (componentName != null && CmShowActivity.class.getName().equals(componentName.getClassName())) {
                intent1 = intent;
                KapuApp.getAppRuntime().getCmShowFragment().openPage(intent1, context);
                return;
            } else {
                intent1 = intent;
            }
            if(context != null) {
                context.startActivity(intent1);
            } else {
                BaseApplication.getContext().startActivity(intent1);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Marks startIntent as carrying a deep link: jumpCode 2 selects the Uri case that
     * getJumpMainFragmentInfo and copyJumpParams read back. isNeedMainJump is sampled from
     * AccountManager now, not when the intent is later read.
     */
    public static void addJumpUri(Intent startIntent, Uri uri) {
        if(uri == null || startIntent == null) {
            return;
        }
        startIntent.putExtra("jumpCode", 2);
        startIntent.putExtra("jumpParmas.uri", uri);
        startIntent.putExtra("jumpParmas.isNeedCheckUserStatus", true);
        startIntent.putExtra("jumpParmas.isNeedMainJump", AccountManager.getInstance().isNeedMainJump());
    }

    /**
     * Returns MainFragment info only for a pending deep link with isNeedMainJump true, jumpCode 2,
     * a stored Uri and pageName "home"; every other case returns null.
     */
    public static CmShowFragmentInfo getJumpMainFragmentInfo(Intent intent) {
        if(intent == null) {
            return null;
        }
        if(intent.getBooleanExtra("jumpParmas.isNeedMainJump", false) == false) {
            return null;
        }
        int jumpCode = intent.getIntExtra("jumpCode", 0);
        Logger.debug(TAG, 1, "checkJumpMainFragmentInfo check jump jumpCode:" + jumpCode);

        switch (jumpCode) {
            case 2:
                Uri uri = intent.getParcelableExtra("jumpParmas.uri");
                if (uri != null) {
                    Logger.debug(TAG, 1, "onJumpUri 2 " + uri.toString());
                    String pageName = uri.getQueryParameter("pageName");
                    String data = uri.getQueryParameter("data");

                    //在home里处理tab参数的逻辑
                    if (!TextUtils.isEmpty(pageName) && pageName.equals("home")) {
                        String tab = null;
                        // data is the value returned by getQueryParameter, already
                        // percent-decoded. Malformed JSON is printed and leaves tab null, which
                        // then defaults to "room".
                        if(!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject json = new JSONObject(data);
                                tab = json.optString("tab");
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        if(TextUtils.isEmpty(tab)) {
                            tab = "room";
                        }

                        // Same bundle as openMainTab plus isJumpToHome, but with no "mood" A/B
                        // default and no PageArgs. It is built on a throwaway Intent only to
                        // produce the fragment info.
                        Bundle bundle = new Bundle();
                        bundle.putString("SetCurrentTab", tab);
                        bundle.putBoolean("IsJumpToMain", true);
                        bundle.putBoolean("isJumpToHome", true);
                        return CmShowFragmentInfo.addFragmentInfoWithData(new Intent(), MainFragment.class, false, bundle);
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Copies the deep-link code, and for code 2 its Uri, from one intent to another. The
     * isNeedCheckUserStatus and isNeedMainJump extras are not copied, so getJumpMainFragmentInfo
     * on the destination returns null unless they are set separately.
     */
    public static void copyJumpParams(Intent destIntent, Intent fromIntent) {
        if (fromIntent == null || destIntent == null)
            return;

        try {
            int jumpCodeExtra = fromIntent.getIntExtra("jumpCode", 0);
            if (jumpCodeExtra != 0) {

                destIntent.putExtra("jumpCode", jumpCodeExtra);
                switch (jumpCodeExtra) {
                    case 2:
                        Parcelable paramsUri = fromIntent.getParcelableExtra("jumpParmas.uri");
                        if (paramsUri != null)
                            destIntent.putExtra("jumpParmas.uri", paramsUri);
                        break;
                }
            }
        } catch (Throwable e) {
            if (Logger.isDebugEnabled()) Logger.debug(TAG, 2, "addJumpParamsToIntent:" + e.getMessage());
        }
    }

    /**
     * Only fromType 3, the value openUri passes, adds the clear-top extras, naming MainFragment's
     * simple name as the fragment tag; any other value leaves the intent unchanged.
     */
    private static void addClearTopFlags(int fromType, Intent intent) {
        if(fromType == 3) {
            intent.putExtra("extra_key_clear_top", true);
            intent.putExtra("extra_key_clear_top_is_new", true);
            intent.putExtra("extra_key_clear_top_from_specific_fragment_tag", MainFragment.class.getSimpleName());
        }
    }

    /**
     * Rewrites a ui_openPage home link aimed at another user into a weex link for that user's
     * page, keeping every other query parameter; anything else returns the Uri unchanged. For
     * example, pageName=home&data={"uid":"42"}&openId=x with signed-in uid "7" becomes
     * pageName=weex&data={"url":user page URL}&openId=x, with the same scheme, authority, path and
     * fragment.
     */
    static Uri rewriteUri(Uri uri) {
        String host = uri.getHost();
        if(TextUtils.isEmpty(host)) {
            return uri;
        }
        if ("ui_openPage".equals(host)) {
            String pageName = uri.getQueryParameter("pageName");
            String data = uri.getQueryParameter("data");
            if ("home".equals(pageName)) {
                String urlParams = null;
                boolean shouldRedirect = false;
                JSONObject jDataObj = null;
                String url = null;
                try {
                    if(!TextUtils.isEmpty(data)) {
                        urlParams = data;
                        // data is decoded once more on top of getQueryParameter's own decoding.
                        // Any decode or parse error is swallowed and leaves the Uri as it was.
                        urlParams = URLDecoder.decode(urlParams);
                        JSONObject jo = new JSONObject(urlParams);
                        String loginUid = AccountManager.getInstance().getUid();
                        String targetUid = jo.optString("uid", null);
                        if(!TextUtils.isEmpty(loginUid) && targetUid != null && !loginUid.equals(targetUid)) {
                            // 如果需要跳转到weex
                            shouldRedirect = true;
                            url = JsonConverter.buildUserPageUrl(targetUid);
                            jDataObj = new JSONObject();
                            jDataObj.put("url", url);
                        }
                    }
                } catch (Throwable e) {}

                if(shouldRedirect) {
                    Uri.Builder uriBuilder = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath()).fragment(uri.getFragment());
                    uriBuilder.appendQueryParameter("pageName", "weex");
                    uriBuilder.appendQueryParameter("data", jDataObj.toString());
                    // Values are re-read with getQueryParameter, so each distinct name is appended
                    // once, and for a repeated name only its first value is copied.
                    Set<String> names = uri.getQueryParameterNames();
                    for(String name: names) {
                        if(!"pageName".equals(name) && !"data".equals(name)) {
                            uriBuilder.appendQueryParameter(name, uri.getQueryParameter(name));
                        }
                    }
                    uri = uriBuilder.build();
                }
            }
        }
        return uri;
    }

    /**
     * Handles only ui_openPage links: pageName is required, data is URL-decoded and parsed as
     * JSON, and the result of openPageByName with fromType 3 is returned. Invalid JSON, or any
     * exception thrown while dispatching, returns false.
     */
    public static boolean openUri(Uri uri, Activity activity) {

        if (uri == null) return false;

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) return false;

        if ("ui_openPage".equals(host)) {
            String pageName = uri.getQueryParameter("pageName");
            String data = uri.getQueryParameter("data");
            String openId = uri.getQueryParameter("openId");

            if (TextUtils.isEmpty(pageName)) return false;

            Logger.info(TAG, 1, "jumpActivity, pageName=" + pageName);

            try {
                if(!TextUtils.isEmpty(data)) {
                    data = URLDecoder.decode(data);
                    JSONObject jDataObj = new JSONObject(data);
                    return openPageByName(3, activity, pageName, jDataObj, null);
                }
                else {
                    return openPageByName(3, activity, pageName, null, null);
                }
            } catch (Throwable throwable) {
                if(Logger.isDebugEnabled()) {
                    Logger.debug("jumpActivity", 2, "error:" + throwable.getMessage());
                }
                return false;
            }
        }
        return false;
    }


    /**
     * Turns a flat JSON object into a key=value&... query string, reading values with getString,
     * which renders numbers and booleans as text, and URL-encoding values but not keys as UTF-8.
     * For example, {"a":"x y","n":1} gives "a=x+y&n=1". Null or empty data gives "", and an
     * exception mid-loop keeps the pairs already built.
     */
    private static String serializeParams(JSONObject data) {
        if(data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            Iterator<String> keys = data.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                String value = data.getString(key);
                sb.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
            }

        } catch (JSONException e) {
            Logger.error("JumpUtils", 2, "serialize json failed " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Logger.error("JumpUtils", 2, "serialize json failed " + e.getMessage());
        }

        // Drops the trailing "&" left by the last pair.
        if(sb.length() > 0) {
            return sb.substring(0, sb.length() - 1);
        }
        return "";
    }
}
