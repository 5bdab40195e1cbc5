package com.tencent.wns;

/**
 * 请求数据模型
 */
public class ServiceMsg<T> {

    /**
     * Returned unchanged to every listener callback. WnsRequest never changes it.
     */
    public int requestId;
    /**
     * Must not be null: send() wraps it with ByteString.copyFrom, and a throw there ends the send
     * with no callback.
     */
    public byte[] reqBytes;
    /**
     * 请求字
     */
    public String cmd;
    /**
     * 返回包解析类型：dataType 为1时传 pb 类型,为3时传 JceStruct 的 Class
     */
    public Object dataClass;
    /**
     * 是否缓存本次请求的 返回包
     */
    public boolean cacheEnabled;

    /**
     * 返回包缓存路径,如果 {@link #cacheEnabled} 为 true 这个字段必须填写
     */
    public String cachePath = "";

    /**
     * 当请求失败时是否重试
     */
    public boolean retryOnFail = false;
    /**
     * 传入的额外参数,回调时原样返回
     */
    public Object extra;

    /**
     * 设置返回包类型,默认为1
     * 1为pb
     * 2为原始byte[]
     * 3为jcebuffer包
     */
    public int dataType = 1;
}
