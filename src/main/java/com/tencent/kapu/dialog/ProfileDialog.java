/*
 * Shows a user's profile card in a full-screen transparent dialog opened from a chat or a live
 * room, and the source picks the page and business ids sent with every report. onCreate builds the
 * views and attaches four info chips to the flex row, then sends one request for the user's
 * details. The response fills the avatar, nickname, gender, age, constellation, chips, flower rank
 * and follow button. One shared click listener handles follow toggling, opening the profile page,
 * starting a chat from the avatar, and closing. mFollowStatus and mPendingFollow together block a
 * second follow toggle while one is still waiting for its callback.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.follow.FollowCallbacks;
import com.tencent.kapu.follow.FollowRequest;
import com.tencent.kapu.follow.FollowToggleAction;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.FlowerConfigManager;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.kapu.feeds.view.CircleImageView;
import com.tencent.view.ClipPathFrameLayout;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileDialog extends BaseDialog
{
    private static final String PAGE_ID = "chatcardPage";
    private static final String LIVE_PAGE_ID = "liveRoomCardPage";

    // 名片页面来源
    public static final int FROM_TYPE_CHAT = 0;
    public static final int FROM_TYPE_LIVE = 1;

    private final String mUid;
    private UserInfo mUserInfo;
    private CircleImageView mUserAvatar;
    private TextView mUserNick;
    private TextView mUserAge;
    private TextView mUserConstellation;

    private ClipPathFrameLayout mUserConstellationParent;
    private ClipPathFrameLayout mUserGenderParent;

    private ImageView mUserGender;
    private ImageView mUserRank;
    private FlexboxLayout mExtraInfoLayout;
    private View mBottomLayout;
    private TextView mFollow;
    /**
     * Server follow status. Only 1 and 2 count as followed, so this starting value of 3 shows the
     * plain follow button until a response arrives.
     */
    private int mFollowStatus = 3;
    /**
     * The follow state a toggle has asked for. It differs from isFollowed() only while a toggle is
     * waiting for its callback, and updateFollowState makes them equal again.
     */
    private boolean mPendingFollow;
    /**
     * Read once at construction. Comparing it with mUid tells whether the card is the viewer's
     * own, which hides follow, opens the self profile, stops chat from the avatar and forces the
     * online label.
     */
    private String mCurrentAccount;
    /**
     * mPageId defaults to the chat page, while mBizId stays null unless the constructor matches
     * one of the two source constants.
     */
    String mPageId = PAGE_ID;
    String mBizId;

    public ProfileDialog(Context context, String uid, int fromType)
    {
        super(context, R.style.TransparentDialog);
        mDarkFont = true;//使用黑色字体
        fullScrren = true;
        mUid = uid;
        mCurrentAccount = AccountManager.getInstance().getUid();
        if (fromType == FROM_TYPE_CHAT){
            mPageId = PAGE_ID;
            mBizId = "chat";
        }else if (fromType == FROM_TYPE_LIVE) {
            mPageId = LIVE_PAGE_ID;
            mBizId = "live";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.AssessDialog);
        setContentView(R.layout.profile_layout);
        initView();
        // Runs after initView because the response handler writes into the views and info holders
        // that initView creates.
        requestUserInfo();
        // The page-view report is tied to the show event, so it is sent each time the dialog is
        // shown rather than once at creation.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ReportUtils.reportCommEvent(mBizId, null, mPageId, null,
                        null, null, "pageView",
                        null, null, null, null,
                        null, null, null);
            }
        });
    }

    private void initView()
    {
        findViewById(R.id.outside_area).setOnClickListener(mOnClickListener);

        mUserAvatar = (CircleImageView)findViewById(R.id.user_avatar);
        mUserAvatar.setOnClickListener(mOnClickListener);

        mUserNick = (TextView)findViewById(R.id.user_nick);
        mUserAge = (TextView)findViewById(R.id.user_age);
        mUserConstellation = (TextView)findViewById(R.id.user_constellation);

        mUserConstellationParent = (ClipPathFrameLayout)findViewById(R.id.user_constellation_parent);
        // Clips the constellation badge to a pill shape: the corner radius is half the current
        // height, so both ends stay semicircles at any size. The gender badge below uses the same
        // shape.
        mUserConstellationParent.setPathProvider(new ClipPathFrameLayout.PathProvider() {
            @Override
            public void buildPath(ClipPathFrameLayout layout, Path path) {
                int radius = layout.getHeight() / 2;
                RectF rectF = new RectF(0, 0, layout.getWidth(), layout.getHeight());
                path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
            }
        });
        {
            mUserGender = (ImageView)findViewById(R.id.user_gender);
            mUserGenderParent = (ClipPathFrameLayout)findViewById(R.id.user_gender_parent);
            mUserGenderParent.setPathProvider(new ClipPathFrameLayout.PathProvider() {
                @Override
                public void buildPath(ClipPathFrameLayout layout, Path path) {
                    int radius = layout.getHeight() / 2;
                    RectF rectF = new RectF(0, 0, layout.getWidth(), layout.getHeight());
                    path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
                }
            });
        }


        mUserRank = (ImageView)findViewById(R.id.user_rank);
        mExtraInfoLayout = (FlexboxLayout)findViewById(R.id.profile_extra_info);
        mBottomLayout = findViewById(R.id.profile_bottom_layout);

        findViewById(R.id.profile_room).setOnClickListener(mOnClickListener);
        mFollow = (TextView)findViewById(R.id.profile_follow);
        mFollow.setOnClickListener(mOnClickListener);
        // mCurrentAccount was set in the constructor, so the viewer's own card never shows a
        // follow button.
        mFollow.setVisibility(mCurrentAccount.equals(mUid) ? View.GONE : View.VISIBLE);
        findViewById(R.id.profile_close).setOnClickListener(mOnClickListener);
        // Holders must be attached here before any response arrives, because showText works on the
        // container that attach creates.
        initInfosView(mExtraInfoLayout);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QAPMActionInstrumentation.onClickEventEnter(v, this);
            switch (v.getId())
            {
                case R.id.profile_follow:
                    // Acts only when no toggle is in flight. A started toggle leaves
                    // mPendingFollow different from isFollowed() until updateFollowState runs from
                    // a callback, so taps in between are ignored.
                    if (mPendingFollow == isFollowed()) // 正在关注状态没变化
                    {
                        // Asks for the opposite of the current state: a followed user gets an
                        // unfollow request, anyone else a follow request.
                        mPendingFollow = !isFollowed();
                        FollowToggleAction action = new FollowToggleAction(getContext(),
                                new FollowRequest(mUid, mPendingFollow));

                        action.toggleWithDialog(new FollowCallbacks.Callback<Integer>()
                        {
                            @Override
                            public void onSuccess(Integer status)
                            {
                                // The returned status replaces the current one and resyncs
                                // mPendingFollow, which changes the label and lets the button take
                                // taps again.
                                updateFollowState(status);
                            }

                            @Override
                            public void onFailure(long error, String message)
                            {
                                // On failure the old status is applied again; this only resets
                                // mPendingFollow and redraws the unchanged label.
                                updateFollowState(mFollowStatus);
                            }
                        });
                        // The event name follows the requested direction and is reported as soon
                        // as the toggle starts, not when it finishes.
                        ReportUtils.reportCommEvent(mBizId, null, mPageId, null,
                                null, null, mPendingFollow ? "followsb" : "nofollowsb", null,
                                null, null, null,
                                null, null, null);
                    }
                    break;
                case R.id.profile_room: {
                    // Either branch closes the dialog after starting navigation, and the report is
                    // sent after dismiss.
                    if (mCurrentAccount.equals(mUid)) {
                        ProfileNavigator.openSelfProfile(v.getContext());
                    }else {
                        ProfileNavigator.openProfile(v.getContext(), mUid, null);
                    }
                    dismiss();
                    ReportUtils.reportCommEvent(mBizId, null, mPageId, null,
                            null, null, "gohome", null,
                            null, null, null,
                            null, null, null);
                    break;
                }
                case R.id.user_avatar:
                {
                    // Chat from the avatar works only for other users and uses the name and head
                    // url from mUserInfo. If no response has filled mUserInfo yet, the exception
                    // is caught and logged, the dialog stays open and nothing is reported.
                    if (!mUid.equals(mCurrentAccount)) {
                        try {
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("uid", mUid);
                            userInfo.put("headUrl", mUserInfo.figureurl);
                            userInfo.put("nickname", mUserInfo.nickname);
                            JumpUtils.openC2CSession(6, getContext(), userInfo);
                            dismiss();
                            ReportUtils.reportCommEvent(mBizId, null, mPageId, null,
                                    null, null, "clicktouxiang", null,
                                    null, null, null,
                                    null, null, null);
                        } catch (Throwable e) {
                            Logger.log(TAG, 1, "got ");
                        }
                    }
                    break;
                }
                // Tapping outside calls cancel, so any cancel listener on the dialog also runs
                // before dismissal; the close button only dismisses.
                case R.id.outside_area:
                    cancel();
                    break;
                case R.id.profile_close:
                    dismiss();
                    break;
            }
            QAPMActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Sends one WNS request for this uid's details. The uid is escaped with JSONObject.quote and
     * sent with a fixed mask id list and a param1 object, and the whole request is encoded as
     * UTF-8 bytes. Any error while building or sending is only printed.
     */
    private void requestUserInfo()
    {
        try {
            JSONObject request = new JSONObject();
            JSONArray uids = new JSONArray();
            String str_uid = "{\"uid\":" + JSONObject.quote(mUid) + ",\"maskIds\":[2,11,15,18,20,28,29,30,31]}";//掩码
            JSONObject uid = new JSONObject(str_uid);
            uids.put(uid);

            request.put("uids", uids);//参数1
            request.put("param1", new JSONObject("{\"detail\":0}"));//参数2
            byte[] data = request.toString().getBytes("UTF-8");

            WnsRequestSender.getInstance().sendRequestBytes("cmshowar_userinfo.get_users_info",
                    data, new WnsRequestListener<byte[]>() {
                        @Override
                        public int getStatus() {
                            return 0;
                        }

                        @Override
                        public void notifyResult(RequestFlags requestFlags, int retCode,
                                                 Object userData, final byte[] result) {
                            // Only element 0 of the data array is used. A missing or empty array,
                            // or a parse error, which is swallowed, leaves the views in their
                            // initial state.
                            Logger.log(TAG, 1, "getUserInfo onUISuccess");
                            try {
                                String strJson = new String(result, "UTF-8");
                                JSONObject object = new JSONObject(strJson);
                                Logger.log(TAG, 1, "getUserInfo strJson:" + strJson);
                                JSONArray data = object.optJSONArray("data");
                                if (data != null && data.length()>0) {
                                    JSONObject userInfo = data.optJSONObject(0);
                                    if (userInfo != null)
                                    {
                                      fillUserInfo(userInfo);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void notifyEvent(RequestFlags requestFlags, int what,
                                                long retCode, String msg, Object userData)
                        {
                            // Failure events are only logged, so the card keeps its initial state
                            // with hidden chips and an unfollowed button.
                            Logger.log(TAG, 1, "getUserInfo onUIFailed retCode:" + retCode + " errMsg:" + msg);
                        }

                    });

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the response object to a UserInfo and to the views. Missing fields fall back as
     * follows: age -1 hides the age, an empty constellation hides its badge, no followInfo gives
     * status 0 (not followed) and no ugc_base gives zero likes.
     */
    private void fillUserInfo(JSONObject data)
    {
        if (data == null) {
            return;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.uid = data.optString("uid");
        userInfo.nickname = data.optString("nick");
        userInfo.figureurl = data.optString("head");
        userInfo.sex = data.optInt("gender");
        userInfo.city = data.optString("city", "");//城市
        int age  = data.optInt("age", -1);
        String constellation = data.optString("constellation", "");
        // A missing online field defaults to 1, so such a user is shown as online.
        int online = data.optInt("online", 1);
        long onlineTs = data.optLong("online_ts", 0);
        JSONObject followInfo = data.optJSONObject("followInfo");
        int followStatus = followInfo != null ?  followInfo.optInt("status") : 0;

        JSONObject flowerInfo = data.optJSONObject("flowerInfo");
        if (flowerInfo != null)
        {
            userInfo.flowerLevel = flowerInfo.optInt("level");
            userInfo.flowerSubLevel = flowerInfo.optInt("subLvl");
        }
        JSONObject ugcBase = data.optJSONObject("ugc_base");
        int zanTotal = 0;
        if (ugcBase != null) {
           zanTotal = ugcBase.optInt("zan_total");
        }
        JSONObject musicBox = data.optJSONObject("musicBox");
        String singer = "";
        if (musicBox != null) {
            JSONArray songList = musicBox.optJSONArray("songList");
            // Keeps the first non-empty singer name in list order. The singer chip hides itself
            // when the result is empty.
            if (songList != null) {//取第一个歌手名
                for (int i = 0; i < songList.length(); i++) {
                    JSONObject song = songList.optJSONObject(i);
                    if (song != null) {
                        singer = song.optString("singer");
                        if (!TextUtils.isEmpty(singer)) {
                            break;
                        }
                    }
                }
            }
        }
        // Stored before the views are filled so the avatar click can read the nickname and head
        // url.
        mUserInfo = userInfo;
        // The viewer's own card always shows online. Otherwise the minutes since online_ts are
        // shown: 600 s ago gives 10; 7200 s ago gives 120, capped to 30; a future timestamp gives
        // a negative value, also shown as 30.
        if (online == 1 || mUid.equals(mCurrentAccount)) {//在线
            mOnlineInfoHolder.bind(getContext().getResources().getString(R.string.user_online));
        } else {
            long offlineTime = System.currentTimeMillis() / 1000 - onlineTs;
            offlineTime = offlineTime / 60;
            if (offlineTime > 30 || offlineTime < 0) {//展示30分钟前来
                offlineTime = 30;
            }
            mOnlineInfoHolder.bind(String.format(getContext().getResources().getString(R.string.user_offline_time), offlineTime));
        }
        {//城市信息
            mCityInfoHolder.bind(userInfo.city);
        }
        {//综合声望(赞总数，点赞总数)
            mMoodInfoHolder.bind(zanTotal);
        }
        {
            mSingerInfoHolder.bind(singer);
        }
        // Gender 2 gets the female icon on a pink badge. Any other value, including a missing
        // gender read as 0, shows the male icon.
        if (userInfo.sex == 2) //女
        {
            mUserGender.setImageResource(R.drawable.feed_cell_female);
            mUserGenderParent.setBackgroundColor(Color.parseColor("#FF7E7E"));
        }
        else
        {
            mUserGender.setImageResource(R.drawable.feed_cell_male);
            mUserGenderParent.setBackgroundColor(Color.parseColor("#51C5FD"));
        }

        if (age >= 0) {
            mUserAge.setText(String.format(getContext().getResources().getString(R.string.user_age), age));
            mUserAge.setVisibility(View.VISIBLE);
        } else {
            mUserAge.setVisibility(View.GONE);
        }

        mUserGenderParent.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(constellation)) {
            mUserConstellation.setText(constellation);
            mUserConstellationParent.setVisibility(View.VISIBLE);
        } else {
            mUserConstellationParent.setVisibility(View.GONE);
        }

        // Also resyncs mPendingFollow with the server status, so the follow button accepts taps
        // from this point.
        updateFollowState(followStatus);

        Glide.with(mUserAvatar).load(userInfo.figureurl).into(mUserAvatar);
        mUserNick.setText(userInfo.nickname);

        // The rank image is set only when a flower level exists for flowerSubLevel and has a
        // non-empty image url, which is loaded with the cookie-carrying Glide url. Otherwise
        // mUserRank keeps its layout state.
        FlowerConfigManager.FlowerLevel flowerConfig = FlowerConfigManager.getInstance().getLevelBySubLevel(userInfo.flowerSubLevel);
        if (flowerConfig != null && !TextUtils.isEmpty(flowerConfig.mMixImg))
        {
            Glide.with(mUserRank).load(GlideOptions.glideUrlWithCookie(flowerConfig.mMixImg)).into(mUserRank);
        }
    }

    /**
     * fillUserInfo and both toggle callbacks all end up here. Statuses 1 and 2 get grey text with
     * different labels; every other status gets purple follow text.
     */
    private void updateFollowState(int status)
    {
        //更新关注状态
        mFollowStatus = status;
        mPendingFollow = isFollowed();
        if (mFollowStatus == 1)
        {
            mFollow.setTextColor(Color.parseColor("#B2B8BA"));
            mFollow.setText(R.string.chat_follow_already);
        }
        else if (mFollowStatus == 2)
        {
            mFollow.setTextColor(Color.parseColor("#B2B8BA"));
            mFollow.setText(R.string.follow_eachother);
        }
        else
        {
            mFollow.setTextColor(Color.parseColor("#5541E6"));
            mFollow.setText(R.string.chat_follow);
        }
    }

    private boolean isFollowed()
    {
        return mFollowStatus == 1 || mFollowStatus == 2;
    }

    /**
     * One chip in the extra-info flex row, inflated from a shared layout and clipped to 3 dp
     * corners. Each subclass turns its data into text in bind.
     */
    abstract class InfoHolder<T> implements ClipPathFrameLayout.PathProvider{
        private TextView textView;
        private ClipPathFrameLayout container;
        public void attach(ViewGroup parent) {
            container = (ClipPathFrameLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.profile_info_view, parent, false);
            textView = (TextView) container.findViewById(R.id.text);
            container.setPathProvider(this);
            // Starts hidden, so a chip with no data never shows, including when no response
            // arrives.
            container.setVisibility(View.GONE);
            parent.addView(container);
        }

        public abstract void bind(T data);

        /**
         * Null or empty text hides the chip, but the text is still written to the view.
         */
        protected void showText(String text) {
            if (!TextUtils.isEmpty(text)) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
            textView.setText(text);
        }

        @Override
        public void buildPath(ClipPathFrameLayout layout, Path path) {
            // 3 dp is converted to pixels each time the clip path is built.
            int radius = DisplayUtil.dpToPx(getContext(), 3);
            RectF rectF = new RectF(0, 0, layout.getWidth(), layout.getHeight());
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        }
    }

    private InfoHolder<String> mOnlineInfoHolder = new InfoHolder<String>() {
        @Override
        public void bind(String data) {
            showText(data);
        }
    };

    private InfoHolder<Integer> mMoodInfoHolder = new InfoHolder<Integer>() {
        @Override
        public void bind(Integer data) {
            // Maps the like total to a tier label: 999 hides the chip, 1000 to 9999 shows the
            // thousand label, and 10000 or more shows the ten-thousand label.
            if (data >= 1000 && data <= 9999) {
               showText(getContext().getResources().getString(R.string.mood_thousand_expert));
            } else if (data > 9999) {
                showText(getContext().getResources().getString(R.string.mood_ten_thousand_expert));
            } else {
                showText(null);
            }
        }
    };

    private InfoHolder<String> mSingerInfoHolder = new InfoHolder<String>() {
        @Override
        public void bind(String data) {
            if (TextUtils.isEmpty(data)) {
                showText(null);
            }else {
                // A non-empty singer is formatted into the love_to_listen string; an empty one
                // hides the chip.
                showText(String.format(getContext().getResources().getString(R.string.love_to_listen), data));
            }
        }
    };

    private InfoHolder<String> mCityInfoHolder = new InfoHolder<String>() {
        @Override
        public void bind(String data) {
            showText(data);
        }
    };

    /**
     * The attach order sets the chip order in the flex row: online, city, mood, then singer.
     */
    private void initInfosView(FlexboxLayout parentView) {
        mOnlineInfoHolder.attach(parentView);
        mCityInfoHolder.attach(parentView);
        mMoodInfoHolder.attach(parentView);
        mSingerInfoHolder.attach(parentView);
    }
}
