/*
 * Shows a chat friend's profile page: their avatar and nickname, a switch that puts them on or
 * takes them off the blacklist, and entries that open their home page or a complaint page.
 * onCreateView inflates and wires the views first. onViewCreated then reads the "toUid" argument,
 * starts an asynchronous user-info load that fills the avatar and name, and sets the switch from
 * the current blacklist state. Clicks and switch changes come back through this fragment's own
 * listener methods, and all of them share friendUid. The lifecycle overrides only wrap the
 * superclass calls in QAPM timing hooks.
 */
package com.tencent.kapu.chat.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.hms.ChatManager;
import com.tencent.hms.ChatRoomManager;
import com.tencent.hms.HMSException;
import com.tencent.hms.HMSResult;
import com.tencent.util.GlideOptions;
import com.tencent.util.NotchUtils;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.chat.ChatUtils;
import com.tencent.kapu.chat.ComplainFragment;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.fragment.BaseFragment;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.CmShowFragmentInfo;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.view.SwitchButton;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.kapu.feeds.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@QAPMInstrumented
public class FriendProfileFragment extends BaseFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {


    /**
     * View references are bound once in onCreateView and used later, including from the
     * asynchronous user-info callback that writes into avatarView and nameView.
     */
    ImageView backButton;
    RelativeLayout avatarLayout;
    CircleImageView avatarView;
    TextView nameView;
    SwitchButton shieldSwitch;
    LinearLayout complaintLayout;

