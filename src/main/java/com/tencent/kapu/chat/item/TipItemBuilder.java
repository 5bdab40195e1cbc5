/*
 * Displays a one-line system tip for revoked messages, session control alerts and any other
 * message bound to this holder, plus an optional timestamp. The constructor looks up both text
 * views in the inflated container and restyles the tip for the first page of world chat. bind sets
 * the item's spacing and tip text for each message, while updateStatus shows or hides the
 * timestamp on its own. buildTipText turns a message into the shown string by checking revocation
 * first, then the concrete control alert type, and otherwise falls back to the message text.
 */
package com.tencent.kapu.chat.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.common.log.Logger;
import com.tencent.hms.message.HMSAlertBannedChange;
import com.tencent.hms.message.HMSAlertDeleteFromSession;
import com.tencent.hms.message.HMSAlertDestroySession;
import com.tencent.hms.message.HMSAlertExitSession;
import com.tencent.hms.message.HMSAlertJoinSession;
import com.tencent.hms.message.HMSAlertRoleChange;
import com.tencent.hms.message.HMSAlertSessionInfoChange;
import com.tencent.hms.message.HMSAlertTransferSessionOwner;
import com.tencent.hms.message.HMSControlElement;
import com.tencent.hms.message.HMSControlMessage;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.profile.HMSMemberInfo;
import com.tencent.hms.profile.HMSUserInSession;
import com.tencent.hms.profile.HMSUserRole;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.BaseChatPie;
import com.tencent.kapu.chat.ChatMessageAdapter;
import com.tencent.kapu.chat.ChatUtils;
import com.tencent.kapu.chat.world.WorldChatPie;

import java.util.List;

/**
 * 提示类消息(类似 ‘撤回了一条消息’这类的)
 */
public class TipItemBuilder extends ChatItemViewHolder {
    private TextView tipText;
    private TextView timestampText;

