/*
 * Shows up to three ranking rules, each a title and a content text, in a full-screen dialog.
 * onCreate reads the rules from RuleDataManager and uses three rules built from string resources
 * when none are returned. It then passes them to initData, which fills one fixed row per rule. A
 * tap outside first notifies the optional RuleCancelCallback and then cancels, while the close
 * icon only dismisses.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.live.model.RankRule;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.rscdata.RuleDataManager;

import java.util.List;

public class RankRulesDialog extends BaseDialog {
    private View mOutSide;
    private ImageView mCloseIv;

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
     * Optional; if it stays null, an outside tap only cancels this dialog.
     */
    RuleCancelCallback mCancelCallback;

    public RankRulesDialog(Context context) {
        super(context, R.style.TransparentDialog);
        this.mDarkFont = true;
        this.fullScrren = true;
    }

    public void setRuleCancelCallback(RuleCancelCallback callback) {
        this.mCancelCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.AssessDialog);
        setContentView(R.layout.rank_rules_layout);

        initViews();

        // When the list is empty, the three defaults are added to the same list that getRankRules
        // returned.
        List<RankRule> list = RuleDataManager.getInstance().getRankRules();
        if (list.size() == 0) {
            list.add(new RankRule(mContext.getResources().getString(R.string.rank_get), mContext.getResources().getString(R.string.rank_rule_get)));
            list.add(new RankRule(mContext.getResources().getString(R.string.rank_update), mContext.getResources().getString(R.string.rank_rule_update)));
            list.add(new RankRule(mContext.getResources().getString(R.string.rank_effect), mContext.getResources().getString(R.string.rank_rule_effect)));
        }
        // Must follow initViews, since initData writes into the views that initViews looks up.
        initData(list);
    }

    public void initViews() {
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

        mOutSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                // The callback runs before cancel, so a listener such as RankDialog's can close
                // its own dialog as this one closes.
                if (mCancelCallback != null) {
                    mCancelCallback.onCancel();
                }
                cancel();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Maps list positions 0, 1 and 2 to the get, active and effect rows, and makes each filled row
     * visible. Rows without an entry keep their layout visibility, and entries past the third are
     * ignored. For example, a two-rule list fills only the first two rows.
     */
    private void initData(List<RankRule> list) {
        if (list.size() >= 1) {
            mRuleGetLl.setVisibility(View.VISIBLE);

            mGetTv.setText(list.get(0).title);
            mRuleGetTv.setText(list.get(0).content);
        }

        if (list.size() >= 2) {
            mRuleActiveLl.setVisibility(View.VISIBLE);

            mActiveTv.setText(list.get(1).title);
            mRuleActiveTv.setText(list.get(1).content);
        }
        if (list.size() >= 3) {
            mRuleEffectLl.setVisibility(View.VISIBLE);

            mEffectTv.setText(list.get(2).title);
            mRuleEffectTv.setText(list.get(2).content);
        }
    }

    /**
     * Notified only by a tap on the outside area, not by the close icon.
     */
    public interface RuleCancelCallback {
        void onCancel();
    }
}
