/*
 * Resolves the avatar for a head id into a remote URL, delivered through a ValueConsumer.
 * fetchAvatarUrl first tries the URL remembered in SharedPreferences. It falls back to a default
 * URL when there is no current user or no local avatar file, and otherwise uploads the local file.
 * Callers asking for the same head id while its upload runs are queued in pendingCallbacks, and
 * all of them get that one result from notifyCallbacks. A successful upload stores the URL and
 * clears the creator's created flag, so later calls reuse it.
 */
package com.tencent.kapu.feeds;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.feeds.publish.FeedsAvatarCreator;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.UserInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 先检查是否已有上传url，有则直接赋值；没有则检测本地头像是否生成，已生成则先上传图片，上传完成拿到url再赋值
 */
public class AvatarFetcher {

    /**
     * Static, so every fetcher instance shares one preferences-backed store. pendingCallbacks, by
     * contrast, belongs to each instance.
     */
    private static AvatarCache cache = new AvatarCache();
    /**
     * Maps a head id to the callbacks waiting on its upload; an entry exists only while an upload
     * is running. Guarded by this.
     */
    private SparseArray<List<ValueConsumer<String>>> pendingCallbacks = new SparseArray<>();

    private static class AvatarCache {
        private SharedPreferences prefs;

        AvatarCache() {
            prefs = BaseApplication.getContext().getSharedPreferences("common_config",Context.MODE_PRIVATE);
        }

        /**
         * Writes the URL and then resets the created flag, in two separate commits; a failure is
         * only logged.
         */
        synchronized void saveUploadUrl(int headId,String uploadUrl) {
            try{
                prefs.edit().putString(getUrlKey(headId),uploadUrl).commit();
                prefs.edit().putBoolean(FeedsAvatarCreator.getCreatedFlagKey(headId),false).commit();
            }catch (Throwable e){
                Logger.warn("MoodAvatarFetcher", 1, e.getMessage());
            }
        }

        /**
         * The key is scoped to the current user, e.g. uid 42 and head id 3 give
         * feeds_avatar_upload_url_42_3, so one account never reads another account's upload.
         */
        String getUrlKey(int headId) {
            return "feeds_avatar_upload_url_"
                    + UserInfoManager.getInstance().getCurrentUserInfo().uid
                    + "_" + headId;
        }

        /**
         * Returns null when the created flag is set, meaning the local avatar was regenerated and
         * needs a new upload. Otherwise it returns the stored URL, or an empty string if none was
         * saved.
         */
        synchronized String loadUploadUrl(int headId){
            String url = prefs.getString(getUrlKey(headId), "");
            boolean hasCreated = prefs.getBoolean(FeedsAvatarCreator.getCreatedFlagKey(headId),false);
            if (hasCreated){
               return null;
            }else{
                Logger.info("MoodAvatarFetcher", 1, "It doesn't need to upload avatar. headId:"+headId);
                return url;
            }
        }
    }

    public String getLocalPath(int headId) {
        return FeedsAvatarCreator.getAvatarPath(headId);
    }

    public File getLocalFile(int headId) {
        return new File(FeedsAvatarCreator.getAvatarPath(headId));
    }

    public void fetchAvatarUrl(final int headId,final ValueConsumer<String> callback) {

        if (callback == null) {
            return;
        }

        // Checked before the cache because the cache key reads the current user's uid.
        if (UserInfoManager.getInstance().getCurrentUserInfo() == null) {
            callback.accept(getDefaultAvatarUrl());
            return;
        }
        String cachePath = cache.loadUploadUrl(headId);
        // Both null (a regenerated avatar) and empty (never uploaded) fall through to the upload
        // path.
        if (!TextUtils.isEmpty(cachePath)) {
            callback.accept(cachePath);
            return;
        }
        String localPath = getLocalPath(headId);
        if (!new File(localPath).exists()) {
            Logger.info("MoodAvatarFetcher", 1, "getAvatarUrl, local file is absent, stickerId=" + headId);
            callback.accept(getDefaultAvatarUrl());
            return;
        }

        // The check and the insert run under one lock, so only the first caller for a head id
        // starts an upload. Later callers join its list, and a callback already queued (by equals)
        // is not added twice.
        synchronized (this) {
            List<ValueConsumer<String>> callbacks = pendingCallbacks.get(headId);
            if (callbacks != null) {
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
                return;
            }
            uploadAvatar(headId,localPath);

            callbacks = new ArrayList<>();
            callbacks.add(callback);

            pendingCallbacks.put(headId,callbacks);
        }
    }

    /**
     * e.g. head id 3 with timestamp 12345 gives "3_12345"; this needs a current user.
     */
    public static String buildTimestampKey(int headId) {
        return headId + "_" + UserInfoManager.getInstance().getCurrentUserInfo().semblance_tiemstamp;
    }

    /**
     * A sex value of 2 selects the female default; any other value, or no current user, selects
     * the male one.
     */
    private static String getDefaultAvatarUrl(){
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
        if (userInfo != null) {
            if (userInfo.sex == 2) {
                // 女
                return "http://assets.example/head/header_default_female.png";
            }else{
                // 男或未知
                return "http://assets.example/head/header_default_male.png";
            }
        }else{
            // 用户信息尚不可用，返回默认
            return "http://assets.example/head/header_default_male.png";
        }
    }

    private void uploadAvatar(final int headId,final String localPath){
        PublishRequest request = new PublishRequest();
        request.retryCount = 2;
        request.filePaths = new ArrayList<>();
        request.filePaths.add(localPath);
        request.cmd = "cmshowar_cos_auth.apply_upload_file";
        request.resumable = false;
        PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(),request,new PublishListener() {
            @Override
            public void onPublishProgress(int requestId, String filePath, int currentProgress, long allProgress) {

            }

            @Override
            public void onPublishComplete(int requestId, PublishResult publishResult) {
                Logger.warn("MoodAvatarFetcher", 1, "[uploadAvatar] result=", publishResult.code + " msg:" + publishResult.message);

                // Stays null when the code is non-zero or the result holds no URL for this path;
                // waiting callbacks then receive null.
                String url = null;
                if(publishResult.code == 0){
                    url = publishResult.urls.get(localPath);
                    if(!TextUtils.isEmpty(url)){
                        cache.saveUploadUrl(headId, url);
                        Logger.info("MoodAvatarFetcher", 1, "update avatarurl:"+url);
                    }
                }
                notifyCallbacks(headId,url);
            }
        });
    }

    /**
     * Copies and removes the list under the lock, then calls the callbacks outside it. A callback
     * can therefore call fetchAvatarUrl again and start a fresh upload without blocking on this.
     */
    private void notifyCallbacks(int stickerId, String result) {
        ValueConsumer[] copy = null;
        synchronized (this) {
            List<ValueConsumer<String>> callbacks = pendingCallbacks.get(stickerId);
            if (callbacks != null) {
                copy = callbacks.toArray(new ValueConsumer[callbacks.size()]);
            }
            pendingCallbacks.remove(stickerId);
        }

        if (copy != null) {
            for (int i = 0; i < copy.length; i++) {
                copy[i].accept(result);
            }
        }
    }
}
