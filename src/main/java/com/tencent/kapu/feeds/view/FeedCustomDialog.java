/*
 * Builds a fixed 270×135 dp dialog entirely in code, with a white background and 25 dp rounded
 * corners. The dialog has a centred message area, a 1 px horizontal divider, and a button row of
 * two equal-width text buttons split by a 1 px vertical divider. It starts with placeholder
 * message text and cancel/confirm labels, and callers replace texts, colours, click listeners and
 * button visibility afterwards. Back and outside taps cancel it.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.kapu.dialog.BaseDialog;
import com.tencent.kapu.utils.ProfileNavigator;

public class FeedCustomDialog extends BaseDialog {
    private LinearLayout mContentLayout;
    private TextView mMsgTextView;
    private TextView mLeftTextView;
    private TextView mRightTextView;
    private View mBottomLine;

    /**
     * The theme id goes to BaseDialog. The layout is built before the cancel flags are set.
     */
    public FeedCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initView(){
        mContentLayout = new LinearLayout(getContext());
        // Fixed dp size centred in the window frame, so long messages are not given more room.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ProfileNavigator.dp2px(270.f), ProfileNavigator.dp2px(135.f));
        params.gravity = Gravity.CENTER;
        setContentView(mContentLayout, params);
        RoundedCornerDrawable roundedCornerDrawable = new RoundedCornerDrawable(new ColorDrawable(Color.WHITE));
        roundedCornerDrawable.setCornerRadius(ProfileNavigator.dp2px(25.f));
        mContentLayout.setBackgroundDrawable(roundedCornerDrawable);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        //内容
        mMsgTextView = new TextView(getContext());
        // The message takes a fixed 85 dp height with 30 dp side margins. Multi-line text is
        // allowed but is centred within that fixed box.
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ProfileNavigator.dp2px(85.f));
        contentLayoutParams.leftMargin = ProfileNavigator.dp2px(30.f);
        contentLayoutParams.rightMargin = ProfileNavigator.dp2px(30.f);
        mMsgTextView.setTextSize(18.f);
        mMsgTextView.setTextColor(0xFF03081A);
        mMsgTextView.setSingleLine(false);
        mMsgTextView.setText("内容");
        mMsgTextView.setGravity(Gravity.CENTER);
        mContentLayout.addView(mMsgTextView, contentLayoutParams);
        //分割线
        View view = new View(getContext());
        // The divider is 1 raw pixel thick, not 1 dp.
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
        view.setBackgroundColor(Color.BLACK);
        mContentLayout.addView(view, lineLayoutParams);
        //底部按钮布局
        LinearLayout buttonLayout = new LinearLayout(getContext());
        // MATCH_PARENT height plus weight 1 makes the row take the space left over: 135 dp minus
        // 85 dp minus 1 px, roughly 50 dp.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        buttonLayoutParams.gravity = Gravity.BOTTOM;
        buttonLayoutParams.weight = 1;
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        mContentLayout.addView(buttonLayout, buttonLayoutParams);
        //取消按钮
        mLeftTextView = new TextView(getContext());
        // Both buttons are MATCH_PARENT wide with weight 1 and the same parameters. The weights
        // cancel the overshoot equally, so each button ends up about half of the row width less
        // the 1 px divider.
        LinearLayout.LayoutParams leftButtonLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        leftButtonLayoutParams.gravity = Gravity.CENTER;
        leftButtonLayoutParams.weight = 1;
        mLeftTextView.setTextSize(14.f);
        mLeftTextView.setTextColor(0xFF03081A);
        mLeftTextView.setSingleLine(false);
        mLeftTextView.setGravity(Gravity.CENTER);
        mLeftTextView.setText("取消");
        buttonLayout.addView(mLeftTextView, leftButtonLayoutParams);
        //分割线
        mBottomLine = new View(getContext());
        // Vertical divider between the two buttons; setButtonVisibility hides it when either
        // button is gone.
        LinearLayout.LayoutParams lineLayoutParams2 = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        lineLayoutParams2.gravity = Gravity.CENTER;
        mBottomLine.setBackgroundColor(Color.BLACK);
        buttonLayout.addView(mBottomLine, lineLayoutParams2);
        //确定按钮
        mRightTextView = new TextView(getContext());
        LinearLayout.LayoutParams rightButtonLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rightButtonLayoutParams.gravity = Gravity.CENTER;
        rightButtonLayoutParams.weight = 1;
        mRightTextView.setTextSize(14.f);
        mRightTextView.setTextColor(0xFF03081A);
        mRightTextView.setSingleLine(false);
        mRightTextView.setGravity(Gravity.CENTER);
        mRightTextView.setText("确认");
        buttonLayout.addView(mRightTextView, rightButtonLayoutParams);
    }

    /**
     * Replaces the placeholder message text.
     */
    public void setContentText(String conent){
        mMsgTextView.setText(conent);
    }

    /**
     * The listener is attached directly to the text view, so the dialog is not dismissed on tap
     * unless the listener does it.
     */
    public void setLeftButton(String leftText, View.OnClickListener onClickListener){
        mLeftTextView.setOnClickListener(onClickListener);
        mLeftTextView.setText(leftText);
    }

    public void setLeftTextColor(int color){
        mLeftTextView.setTextColor(color);
    }

    public void setRightTextColor(int color){
        mRightTextView.setTextColor(color);
    }

    /**
     * Same as the left button: it sets the label and a raw click listener with no automatic
     * dismissal.
     */
    public void setRightButton(String rightText, View.OnClickListener onClickListener){
        mRightTextView.setOnClickListener(onClickListener);
        mRightTextView.setText(rightText);
    }

    /**
     * Only GONE counts as absent, so INVISIBLE still keeps the divider. For example, (VISIBLE,
     * GONE) hides the divider and the remaining button fills the row by its weight.
     */
    public void setButtonVisibility(int leftVisibility, int rightVisibility){
        if (leftVisibility != View.GONE && rightVisibility != View.GONE){
            mBottomLine.setVisibility(View.VISIBLE);
        } else{
            mBottomLine.setVisibility(View.GONE);
        }
        mLeftTextView.setVisibility(leftVisibility);
        mRightTextView.setVisibility(rightVisibility);
    }
}
