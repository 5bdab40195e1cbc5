/* Stand-in for the XG/TPNS push SDK (the maker's, not served): there is no push service here. Registration fails with a message, account calls are kept locally, and a broadcast to the receiver is handed to its callbacks as the SDK would. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    public static final int NOTIFACTION_CLICKED_TYPE = 0;

    long actionType;
    long msgId;
    String activityName;
    String customContent;

    public long getActionType() {
        return actionType;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getCustomContent() {
        return customContent;
    }
}
