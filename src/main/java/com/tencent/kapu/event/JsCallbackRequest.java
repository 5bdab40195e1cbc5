/*
 * Carries a result code with an optional message and a Weex JSCallback; the one-argument
 * constructor leaves message and callback null.
 */
package com.tencent.kapu.event;

import com.taobao.weex.bridge.JSCallback;

public class JsCallbackRequest {
    public JSCallback callback;

    public int code;

    public String message;

    public JsCallbackRequest(int code) {
        this.code = code;
    }

    public JsCallbackRequest(int code, String message, JSCallback callback) {
        this.code = code;
        this.message = message;
        this.callback = callback;
    }

}
