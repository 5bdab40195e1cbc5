/*
 * Shows a list of comments as RecyclerView rows: ids gives the row order, and displays maps each
 * id to the data for that row. Binding reads one comment by id. If the comment points to another
 * comment in the same map, a "reply" prefix with that author's name goes in front of its text.
 * Clicks on the like area and the avatar are passed to an optional AssessListener as the row
 * position. The listener must be set before rows are bound, because it is checked only during
 * binding.
 */
package com.tencent.kapu.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.ssomodel.assess.CmtDisplay;
import com.tencent.kapu.view.CommonLoadingMoreView;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.util.CountFormatter;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.util.SystemInfo;

import java.util.List;
import java.util.Map;

public class AssessListAdapter extends BaseRecyclerAdapter {
    /**
     * The inflater for each new row uses this context, and so does Glide when it loads avatars.
     */
    private Context context;
    /**
     * Sets the row order and the row count. Each entry is a key into displays.
     */
    private List<String> ids;
    /**
     * Holds every comment's data by id, including comments that are only referenced as reply
     * targets. Rows with no entry here are skipped when bound.
     */
    private Map<String, CmtDisplay> displays;
    private AssessListener listener;
    /**
     * Screen short edge in pixels, read once when the adapter is created. It is the base for the
     * nick width limit.
     */
    private long screenWidth = SystemInfo.getScreenShortEdge();

    /**
     * Caches the row's child views so binding needs no repeated findViewById lookups.
     */
    public class AssessViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nick;
        public TextView time;
        public TextView likeCount;
        public ImageView likeIcon;
        private LinearLayout likeLayout;
        public TextView content;

        public AssessViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.assess_user_icon);
            nick = itemView.findViewById(R.id.assess_user_nick);
            time = itemView.findViewById(R.id.assess_time);
            likeIcon = itemView.findViewById(R.id.assess_like_icon);
            likeLayout = itemView.findViewById(R.id.assess_like_layout);
            likeCount = itemView.findViewById(R.id.assess_like_count);
            content = itemView.findViewById(R.id.user_assess_content);
        }
    }

    /**
     * Keeps the caller's list and map by reference, so later changes to them show up in rows bound
     * afterwards.
     */
    public AssessListAdapter(Context context, List<String> ids,
                             Map<String, CmtDisplay> displays) {
        super();
        this.context = context;
        this.ids = ids;
        this.displays = displays;

        CommonLoadingMoreView loadingMoreView = new CommonLoadingMoreView(this.context);
        setLoadingView(loadingMoreView);
    }

    // Delegates to the typed holder methods below.
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is sound as long as every item holder comes from createAssessView.
        bindAssessView((AssessViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createAssessView(parent, viewType);
    }

    public AssessViewHolder createAssessView(ViewGroup parent, int viewType) {
        Logger.log("morgan", 2, "onCreateView");
        return new AssessViewHolder(LayoutInflater.from(context).inflate(R.layout.assess_item_layout, parent, false));
    }

    /**
     * Looks up the comment for this position. If it is missing, the method returns before touching
     * any view. The like count is shown only when it is non-zero, and the icon shows whether the
     * user liked the comment.
     */
    protected void bindAssessView(AssessViewHolder holder, int position) {
        Logger.log("morgan", 2, "onBindView");
        String id = ids.get(position);
        CmtDisplay display = displays.get(id);
        if (display == null) {
            return;
        }
        holder.nick.setText(display.author_name);
        holder.likeCount.setText(display.like_cnt + "");
        holder.time.setText(display.time);

        CmtDisplay refDisplay = null;
        // A comment with an empty ref_id is not a reply. If ref_id is not in displays, refDisplay
        // stays null and no prefix is built.
        if (!TextUtils.isEmpty(display.ref_id)) {
            refDisplay = displays.get(display.ref_id);
        }
        holder.content.setText(buildContentText(display, refDisplay));
        Glide.with(context).load(display.avatar_url).apply(GlideOptions.defaultAvatarOptions()).into(holder.avatar);

        if (display.like_cnt == 0) {
            holder.likeCount.setVisibility(View.INVISIBLE);
        } else {
            holder.likeCount.setVisibility(View.VISIBLE);
        }
        holder.likeCount.setText(CountFormatter.format(display.like_cnt));

        if (display.is_liked == 0) {
            holder.likeIcon.setImageResource(R.drawable.feeds_no_like);
        } else {
            holder.likeIcon.setImageResource(R.drawable.feeds_opr_liked);
        }
        // Each handler captures the position it was bound with, and that is the value the listener
        // receives.
        if (listener != null) {
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    listener.onLikeClick(position);
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    listener.onFaceClick(position);
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }

        limitContentWidth(holder);
    }

    /**
     * Limits the nick to the screen width minus 64dp and 61dp of side space. For example, on a
     * 1080 px edge at density 3 the limit is 1080 − 192 − 183 = 705 px.
     */
    private void limitContentWidth(AssessViewHolder holder) {
        int paddingLeft = 64;
        int paddingRight = 61;
        int maxWidth = (int) (screenWidth - DisplayUtil.dpToPx(context, paddingLeft) - DisplayUtil.dpToPx(context, paddingRight));
        holder.nick.setMaxWidth(maxWidth);
    }


    @Override
    protected int getDataCount() {
        // A null list counts as empty, so nothing is bound.
        if (ids != null) {
            return ids.size();
        } else {
            return 0;
        }
    }

    /**
     * Builds the text as an optional "reply string + colored author name + ': '" followed by the
     * content. For ref author "Ann" and content "hi" the result is the reply string, then "Ann:
     * hi". It is static and reads resources from the application context, so it needs no adapter
     * instance.
     */
    public static SpannableStringBuilder buildContentText(CmtDisplay display, CmtDisplay refDisplay) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (refDisplay != null && !TextUtils.isEmpty(refDisplay.author_name)) {
            ssb.append(BaseApplication.getContext().getResources().getText(R.string.assess_reply));
            SpannableString name = new SpannableString(refDisplay.author_name);
            // INCLUSIVE_EXCLUSIVE makes text inserted at the start of the name take the color,
            // while text appended after it does not.
            name.setSpan(new ForegroundColorSpan(0xFF5541E6), 0, name.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(name);
            ssb.append(": ");
        }

        // A null content still gives the reply prefix alone.
        if (display.content != null) {
            ssb.append(display.content);
        }
        return ssb;
    }

    public interface AssessListener {
        void onLikeClick(int position);

        void onFaceClick(int position);
    }

    public void setOnAssessListener(AssessListener listener) {
        this.listener = listener;
    }
}
