/* Stand-in for the XG/TPNS push SDK (the maker's, not served): there is no push service here. Registration fails with a message, account calls are kept locally, and a broadcast to the receiver is handed to its callbacks as the SDK would. */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    public String getToken() {
        // The SDK returns the device token.
        return null;
    }
}
