/*
 * Stateless static helpers used from several screens, most delegating to app classes with the
 * application context. The profile openers all end in UserFragment.start after rejecting a null
 * context or empty uid, and the from tag only reaches the log. Praise resources are cached as
 * files named by the hex hash of their URL, and checkAndPreloadPraiseRsc either finds the file or
 * queues a download to that path. sendLogs zips an hour range of logs and uploads the archive
 * under one report id.
 */
package com.tencent.kapu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.webkit.CookieManager;

import com.tencent.common.BaseApplication;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.log.LogManager;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.fragment.UserFragment;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.util.DisplayUtil;

import java.io.File;
import java.util.Calendar;

/**
 * Helpers that screens share: opening user pages, sizes in pixels, paths, colours, cookies and
 * the cached files of praise resources.
 */
public final class ProfileNavigator {

    private static final String TAG = "ProfileNavigator";

    /** Path of the system info file that the avatar engine wrote, once it has answered. */
    public static String unitySystemInfoPath;

    private ProfileNavigator() {
    }

    // ---- user pages ----

    public static void openUserProfile(Context context, String uid, String from) {
        // A null context or an empty uid opens nothing and logs nothing.
        if (context == null || TextUtils.isEmpty(uid)) {
            return;
        }
        Logger.info(TAG, 1, "openUserProfile uid:" + uid + " from:" + from);
        UserFragment.start(context, uid, 0);
    }

    public static void openProfile(Context context, String uid, String from) {
        // Same as openUserProfile; openSelfProfile and openOwnProfile likewise all end in
        // openMyProfile.
        openUserProfile(context, uid, from);
    }

    public static void openMyProfile(Context context) {
        // Uses the logged-in uid, so nothing opens while that uid is null or empty.
        openUserProfile(context, AccountManager.getInstance().getUid(), "self");
    }

    public static void openSelfProfile(Context context) {
        openMyProfile(context);
    }

    public static void openOwnProfile(Context context) {
        openMyProfile(context);
    }

    /** The avatar room of uid. */
    public static void openUserRoom(Context context, String uid, String from) {
        if (context == null || TextUtils.isEmpty(uid)) {
            return;
        }
        // Unlike the profile openers, this one neither uses nor logs from.
        JumpUtils.openAvatarPage(0, context, uid);
    }

    /** The list of praises of a feed, on its author's page. */
    public static void openPraiseList(Context context, String feedId, long publishTime, String uid) {
        Logger.info(TAG, 1, "openPraiseList feed:" + feedId + " time:" + publishTime);
        // feedId and publishTime are only logged; the page opened is the author's profile, tagged
        // "praise".
        openUserProfile(context, uid, "praise");
    }

    // ---- sizes ----

