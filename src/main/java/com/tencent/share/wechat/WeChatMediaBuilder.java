/*
 * Base for WeChat share builders. It gathers the title, description, thumbnail and a typed media
 * object into one WXMediaMessage, and share passes the builder to its owning WeChatShareImpl,
 * which turns it into a request through buildRequest. Thumbnails load asynchronously through
 * Glide; the image is scaled to 200 pixels wide, compressed as JPEG to under 32 KB and stored on
 * the message before the listener hears whether it succeeded. share does not wait for that load,
 * so callers wanting the thumbnail should share only after onThumbnailReady.
 */
package com.tencent.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.util.BitmapUtils;
import com.tencent.util.GlideOptions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.share.ShareAction;
import com.tencent.share.ShareException;
import com.tencent.share.ShareListener;

import java.io.ByteArrayOutputStream;

/* package */ abstract class WeChatMediaBuilder<T extends WXMediaMessage.IMediaObject> implements WeChatShareBuilder {

    /**
     * Owning factory, which supplies the scene and sends the request.
     */
    private final WeChatShareImpl send;
    /**
     * A single message reused by every buildRequest call on this builder.
     */
    private WXMediaMessage message = new WXMediaMessage();
    T mediaObject;
    /**
     * Package-visible because the owning factory reads it when sending.
     */
    ShareListener listener;

    WeChatMediaBuilder(WeChatShareImpl send) {
        this.send = send;
    }

    @Override
    public final ShareAction setListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public final boolean share(Context context) throws ShareException {
        if (send != null) {
            return send.send(context, this);
        }

        return false;
    }

    void setMediaObject(T object) {
        this.mediaObject = object;
    }

    public WeChatShareBuilder setTitle(String title) {
        message.title = title;

        return this;
    }

    @Override
    public WeChatShareBuilder setDescription(String description) {
        message.description = description;

        return this;
    }

    /**
     * 大小限制32KB
     */
    @Override
    public void loadThumbnail(Context context, String url, ThumbnailListener callback) {
        // Drops any earlier thumbnail first, so a failed or oversized load leaves the message with
        // none.
        message.thumbData = null;
        Glide.with(context)
                .asBitmap()
                .load(GlideOptions.glideUrlWithCookie(url))
                .into(new ThumbnailCallback(callback));
    }

    void attachMedia(WXMediaMessage msg, T media) {
        msg.mediaObject = media;
    }

    /**
     * A transaction id joins the media type name and the current milliseconds, such as "img"
     * followed by a millisecond count. Two requests of one type in the same millisecond get the
     * same id.
     */
    private String newTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    SendMessageToWX.Req buildRequest() {
        // Media is attached only here, so changes made to the media object before share are picked
        // up.
        attachMedia(message, mediaObject);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = newTransaction(typeName(mediaObject));
        req.message = message;

        return req;
    }

    abstract String typeName(T mediaObject);

    /**
     * 利用Glide请求缩略图
     */
    private class ThumbnailCallback extends SimpleTarget<Bitmap> {

        private final ThumbnailListener callback;

        ThumbnailCallback(ThumbnailListener callback) {
            this.callback = callback;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // Scaling works on this mutable copy, leaving Glide's own bitmap untouched; a null
            // copy means no callback fires at all.
            Bitmap icon = resource.copy(resource.getConfig(), true);
            if (icon != null) {
                byte[] thumbData = compressThumbnail(icon, true);
                // Integer division: 32767 bytes gives 31 and passes, while 32768 gives 32 and is
                // rejected.
                if ((thumbData.length / 1024) < 32) {
                    message.thumbData = thumbData;
                    if (callback != null) {
                        callback.onThumbnailReady(WeChatMediaBuilder.this, true);
                    }
                } else {
                    if (callback != null) {
                        callback.onThumbnailReady(WeChatMediaBuilder.this, false);
                    }
                }
            }
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (callback != null) {
                callback.onThumbnailReady(WeChatMediaBuilder.this, false);
            }
        }

        /**
         * Scales by 200 divided by the width, so a 400-pixel-wide image is scaled by 0.5. It then
         * encodes at quality 100 and, while the result is 32 KB or more, re-encodes at 100, 95, 90
         * and so on. If the quality reaches 0 without fitting, the last oversized bytes are
         * returned and the caller rejects them.
         */
        private byte[] compressThumbnail(Bitmap image, boolean recycle) {
            Bitmap resized = BitmapUtils.scaleBitmap(image, 200F / image.getWidth(), true);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            resized.compress(Bitmap.CompressFormat.JPEG, 100, output);

            int leftQuality = 100;
            while (output.toByteArray().length / 1024 >= 32) {
                if (leftQuality <= 0) {
                    return output.toByteArray();
                }

                output.reset();
                resized.compress(Bitmap.CompressFormat.JPEG, leftQuality, output);
                leftQuality -= 5;
            }

            // The bytes are already in output, so the scaled bitmap can be released before
            // returning.
            if (recycle) {
                resized.recycle();
            }

            return output.toByteArray();
        }
    }
}