    public TipItemBuilder(Context context, View container, ChatMessageAdapter adapter, BaseChatPie chatPage, HMSSession.Type tye, ChatItemGestureListener listener) {
        super(context, container, adapter, chatPage, tye, listener);
        tipText = container.findViewById(R.id.item_chat_tip_tv);
        timestampText = container.findViewById(R.id.chat_item_tip_timestamp_tv);
        // The first page of world chat gets the tab background with white text; this style is
        // applied once here and bind does not change it.
        if (chatPage instanceof WorldChatPie && !chatPage.isSecondPage()) {
            tipText.setBackgroundResource(R.drawable.chat_tip_tab_bg);
            tipText.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void bind(HMSMessage message, int position) {
        if (Logger.isDebugEnabled()) {
            Logger.log("ChatItemBuilder_Tip", 2, "message:", message.toString());
        }
        //上面有提醒消息，所以这个地方间距设为0,
        int defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.chat_item_timestamp_top_tips_margin);
        // Margin becomes 0 when the item at position + 1 is also a tip, otherwise the dimension
        // resource value applies; the cast below requires the container to be laid out directly in
        // a RecyclerView.
        int topMargin = listener.isTipItem(position + 1) ? 0 : defaultMargin;
        ((RecyclerView.LayoutParams) container.getLayoutParams()).topMargin = topMargin;
        tipText.setText(buildTipText(message));
    }

    @Override
    public void onMenuItemClicked(int position, Context context, HMSMessage message) {

    }

    @Override
    public void updateStatus(boolean isShowTimestamp, CharSequence timestamp) {
        // The caller decides whether this item shows a timestamp; hiding uses GONE so the hidden
        // view takes no space.
        if (isShowTimestamp) {
            timestampText.setVisibility(View.VISIBLE);
            timestampText.setText(timestamp);
        } else {
            timestampText.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {

    }

    private String buildTipText(HMSMessage message) {
        String result = "";
        // Revocation is tested first, so a revoked message shows the revoke string even if it is
        // also a control message.
        if (message.isRevoked()) {
            result = context.getResources().getString(R.string.chat_revoke);
        } else if (message.isControlMessage()) {
            // isControlMessage gates this cast to HMSControlMessage; each alert subtype below
            // picks its own format string and arguments.
            HMSControlElement control = ((HMSControlMessage) message).getControl();
            if (control instanceof HMSAlertJoinSession) {
                HMSAlertJoinSession alert = (HMSAlertJoinSession) control;
                String join = joinUserNames(alert.getJoinUsers());
                // With an inviter the format takes the inviter's session name and then the joined
                // names; without one it takes only the joined names.
                if (alert.getInviter() != null) {
                    result = String.format(context.getString(R.string.chat_tip_control_inviter_join), alert.getInviter().getNameInSession(), join);
                } else {
                    result = String.format(context.getString(R.string.chat_tip_control_join), join);
                }
            } else if (control instanceof HMSAlertExitSession) {
                String username = ((HMSAlertExitSession) control).getExitedUser().getNameInSession();
                result = String.format(context.getString(R.string.chat_tip_control_exit), username);
            } else if (control instanceof HMSAlertTransferSessionOwner) {
                String owner = ((HMSAlertTransferSessionOwner) control).getNewOwner().getNameInSession();
                result = String.format(context.getString(R.string.chat_tip_control_new_owner), owner);
            } else if (control instanceof HMSAlertDeleteFromSession) {
                HMSAlertDeleteFromSession alert = (HMSAlertDeleteFromSession) control;
                String deleted = joinUserNames(alert.getDeletedUsers());
                // Format arguments are the executor's session name first, then the joined names of
                // the removed members.
                result = String.format(context.getString(R.string.chat_tip_control_delete), alert.getExecutor().getNameInSession(), deleted);
            } else if (control instanceof HMSAlertSessionInfoChange) {
                // session info changes show no tip text
            } else if (control instanceof HMSAlertBannedChange) {
                HMSAlertBannedChange alert = (HMSAlertBannedChange) control;
                // Integer division truncates, e.g. 90500 becomes 90 and 999 becomes 0; the result
                // is passed as a long format argument.
                long time = alert.getDuringTimeOfBan() / 1000;
                result = String.format(context.getString(R.string.chat_tip_control_banned), alert.getChangedUser().getNameInSession(), alert.getExecutor().getNameInSession(), time);
            } else if (control instanceof HMSAlertRoleChange) {
                HMSAlertRoleChange alert = (HMSAlertRoleChange) control;
                HMSUserInSession user = ((HMSAlertRoleChange) control).getChangedUser().getUserInSession();
                HMSUserRole role = null;
                // Without an in-session record for the changed member, role stays null and the
                // format receives null as the role name.
                if (user != null) {
                    role = ((HMSAlertRoleChange) control).getChangedUser().getUserInSession().getRole();
                }
                // name() yields the enum constant's own name, not a localized label.
                String roleName = role == null ? null : role.name();
                // Role change and session destroy use the user's account name from getUser(),
                // while the other alerts use the name in the session.
                result = String.format(context.getString(R.string.chat_tip_control_role_change), alert.getExecutor().getUser().getName(),
                        alert.getChangedUser().getUser().getName(),
                        roleName);
            } else if (control instanceof HMSAlertDestroySession) {
                HMSAlertDestroySession alert = (HMSAlertDestroySession) control;
                result = String.format(context.getString(R.string.chat_tip_control_destroy_session), alert.getExecutor().getUser().getName());
            } else {
                // Unknown control types leave the result empty and only log the class name when
                // debug logging is on.
                if (Logger.isDebugEnabled()) {
                    Logger.log("ChatItemBuilder_Tip", 2, "control class:", control.getClass().getSimpleName());
                }
            }
        } else {
            // Neither revoked nor a control message: the tip shows the message's plain text from
            // ChatUtils.
            result = ChatUtils.getText(message);
        }
        return result;
    }


    /**
     * Joins session display names with the '、' separator and none after the last, e.g. [A, B, C]
     * gives A、B、C; a null or empty list returns an empty string, which the join and delete tips
     * then embed unchanged.
     */
    private String joinUserNames(List<HMSMemberInfo> joinUsers) {
        if (joinUsers == null || joinUsers.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < joinUsers.size(); i++) {
            sb.append(joinUsers.get(i).getNameInSession());
            if (i != joinUsers.size() - 1) {
                sb.append("、");
            }
        }
        return sb.toString();
    }
}
