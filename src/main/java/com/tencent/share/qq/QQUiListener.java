/*
 * Converts QQ SDK callbacks into ShareListener codes: completion gives 0 with no message, an error
 * gives 1 with the SDK's error text, and cancel gives 2. With a null listener, every callback does
 * nothing.
 */
package com.tencent.share.qq;

import com.tencent.share.ShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/* package */ class QQUiListener implements IUiListener {

    private final ShareListener listener;

    public QQUiListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(Object o) {
        if (listener != null) {
            listener.onResult(0, null);
        }
    }

    @Override
    public void onError(UiError uiError) {
        if (listener != null) {
            listener.onResult(1, uiError.errorMessage);
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onResult(2, null);
        }
    }
}