    public static int dpToPx(float dp) {
        return DisplayUtil.dpToPx(BaseApplication.getContext(), dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth() {
        return DisplayUtil.getScreenWidth(BaseApplication.getContext());
    }

    public static int getScreenHeight() {
        return DisplayUtil.getScreenHeight(BaseApplication.getContext());
    }

    /** timestamp in seconds, as the feeds and comments carry it. */
    public static String formatTime(long timestamp) {
        // Multiplies by 1000 because DisplayUtil.formatTime is passed milliseconds, e.g. 90 s
        // becomes 90000 ms.
        return DisplayUtil.formatTime(timestamp * 1000L);
    }

    // ---- views and drawing ----

    /** Whether child lies inside parent's view tree. */
    public static boolean isChildView(View parent, View child) {
        if (parent == null || child == null) {
            return false;
        }
        // Walks the child's ancestors up to the root, so a grandchild counts too. A view is not
        // its own child here, since the walk starts at its parent.
        for (ViewParent p = child.getParent(); p != null; p = p.getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap createColorBitmap(int color, int width, int height) {
        // createBitmap throws if width or height is not positive.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The colour of a "#rrggbb" text; 0 (transparent) when it is no colour. */
    public static int parseColor(String color) {
        try {
            // Also accepts "#aarrggbb" and the colour names Color knows; unknown or null text
            // throws here and gives 0.
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0;
        }
    }

    public static Drawable getAlphaDrawable(int drawableId, int alpha) {
        // mutate gives this drawable its own state, so the alpha does not change other drawables
        // loaded from the same resource.
        Drawable drawable = BaseApplication.getContext().getResources().getDrawable(drawableId).mutate();
        drawable.setAlpha(alpha);
        return drawable;
    }

    // ---- paths and web ----

    public static String getRootPath() {
        return StoragePaths.baseDir;
    }

    public static String getStoragePath() {
        return StoragePaths.resDir;
    }

    /**
     * The sandbox root is the same folder as getStoragePath.
     */
    public static String getUnitySandboxRootPath() {
        return StoragePaths.resDir;
    }

    public static String getCookie(String url) {
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            // A URL without cookies and any error thrown by CookieManager both give an empty
            // string.
            return cookie == null ? "" : cookie;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getUserAgentSuffix() {
        String version = "";
        try {
            Context context = BaseApplication.getContext();
            // A failed lookup leaves version empty, giving " Kapu/".
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        return " Kapu/" + version;
    }

    // ---- praise resources ----

    private static File resourceFile(String url, String dir) {
        // url must not be null. A hash of 255 names the file "ff", and a negative hash gives eight
        // hex digits; an empty dir means the feeds folder.
        return new File(TextUtils.isEmpty(dir) ? StoragePaths.feedsDir : dir, Integer.toHexString(url.hashCode()));
    }

    /** Whether the file of url is in the cache folder dir (the feeds folder when null). */
    public static boolean checkResourceReady(String url, String dir) {
        return !TextUtils.isEmpty(url) && resourceFile(url, dir).exists();
    }

    /** True when the resource of url is ready; otherwise starts its download and answers false. */
    public static boolean checkAndPreloadPraiseRsc(String url, String dir) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (checkResourceReady(url, dir)) {
            // True only once the file exists; a download still under way answers false.
            return true;
        }
        File file = resourceFile(url, dir);
        // The cache folder is created first so the download can write the file there; this call
        // answers false even after queuing the download.
        file.getParentFile().mkdirs();
        KapuApp.getAppRuntime().getCacheManager().download(new DownloadTask(url, file), null, null);
        return false;
    }

    public static boolean checkAndPreloadPraiseZipRsc(String zipUrl) {
        // Zip packages follow the same rule in the feeds folder.
        return checkAndPreloadPraiseRsc(zipUrl, null);
    }

    // ---- logs ----

    /**
     * Zips the app's logs of the last hours (this hour included) and uploads the archive through
     * LogManager, which reports each stage under a report id of this user and time.
     */
    public static void sendLogs(Activity activity, int hours) {
        Calendar end = Calendar.getInstance();
        Calendar begin = Calendar.getInstance();
        // begin moves back hours - 1, so the range covers that many whole hours ending with the
        // current one: hours 3 at 14:xx gives 12 to 14. hours 0 puts begin an hour after end.
        begin.add(Calendar.HOUR_OF_DAY, 1 - hours);
        // Joins the uid and the current time in milliseconds, and this one id names both the zip
        // and the upload.
        String reportId = AccountManager.getInstance().getUid() + "_" + end.getTimeInMillis();
        LogManager.ReportLogInfoContext info = new LogManager.ReportLogInfoContext();
        // Calendar months count from 0, hence the +1 on each MONTH field.
        String zipPath = LogManager.zipLogs(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH) + 1,
                begin.get(Calendar.DAY_OF_MONTH), begin.get(Calendar.HOUR_OF_DAY), end.get(Calendar.YEAR),
                end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), reportId, info);
        // The zip path is used as returned, and activity plays no part in this method.
        LogManager.sendLogFile(new File(zipPath), reportId, info);
    }

    public static void sendLog(Activity activity, int count) {
        // count is passed on as the number of hours.
        sendLogs(activity, count);
    }
}
