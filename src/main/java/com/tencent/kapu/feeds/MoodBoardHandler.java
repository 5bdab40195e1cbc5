/*
 * Builds a board image for a user from that user's most recent mood and reports the saved file
 * path through BoardCallback. generateBoard fetches the last feed and offers it to the registered
 * generators in order until one returns true. The generator that takes it works asynchronously
 * (Glide downloads, chat-room lookups, rendering with MoodBoardRenderer) and calls onBoardReady
 * only once a file is written. Every board for a uid lands at the same path under BOARD_DIR, so a
 * new board overwrites the old one. The static initializer creates the directory, writes the two
 * default images and fixes the generator order.
 */
package com.tencent.kapu.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.hms.ChatManager;
import com.tencent.hms.ChatRoomManager;
import com.tencent.kapu.R;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.MoodFeedManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.util.BitmapUtils;
import com.tencent.util.FileUtils;
import com.tencent.util.GlideOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import proto.ChatRoomProto;

/**
 * 根据展示的内容自动在后台生成对应的board的路径，通过回调通知前端获得每个生成的board
 */
public class MoodBoardHandler {

    /**
     * Boards and the default avatar images all live in this one directory.
     */
    public static final String BOARD_DIR = StoragePaths.feedsDir + "Boards/";
    public static final String DEFAULT_BOY_PATH = StoragePaths.feedsDir+"Boards/default_boy.png";// 男
    public static final String DEFAULT_GIRL_PATH = StoragePaths.feedsDir+"Boards/default_girl.png";// 女

    /**
     * path is a local file. playable is true only for boards built from a video cover with a play
     * button drawn on it.
     */
    public interface BoardCallback {
        void onBoardReady(String path, boolean playable);
    }

    /**
     * Order matters. AboutBoardGenerator is the only one that accepts a null feed, and it must run
     * first because the later generators read fields of the feed with no null check.
     */
    private static List<BoardGenerator> generators = new ArrayList<>();
    static {
        // Runs once per class load. The directory must exist before the default images or any
        // board can be written into it.
        new File(BOARD_DIR).mkdirs();
        ensureDefaultBoards();

        generators.add(new AboutBoardGenerator());
        generators.add(new VideoBoardGenerator());
        generators.add(new ImageBoardGenerator());
        generators.add(new TimeBoardGenerator());
    }

    /**
     * Returning true claims the feed and stops generateBoard from trying later generators. The
     * claim is made before the async work finishes, so a claimed feed whose download fails gives
     * no board and no fallback.
     */
    interface BoardGenerator {
        boolean generate(String uid, FeedItem item, BoardCallback callback);
    }

    public static void generateBoard(final String uid, final BoardCallback callback) {
        MoodFeedManager.getLastMood(uid, new MoodFeedManager.FeedCallback() {
            @Override
            public void onFeed(FeedItem feedItem,long flag) {
                Logger.info("MoodBoardHandler", 1, "generateBoardPath, feedItem=" + feedItem + ", ret="+flag);
                // A generator that throws is logged and skipped, and the next one gets the same
                // feed. If none returns true, the callback is never invoked.
                for (int i = 0; i < generators.size(); i++) {
                    try {
                        if (generators.get(i).generate(uid, feedItem, callback)) {
                            Logger.info("MoodBoardHandler", 1, "generateBoardPath succ by " + i);
                            return;
                        }
                    } catch (Exception e) {
                        Logger.error("MoodBoardHandler", 1, "generateBoardPath failed from " + generators.get(i), e);
                    }
                }
            }
        });
    }

    /**
     * One file per uid, e.g. uid 42 gives BOARD_DIR + "42.png".
     */
    private static String getBoardPath(String uid) {
        return BOARD_DIR + uid + ".png";
    }

