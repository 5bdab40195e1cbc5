/*
 * Public WeChat builder contract that adds a description setter and an asynchronous thumbnail
 * load, which reports success or failure through ThumbnailListener.
 */
package com.tencent.share.wechat;

import android.content.Context;

import com.tencent.share.ShareAction;

public interface WeChatShareBuilder extends ShareAction {

    WeChatShareBuilder setDescription(String description);

    void loadThumbnail(Context context, String url, ThumbnailListener listener);

    interface ThumbnailListener {

        void onThumbnailReady(WeChatShareBuilder builder, boolean success);
    }
}
