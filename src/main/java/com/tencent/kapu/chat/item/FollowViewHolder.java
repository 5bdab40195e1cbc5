/*
 * Shows a user card inside a chat row (avatar, nickname and follow button), built from a
 * UserInfoElement carried in a message's ExtensionMessage. bind pulls out the element and fills
 * the views. Clicks are dispatched by view id: the avatar opens that user's profile, and the
 * button reports an event and sends a JSON follow request over WNS. On a success status the button
 * switches to its followed style through TaskExecutor, and the message is deleted locally two
 * seconds later. The followed flag is shared between bind, the request callback and the deletion
 * callback.
 */
package com.tencent.kapu.chat.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.hms.ChatManager;
import com.tencent.hms.ChatRoomManager;
import com.tencent.hms.HMSException;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.message.HMSPlainMessage;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.chat.BaseChatPie;
import com.tencent.kapu.chat.ChatMessageAdapter;
import com.tencent.kapu.chat.ChatUtils;
import com.tencent.kapu.chat.PrivateChatPage;
import com.tencent.kapu.chat.list.ExtensionMessage;
import com.tencent.kapu.chat.list.UserInfoElement;
import com.tencent.kapu.chat.world.WorldChatPie;
import com.tencent.util.BitmapUtils;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import org.json.JSONObject;

@QAPMInstrumented
public class FollowViewHolder extends ChatItemViewHolder implements View.OnClickListener {

    RoundedImageView avatarView;
    TextView nameView;
    Button followButton;

    /**
     * Set true after a successful follow response and back to false once local deletion succeeds;
     * while true, showFollowInfo leaves the button's styling as it is.
     */
    private boolean followed = false;

    public FollowViewHolder(Context context, View contentView, ChatMessageAdapter listener, BaseChatPie chatPage, HMSSession.Type type, ChatItemGestureListener gestureListener) {
        super(context, contentView, listener, chatPage, type, gestureListener);
        // The views must be looked up here before any bind, because showFollowInfo and the click
        // handling use them.
        initViews(contentView);
    }

    private void initViews(View parent) {
        avatarView = parent.findViewById(R.id.chat_follow_avatar);
        nameView = parent.findViewById(R.id.chat_follow_name);
        followButton = parent.findViewById(R.id.chat_follow_btn);
        // Both views share this holder as their listener; onClick tells them apart by id.
        avatarView.setOnClickListener(this);
        followButton.setOnClickListener(this);
    }

    @Override
    public void bind(HMSMessage hmsMessage, int position) {
        // Messages that are not HMSPlainMessage are ignored. The cast assumes the extension is an
        // ExtensionMessage, which the factory guarantees only for view type 3.
        if (hmsMessage instanceof HMSPlainMessage) {
            ExtensionMessage extensionMessage = (ExtensionMessage) ((HMSPlainMessage) hmsMessage).getExtension();
            if (extensionMessage != null && extensionMessage.getExtension() instanceof UserInfoElement) {
                showFollowInfo((UserInfoElement) extensionMessage.getExtension());
            }
        }
    }

