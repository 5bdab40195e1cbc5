/*
 * Shows a list of chat sessions as RecyclerView rows, and each row can be swiped left to reveal a
 * delete action. onBindViewHolder takes the session at each position and hands it, the context and
 * the adapter to SessionItemHolder.bind. That method fills in the time, the last-message text and
 * the unread badge, then resolves the peer's profile from local storage or a network fetch. A row
 * click opens the chat screen inside CmShowActivity, and a click on the delete area asks the core
 * to remove the session locally. The adapter is also the SwipeCallback for the SwipeTouchListener
 * it adds on attach, answering hit tests and measuring each row's action width.
 */
package com.tencent.kapu.chat.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.hms.HMSCore;
import com.tencent.hms.HMSDisposableCallback;
import com.tencent.hms.HMSResult;
import com.tencent.hms.HmsManager;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.session.HMSSession;
import com.tencent.hms.session.HMSSessionListLogic;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.chat.ChatFragment;
import com.tencent.kapu.chat.ChatUtils;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.CmShowFragmentInfo;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.kapu.feeds.view.CircleImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

public class SessionListAdapter extends RecyclerView.Adapter implements SwipeTouchListener.SwipeCallback {
    /**
     * Backs both getItemCount and onBindViewHolder, so every position below getSize is passed
     * straight to get.
     */
    private HMSSessionListLogic sessionLogic;
    private Context context;
    /**
     * Set only in onAttachedToRecyclerView, and getViewHolder and findChildAt dereference it, so
     * the swipe callbacks work only after the adapter is attached.
     */
    private RecyclerView recyclerView;

