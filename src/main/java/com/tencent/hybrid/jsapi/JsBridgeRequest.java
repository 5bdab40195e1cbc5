/*
 * Parsed bridge call: module, method, serial number (-1 when none was parsed), decoded positional
 * args and the raw URL.
 */
package com.tencent.hybrid.jsapi;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeRequest extends JsApiRequest {
    public String module = "";
    public String method = "";
    public long serialNumber = -1;
    public String[] args;
    public String url = "";

    /**
     * Reads the first argument as a JSON object; yields an empty object when args is null, empty
     * or not valid JSON.
     */
    public JSONObject getArgsAsJson() {
        try {
            if (null != args && args.length > 0) {
                return new JSONObject(args[0]);
            } else {
                return new JSONObject();
            }
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String getModule() {
        return module;
    }

    @Override
    public String getMethod() {
        return method;
    }
}
