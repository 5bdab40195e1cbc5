/*
 * Callback for feed list loads: a code and list, or a failure message.
 */
package com.tencent.kapu.presenter;

import java.util.ArrayList;

public interface FeedListCallback {
    void onFeedsLoaded(int code,ArrayList list);
    void onLoadFailed(String msg);
}
