/*
 * Callback that receives one share outcome as an integer code with an optional message.
 */
package com.tencent.share;

public interface ShareListener {

    void onResult(int code, String msg);
}
