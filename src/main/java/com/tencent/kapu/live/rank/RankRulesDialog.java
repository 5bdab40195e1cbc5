/*
 * Shows a dialog of up to three rank rules, each a title and content pair, read from a shared
 * cache, with three built-in string resources used when the cache returns an empty list. The
 * constructor only records the panel height. onCreate then inflates the layout, lets initViews
 * resize the main panel and wire the close handlers, and passes the list to initData, which
 * reveals one row per rule in order. A tap outside the panel notifies the registered
 * RuleCancelCallback before cancelling, while the close icon dismisses without notifying it.
 */
package com.tencent.kapu.live.rank;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.BaseDialog;
import com.tencent.kapu.live.info.LiveRankRule;
import com.tencent.rscdata.SplashCacheManager;

import java.util.List;

public class RankRulesDialog extends BaseDialog {
    private View mOutSide;
    private ImageView mCloseIv;
    /**
     * Optional; when it is null, an outside tap still cancels the dialog but notifies no one.
     */
    RuleCancelCallback mCancelCallback;
    private LinearLayout mRuleGetLl;
    private LinearLayout mRuleActiveLl;
    private LinearLayout mRuleEffectLl;
    private TextView mGetTv;
    private TextView mActiveTv;
    private TextView mEffectTv;
    private TextView mRuleGetTv;
    private TextView mRuleActiveTv;
    private TextView mRuleEffectTv;

    /**
     * Height in pixels from the caller; zero or a negative value keeps the height given by the
     * layout.
     */
    private int mPanelHeight;

    public RankRulesDialog(Context context, int height) {
        super(context, R.style.TransparentDialog);
        mDarkFont = true;
        fullScrren = true;
        mPanelHeight = height;
    }

    public void setRuleCancelCallback(RuleCancelCallback cancelCallback) {
        mCancelCallback = cancelCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.AssessDialog);
        setContentView(R.layout.rank_rules_layout);
        initViews();
        // An empty result is replaced by the three default rules below, so initData then always
        // receives three entries.
        List<LiveRankRule> rules = SplashCacheManager.getInstance().getRankDescs();
        if (rules.size() == 0) {
            rules.add(new LiveRankRule(mContext.getResources().getString(R.string.rank_get),
                    mContext.getResources().getString(R.string.rank_rule_get)));
            rules.add(new LiveRankRule(mContext.getResources().getString(R.string.rank_update),
                    mContext.getResources().getString(R.string.rank_rule_update)));
            rules.add(new LiveRankRule(mContext.getResources().getString(R.string.rank_effect),
                    mContext.getResources().getString(R.string.rank_rule_effect)));
        }
        initData(rules);
    }

    public void initViews() {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.rank_rule_main);
        // Only a positive height overrides the layout, and the existing params object is changed
        // in place.
        if (mainLayout != null && mPanelHeight > 0) {
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            params.height = mPanelHeight;
            Logger.error(TAG, 1, "initViews height:", mPanelHeight);
        }
        mOutSide = findViewById(R.id.rank_rule_outside_area);
        mCloseIv = (ImageView) findViewById(R.id.rank_rule_close);
        mRuleGetLl = (LinearLayout) findViewById(R.id.rank_rule_get_ll);
        mRuleActiveLl = (LinearLayout) findViewById(R.id.rank_rule_active_ll);
        mRuleEffectLl = (LinearLayout) findViewById(R.id.rank_rule_effect_ll);
        mGetTv = (TextView) findViewById(R.id.rank_rule_get_title);
        mActiveTv = (TextView) findViewById(R.id.rank_rule_active_title);
        mEffectTv = (TextView) findViewById(R.id.rank_rule_effect_title);
        mRuleGetTv = (TextView) findViewById(R.id.rank_rule_get_content);
        mRuleActiveTv = (TextView) findViewById(R.id.rank_rule_active_content);
        mRuleEffectTv = (TextView) findViewById(R.id.rank_rule_effect_content);


        // The callback runs before cancel(), so a listener sees onCancel before the dialog's own
        // cancel handling.
        mOutSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelCallback != null) mCancelCallback.onCancel();
                cancel();
            }
        });
        // The close icon calls dismiss rather than cancel and skips mCancelCallback, so closing
        // this way is not reported as a cancel.
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Maps rules by position: index 0 fills the first row, 1 the second and 2 the third. Extra
     * entries are ignored, and rows without a rule keep their layout visibility; a two-rule list,
     * for example, reveals only the first two rows.
     */
    private void initData(List<LiveRankRule> rules) {
        if (rules.size() >= 1) {
            mRuleGetLl.setVisibility(View.VISIBLE);
            mGetTv.setText(rules.get(0).title);
            mRuleGetTv.setText(rules.get(0).content);
        }
        if (rules.size() >= 2) {
            mRuleActiveLl.setVisibility(View.VISIBLE);
            mActiveTv.setText(rules.get(1).title);
            mRuleActiveTv.setText(rules.get(1).content);
        }
        if (rules.size() >= 3) {
            mRuleEffectLl.setVisibility(View.VISIBLE);
            mEffectTv.setText(rules.get(2).title);
            mRuleEffectTv.setText(rules.get(2).content);
        }
    }

    public interface RuleCancelCallback {
        public abstract void onCancel();
    }
}