    private void showFollowInfo(UserInfoElement infoElement) {
        String headUrl = infoElement.avatar;
        int defaultAvatar;
        // gender true selects the male default avatar and false the female one; the chosen avatar
        // is also the placeholder in the load options.
        if (infoElement.gender) {
            defaultAvatar = R.drawable.chat_avatar_man_default;
        } else {
            defaultAvatar = R.drawable.chat_avatar_woman_default;
        }
        // A null or empty URL loads the default drawable instead. Both paths crop the bitmap to a
        // 55dp height before showing it.
        if (!TextUtils.isEmpty(headUrl)) {
            Glide.with(context).asBitmap().load(headUrl)
                    .apply(GlideOptions.sizedOptions(defaultAvatar))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                            avatarView.setImageBitmap(BitmapUtils.cropToHeight(bitmap, DisplayUtil.dpToPx(KapuApp.getContext(), 55)));
                        }
                    });
        } else {
            Glide.with(context).asBitmap().load(defaultAvatar)
                    .apply(GlideOptions.sizedOptions(defaultAvatar)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                    avatarView.setImageBitmap(BitmapUtils.cropToHeight(bitmap, DisplayUtil.dpToPx(KapuApp.getContext(), 55)));
                }
            });
        }
        nameView.setText(infoElement.nickName);
        // When not yet followed, the button is reset to the unfollowed style, which undoes a
        // followed style left over when this holder is reused.
        if (!followed) {
            followButton.setTextColor(context.getResources().getColor(R.color.white));
            followButton.setText(context.getResources().getString(R.string.chat_follow));
            followButton.setBackgroundResource(R.drawable.chat_follow_button_bg);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void onMenuItemClicked(int menuItem, Context context, HMSMessage entry) {

    }

    @Override
    public void updateStatus(boolean isShowMenu, CharSequence txt) {

    }

    public void sendFollow(HMSMessage message, UserInfoElement infoElement) {
        // A null element (for example, an extension that is not a UserInfoElement, passed from
        // onClick) sends nothing and reports nothing.
        if (null == infoElement) {
            return;
        }
        // The click is reported before the request is built, so it is counted even if the request
        // later fails.
        ChatUtils.reportEventDetail(chatPage, "followsb", "followsbclick",
                null, infoElement.uid, null, null, null, null);
        //request
        JSONObject json = new JSONObject();
        try {
            json.put("idType", 0);
            json.put("uid", infoElement.uid);
            json.put("op", 1);
            json.put("src", 0);
            // The request body is UTF-8 JSON carrying the target user's uid together with fixed
            // idType, op and src values.
            byte[] jsonBuf = json.toString().getBytes("UTF-8");
            WnsRequestSender.getInstance().sendRequestBytes("cmshowar_follow.follow", jsonBuf,
                    new WnsRequestListener<byte[]>() {
                        @Override
                        public void notifyEvent(WnsRequestListener.RequestFlags flags, int cmd, long retCode, String errMsg, Object ctx) {
                            // This path logs retCode and errMsg as an error and shows errMsg as a
                            // toast; the button keeps its style.
                            Logger.error("ChatItemBuilder_Follow", 1, "retCode:", retCode, ",errMsg:", errMsg);
                            ChatUtils.showToastInMain(context, 1, errMsg);
                        }

                        @Override
                        public void notifyResult(WnsRequestListener.RequestFlags flags, int cmd, Object ctx, byte[] rspBody) {
                            try {
                                Logger.info("ChatItemBuilder_Follow", 1, "sendFollow follow success, rsp", rspBody);
                                JSONObject infoJson = new JSONObject(new String(rspBody, "UTF-8"));
                                // Expects a response shaped like {"data":{"status":n}}. A missing
                                // key or unparsable body throws, and the catch below shows the
                                // failure toast.
                                int status = infoJson.getJSONObject("data").getInt("status");
                                // Only status 1 or 2 counts as success; any other value, such as
                                // 0, shows the failure toast.
                                if (status == 1 || status == 2) {
                                    // The button change is posted to TaskExecutor instead of
                                    // touching the views directly in the network callback.
                                    TaskExecutor.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            followed = true;
                                            followButton.setTextColor(context.getResources().getColor(R.color.chat_followed));
                                            followButton.setText(context.getResources().getString(R.string.chat_follow_already));
                                            followButton.setBackgroundResource(R.drawable.chat_followed_bg);
                                        }
                                    });
                                    // Deletion is scheduled right away, without waiting for the
                                    // posted style change to run.
                                    removeFollowMessage(message);
                                } else {
                                    ChatUtils.showToastInMain(context, 1, context.getResources().getString(R.string.chat_follow_failed));
                                }
                            } catch (Exception exception) {
                                Logger.error("ChatItemBuilder_Follow", 1, exception);
                                ChatUtils.showToastInMain(context, 1, context.getResources().getString(R.string.chat_follow_failed));
                            }
                        }

                        @Override
                        public int getStatus() {
                            return 0;
                        }
                    });
        } catch (Exception exception) {
        }
    }

    @Override
    public void onClick(View view) {
        // Every path out of this method must call onClickEventExit to pair this enter, including
        // the early return below.
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        int id = view.getId();
        // The message comes from the row's tag rather than from bind, so the click acts on
        // whatever entry the row currently shows.
        HMSMessage message = getMessage(view);
        if (null == message || null == message.getExtension()) {
            QAPMActionInstrumentation.onClickEventExit();
            return;
        }
        UserInfoElement infoElement = null;
        // The extension is non-null here because of the check above. infoElement stays null when
        // the extension does not wrap a UserInfoElement.
        ExtensionMessage extensionMessage = (ExtensionMessage) message.getExtension();
        if (null != extensionMessage && extensionMessage.getExtension() instanceof UserInfoElement) {
            infoElement = (UserInfoElement) extensionMessage.getExtension();
        }
        switch (id) {
            case R.id.chat_follow_avatar:
                if (null != infoElement) {
                    // An avatar click with no UserInfoElement does nothing.
                    openProfile(infoElement.uid);
                }
                break;
            case R.id.chat_follow_btn:
                sendFollow(message, infoElement);
                break;
            default:
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    private void openProfile(String uid) {
        try {
            Intent intent = new Intent();
            intent.putExtra("jumpParmas.isNeedMainJump", false);
            JSONObject jumpParams = new JSONObject();
            jumpParams.put("uid", uid);
            String source = "others";
            // The source label depends on the page class, with "others" as the fallback; a room id
            // is only sent from the world chat page.
            if (chatPage instanceof PrivateChatPage) {
                source = "privateChatPage";
            } else if (chatPage instanceof WorldChatPie) {
                source = "groupChatPage";
            }
            String roomId = "";
            if (chatPage instanceof WorldChatPie) {
                roomId = chatPage.sessionId;
            }
            JumpUtils.openHomeWithSource(5, context, intent, jumpParams, source, roomId);

            // The avatar click is reported after the jump, and an exception from either step is
            // logged and not rethrown.
            ChatUtils.reportEvent(chatPage, "clickTouXiang", null, uid,
                    null, null, chatPage.session.getSid(), null);
        } catch (Exception e) {
            Logger.error("ChatItemBuilder_Follow", 1, "onAvatarClick err:", e);
        }
    }

    public void removeFollowMessage(HMSMessage temp) {
        // The final copy lets the delayed anonymous Runnable capture the message.
        final HMSMessage message = temp;
        // The 2000 ms delay keeps the followed button visible for about two seconds before the
        // card's message is removed.
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The message is deleted from local storage by its index; the request's own result
                // does not depend on this succeeding.
                ChatRoomManager.getInstance().deleteLocalMessage(message.getIndex(), new ChatManager.IMessageCallback() {
                    @Override
                    public void onSuccess(HMSMessage message) {
                        if (Logger.isDebugEnabled()) {
                            Logger.verbose("ChatItemBuilder_Follow", 2, "removeFollowMessage success");
                        }
                        // Resetting the flag lets the next card bound to this reused holder show
                        // the unfollowed button again.
                        followed = false;
                    }

                    @Override
                    public void onFail(HMSException e) {
                        // A failed deletion is only logged, so followed stays true and later binds
                        // keep the followed style.
                        Logger.error("ChatItemBuilder_Follow", 1, "removeFollowMessage fail, exception:", e);
                    }
                });
            }
        }, 2000);
    }

}
