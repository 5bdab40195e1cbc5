package com.tencent.kapu.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.hms.ChatManager;
import com.tencent.hms.ChatRoomManager;
import com.tencent.hms.HMSCore;
import com.tencent.hms.HMSDisposableCallback;
import com.tencent.hms.HMSException;
import com.tencent.hms.HMSResult;
import com.tencent.hms.HmsManager;
import com.tencent.hms.extension.livedata.HMSObservableDataUtils;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.message.HMSMessageListLogic;
import com.tencent.hms.message.HMSPlainMessage;
import com.tencent.hms.profile.HMSUser;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.item.BubbleChatItemBuilder;
import com.tencent.kapu.event.CountHolder;
import com.tencent.kapu.event.IndexHolder;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ClickTracker;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.utils.PanelLayoutHelper;
import com.tencent.kapu.view.SpaceItemDecoration;
import com.tencent.kapu.view.TagEditText;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.util.DisplayUtil;
import com.tencent.util.NotchUtils;
import com.tencent.util.net.InputPanelCallback;
import com.tencent.util.net.NetworkUtil;
import com.tencent.view.XEditText;
import com.tencent.view.recyclerview.WrapLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import proto.ChatProto.HMSMessageBuilder;

/**
 * 1.绘制视图View
 * 2.设置视图View相关参数
 * 3.监听并处理事件(adapter与RecyclerView, GestureDetector与chatlist_rv)
 */
@QAPMInstrumented
public class BaseChatPie implements TextWatcher, View.OnClickListener, View.OnTouchListener, InputPanelCallback {
    public String logTag = "BaseChatPie";

    public String sessionId = "";
    protected String sessionName = "";
    public HMSSession.Type sessionType = HMSSession.Type.C2C;
    public HMSSession session;
    protected FragmentActivity activity;
    protected Context context;
    protected ViewGroup rootView;
    public HMSCore hmsCore;
    protected Bundle arguments;

    protected boolean followNewMessage = true;
    protected boolean panelVisible = false;
    protected int bubbleId = 1;
    protected boolean hmsInitialized = false;
    private static int maxInputLength = 0;
    private long lastSendTime = 0;

    private View notchView;
    protected XEditText inputEditText;
    protected LinearLayout inputBar;
    protected RecyclerView chatListView;
    protected ChatMessageAdapter adapter;
    private Button sendButton;
    private Drawable pressedInputBackground;
    private Drawable defaultInputBackground;
    private LinearLayoutManager layoutManager;
    private PanelLayoutHelper inputPanelManager;
    private int unreadCount = 0;

    protected String mExtraTag;
    protected String mPendingText;
    private TextView newMessageCountView;
    private boolean avatarGuideShown = false;

    protected boolean mEnabledFlag = false;

    private long lastResumeTime;
    protected int sessionFromType = 0;
    protected boolean stayTimeReported = false;
    protected boolean secondPage = false;

    //滚动
    protected int scrollState;

    public BaseChatPie(FragmentActivity fragmentActivity, Context context,
                       ViewGroup rootView, HMSCore core, Bundle extData) {
        activity = fragmentActivity;
        this.context = context;
        this.rootView = rootView;
        hmsCore = core;
        arguments = extData;

        if (extData != null) {
            sessionId = extData.getString("session_id");
            sessionName = extData.getString("session_name");
            sessionFromType = extData.getInt("session_from_type");
            secondPage = arguments.getBoolean("session_is_second_page", false);

        }
        uid = UserInfoManager.getInstance().getCurrentUserInfo().uid;
        chatPrefs = BaseApplication.getContext().getSharedPreferences(
                "chat_sp" + uid, Context.MODE_PRIVATE);
    }

    public void reinit() {
        init();
    }

    protected String getDefaultSessionId() {
        return "";
    }

    public void onResume() {
        stayTimeReported = false;
        lastResumeTime = SystemClock.uptimeMillis();
        setPanelsHidden(true);
    }

