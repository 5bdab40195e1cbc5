/*
 * A chat page for a one-to-one session, built on BaseChatPie. It fixes the session type to C2C and
 * shows a profile button that opens the other user's profile through CmShowActivity.
 */
package com.tencent.kapu.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tencent.hms.HMSCore;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.profile.FriendProfileFragment;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.CmShowFragmentInfo;

/**
 * The chat page with one other user (a C2C session).
 */
public class PrivateChatPage extends BaseChatPie {
    public static final String TAG = "PrivateChatPage";

    public PrivateChatPage(FragmentActivity activity, Context context, ViewGroup rootView, HMSCore core, Bundle args) {
        super(activity, context, rootView, core, args);
        // Set after the base constructor has returned, so code run inside that constructor does
        // not yet see C2C.
        sessionType = HMSSession.Type.C2C;
    }

    @Override
    protected void initChatViews() {
        super.initChatViews();
        View profile = rootView.findViewById(R.id.chat_profile_btn);
        profile.setVisibility(View.VISIBLE);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
    }

    /** The other user's profile page (block, home page, complaint). */
    void openProfile() {
        // Before a session is available there is no other user to show, so the click does nothing.
        if (session == null) {
            return;
        }
        Intent intent = new Intent(context, CmShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("toUid", session.getToUid());
        // The other user's uid goes into the bundle under toUid as FriendProfileFragment's data;
        // the page then opens through the app runtime's CmShow fragment instead of startActivity.
        CmShowFragmentInfo.addFragmentInfoWithData(intent, FriendProfileFragment.class, false, bundle);
        KapuApp.getAppRuntime().getCmShowFragment().openPage(intent, context);
    }

    @Override
    public String getPageName() {
        return "privateChatPage";
    }
}
