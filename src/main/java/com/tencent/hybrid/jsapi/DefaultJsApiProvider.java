/*
 * Supplies the default handler set: each call returns a new list holding one JsBridgeHandler.
 */
package com.tencent.hybrid.jsapi;

import java.util.ArrayList;
import java.util.List;

public class DefaultJsApiProvider extends JsApiProvider {
    @Override
    public List<JsApiHandler> getHandlers() {
        List<JsApiHandler> handlers = new ArrayList<>();
        handlers.add(new JsBridgeHandler());
        return handlers;
    }
}
