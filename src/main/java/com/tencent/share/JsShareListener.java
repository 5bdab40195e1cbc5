/*
 * Turns share results into a map of a code and a message and passes it to a Weex JavaScript
 * callback. onResult goes through toShareCode, while onError and onSuccess send the fixed codes 3
 * and 1.
 */
package com.tencent.share;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class JsShareListener implements ShareListener {

    private final JSCallback callback;

    public JsShareListener(JSCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String msg) {
        notify(toShareCode(code), msg);
    }

    public void onError(String msg) {
        notify(3, msg);
    }

    public void onSuccess(String msg) {
        notify(1, msg);
    }

    /**
     * Does nothing when no callback was given; otherwise the map holds the code under a fixed key
     * and the message under "msg".
     */
    private void notify(int code, String msg) {
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("", code);
            result.put("msg", msg);
            callback.invoke(result);
        }
    }

    /**
     * Passes 0, 1 and 2 through unchanged and folds any other code into 1, so 7 becomes 1.
     */
    private static final int toShareCode(int code) {
        if (code == 0) {
            return 0;
        }

        if (code == 1) {
            return 1;
        }

        if (code == 2) {
            return 2;
        }

        return 1;
    }
}