    public void onPause() {
        if (hmsCore != null && !TextUtils.isEmpty(sessionId)) {
            hmsCore.setSessionRead(sessionId, new HMSDisposableCallback<>(result -> {
                if (result instanceof HMSResult.Success) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, 2,
                                "[onClick] make messages checked succ:"
                                        + (session != null ? session.getToUid() : ""));
                    }
                } else {
                    Logger.error(logTag, 2,
                            "[onClick] make messages checked failed:"
                                    + (session != null ? session.getToUid() : ""));
                }
                return null;
            }));
        }

        setPanelsHidden(false);
        if (!stayTimeReported) {
            long endTime = SystemClock.uptimeMillis();
            long delitaTime = endTime - lastResumeTime;
            if (secondPage) {
                ChatUtils.reportEvent(this, "stayTimeNew", getPageName(), sessionId, null, null,
                        delitaTime + "", null);
            } else {
                ChatUtils.reportEvent(this, "stayTime", getPageName(), sessionId, null, null,
                        delitaTime + "", null);
            }
            stayTimeReported = true;
        }
    }

    protected void setPanelVisible(boolean panelVisible) {
        this.panelVisible = panelVisible;
    }

    public void onDestroy() {
        inputBar.removeOnLayoutChangeListener(layoutChangeListener);
        if (adapter != null) {
            adapter.onDestroy();
        }
        inputPanelManager.release();
        NetworkUtil.removeListener(this);
    }

    public void init() {
        initChatViews();
        onCreateSession();
    }

    protected void initChatViews() {
        notchView = rootView.findViewById(R.id.chat_view_notch);
        inputEditText = rootView.findViewById(R.id.input_et);
        chatListView = rootView.findViewById(R.id.chat_list_rv);
        sendButton = rootView.findViewById(R.id.input_send_btn);
        inputBar = rootView.findViewById(R.id.input_bar);
        newMessageCountView = rootView.findViewById(R.id.chat_new_message_count_tv);

        NotchUtils.adaptNotch(BaseApplication.getContext(), activity, notchView);

        sendButton.setOnClickListener(this);
        newMessageCountView.setOnClickListener(this);

        layoutManager = new WrapLinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        chatListView.setLayoutManager(layoutManager);
        chatListView.addItemDecoration(new SpaceItemDecoration(context));
        chatListView.setOnTouchListener(this);
        chatListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if (Logger.isDebugEnabled()) {
                    Logger.debug(logTag, 2, "onScrollStateChanged newState:" + newState);
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    setPanelsHidden(true);
                }

                int firstCompletePos = layoutManager.findFirstVisibleItemPosition();
                if (firstCompletePos == 0 && newMessageCountView.getVisibility() == View.VISIBLE) {
                    hideUnreadBadge();
                }
            }
        });

        inputPanelManager = new PanelLayoutHelper(activity, rootView, null, false);
        inputPanelManager.setKeyboardListener(panelCallback);

        inputEditText.setTagColor(null);
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                inputEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(logTag, 2, "hasFocus:", hasFocus);
                        if (hasFocus) {
                            setInputBarBubble(true, ChatBubbleResources.inputPressedDrawableIds[bubbleId - 1]);
                        } else {
                            setInputBarBubble(false, R.drawable.chat_input_pressed_nor);
                        }
                    }
                }, 200);
            }
        });
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    inputEditText.clearFocus();
                }
                return false;
            }
        });

        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(logTag, 2, "mInputEt onKey");
                    }
                    if (TextUtils.isEmpty(getTextBeforeSelection(inputEditText))) {
                        if (replyMessage != null) {
                            if (!replyArmed) {
                                replyArmed = true;
                            } else {
                                replyMessage = null;
                                inputEditText.setCompoundDrawables(null, null, null, null);
                            }
                        }
                    }
                }
                return false;
            }
        });

        inputBar.setFocusableInTouchMode(true);
        inputBar.setFocusable(true);
        updateSendButtonState();

        gestureDetector = new GestureDetector(context, gestureListener);
        inputBar.addOnLayoutChangeListener(layoutChangeListener);

    }

    protected void scrollToBottom() {
        chatListView.stopScroll();
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    private CharSequence getTextBeforeSelection(EditText mInputEt) {
        if (mInputEt == null) {
            return "";
        }
        Editable editable = mInputEt.getText();
        if (!TextUtils.isEmpty(editable)) {
            return editable.subSequence(0, mInputEt.getSelectionStart());
        }
        return "";
    }

    public void setPanelsHidden(boolean keyboardOnly) {
        inputPanelManager.setActive(keyboardOnly);
        if (panelVisible) {
            DisplayUtil.hideSoftInput(inputEditText);
            setPanelVisible(false);
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, 2, "hideAllPanel");
            }
        }
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.input_send_btn) {
            sendMessage(false);
            ClickTracker.getInstance().track(activity);
        } else if (id == R.id.chat_new_message_count_tv) {
            ChatUtils.reportEvent(BaseChatPie.this, "unreadclick", null,
                    null, null, null, null, null);
            scrollToBottom();
            hideUnreadBadge();
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    protected void onCreateSession() {
        bubbleId = ChatRoomManager.getInstance().getBubbleId();
        if (maxInputLength == 0) {
            maxInputLength = context.getResources().getInteger(R.integer.input_max_length);
        }
        NetworkUtil.addListener(context, this);

        String defaultOrDynamicSessionId = getDefaultSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = defaultOrDynamicSessionId;
        }

        Logger.info(logTag, 1, "doOnCreate sessionId:", sessionId, ",mBubbleId:", bubbleId);

        if (hmsCore == null || TextUtils.isEmpty(sessionId)) {
            Logger.error(logTag, 1, "init room has not done, mHMSCore:", hmsCore);
            boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable();
            if (!isNetworkAvailable) {
                showNetworkError(context.getResources().getString(R.string.none_network_tips),
                        context.getResources().getString(R.string.chat_room_error_tips_highlight));
            }
            return;
        }

        setupMessageList();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.chat_list_rv) {
            //gestureDetector检测chatlist_rv所有事件的次数
            gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    protected void setupMessageList() {
        hmsInitialized = true;
        List<String> list = new ArrayList<>();
        list.add(sessionId);
        ChatRoomManager.getInstance()
                .getHMSSessionBySid(hmsCore, list, new ChatManager.ISessionCallback() {
                    @Override
                    public void onSuccess(List<HMSSession> value) {
                        if (value != null && value.size() == 1) {
                            HMSSession v = value.get(0);
                            updateSession(v);
                        }
                    }

                    @Override
                    public void onFail(HMSException e) {
                        Logger.error(logTag, 2, "getHMSSessionBySid exception:", e);
                    }
                });

        HMSMessageListLogic messageListLogic =
                ChatRoomManager.getInstance().createMessageListLogic(hmsCore, sessionId, sessionType);
        messageListLogic.getHistoryMessageLoadStatus().observe(
                new HMSDisposableCallback<>(result -> {
                    onHistoryLoadStatus(result);
                    return null;
                }));

        if (sessionType == HMSSession.Type.CHAT_ROOM) {
            HMSObservableDataUtils.asLiveData(messageListLogic.getHasDiscontinuousNewMessages())
                    .observe(activity, discontinuousObserver);
        }

        boolean isDir = isHmsSessionGroup();
        if (adapter == null) {
            adapter = new ChatMessageAdapter(context, messageListLogic, sessionType, this, isDir);
            adapter.registerAdapterDataObserver(mAdapterDataObserver);
            chatListView.setAdapter(adapter);
        } else {
            adapter.setMessageListFlag(isDir);
            adapter.setMessageListLogic(messageListLogic);
            adapter.notifyDataSetChanged();
        }

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                reportChatPage();
            }
        });
    }

    protected boolean isHmsSessionGroup() {
        return false;
    }

    protected void reportChatPage() {
        String pageName = sessionType == HMSSession.Type.C2C ? "privateChatPage" : "groupChatPage";
        ChatRoomManager.getInstance().checkAvatarUpload(new ChatRoomManager.IDefaultAvatarCheck() {
            @Override
            public void onSuccess(String url, boolean expired) {
                String module = "chat";
                String bizId2 = null;
                String channel = "jianying";
                String elementId = null;
                String operatorStatus = null;
                String operateObjectType = null;
                String operateObjectId = null;
                String operateObjectStatus = null;
                String returnValue = TextUtils.isEmpty(url) ? "1" : "0";
                String ext1 = null;
                String ext2 = null;
                ReportUtils.reportCommEvent(module, bizId2, pageName, elementId, channel, operatorStatus,
                        operateObjectType, operateObjectId, operateObjectStatus, returnValue, ext1, ext2);
            }

            @Override
            public void onFail(Exception e) {
                Logger.error(logTag, 1, e);
                String module = "chat";
                String bizId2 = null;
                String channel = "jianying";
                String elementId = null;
                String operatorStatus = null;
                String operateObjectType = null;
                String operateObjectId = null;
                String operateObjectStatus = null;
                String returnValue = "1";
                String ext1 = null;
                String ext2 = null;
                ReportUtils.reportCommEvent(module, bizId2, pageName, elementId, channel, operatorStatus,
                        operateObjectType, operateObjectId, operateObjectStatus, returnValue, ext1, ext2);
            }
        }, true);
    }

    public void reloadHms(String sessionId) {
        Logger.error(logTag, 1, "reloadHms mHMSCore:", hmsCore);
        if (hmsCore == null) {
            hmsCore = HmsManager.getInstance().getHmsCore(AccountManager.getInstance().getUid());
        }
        if (hmsCore == null && sessionType == HMSSession.Type.CHAT_ROOM) {
            showNetworkError(context.getResources().getString(R.string.chat_get_session_fail), context.getResources().getString(R.string.chat_get_session_fail_click));
            return;
        }
        Logger.info(logTag, 1, "reloadHms sessionId:", sessionId);
        this.sessionId = sessionId;
        if (adapter != null) {
            adapter.clearMessages();
        }
        setupMessageList();
    }

    protected void updateSession(HMSSession session) {
        if (Logger.isDebugEnabled()) {
            Logger.info(logTag, 2, "updateSession:", session.getName(), ",", session.toString());
        }
        this.session = session;
        if (this.session != null) {
            EventBus.getDefault().post(new IndexHolder(1));
        }
    }

    @Override
    public void onNetworkLost(String s) {
        onNetworkRestored();
    }

    @Override
    public void onNetworkChanged(String s) {
        onNetworkRestored();
    }

    protected void onNetworkRestored() {
        Logger.debug(logTag, 1, "onNetNone2Work");
    }

    protected void showNetworkError(String highlightText, String gotoText) {
        Logger.debug(logTag, 1, "onNetworkErrorShow");
    }

    @Override
    public void onSessionUpdated(String sessionId) {
    }

    @Override
    public void onSessionChanged(String sessionId) {
    }

    @Override
    public void onKeyboardShown() {

    }

    @Override
    public void onKeyboardHidden() {

    }

    public void onPageStart() {
    }

    public void onPanelToggled(boolean isPanelShow) {
    }

    public String getPageName() {
        return null;
    }

    public void onPageStop() {
    }

    public void onPageRelease() {
    }

    private String buildSendText() {
        String inputText = "";
        Editable editable = inputEditText.getEditableText();
        if (editable != null) {
            StringBuffer buf = new StringBuffer(editable.toString());
            int length = buf.length();
            ImageSpan[] spans = editable.getSpans(0, length, ImageSpan.class);
            if (spans != null) {
                int offset = 0;
                for (int i = 0; i < spans.length; i++) {
                    ImageSpan span = spans[i];

                    int start = editable.getSpanStart(span) + offset;
                    int end = editable.getSpanEnd(span) + offset;
                    String iString = span.getSource();
                    try {
                        buf.replace(start, end, iString);
                    } catch (IndexOutOfBoundsException e) {
                        if (Logger.isDebugEnabled()) {
                            Logger.error(logTag, 2, String.format(buf.toString()
                                            + ",IndexOutOfBoundsException, convertToSendMsg, start:%d | end:%d | msgBLen:%d",
                                    start, end, length));
                        }
                        continue;
                    }
                    offset += iString.length() - (end - start);
                }
            }
            inputText = ChatUtils.trimString(buf.toString());
        } else {
            inputText = ChatUtils.trimString(this.inputEditText.getText().toString());
        }
        return inputText;
    }

    private void sendMessage(boolean clearHistory) {
        if (inputEditText.getText() == null || !hmsInitialized) {
            Logger.error(logTag, 1, "sendMessage mIsInitHms:", hmsInitialized);
            return;
        }
        if (TextUtils.isEmpty(sessionId)) {
            Logger.error(logTag, 1, "sendMessage mSessionId is null");
            ToastHelper.makeText(context, 0,
                    context.getResources().getString(R.string.chat_message_send_error),
                    0).showToast();
            return;
        }
        long time = System.currentTimeMillis();
        if ((time - lastSendTime) < 500) {
            ToastHelper.makeText(context, 0,
                    context.getResources().getString(R.string.chat_message_send_tips),
                    0).showToast();
            return;
        }
        lastSendTime = time;
        String text = buildSendText();
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "sendMessage text:" + text);
        }
        int algoId = 0;
        List<HMSUser> users = getTaggedUsers();

        followNewMessage = true;
        HMSMessageBuilder.Builder hmsMessageBuilder = HMSMessageBuilder.newBuilder();
        hmsMessageBuilder.setBubbleId(bubbleId);
        String targetUid = null;
        if (replyMessage != null) {
            hmsMessageBuilder.setReplyText(ChatUtils.getText(replyMessage));
            hmsMessageBuilder.setReplyTime(System.currentTimeMillis());
            hmsMessageBuilder.setReplyClientKey(replyMessage.getIndex().getClientKey());
            if (replyMessage instanceof HMSPlainMessage) {
                if (((HMSPlainMessage) replyMessage).getSenderInfo().getUser().getName() != null) {
                    hmsMessageBuilder.setReplyName(((HMSPlainMessage) replyMessage).getSenderInfo().getUser().getName());
                }
                if (((HMSPlainMessage) replyMessage).getSenderInfo().getUser().getUid() != null) {
                    targetUid = ((HMSPlainMessage) replyMessage).getSenderInfo().getUser().getUid();
                    hmsMessageBuilder.setReplyUid(targetUid);
                    users.add(((HMSPlainMessage) replyMessage).getSenderInfo().getUser());
                }
            }
            if (sessionType == HMSSession.Type.C2C) {
                ReportUtils.reportCommEvent("chat", "", "privateChatPage", "", "reply", "", "", targetUid, "", "", "", "");
            } else {
                ReportUtils.reportCommEvent("chat", "", "groupChatPage", "", "reply", "", "", targetUid, "", "", "", "");
            }
        }
        replyMessage = null;

        HMSMessageBuilder hmsMessage = hmsMessageBuilder.build();

        ChatRoomManager.getInstance().sendMessage(sessionId, algoId, text, null, hmsMessage,
                toUidList(users), null, true, new ChatManager.IMessageCallback() {
                    @Override
                    public void onSuccess(HMSMessage message) {
                        ChatUtils.reportEvent(BaseChatPie.this, "sendMessage", getPageName(), sessionId,
                                message.getIndex().getClientKey(), String.valueOf(0), null, null);
                        onSendSuccess(message, users);
                    }

                    @Override
                    public void onFail(HMSException e) {
                        Logger.error(logTag, 2, "sendmsg error =" + e.getMessage());
                        int code = e.getCode();
                        int errCode = ChatUtils.handleSendError(context, sessionType, code);
                        ChatUtils.reportEvent(BaseChatPie.this, "sendMessage", getPageName(), sessionId, null, String.valueOf(errCode), null, null);
                    }
                });
        inputEditText.setText("");
        inputEditText.setCompoundDrawables(null, null, null, null);
    }

    protected void onSendSuccess(HMSMessage message, List<HMSUser> users) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "beforeTextChanged s:" + s);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "onTextChanged s:" + s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSendButtonState();
    }

    private void updateSendButtonState() {
        boolean enabled = inputEditText.getText() != null && inputEditText.getText().length() > 0;
        if (enabled && inputEditText.getText().toString().trim().isEmpty()) {
            enabled = false;
        }
        if (enabled && maxInputLength > 0) {
            if (inputEditText.getText().length() >= maxInputLength) {
                ToastHelper.makeTextResource(context, 0, R.string.chat_item_input_over_words, 1).showToast();
            }
        }
        sendButton.setEnabled(enabled);
    }

    private void setInputBarBubble(boolean pressed, int resId) {
        try {
            Drawable bubble = null;
            if (pressed) {
                if (pressedInputBackground == null) {
                    pressedInputBackground =
                            context.getResources().getDrawable(resId);
                }
                bubble = pressedInputBackground;
            } else {
                if (defaultInputBackground == null) {
                    defaultInputBackground = context.getResources()
                            .getDrawable(R.drawable.chat_input_pressed_nor);
                }
                bubble = defaultInputBackground;
            }
            inputEditText.setBackground(bubble);
            inputEditText.setPadding(
                    context.getResources().getDimensionPixelSize(R.dimen.chat_input_padding_horizontal),
                    context.getResources().getDimensionPixelSize(R.dimen.chat_input_padding_vertical),
                    context.getResources().getDimensionPixelSize(R.dimen.chat_input_padding_horizontal),
                    context.getResources().getDimensionPixelSize(R.dimen.chat_input_padding_vertical)
            );
        } catch (OutOfMemoryError e) {
            Logger.error(logTag, 1, "setInputBarBubble error:", e);
        }
    }

    public boolean isReplyable(HMSMessage item) {
        return false;
    }

    public void onMessageClick(HMSMessage message) {
    }

    protected void onHistoryLoadStatus(HMSMessageListLogic.LoadStatus result) {
    }

    public void hideUnreadBadge() {
        newMessageCountView.setVisibility(View.INVISIBLE);
        unreadCount = 0;
    }

    public void onNewMessages(int count, boolean force, java.util.List<com.tencent.hms.message.HMSMessage> messages) {
        if (force) {
            hideUnreadBadge();
            return;
        }
        if (count == 0) {
            return;
        }
        int firstCompletePos = layoutManager.findFirstVisibleItemPosition();
        if (firstCompletePos != 0 && firstCompletePos != RecyclerView.NO_POSITION) {
            if (newMessageCountView.getVisibility() != View.VISIBLE) {
                newMessageCountView.setVisibility(View.VISIBLE);
            }
            unreadCount += count;
            String unreadCountText = String.valueOf(unreadCount);
            if (unreadCount > 99) {
                unreadCountText = "99+";
            }
            newMessageCountView.setText(unreadCountText);
            ChatMessageManager.reportDelivery(session, messages, false);
        } else {
            hideUnreadBadge();
            ChatMessageManager.reportDelivery(session, messages, true);
        }
    }

    public int getHeadHeight() {
        return notchView.getHeight() + context.getResources().getDimensionPixelSize(R.dimen.chat_head);

    }

    public void showAvatarGuide() {
        if (avatarGuideShown) {
            return;
        }
        String AVATAR_GUIDE_KEY = "room_avatar_default_guide";
        SharedPreferences mChatSp = BaseApplication.getContext().getSharedPreferences("common_set", Context.MODE_PRIVATE);
        avatarGuideShown = mChatSp.getBoolean(AVATAR_GUIDE_KEY, false);
        if (!avatarGuideShown) {
            ToastHelper.makeText(context, 0, context.getResources().getString(R.string.chat_default_avatar_guide), 1).showToast();
            mChatSp.edit().putBoolean(AVATAR_GUIDE_KEY, true).commit();
            avatarGuideShown = true;
        }
    }

    public void onVisibleChange(boolean isVisiableToUser) {
        if (Logger.isDebugEnabled()) {
            Logger.info(logTag, 2, "doOnVisibleChange isVisiableToUser:", isVisiableToUser);
        }
        if (isVisiableToUser) {
            stayTimeReported = false;
            lastResumeTime = SystemClock.uptimeMillis();
        } else {
            if (!stayTimeReported) {
                long endTime = SystemClock.uptimeMillis();
                long delitaTime = endTime - lastResumeTime;
                if (delitaTime > 0) {
                    ChatUtils.reportEvent(this, "stayTime", getPageName(), sessionId, null, null,
                            delitaTime + "", null);
                }
                stayTimeReported = true;
            }
        }
    }

    private HMSMessage replyMessage;

    public void onReplyMenuClick(final HMSMessage item) {
        replyArmed = false;
        int width = inputEditText.getWidth() - inputEditText.getPaddingLeft() * 2;
        ReplyPreviewDrawer replyDrawable = ReplyPreviewDrawer.create(activity, item, width, null);
        replyDrawable.setContent(-10591367, R.drawable.reply_input_bg, 12, ChatUtils.getText(item));
        replyDrawable.setPadding(ProfileNavigator.dp2px(8f), ProfileNavigator.dp2px(8f));
        Drawable dra = replyDrawable.getDrawable();
        // add drawable
        SpannableStringBuilder ssb = null;
        int start = 0;
        if (inputEditText.getText().length() <= 0) {
            ssb = new SpannableStringBuilder("");
        } else {
            ssb = new SpannableStringBuilder(inputEditText.getText());
            start = inputEditText.getText().length();
        }
        ssb.append(" ");

        DrawableWrapper drawableWrapper = new DrawableWrapper(dra);
        drawableWrapper.setBounds(0, 0, width, dra.getIntrinsicHeight());
        inputEditText.setCompoundDrawables(null, drawableWrapper, null, null);
        inputEditText.setCompoundDrawablePadding(20);
        if (sessionType != HMSSession.Type.C2C && !item.isMine()) {
            ReplyPreviewDrawer previewDrawable = ReplyPreviewDrawer.create(activity, item, width, null);
            if (item instanceof HMSPlainMessage) {
                previewDrawable.setContent(Color.BLACK, 0, 16, "@" + BubbleChatItemBuilder.getSenderName((HMSPlainMessage) item));
                previewDrawable.setPadding(0, 0);
                Drawable drawable = previewDrawable.getDrawable();
                ImageSpan nameSpan = new ImageSpan(drawable, "@" + BubbleChatItemBuilder.getSenderName((HMSPlainMessage) item), ImageSpan.ALIGN_BOTTOM);
                ssb.setSpan(nameSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ssb.append(" ");
            inputEditText.setText(ssb);
        } else {
            Logger.warn(logTag, 1, "onReplyMenuClick at my msg");
        }
        inputEditText.requestFocus();
        inputEditText.setSelection(inputEditText.getText().length());
        replyMessage = item;
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, 2, "onReplyMenuClick");
        }
    }

    public boolean isSecondPage() {
        return secondPage;
    }

    protected void setPanelOffset(float offset) {
    }

    protected final List<HMSUser> getTaggedUsers() {
        List<HMSUser> users = new ArrayList<HMSUser>();
        for (TagEditText.TagItem tagItem : inputEditText.getAllTagObjects()) {
            users.add((HMSUser) tagItem.getValue());
        }
        return users;
    }

    protected final List<String> toUidList(List<HMSUser> hmsUserList) {
        List<String> uidList = new ArrayList<>();
        for (HMSUser user : hmsUserList) {
            if (!uidList.contains(user.getUid())) {
                uidList.add(user.getUid());
            }
        }
        return uidList;
    }

    private Observer<Boolean> discontinuousObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, 2, "new hole mMessageListLogic reload");
            }

            if (adapter != null) {
                adapter.release();
            }
        }
    };
    protected String uid;
    protected SharedPreferences chatPrefs;

    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            if (Logger.isDebugEnabled()) {
                Logger.info(logTag, 2,
                        "onItemRangeInserted:",
                        positionStart, ",itemCount:", itemCount,
                        ",mIsFollowNewMessage:", followNewMessage,
                        ",findFirstCompletelyVisibleItemPosition:", layoutManager.findFirstCompletelyVisibleItemPosition()
                );
            }
            // First pull value
            if (followNewMessage || layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                followNewMessage = false;
                scrollToBottom();
            }
        }

        @Override
        public void onChanged() {
            super.onChanged();
            if (Logger.isDebugEnabled()) {
                Logger.info(logTag, 2,
                        "mAdapterDataObserver onChanged mIsFollowNewMessage:", followNewMessage,
                        ",findFirstCompletelyVisibleItemPosition:", layoutManager.findFirstCompletelyVisibleItemPosition()
                );
            }
            // First pull value
            if (followNewMessage || layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                followNewMessage = false;
                scrollToBottom();
            }
        }
    };

    private PanelLayoutHelper.KeyboardListener panelCallback = new PanelLayoutHelper.KeyboardListener() {

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                setPanelVisible(true);
                scrollToBottom();
                EventBus.getDefault().post(new CountHolder(1));
            } else {
                EventBus.getDefault().post(new CountHolder(2));
                setPanelVisible(false);
            }
        }
    };

    protected GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        //滚动规则用户主观 手指滑动距离值
        protected float mScrollDistanceY;
        private boolean mHadHidePanel;

        @Override
        public boolean onDown(MotionEvent e) {
            mScrollDistanceY = 0;
            mHadHidePanel = false;
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mScrollDistanceY = 0;
            mHadHidePanel = false;
            setPanelsHidden(true);
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        //getX() - 获取点击事件距离控件左边的距离，即视图坐标
        //getRawX() - 获取点击事件距离整个屏幕左边的距离，即绝对坐标
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, 2, "onScroll distanceY:" + distanceY +
                        " mScrollDistanceY:" + mScrollDistanceY);
            }
            //只处理上滑事件
            mScrollDistanceY += distanceY;
            if (!mHadHidePanel && mScrollDistanceY < -ProfileNavigator.dp2px(50f)) {
                setPanelOffset(mScrollDistanceY);
                mHadHidePanel = true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, 2, "onFling velocityY:" + velocityY +
                        " mHadHidePanel:" + mHadHidePanel);
            }
            if (!mHadHidePanel && velocityY > 1000) {
                setPanelsHidden(true);
            }
            mHadHidePanel = true;
            return false;
        }
    };
    private boolean replyArmed;
    View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (!isHeightChanged(top, bottom, oldTop, oldBottom)) {
                return;
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, 2,
                        "onLayoutChange() called with: v = ["
                                + v + "], top = ["
                                + top + "], bottom = ["
                                + bottom + "],  oldTop = ["
                                + oldTop + "], oldBottom = ["
                                + oldBottom + "], scrollY=" + chatListView.getScrollY());
            }
            if (inputBar.getVisibility() == View.VISIBLE) {
                scrollToBottom();
            }
        }

        private boolean isHeightChanged(int top, int bottom, int oldTop, int oldBottom) {
            return  panelVisible && bottom - top != oldBottom - oldTop;
        }
    };

}
