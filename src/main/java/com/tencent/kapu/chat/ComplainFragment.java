/*
 * Lets the user report a piece of content. The screen offers a radio list of reasons, and each
 * reason is stored as a number from 1 to 6. On commit it sends an analytics event and then a
 * RptDirtyContent request. onCreateView reads the "source" argument to choose which reasons
 * appear. onViewCreated reads toUid and content from the arguments and wires the listeners, which
 * share selectedItem, content and toUid. The reason number is the type passed to addOption, and
 * the check listener recovers it through the view ids that bindItem assigns. A successful request
 * opens ComplainSuccFragment inside CmShowActivity on the main thread.
 */
package com.tencent.kapu.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.log.Logger;
import com.tencent.hms.ChatManager;
import com.tencent.hms.ChatRoomManager;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.fragment.BaseFragment;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.CmShowFragmentInfo;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.util.DisplayUtil;
import com.tencent.util.NotchUtils;
import com.tencent.view.XEditText;

@QAPMInstrumented
public class ComplainFragment extends BaseFragment {

    private TextView commitView;
    private RadioGroup itemGroup;
    private FrameLayout editContainer;
    private RelativeLayout contentLayout;

    private ImageView backView;
    /**
     * contentEdit holds the free-text description, which is sent only when reason 4 is selected;
     * editContainer wraps it and is shown only for that reason.
     */
    private XEditText contentEdit;
    private TextView dirtyView;

    /**
     * Reason number of the checked option, 1 to 6, the same value passed to addOption; it is -1
     * until the user checks an option and is sent unchanged as the request type.
     */
    private int selectedItem = -1;
    private String toUid;
    /**
     * Text being reported, from the "content" argument with null turned into ""; it is shown in
     * dirtyView, sent in the request and, for mood reports, also sent as extra 1.
     */
    private String content;
    /**
     * Read in onCreateView to pick the option set and its labels; the commit handler reads the
     * same argument again into a local of the same name.
     */
    private String source;
    /**
     * Bound to the main looper so the success callback can move activity start-up onto the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The QAPM begin/end pair brackets view creation so its duration is recorded for this
        // class name.
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.chat.ComplainFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        // source falls back to "" when getArguments() returns null, so the "person" check below is then
        // simply false.
        source = getArguments() == null ? "" : getArguments().getString("source");

        // Inflated with a null parent, so the layout's root params are not applied from a
        // container; the result goes into rootView, a field inherited from BaseFragment.
        rootView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_complain, null);
        itemGroup = (RadioGroup) rootView.findViewById(R.id.rg_items);
        editContainer = rootView.findViewById(R.id.fl_editContainer);
        contentEdit = rootView.findViewById(R.id.et_content);
        commitView = rootView.findViewById(R.id.tv_commit);
        contentLayout = rootView.findViewById(R.id.chat_complaint_content_rl);

        backView = rootView.findViewById(R.id.ivTitleBtnLeft);
        dirtyView = rootView.findViewById(R.id.tv_dirty);
        // The order of the addOption calls is the on-screen order. For "person" the content block
        // is hidden and reasons 2, 1, 5, 6, 4 are offered; otherwise 1, 2, 3, 4 appear, so reasons
        // 5 and 6 exist only for "person".
        if ("person".equals(source)) {
            contentLayout.setVisibility(View.GONE);
            addOption(context, 2);
            addOption(context, 1);
            addOption(context, 5);
            addOption(context, 6);
            addOption(context, 4);
        } else {
            addOption(context, 1);
            addOption(context, 2);
            addOption(context, 3);
            addOption(context, 4);
        }
        ViewGroup root = rootView;
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container,
                "com.tencent.kapu.chat.ComplainFragment");
        return root;
    }

    /**
     * Appends one reason to itemGroup: first a 3-pixel divider, then a 55dp radio button, so each
     * option, the first included, sits below a divider. The default check circle is removed and
     * complain_item_check is placed on the right instead. It needs explicit 26dp bounds because
     * setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses whatever bounds the
     * drawable already has.
     */
    public void addOption(Context context, int type) {
        View divider = new View(context);
        divider.setBackgroundColor(context
                .getResources().getColor(R.color.divider_color));
        ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 3);
        itemGroup.addView(divider, dividerParams);

