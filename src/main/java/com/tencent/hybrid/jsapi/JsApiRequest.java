/*
 * Base for parsed requests, exposing module, method and an error code.
 */
package com.tencent.hybrid.jsapi;

public abstract class JsApiRequest {
    /**
     * Zero by default; JsBridgeHandler sets -2 when a URL cannot be parsed.
     */
    public int errorCode = 0;

    public abstract String getModule();

    public abstract String getMethod();
}
