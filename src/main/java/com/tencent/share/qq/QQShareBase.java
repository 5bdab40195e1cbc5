/*
 * Common base for QQ and Qzone share builders. Subclasses fill the params bundle, and share hands
 * the builder to its handler along with a wrapped listener. Without an Activity or a handler,
 * share returns false and does nothing.
 */
package com.tencent.share.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.share.ShareAction;
import com.tencent.share.ShareException;
import com.tencent.share.ShareListener;

/* package */ class QQShareBase implements ShareAction {

    /**
     * Shared wrapper with no target, used when no listener is set so the handler still receives a
     * non-null listener.
     */
    private static final QQUiListener EMPTY_LISTENER = new QQUiListener(null);

    QQShareSdk.QQShareHandler handler;
    /**
     * Request arguments filled by the concrete builders and passed to the QQ SDK as they are.
     */
    Bundle params = new Bundle();

    private ShareListener listener;

    void setHandler(QQShareSdk.QQShareHandler handler) {
        this.handler = handler;
    }

    @Override
    public final ShareAction setListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public final boolean share(Context context) throws ShareException {
        // A non-Activity Context is rejected with false rather than an exception.
        if (!(context instanceof Activity)) {
            return false;
        }

        if (handler != null) {
            return handler.handle((Activity) context, this, buildListener());
        }

        return false;
    }

    private QQUiListener buildListener() {
        if (listener == null) {
            return EMPTY_LISTENER;
        }

        return new QQUiListener(listener);
    }
}
