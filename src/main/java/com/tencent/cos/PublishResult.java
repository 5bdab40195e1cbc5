/*
 * Holds the outcome of a publish: a result code, a message, uploaded file URLs by file name, and a
 * COS path.
 */
package com.tencent.cos;

import java.util.HashMap;
import java.util.Map;

public class PublishResult {

    public int code;

    public String message;

    // url数据
    public Map<String, String> urls = new HashMap<>();

    public String cosPath;
}