    public SessionListAdapter(HMSSessionListLogic sessionLogic, Context context) {
        this.sessionLogic = sessionLogic;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session, parent, false);
        return new SessionItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SessionItemHolder) {
            HMSSession session = sessionLogic.get(position);
            ((SessionItemHolder) holder).bind(session, context, this);
        }
    }

    @Override
    public int getItemCount() {
        return sessionLogic.getSize();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The listener calls back into this adapter for hit tests and action widths, and each
        // attach adds a fresh listener.
        this.recyclerView.addOnItemTouchListener(new SwipeTouchListener(context, this));
    }

    @QAPMInstrumented
    public static class SessionItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, UserInfoManager.UserInfoResultCallback {
        private Context context;
        private HMSSession session;
        private String toUid;
        private CircleImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView messageView;
        private TextView unreadView;
        private UserInfo userInfo;
        public RecyclerView.Adapter adapter;
        private LinearLayout deleteButton;

        public SessionItemHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            messageView = (TextView) itemView.findViewById(R.id.tv_message);
            unreadView = (TextView) itemView.findViewById(R.id.tv_unread);
            deleteButton = (LinearLayout) itemView.findViewById(R.id.ll_delete);
        }

        public void bind(HMSSession session, Context context, RecyclerView.Adapter adapter) {
            this.context = context;
            this.session = session;
            this.adapter = adapter;
            HMSMessage message = session.getLastMessage();
            if (message != null) {
                timeView.setText(DisplayUtil.formatTime(message.getTimestamp()));
                messageView.setText(ChatUtils.getText(message));
            }
            // A count of 3 shows the text "3"; INVISIBLE rather than GONE keeps the badge's space
            // in the row layout.
            if (session.getUnreadCount() == 0) {
                unreadView.setVisibility(View.INVISIBLE);
            } else {
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setText(session.getUnreadCount() + "");
            }
            // The same holder listens for both the row and the delete area, and onClick tells them
            // apart by view id.
            itemView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            // The profile is dropped only when the row now shows a different peer, so rebinding
            // the same uid keeps clicks working while the lookup runs again.
            if (!TextUtils.equals(this.toUid, session.getToUid())) {
                this.userInfo = null;
            }
            this.toUid = session.getToUid();
            final String bindUid = this.toUid;
            // The local user lookup runs on the background handler, and the views are updated on
            // the UI handler. The runnable looks up the uid of this bind, and its results are
            // applied only while the holder is still bound to that uid.
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Primary-key lookup of the cached profile, run off the main thread; a miss
                    // falls through to the network fetch.
                    final UserInfo user = (UserInfo) KapuApp.getAppRuntime().getStorage().find(UserInfo.class, bindUid);
                    if (user != null) {
                        TaskExecutor.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.equals(bindUid, toUid)) {
                                    return;
                                }
                                userInfo = user;
                                // Uses the holder field context, which a later bind may have
                                // replaced, but the uid check just above ensures the row still
                                // belongs to this peer.
                                Glide.with(SessionItemHolder.this.context).load(user.figureurl).apply(GlideOptions.defaultAvatarOptions()).into(avatarView);
                                if (!TextUtils.isEmpty(userInfo.nickname)) {
                                    nameView.setText(userInfo.nickname);
                                } else {
                                    nameView.setText(userInfo.uid);
                                }
                            }
                        });
                    } else {
                        // The fetch takes a list, so a one-element list asks only for this peer;
                        // its result reaches onGetUserInfo only if the holder still shows that
                        // uid.
                        List<String> uid = new ArrayList<String>();
                        uid.add(bindUid);
                        UserInfoManager.getInstance().fetchUserInfos(uid, new UserInfoManager.UserInfoResultCallback() {
                            @Override
                            public void onGetUserInfo(boolean success, List<UserInfo> userInfos) {
                                if (TextUtils.equals(bindUid, toUid)) {
                                    SessionItemHolder.this.onGetUserInfo(success, userInfos);
                                }
                            }
                        });
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("SessionItemHolder", 2, "[onBindData] mUserInfo is null,get it.");
                        }
                    }
                }
            });
        }


        @Override
        public void onClick(View view) {
            // The enter and exit instrumentation calls bracket the whole handler, so an early
            // return added in between would skip onClickEventExit.
            QAPMActionInstrumentation.onClickEventEnter(view, this);
            final HMSCore hmsCore = HmsManager.getInstance().getHmsCore();
            int viewId = view.getId();
            if (viewId == R.id.ll_delete) { // 删除消息
                // Without a core instance nothing is deleted and only a debug line is written; the
                // delete callback itself only logs the outcome and does not touch the adapter's
                // data.
                if (hmsCore != null) {
                    hmsCore.deleteLocalSession(session.getSid(), new HMSDisposableCallback<HMSResult<Unit>>(new Function1<HMSResult<Unit>, Unit>() {
                        @Override
                        public Unit invoke(HMSResult<Unit> hmsResult) {
                            if (hmsResult instanceof HMSResult.Success) {
                                if (Logger.isDebugEnabled()) {
                                    Logger.debug("SessionItemHolder", 2, "[onClick] delete messages succ:" + session.getToUid());
                                }
                            } else {
                                Logger.error("SessionItemHolder", 2, "[onClick] delete messages failed:" + session.getToUid());
                            }
                            return null;
                        }
                    }));
                    // Reported as soon as the asynchronous delete is requested, before its result
                    // is known.
                    ReportUtils.reportCommEvent("chat", "", "chatCenter", "", "delete", "", "", toUid, "", "", "", "");
                } else {
                    Logger.debug("SessionItemHolder", 2, "[onClick] hmsCore is null");
                }
            } else {
                // Row clicks do nothing until a profile has been resolved, because the chat
                // arguments use its uid and nickname.
                if (this.userInfo == null) {
                    Logger.error("SessionItemHolder", 1, "[onClick] mUserInfo is null,return.");
                } else {
                    ReportUtils.reportCommEvent("chat", "", "chatCenter", "", "click", "", "", userInfo.uid, "", "", session.getUnreadCount() + "", "");
                    Intent intent = new Intent(context, CmShowActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle;
                    // C2C sessions pass 0 to createArgs plus a display name (nickname, or uid when
                    // empty); every other type passes 1 and no name.
                    if (session.getType() == HMSSession.Type.C2C) {
                        bundle = ChatUtils.createArgs(0, session.getSid());
                        String nick = userInfo.nickname;
                        bundle.putString("session_name", TextUtils.isEmpty(nick) ? userInfo.uid : nick);
                    } else {
                        bundle = ChatUtils.createArgs(1, session.getSid());
                    }
                    bundle.putInt("session_from_type", 1);

                    intent.putExtra("extra_key_anim_in", R.anim.to_right_in);
                    intent.putExtra("extra_key_anim_out", R.anim.to_right_out);
                    // The chat screen travels as a fragment class plus its bundle packed into the
                    // intent, for CmShowActivity to host.
                    CmShowFragmentInfo.addFragmentInfoWithData(intent, ChatFragment.class, false, bundle);
                    JumpUtils.startIntent(context, intent);
                }
            }
            QAPMActionInstrumentation.onClickEventExit();
        }


        @Override
        public void onGetUserInfo(boolean success, List<UserInfo> userInfos) {
            if (success && userInfos.size() > 0) {
                userInfo = userInfos.get(0);
                if (Logger.isDebugEnabled()) {
                    Logger.debug("SessionItemHolder", 2, "[onGetUserInfo] get UserInfo. " + userInfo.toString());
                }
                Glide.with(context).load(userInfos.get(0).figureurl).apply(GlideOptions.defaultAvatarOptions()).into(avatarView);
                if (!TextUtils.isEmpty(userInfo.nickname)) {
                    nameView.setText(userInfo.nickname);
                } else {
                    nameView.setText(userInfo.uid);
                }
            } else {
                avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_default));
                nameView.setText(toUid);
            }
        }
    }

    @Override
    public int measureActions(RecyclerView.ViewHolder viewHolder) {
        ViewGroup view = (ViewGroup) viewHolder.itemView;
        int count = view.getChildCount();
        int width = 0;
        for (int i = count - 1; i > 0; i--) {  //除去itemView本身
            View child = view.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            width += params.width;
        }
        return width;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View findChildAt) {
        // Maps a row view back to its holder through the attached RecyclerView, so that
        // measureActions can be called for it.
        return recyclerView.getChildViewHolder(findChildAt);
    }

    @Override
    public View findChildAt(float x, float y) {
        // Hit test in RecyclerView coordinates; it yields null when no row is under the point, and
        // the listener then tracks nothing.
        return recyclerView.findChildViewUnder(x, y);
    }
}
