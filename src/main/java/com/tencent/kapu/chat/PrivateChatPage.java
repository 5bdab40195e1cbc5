package com.tencent.kapu.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tencent.hms.HMSCore;
import com.tencent.hms.session.HMSSession;

/**
 * The chat page with one other user (a C2C session).
 */
public class PrivateChatPage extends BaseChatPie {
    public static final String TAG = "PrivateChatPage";

    public PrivateChatPage(FragmentActivity activity, Context context, ViewGroup rootView, HMSCore core, Bundle args) {
        super(activity, context, rootView, core, args);
        sessionType = HMSSession.Type.C2C;
    }

    @Override
    public String getPageName() {
        return "privateChatPage";
    }
}