    /**
     * Decodes each bundled drawable and writes it with CompressFormat.PNG at quality 100, but only
     * when the file is missing, so existing files are kept. A failed decode leaves the path
     * absent.
     */
    private static void ensureDefaultBoards() {
        final Context context = BaseApplication.getContext();
        if (!new File(MoodBoardHandler.DEFAULT_BOY_PATH).exists()) {
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.feeds_publish_default_avatar_boy);
            if (b != null) {
                BitmapUtils.saveAsJpeg(b, Bitmap.CompressFormat.PNG, 100, DEFAULT_BOY_PATH);
            }
        }
        if (!new File(MoodBoardHandler.DEFAULT_GIRL_PATH).exists()) {
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.feeds_publish_default_avatar_girl);
            if (b != null) {
                BitmapUtils.saveAsJpeg(b, Bitmap.CompressFormat.PNG, 100, DEFAULT_GIRL_PATH);
            }
        }
    }

    /**
     * Handles users with no last mood: it renders the user's avatar with today's date and an
     * about-me or about-him caption.
     */
    private static class AboutBoardGenerator implements BoardGenerator {

        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");

        /**
         * Despite its name it yields a local default board image path, chosen through
         * UserInfoManager by the user's sex value, where 2 selects the girl image.
         */
        public static void fetchAvatarUrl(final String uid,final ValueConsumer<String> callback){
            UserInfoManager.getInstance().fillUsers(new UserInfoManager.UserInfoHolder() {
                @Override
                public void collectUids(Set<String> uids) {
                    uids.add(uid);
                }

                @Override
                public void fillUserInfo(Map<String, UserInfo> map) {
                    UserInfo userInfo = map.get(uid);
                    if (userInfo!=null && userInfo.sex==2){
                        //女
                        callback.accept(DEFAULT_GIRL_PATH);
                    }else{
                        //其它
                        callback.accept(DEFAULT_BOY_PATH);
                    }
                }
            },null);
        }

        @Override
        public boolean generate(final String uid,final FeedItem feedItem,final BoardCallback callback) {
            // Any non-null feed is left to the other generators.
            if (feedItem!=null){
                return false;
            }
            // isSelf picks both the caption and the avatar source: the chat room's own URL for the
            // current account, or a user-info lookup for anyone else.
            final boolean isSelf = uid.equals(AccountManager.getInstance().getUid());
            final ValueConsumer<String> avatarCallback = new ValueConsumer<String>() {
                @Override
                public void accept(final String avatarUrl) {
                    // An empty URL ends the chain silently, so no board is produced.
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        // Receives a local image path, either Glide's downloaded file or a default
                        // image, then renders and saves the board. onBoardReady fires only when
                        // rendering returned a bitmap and the save succeeded.
                        final ValueConsumer<String> pathCallback = new ValueConsumer<String>() {
                            @Override
                            public void accept(String avatarPath) {
                                String whos = isSelf ? BaseApplication.getContext()
                                        .getResources().getString(R.string.mood_about_me) : BaseApplication
                                        .getContext().getResources().getString(R.string.mood_about_him);
                                String time = dateFormat.format(new Date());
                                String path = getBoardPath(uid);
                                Bitmap bitmap = new MoodBoardRenderer(BaseApplication.getContext())
                                        .render(avatarPath, true, time, whos);
                                if (bitmap != null
                                        && BitmapUtils.saveAsJpeg(bitmap,
                                        Bitmap.CompressFormat.PNG, 100, path)) {
                                    callback.onBoardReady(path, false);
                                }
                            }
                        };

                        // The download starts from a TaskExecutor task, and the avatar is fetched
                        // through a cookie-bearing GlideUrl.
                        TaskExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(BaseApplication.getContext()).downloadOnly()
                                        .load(GlideOptions.glideUrlWithCookie(avatarUrl))
                                        .into(
                                                new SimpleTarget<File>() {
                                                    @Override
                                                    public void onResourceReady(File file,
                                                                  Transition<? super File> glideAnimation) {
                                                        pathCallback.accept(file
                                                                .getAbsolutePath());
                                                    }

                                                    // 头像下载失败时改用本地默认头像
                                                    @Override
                                                    public void onLoadFailed(Drawable placeholder) {
                                                        fetchAvatarUrl(uid,pathCallback);
                                                    }
                                                });
                            }
                        });
                    }
                }
            };

            if (isSelf) {
                ChatRoomManager.getInstance().fetchUrl(avatarCallback);
            } else {
                List<String> list = new ArrayList<>();
                list.add(uid);
                ChatRoomManager.getInstance().getUserInfo(list,
                        new ChatManager.IUpdateUserInfoCallback() {

                            @Override
                            public void onResponse(int seq, ChatRoomProto.UserInfo userInfo) {
                                // A null user info ends the flow without a board.
                                if (userInfo == null) {
                                    return;
                                }
                                final String avatarUrl = userInfo.getAvatar();
                                if (!TextUtils.isEmpty(avatarUrl)) {
                                    TaskExecutor.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            avatarCallback.accept(avatarUrl);
                                        }
                                    });
                                } else {
                                    // With no avatar URL, a default remote board image is chosen
                                    // by the sex value (2 selects the female one) and fed through
                                    // the same download path.
                                    UserInfoManager.getInstance().fillUsers(new UserInfoManager.UserInfoHolder() {
                                        @Override
                                        public void collectUids(Set<String> uids) {
                                            uids.add(uid);
                                        }

                                        @Override
                                        public void fillUserInfo(Map<String, UserInfo> map) {
                                            UserInfo userInfo = map.get(uid);
                                            if (userInfo!=null && userInfo.sex==2){
                                                //女
                                                avatarCallback.accept("http://assets.example/head/board_default_female.png");
                                            }else{
                                                //其它
                                                avatarCallback.accept("http://assets.example/head/board_default_male.png");
                                            }
                                        }
                                    },null);
                                }
                            }
                        });
            }

            // Claims the null feed at once, although the board arrives later or not at all.
            return true;
        }
    }

    private static class ImageBoardGenerator implements BoardGenerator {

        @Override
        public boolean generate(final String uid,final FeedItem feedItem,final BoardCallback callback) {
            String imageUrl = null;
            // Only content type 3 with at least one resource qualifies, and the first resource's
            // URL is used.
            if (feedItem.mContentType == 3 && feedItem.mFeedResList != null
                    && feedItem.mFeedResList.size() > 0) {
                imageUrl = feedItem.mFeedResList.get(0).url;
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(BaseApplication.getContext()).downloadOnly().load(GlideOptions.glideUrlWithCookie(imageUrl))
                        .into(
                                new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File file,
                                                  Transition<? super File> glideAnimation) {
                                        String path = getBoardPath(uid);
                                        // The downloaded file is copied as is to the board path,
                                        // without rendering, and is reported as not playable.
                                        FileUtils.copyFileByPath(file.getAbsolutePath(),path);
                                        callback.onBoardReady(path, false);
                                    }
                                });
                // Returns true as soon as the download is queued, whatever its outcome.
                return true;
            }
            return false;
        }
    }

    private static class VideoBoardGenerator implements BoardGenerator {

        @Override
        public boolean generate(final String uid,final FeedItem feedItem, final BoardCallback callback) {
            // Content type 4 is always claimed. If reading the resource list throws, the error is
            // logged and no board is made.
            if (feedItem.mContentType == 4) {
                try {
                    String videoUrl = feedItem.mFeedResList.get(0).url;
                    // The cover URL is preferred; an empty cover falls back to the video URL
                    // itself.
                    String coverUrl = TextUtils.isEmpty(feedItem.mFeedResList.get(0).cover) ?
                            videoUrl : feedItem.mFeedResList.get(0).cover;
                    Glide.with(BaseApplication.getContext()).asBitmap().load(coverUrl)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap,
                                              Transition<? super Bitmap> glideAnimation) {
                                    // A Canvas can draw only into a mutable bitmap, and the bitmap
                                    // Glide delivers is not guaranteed to be one.
                                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    Canvas canvas = new Canvas(bitmap);
                                    Bitmap bit = BitmapFactory.decodeResource(BaseApplication
                                            .getContext().getResources(), R.drawable.mood_board_play_btn);

                                    Rect srcRect = new Rect(0, 0, bit.getWidth(),
                                            bit.getHeight());
                                    // The play button is scaled to a fifth of the image width with
                                    // its aspect ratio kept. E.g. a 500x400 image and a 64x48
                                    // button give a 100x75 button, translated to (200, 162.5) so
                                    // that it sits centred.
                                    float width = bitmap.getWidth() / 5;
                                    float height = width * bit.getHeight() / bit.getWidth();
                                    RectF desRect = new RectF(0, 0, width, height);
                                    // 画到画布的位置
                                    canvas.translate((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2);
                                    canvas.drawBitmap(bit, srcRect, desRect, null);
                                    String path = getBoardPath(uid);
                                    // The button is drawn into a mutable copy of the downloaded
                                    // bitmap, which is then saved; playable is true.
                                    if (BitmapUtils.saveAsJpeg(bitmap,
                                            Bitmap.CompressFormat.PNG, 100, path)) {
                                        callback.onBoardReady(path, true);
                                    }
                                }

                            });
                } catch (Exception e) {
                    Logger.error("MoodBoardHandler", 1, "VideoBoardGenerator failed, feedItem=",
                            feedItem, e);
                }
                return true;
            }
            return false;
        }
    }

    private static class TimeBoardGenerator implements BoardGenerator {

        private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy/MM/dd");
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        /**
         * Compares against the current calendar. A different year gives yyyy/MM/dd, the same year
         * but another day gives the month-day form, and the same day gives HH:mm; e.g. earlier
         * today at 09:05 prints 09:05.
         */
        private String formatTime(long mills) {
            Calendar now = Calendar.getInstance();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mills);
            if (cal.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
                return yearFormat.format(new Date(mills));
            }
            if (cal.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
                return dateFormat.format(new Date(mills));
            }
            return timeFormat.format(new Date(mills));
        }

        @Override
        public boolean generate(final String uid,final FeedItem feedItem, final BoardCallback callback) {
            // Content types 1 and 2 need a non-empty avatar URL. The avatar is downloaded and
            // rendered with the feed text and its publish time.
            if ((feedItem.mContentType == 1 || feedItem.mContentType == 2)
                    && !TextUtils.isEmpty(feedItem.mAvatarUrl)) {
                Glide.with(BaseApplication.getContext()).downloadOnly()
                        .load(GlideOptions.glideUrlWithCookie(feedItem.mAvatarUrl))
                        .into(
                                new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File file,
                                                  Transition<? super File> glideAnimation) {
                                        // Multiplying by 1000L turns the seconds value into the
                                        // milliseconds formatTime expects, in long arithmetic.
                                        String time = formatTime(feedItem.mPublishTime * 1000L);
                                        String whoaws = feedItem.mContentText;
                                        String path = getBoardPath(uid);
                                        Bitmap bitmap = new MoodBoardRenderer(
                                                BaseApplication.getContext())
                                                .render(file.getAbsolutePath(), false, time,
                                                        whoaws);
                                        if (bitmap != null
                                                && BitmapUtils.saveAsJpeg(bitmap,
                                                Bitmap.CompressFormat.PNG, 100, path)) {
                                            callback.onBoardReady(path, false);
                                        }
                                    }
                                });
                return true;
            }
            return false;
        }
    }

}
