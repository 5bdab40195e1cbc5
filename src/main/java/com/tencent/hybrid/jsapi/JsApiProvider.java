/*
 * Abstract source of JS API handlers; subclasses return the list.
 */
package com.tencent.hybrid.jsapi;

import java.util.List;

public abstract class JsApiProvider {
    public abstract List<JsApiHandler> getHandlers();
}
