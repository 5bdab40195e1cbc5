package com.tencent.connect.avatar;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Stand-in for the QQ open SDK's avatar setting (the maker's service): the request is taken into
 * {@link Tencent#requests} like a share.
 */
public class QQAvatar {

    private final QQToken token;

    public QQAvatar(QQToken token) {
        this.token = token;
    }

    public void setAvatarByQQ(Activity activity, Uri uri, IUiListener listener) {
        take("setAvatarByQQ", uri);
    }

    public void setDynamicAvatar(Activity activity, Uri uri, IUiListener listener) {
        take("setDynamicAvatar", uri);
    }

    private void take(String kind, Uri uri) {
        Bundle params = new Bundle();
        params.putString("appId", token == null ? null : token.getAppId());
        params.putParcelable("uri", uri);
        synchronized (Tencent.requests) {
            Tencent.requests.add(new Tencent.Request(kind, params));
        }
    }
}
