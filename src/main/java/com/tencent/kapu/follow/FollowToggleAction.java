/*
 * Sends a follow request and turns the reply into toasts, bus events and a callback. Every path
 * goes through the outer wrapper, so the three events are posted only on success and before the
 * caller's onSuccess runs. Unfollowing an official account first shows a confirmation dialog;
 * every other request goes out at once. The caller's callback must be non-null, since it is
 * invoked without a check.
 */
package com.tencent.kapu.follow;

import android.content.Context;
import android.view.View;

import com.tencent.kapu.R;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.event.EmptyEvent;
import com.tencent.kapu.event.NameCount;
import com.tencent.kapu.feeds.view.FeedCustomDialog;
import com.tencent.kapu.official.OfficialAccounts;
import com.tencent.kapu.view.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class FollowToggleAction implements FollowCallbacks<Integer> {
    private final Context context;
    private final FollowRequest request;

    public FollowToggleAction(Context context, FollowRequest request) {
        this.context = context;
        this.request = request;
    }

    public void toggleWithDialog(final Callback<Integer> callback) {
        final Callback<Integer> outer = new Callback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                // The event type is 10 when the returned status is a follow status and 11
                // otherwise, so it reflects the server's answer rather than the requested
                // direction.
                EventBus.getDefault().post(new FeedActionEvent(FollowRequest.isFollowStatus(status) ? 10 : 11, null, request.getUid(), System.currentTimeMillis()));
                EventBus.getDefault().post(new EmptyEvent());
                EventBus.getDefault().post(new NameCount(request.getUid(), status));
                callback.onSuccess(status);
            }

            @Override
            public void onFailure(long code, String message) {
                callback.onFailure(code, message);
            }
        };
        // Only unfollowing an official account asks for confirmation; following one takes the
        // direct path.
        if (OfficialAccounts.isOfficial(request.getUid()) && !request.isFollow()) {
            final FeedCustomDialog dialog = new FeedCustomDialog(context, R.style.NormalDialog);
            dialog.setContentText(context.getString(R.string.official_unfollow_tip));
            dialog.setLeftButton(context.getString(R.string.unfollow_still), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A confirmed unfollow is sent with force set, so buildBody writes force 1.
                    request.setForced(true);
                    request.send(new Callback<Integer>() {
                        @Override
                        public void onSuccess(Integer status) {
                            // The forced unfollow counts as done only when the server returns 3;
                            // any other status is reported as a failure with code 0 and no
                            // message.
                            if (status == 3) {
                                ToastHelper.makeTextResource(context, 2, R.string.official_unfollow_succ, 0)
                                        .showToast();
                                outer.onSuccess(status);
                            } else {
                                outer.onFailure(0, null);
                            }
                        }

                        @Override
                        public void onFailure(long code, String message) {
                            int textId = R.string.unfollow_failed;
                            ToastHelper.makeTextResource(context, 1, textId, 0)
                                    .showToast();
                            outer.onFailure(code, message);
                        }
                    });
                    // The dialog is dismissed right after the request is started, not after its
                    // reply arrives.
                    dialog.dismiss();
                }
            });
            dialog.setRightButton(context.getString(R.string.consider_again), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining is reported as a failure with code 0 and no message, so the caller
                    // can restore its state.
                    outer.onFailure(0, null);
                    dialog.dismiss();
                }
            });
            dialog.setRightTextColor(0xff5541e6);
            dialog.show();
        } else {
            this.request.send(new Callback<Integer>() {
                @Override
                public void onSuccess(Integer status) {
                    // The toast text follows the requested direction, not the returned status.
                    int textId = request.isFollow() ? R.string.follow_succ : R.string.unfollow_succ;
                    ToastHelper.makeTextResource(context, 2, textId, 0)
                            .showToast();
                    outer.onSuccess(status);
                }

                @Override
                public void onFailure(long code, String message) {
                    int textId = request.isFollow() ? R.string.follow_failed : R.string.unfollow_failed;
                    ToastHelper.makeTextResource(context, 1, textId, 0)
                            .showToast();
                    outer.onFailure(code, message);
                }
            });
        }
    }
}