        RadioButton button = new RadioButton(context);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ProfileNavigator.dpToPx(55));
        button.setTextSize(16);
        button.setTextColor(context.getResources().getColor(R.color.color_black));
        button.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        button.setPadding(context.getResources().getDimensionPixelSize(
                R.dimen.padding_15), 0, context.getResources()
                .getDimensionPixelSize(R.dimen.padding_15), 0);
        button.setButtonDrawable(0);
        Drawable drawable = getResources().getDrawable(R.drawable.complain_item_check);
        drawable.setBounds(0, 0, com.tencent.util.DisplayUtil.dpToPx(
                getContext(), 26),
                com.tencent.util.DisplayUtil.dpToPx(getContext(), 26));
        button.setCompoundDrawables(null, null, drawable, null);
        // bindItem runs before addView, so the button already carries the id that the check
        // listener in onViewCreated switches on.
        bindItem(context, button, type);
        itemGroup.addView(button, params);
    }

    /**
     * Maps a reason number to a label and a fixed view id; the id is the only link back to the
     * number, since the check listener rebuilds selectedItem from it. For types 1 to 4 the label
     * depends on whether source is "person", while 5 and 6 have a single label. A type outside 1
     * to 6 matches no case and leaves the button unlabeled.
     */
    private void bindItem(Context context, RadioButton button, int type) {
        boolean isC2C = "person".equals(source);
        switch (type) {
            case 1:
                button.setText(isC2C ?
                        context.getResources().getString(R.string.chat_complaint_illegal_c2c) :
                        context.getResources().getString(R.string.chat_complaint_illegal_group));
                button.setId(R.id.chat_complaint_illegal);
                break;
            case 2://色情
                button.setText(isC2C ?
                        context.getResources().getString(R.string.chat_complaint_sex_c2c) :
                        context.getResources().getString(R.string.chat_complaint_sex_group));
                button.setId(R.id.chat_complaint_sex);
                break;
            case 3://广告
                button.setText(isC2C ?
                        context.getResources().getString(R.string.chat_complaint_add_group) :
                        context.getResources().getString(R.string.chat_complaint_add_group));
                button.setId(R.id.chat_complaint_ad);
                break;
            case 4://其他
                button.setText(isC2C ?
                        context.getResources().getString(R.string.chat_complaint_other_c2c) :
                        context.getResources().getString(R.string.chat_complaint_other_group));
                button.setId(R.id.chat_complaint_other);
                break;
            case 5://骚扰
                button.setText(context.getResources().getString(R.string.chat_complaint_harry_c2c));
                button.setId(R.id.chat_complaint_harry);
                break;
            case 6://未成年
                button.setText(context.getResources().getString(R.string.chat_complaint_under_age_c2c));
                button.setId(R.id.chat_complaint_under_age);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NotchUtils.adaptNotch(getContext(), getActivity(), view.findViewById(R.id.view_notch));
        toUid = getArguments().getString("toUid");
        // Normalised to "" so neither dirtyView nor the request builder gets a null content.
        content = getArguments().getString("content") == null ? "" : getArguments().getString("content");
        dirtyView.setText(content);

        // Turns the checked view id back into the reason number. Each reason except 4 enables
        // commit at once, hides the free-text box and dismisses the keyboard. Reason 4 shows the
        // box and disables commit, leaving the text watcher below to enable it once text is
        // present.
        itemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                switch (checkedId) {
                    case R.id.chat_complaint_illegal:
                        selectedItem = 1;
                        commitView.setEnabled(true);
                        editContainer.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                        break;
                    case R.id.chat_complaint_sex://色情
                        selectedItem = 2;
                        commitView.setEnabled(true);
                        editContainer.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                        break;
                    case R.id.chat_complaint_ad://广告
                        selectedItem = 3;
                        commitView.setEnabled(true);
                        editContainer.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                        break;
                    case R.id.chat_complaint_other://其他
                        selectedItem = 4;
                        commitView.setEnabled(false);
                        editContainer.setVisibility(View.VISIBLE);
                        break;
                    case R.id.chat_complaint_harry://骚扰
                        selectedItem = 5;
                        commitView.setEnabled(true);
                        editContainer.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                        break;
                    case R.id.chat_complaint_under_age://未成年
                        selectedItem = 6;
                        commitView.setEnabled(true);
                        editContainer.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                        break;
                }
            }
        });

        // Builds the report in a fixed order: the description (the edit text for reason 4,
        // otherwise ""), then an analytics event, then the RptDirtyContent request. The event is
        // sent before, and regardless of, the request's outcome.
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                String desc = "";
                if (selectedItem == 4) {
                    desc = contentEdit.getText().toString();
                }
                // This local shadows the field; both come from the same "source" key.
                String source = getArguments().getString("source");
                // Mood reports carry the feed id, picture URL and page id. Extra 2 is the reason
                // shifted to start at 0, so reason 4 is sent as "3", while extras 1 and 3 hold
                // content and desc.
                if ("mood".equals(source)) {
                    String feedId = getArguments().getString("feedId");
                    String feedPicUrl = getArguments().getString("picUrl");
                    ReportUtils.reportCommEventWithCallback("mood", null,
                            getArguments().getString("pageId"), "feedContent", null,
                            null, "jubao", null, null,
                            feedId, null, null,
                            new ReportUtils.ExtraParams().putExtra(1, content)
                                    .putExtra(2, String.valueOf(selectedItem - 1))
                                    .putExtra(3, desc)
                                    .putExtra(5, feedPicUrl));
                } else {
                    final String sessionId = getArguments().getString("sessionId");
                    int sessionType = getArguments().getInt("session_type");

                    // Session type 2 is logged under the group chat page name and any other value
                    // under the private chat page; the reason goes as a string, e.g. "5".
                    ChatUtils.reportEvent(sessionType == 2 ? "groupChatPage" :
                            "privateChatPage", "queRenTouSu", null, toUid, selectedItem + "", null, sessionId, null);
                }
                // The request always carries the unshifted reason number, unlike extra 2 of the
                // mood event, together with toUid, content and desc.
                DirtyContent.RptDirtyContent.Req req = DirtyContent.RptDirtyContent.Req.newBuilder().
                        setToUid(toUid).setContent(content).setType(selectedItem).setDesc(desc).build();

                if (Logger.isDebugEnabled()) {
                    Logger.log(tag, 2, "complaint source:", source, ",mSelectedItem:", selectedItem, ",desc:", desc);
                }
                // Sent as the "chatroom.RptDirtyContent" command with the serialized request
                // bytes; onResponse receives a success flag, the response bytes and a code.
                ChatRoomManager.getInstance().sendWnsReq(
                        "chatroom.RptDirtyContent",
                        req.toByteArray(),
                        new ChatManager.IWnsReqCallback() {
                            @Override
                            public void onResponse(boolean isSuccess, byte[] data, int code) {
                                if (isSuccess) {
                                    if (Logger.isDebugEnabled()) {
                                        Logger.log(tag, 2, "[reportDirty] suc code:", code);
                                    }
                                    // Posted to the main-looper handler so the activity start and
                                    // registerToActivity run on the UI thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // getContext() may be null once the fragment is detached, and
                                            // then the success page is skipped.
                                            if (getContext() != null) {
                                                Intent intent = new Intent(getContext(),
                                                        CmShowActivity.class);
                                                // With CLEAR_TOP, if a CmShowActivity is already in
                                                // the task, the activities above it are closed;
                                                // CmShowFragmentInfo attaches ComplainSuccFragment
                                                // as the page to show.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                CmShowFragmentInfo.addFragmentInfoWithData(
                                                        intent, ComplainSuccFragment.class,
                                                        false, null);
                                                JumpUtils.startIntent(getContext(), intent);

                                                // Runs only after the success page has been started;
                                                // the back button makes the same call without
                                                // sending anything.
                                                registerToActivity();
                                            }

                                        }
                                    });
                                } else {
                                    // On failure there is only a log entry and a toast; the
                                    // selection and text stay as they were, so commit can be
                                    // pressed again.
                                    Logger.log(tag, 1, "[reportDirty] fail.");
                                    if (getContext() != null) {
                                        ToastHelper.makeInfoText(getContext(), "举报失败", Toast.LENGTH_SHORT)
                                                .showToast();
                                    }
                                }
                            }
                        });
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // Drives the commit button for the free-text reason: non-empty text enables it, and
        // clearing the text disables it again.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    commitView.setEnabled(true);
                } else {
                    commitView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                registerToActivity();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Like the other lifecycle overrides below, this brackets the superclass call with QAPM
     * instrumentation calls and touches no field of this fragment.
     */
    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.chat.ComplainFragment");
        super.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.chat.ComplainFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that call falls inside the traced span.
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.chat.ComplainFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.chat.ComplainFragment");
    }
}
