/*
 * Builds and sends WeChat share requests. Each factory holds a scene value; its builders fill a
 * WXMediaMessage, and send stamps that scene on the request and passes it to a process-wide
 * WeChatApi singleton. The singleton registers the app with the SDK and remembers the listener for
 * each outgoing transaction. When a response broadcast arrives, it calls the matching listener
 * with 0 for success, 2 for cancel or 1 otherwise. When isSupported holds, image paths become
 * FileProvider content URIs that WeChat is granted permission to read.
 */
package com.tencent.share.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.common.BaseApplication;
import com.tencent.common.config.AppConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.share.ShareException;
import com.tencent.share.ShareListener;

import java.io.File;
import java.util.HashMap;

/* package */ class WeChatShareImpl implements WeChatShareFactory {

    private final int type;

    WeChatShareImpl(int type) {
        this.type = type;
    }

    @Override
    public WeChatImageBuilder imageShare() {
        return new WeChatImageBuilderImpl();
    }

    @Override
    public WeChatWebpageBuilder webpageShare() {
        return new WeChatWebpageBuilderImpl();
    }

    /**
     * Throws when WeChat is not installed; otherwise returns the sendReq result, while the user's
     * outcome arrives later through the listener.
     */
    boolean send(Context context, WeChatMediaBuilder builder) throws ShareException {
        if (!WeChatApi.getInstance(context).api.isWXAppInstalled()) {
            throw new ShareException("Wechat has not been installed!");
        }

        SendMessageToWX.Req req = builder.buildRequest();
        // The scene is set after buildRequest, so it overrides anything set on the request there.
        req.scene = type;
        return WeChatApi.getInstance(context)
                .sendRequest(req, builder.listener);
    }

    /**
     * Needs both the WeChat-reported API level to reach the constant and Android 7.0 (API 24) or
     * later; setImagePath uses this to decide whether to try a content URI.
     */
    public static boolean isSupported(Context context) {
        return WeChatApi.getInstance(context).api
                .getWXAppSupportAPI() >= 654314752 && Build.VERSION.SDK_INT >= 24;
    }

    /**
     * Returns null for an empty path or a missing file, so the caller falls back to the raw path.
     * Otherwise it grants the WeChat package read permission on the content URI.
     */
    public String toFileUri(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        Uri uri = FileProvider.getUriForFile(context, "com.tencent.kapu.fileprovider", file);
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    private static class WeChatApi {

        /**
         * volatile so that the double-checked lock in getInstance publishes a fully built
         * instance.
         */
        private static volatile WeChatApi instance;

        /**
         * Maps transaction ids to listeners; access is locked on the map itself because responses
         * arrive through the broadcast receiver.
         */
        private HashMap<String, ShareListener> pendingCallbacks = new HashMap<>();

        private final IWXAPI api;

        private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                api.handleIntent(intent, new IWXAPIEventHandler() {

                    @Override
                    public void onReq(BaseReq req) {
                    }

                    @Override
                    public void onResp(BaseResp resp) {
                        //处理微信分享的数据信息
                        ShareListener callback;
                        synchronized (pendingCallbacks) {
                            callback = pendingCallbacks.get(resp.transaction);
                            // Every response empties the whole map, so listeners for any other
                            // pending shares are dropped and never called.
                            pendingCallbacks.clear();
                        }

                        if (callback == null) {
                            return;
                        }

                        // A user-cancel response, for example, becomes onResult(2, errStr).
                        callback.onResult(toErrorCode(resp), resp.errStr);
                    }
                });
            }
        };

        /**
         * Built from the application context (see getInstance), so the receiver stays registered
         * for the process lifetime. Only senders holding the named permission can deliver
         * responses to it.
         */
        WeChatApi(Context context) {
            api = WXAPIFactory.createWXAPI(context, AppConfig.WECHAT_APP_ID, true);
            api.registerApp(AppConfig.WECHAT_APP_ID);
            context.registerReceiver(responseReceiver, new IntentFilter("com.tencent.kapu.action.ACTION_WECHAT_RESPONSE"),
                    "com.tencent.kapu.permission.pushnotify", null);
        }

        /**
         * The first caller's application context creates the one instance; contexts passed later
         * are ignored.
         */
        static WeChatApi getInstance(Context context) {
            if (instance == null) {
                synchronized (WeChatApi.class) {
                    if (instance == null) {
                        instance = new WeChatApi(context.getApplicationContext());
                    }
                }
            }
            return instance;
        }

        private static int toErrorCode(BaseResp resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                return 0;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                return 2;
            }

            return 1;
        }

        boolean sendRequest(SendMessageToWX.Req req, ShareListener listener) {
            // Without a listener nothing is recorded, and the response for this request is
            // ignored.
            if (listener != null) {
                synchronized (pendingCallbacks) {
                    pendingCallbacks.put(req.transaction, listener);
                }
            }
            return api.sendReq(req);
        }
    }

    class WeChatImageBuilderImpl extends WeChatImageBuilder {

        public WeChatImageBuilderImpl() {
            super(WeChatShareImpl.this);

            setMediaObject(new WXImageObject());
        }

        @Override
        public WeChatImageBuilder setImagePath(String path) {
            String imgPath = null;
            if (WeChatShareImpl.isSupported(BaseApplication.getContext())) {
                imgPath = toFileUri(BaseApplication.getContext(), path);
            }

            if (!TextUtils.isEmpty(imgPath)) {
                mediaObject.setImagePath(imgPath);
            } else {
                mediaObject.setImagePath(path);
            }

            return this;
        }

        @Override
        String typeName(WXImageObject mediaObject) {
            // Prefix of the transaction id built in buildRequest.
            return "img";
        }
    }

    class WeChatWebpageBuilderImpl extends WeChatWebpageBuilder {

        WeChatWebpageBuilderImpl() {
            super(WeChatShareImpl.this);

            setMediaObject(new WXWebpageObject());
        }

        @Override
        public WeChatWebpageBuilder setWebpageUrl(String path) {
            mediaObject.webpageUrl = path;

            return this;
        }

        @Override
        String typeName(WXWebpageObject mediaObject) {
            return "webpage";
        }
    }
}