    /**
     * Taken from the "toUid" argument in loadFriendInfo; it keys the user-info lookup, the
     * blacklist query and toggle, the event reports and the complaint page.
     */
    private String friendUid;
    /**
     * Set only when a successful load returns an entry for friendUid; otherwise it keeps its
     * previous value, which is null on the first load.
     */
    private UserInfo friendInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every QAPM begin/end pair brackets the superclass call, so the recorded span covers
        // exactly that lifecycle step.
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.tencent.kapu.chat.profile.FriendProfileFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the layout's root LayoutParams are ignored; the
        // inflated tree becomes rootView and is returned below.
        this.rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_chat_friend_profile, null);
        View notchView = rootView.findViewById(R.id.chat_profile_view_notch);
        backButton = rootView.findViewById(R.id.chat_profile_back);
        avatarLayout = rootView.findViewById(R.id.chat_profile_avatar_rl);
        avatarView = rootView.findViewById(R.id.chat_profile_avatar);
        nameView = rootView.findViewById(R.id.chat_profile_name);
        shieldSwitch = rootView.findViewById(R.id.chat_profile_shield_sb);
        complaintLayout = rootView.findViewById(R.id.chat_profile_complaint_ll);
        backButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        shieldSwitch.setOnCheckedChangeListener(this);
        complaintLayout.setOnClickListener(this);

        // Adjusts the spacer view for devices with a display notch so the header is not drawn
        // under the cutout.
        NotchUtils.adaptNotch(BaseApplication.getContext(), getActivity(), notchView);
        ViewGroup root = this.rootView;
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container,
                "com.tencent.kapu.chat.profile.FriendProfileFragment");
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here, not in onCreate, because loadFriendInfo writes into the views bound in
        // onCreateView.
        loadFriendInfo();
    }

    /**
     * 加载用户信息
     */
    private void loadFriendInfo() {
        // With no arguments, friendUid is not reassigned and keeps its current value.
        if (getArguments() != null) {
            friendUid = getArguments().getString("toUid");
        }
        // The manager takes a batch of uids; here the batch holds a single uid, and the result map
        // is keyed by uid.
        final List<String> list = new ArrayList<String>();
        list.add(friendUid);
        UserInfoManager.getInstance().loadUserInfos(list, new UserInfoManager.UserInfoLoadCallback() {
            @Override
            public void onUserInfosLoaded(boolean isSuccess, Map<String, UserInfo> userInfoHashMap) {
                if (isSuccess) {
                    // The map may lack the requested uid even when isSuccess is true, so the key
                    // is checked before the lookup.
                    if (userInfoHashMap.containsKey(friendUid)) {
                        friendInfo = userInfoHashMap.get(friendUid);
                    }
                    if (friendInfo != null) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("FriendProfileFragment", 2, "onGetUserInfo:", friendInfo.toString());
                        }
                        // The avatar goes through the default avatar options, and the name is set
                        // from the loaded record; nothing is updated when the load fails.
                        Glide.with(context).load(friendInfo.figureurl).apply(GlideOptions.defaultAvatarOptions()).into(avatarView);
                        nameView.setText(friendInfo.nickname);
                    }
                }
            }
        });
        // The blacklist check is synchronous and does not wait for the user-info load, so the
        // switch is set before the avatar and name appear.
        boolean isBlack = ChatRoomManager.getInstance().isInBlackList(friendUid);
        shieldSwitch.setChecked(isBlack);
        Logger.info("FriendProfileFragment", 1, "init black:" + isBlack);
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // Only the three clickable ids are handled; the shield switch reports through
        // onCheckedChanged instead of onClick.
        switch (v.getId()) {
            case R.id.chat_profile_avatar_rl:
                goToPersonHome();
                break;
            case R.id.chat_profile_back:
                registerToActivity();
                break;
            case R.id.chat_profile_complaint_ll:
                openComplaint(friendUid);
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * 跳转至个人主页
     */
    private void goToPersonHome() {
        try {
            Intent intent = new Intent();
            // Passes false for the main-jump flag to the home page being opened.
            intent.putExtra("jumpParmas.isNeedMainJump", false);
            JSONObject params = new JSONObject();
            // JSONObject.put can throw JSONException, which the surrounding catch logs instead of
            // letting it escape the click handler.
            params.put("uid", friendUid);
            ChatUtils.reportEvent("privateChatPage",
                    "intoroom", null, friendUid, null, null, null, null);
            // The numeric source and the "profile" tag are forwarded unchanged to JumpUtils
            // together with the uid params.
            JumpUtils.openHomeWithSource(5, context, intent, params,
                    "profile", "");
        } catch (Exception e) {
            Logger.error("FriendProfileFragment", 1, "goToPersonHome err:", e);
        }
    }

    /**
     * 屏蔽
     */
    private void applyShield(final boolean isChecked) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("FriendProfileFragment", 2, "shield:", isChecked);
        }
        // The context is captured before the asynchronous call, so the callbacks check this
        // captured value instead of calling getContext() later.
        final Context ctx = getContext();
        ChatUtils.reportEvent("privateChatPage",
                "pingbi", null, friendUid, null, null, null, null);
        // isChecked true adds friendUid to the blacklist and false removes it; the result arrives
        // through one of the two callbacks below.
        ChatRoomManager.getInstance().addOrRemoveBlack(friendUid, isChecked, new ChatManager.IHMSResultCallback() {
            @Override
            public void onSuccess(HMSResult.Success success) {
                // A null ctx means the fragment had no context when the toggle happened, so no
                // toast can be shown and the result is only logged.
                if (ctx == null) {
                    Logger.error("FriendProfileFragment", 1, "shield success error context is null");
                    return;
                }
                //操作成功，刷新黑名单
                ChatRoomManager.getInstance().updateBlackList();
                //提示结果
                if (isChecked) {
                    // The toast text follows the direction of the change: the shield tip for
                    // adding, the cancel tip for removing.
                    ChatUtils.showToastInMain(ctx, Toast.LENGTH_SHORT, ctx.getString(R.string.chat_complaint_tips_c2c));
                } else {
                    ChatUtils.showToastInMain(ctx, Toast.LENGTH_SHORT, ctx.getString(R.string.chat_complaint_cancel_tips_c2c));
                }
            }

            @Override
            public void onFail(HMSException e) {
                if (ctx == null) {
                    Logger.error("FriendProfileFragment", 1, "shield onFail error context is null");
                    return;
                }
                // Failures are logged with the HMS error code and message, and a single generic
                // error toast is shown for both directions.
                Logger.error("FriendProfileFragment", 1, "shield error:",
                        e.getCode(), ",msg:", e.getMessage());
                ChatUtils.showToastInMain(ctx, Toast.LENGTH_SHORT, ctx.getResources().getString(R.string.chat_complaint_tips_error));
            }
        });
    }

    /**
     * 进入投诉界面
     */
    private void openComplaint(String uid) {
        // A null or empty uid stops the complaint before any event is reported or a page is
        // opened.
        if (TextUtils.isEmpty(uid)) {
            Logger.error("FriendProfileFragment", 1, "complaint error");
            return;
        }
        ChatUtils.reportEvent("privateChatPage",
                "jubao", null, friendUid, null, null, null, null);
        Intent intent = new Intent(getContext(), CmShowActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing CmShowActivity instance higher in the task be
        // reused, clearing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("toUid", uid);
        bundle.putString("source", "person");
        // Registers ComplainFragment as the page CmShowActivity should host, with the bundle
        // carrying the target uid and the "person" source.
        CmShowFragmentInfo.addFragmentInfoWithData(intent, ComplainFragment.class, false, bundle);
        KapuApp.getAppRuntime().getCmShowFragment().openPage(intent, getContext());
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
        // Each switch change goes straight to applyShield with the new checked state.
        applyShield(isChecked);
    }

    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.tencent.kapu.chat.profile.FriendProfileFragment");
        super.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.tencent.kapu.chat.profile.FriendProfileFragment");
    }

    @Override
    public void onPause() {
        // The pause hook records whether the fragment is hidden before the superclass pause runs.
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the trace covers the whole creation step.
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.chat.profile.FriendProfileFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.tencent.kapu.chat.profile.FriendProfileFragment");
    }
}
