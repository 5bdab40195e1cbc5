/*
 * Result codes for client input errors, failed upload sends, and server-side errors.
 */
package com.tencent.cos;

public class ErrorCodes {
    /**
     * 客户端传入错误
     */
    public static int CLIENT_ERROR_CODE = 10001;

    /**
     * 客户端到COS的上传请求发送失败，包括网络错误
     */
    public static int UPLOAD_ERROR_CODE = 10002;

    /**
     * 服务器返回异常
     */
    public static int SERVER_ERROR_CODE = 20001;
}
