/* Stand-in for the XG/TPNS push SDK (the maker's, not served): there is no push service here. Registration fails with a message, account calls are kept locally, and a broadcast to the receiver is handed to its callbacks as the SDK would. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
