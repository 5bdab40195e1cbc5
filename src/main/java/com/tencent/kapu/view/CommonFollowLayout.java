/*
 * Builds an icon-plus-text follow button from an int follow state: 1 and 2 count as following, and
 * 2 also shows the mutual label. setUid creates a BaseFollowManager for the uid, and that
 * manager's state-change callback is posted back to this view to redraw it. The other public
 * methods delegate to the current manager and do nothing before setUid. refreshFollowStatus
 * fetches the state and pushes it into the manager only if that manager is still current.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.follow.BaseFollowManager;
import com.tencent.kapu.follow.FollowCallbacks;

/**
 * The follow button of a user: shows whether the current user follows uid (1 following, 2 each
 * other) and toggles it through the follow request.
 */
public class CommonFollowLayout extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;
    private BaseFollowManager manager;

    public CommonFollowLayout(Context context) {
        this(context, null);
    }

    public CommonFollowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setId(R.id.follow_iv);
        addView(iconView);
        textView = new TextView(context);
        textView.setId(R.id.follow_tv);
        addView(textView);
        // 3 is neither 1 nor 2, so the button starts in the not-following look.
        showState(3);
    }

    public void setUid(String uid) {
        // The same uid keeps the existing manager and its known state; a different uid replaces
        // the manager.
        if (manager != null && manager.getUid().equals(uid)) {
            return;
        }
        manager = new BaseFollowManager(getContext(), uid) {
            @Override
            protected void onFollowStateChanged(final int followState) {
                // post moves the redraw onto this view's thread, whatever thread the manager
                // reports from.
                post(new Runnable() {
                    @Override
                    public void run() {
                        showState(followState);
                    }
                });
            }
        };
        // Shows not-following until the new manager reports a state.
        showState(3);
    }

    public void setFollowState(int followState) {
        if (manager != null) {
            manager.setFollowState(followState);
        }
    }

    public boolean isFollowing() {
        return manager != null && manager.isFollowing();
    }

    public void toggleFollow() {
        if (manager != null) {
            manager.toggleFollow();
        }
    }

    /** Asks the backend for the follow state of uid and shows it; callback (may be null) gets it too. */
    public void refreshFollowStatus(final FollowCallbacks.Callback<Integer> callback) {
        if (manager == null) {
            return;
        }
        // Remembers which manager made the request. If setUid swaps in another uid before the
        // reply, the old uid's result is not applied to the new manager, though the caller's
        // callback still receives it.
        final BaseFollowManager requestManager = manager;
        manager.fetchFollowState(new FollowCallbacks.Callback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (requestManager == manager) {
                    manager.setFollowState(result);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(long code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    private void showState(int followState) {
        // For example, 2 gives activated, the followed icon and the mutual label; 1 gives the
        // followed icon and the followed label; 0 or 3 gives the follow icon and the follow label.
        boolean following = followState == 1 || followState == 2;
        setActivated(following);
        iconView.setImageResource(following ? R.drawable.shell_followed : R.drawable.shell_follow);
        textView.setText(followState == 2 ? R.string.follow_eachother : following ? R.string.has_followed : R.string.follow);
    }
}
