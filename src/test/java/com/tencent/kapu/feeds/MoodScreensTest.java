/*
 * Drives the mood screens under Robolectric at a fixed 360×640 dp xxhdpi size, tapping views and
 * reading the text they show. run moves the looper 100 ms per step and starts each queued activity
 * itself. CmShowActivity intents go to the existing controller through newIntent; any other class
 * is built and set up. The newest becomes top, so tests read later screens from it. launch and
 * openMoods bring up the Dynamic tab's mood list, and rows, row, texts and assertShows find a row
 * by the text it shows. Tests often log in as one user to post and as another to view. Each test
 * clears moments_feeds first and zeroes the main screen's instance counter afterwards.
 */
package com.tencent.kapu.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.StartApp;
import com.tencent.kapu.activity.ComplainActivity;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.TopicActivityTest;
import com.tencent.kapu.activity.WorksPreviewActivity;
import com.tencent.kapu.feeds.request.PublishCommentCommand;
import com.tencent.kapu.feeds.view.FeedCellLayout;
import com.tencent.kapu.feeds.view.MoodFeedsResItem;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.ssomodel.create.PublishFeedReq;
import com.tencent.kapu.ssomodel.create.PublishFeedRsp;
import com.tencent.wns.WnsRequestSender;
import com.tencent.wns.backend.WnsBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import proto.feeds.model.FeedContent2;
import proto.feeds.model.FeedContentItem;
import proto.feeds.model.FeedPost;
import proto.feeds.model.FeedTemplatePost;
import proto.moments.core.CreateRequest;
import proto.moments.core.CreateResponse;

/** The mood screens, each opened as a user opens it: from the launcher's Dynamic tab, or by a link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MoodScreensTest {
    private ActivityController<CmShowActivity> home;
    private Activity top;

    @Before
    public void setUp() {
        StartApp.setUpHost();
        // Clearing the table does not empty the app's own cache, which is why rows are found by
        // their text rather than counted.
        WnsBackend.getInstance().store().table("moments_feeds").clear();
    }

    /** The last main screen to close ends the process: the test's one is let go without closing it. */
    @After
    public void forgetMainScreen() throws Exception {
        // The main screen is left open, so its static counter is zeroed by reflection; the next
        // test can then build a fresh one.
        java.lang.reflect.Field count = CmShowActivity.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) count.get(null)).set(0);
    }

    /**
     * Same template mood as MoodFeedsTest.post, but the whole response is returned, since tests
     * need its creation time.
     */
    private static CreateResponse post(String text) throws InterruptedException {
        FeedsTestSupport.Result<CreateResponse> created = new FeedsTestSupport.Result<>();
        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_moments_op_core.create",
                CreateRequest.newBuilder().setOpType(1).setPost(FeedPost.newBuilder().setContentType(1)
                        .setTemplatePost(FeedTemplatePost.newBuilder().setText(text).setMoodId(3))).build(),
                CreateResponse.getDefaultInstance(), created);
        return created.await();
    }

    /** Runs the app for steps tenths of a second; a page it starts becomes the top one. */
    private void run(int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            // At most one started intent is taken per step, so several intents need several steps.
            // Intents without a component are skipped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                continue;
            }
            if (next.getComponent().getClassName().equals(CmShowActivity.class.getName())) {
                // The intent goes to the running main screen, so top becomes that same screen.
                top = home.newIntent(next).get();
            } else {
                // The class is loaded by the intent's name and built with that intent, so its
                // extras arrive; setup runs the full start-up lifecycle.
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
    }

    /** Starts the launcher until the main screen shows its tabs. */
    private void launch() throws Exception {
        home = Robolectric.buildActivity(CmShowActivity.class).setup();
        top = home.get();
        // Up to 100 steps, that is 10 s of looper time, until the root holds a page. If it never
        // does, the loop just ends without failing.
        for (int i = 0; i < 100 && ((ViewGroup) home.get().findViewById(R.id.main_fragment_root)).getChildCount() == 0; i++) {
            run(1);
        }
    }

    /** Taps the Dynamic tab, then its mood page. */
    private void openMoods() throws Exception {
        launch();
        ((ViewGroup) home.get().findViewById(R.id.layout_tab)).getChildAt(1).performClick();
        run(5);
        home.get().findViewById(R.id.mood_main_tab_mood).performClick();
        run(10);
    }

    private void openLink(String pageName, String data) throws Exception {
        assertTrue(JumpUtils.openUri(Uri.parse("cmshowidol://ui_openPage?pageName=" + pageName
                + (data == null ? "" : "&data=" + Uri.encode(data))), home.get()));
        run(20);
    }

    /** The list's rows that show, with the texts each shows (moods of earlier tests may stay in the app's cache). */
    private static List<View> rows(View list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            // A row counts only once laid out with a height above zero. In the comments list any
            // child counts; elsewhere only FeedCellLayout rows do.
            if (row.getHeight() > 0 && (row instanceof FeedCellLayout || list.getId() == R.id.comments_list)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The row that shows text, with all the texts it shows; null when none does. */
    private static View row(View list, String text) {
        for (View row : rows(list)) {
            // texts puts '|' before each shown text, so this matches text only at the start of a
            // TextView. A row showing "my mood" and "20:15" gives "|my mood|20:15", which matches
            // "my mood" and "my" but not "mood".
            if (texts(row, new StringBuilder()).indexOf("|" + text) >= 0) {
                return row;
            }
        }
        return null;
    }

    private static void assertShows(View list, String text, String time) {
        View row = row(list, text);
        assertNotNull(text, row);
        // The row's joined text is the failure message, so a missing time shows what was displayed
        // instead.
        assertTrue(texts(row, new StringBuilder()).toString(), texts(row, new StringBuilder()).indexOf("|" + time) >= 0);
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Collects only shown TextViews, depth first, in child order.
        if (view instanceof TextView && view.isShown()) {
            out.append('|').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static String shownTime(long seconds) {
        // The creation time is in seconds, so it is scaled to milliseconds and formatted as HH:mm
        // in the default zone. 3600 s gives "01:00" in UTC.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    private static View more(FeedCellLayout cell) throws Exception {
        // moreIcon is private, so it is read by reflection.
        java.lang.reflect.Field more = FeedCellLayout.class.getDeclaredField("moreIcon");
        more.setAccessible(true);
        return (View) more.get(cell);
    }

    @Test
    public void dynamicTabListsTheMoodsWithTheirDates() throws Exception {
        FeedsTestSupport.login("screens-dynamic");
        // The mood's creation time gives the time text the row must show.
        long time = post("a quiet evening").getResult().getCtime();
        openMoods();
        assertShows(home.get().findViewById(R.id.mood_list), "a quiet evening", shownTime(time));
    }

    @Test
    public void rowMenuDeletesOwnMoodAndComplainsAboutAnother() throws Exception {
        // The other user posts first; the second login then posts the own mood and views both.
        FeedsTestSupport.login("screens-other");
        post("their mood");
        FeedsTestSupport.login("screens-menu");
        post("my mood");
        openMoods();
        View list = home.get().findViewById(R.id.mood_list);
        more((FeedCellLayout) row(list, "my mood")).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // On the own mood the menu shows delete and hides complain; on the other user's mood it is
        // the reverse.
        assertTrue(menu.findViewById(R.id.share_delete).isShown());
        assertFalse(menu.findViewById(R.id.share_complain).isShown());
        menu.findViewById(R.id.share_delete).performClick();
        // Ten steps let the delete finish before the row is looked up again.
        run(10);
        assertNull(row(list, "my mood"));

        more((FeedCellLayout) row(list, "their mood")).performClick();
        menu = ShadowDialog.getLatestDialog();
        assertFalse(menu.findViewById(R.id.share_delete).isShown());
        menu.findViewById(R.id.share_complain).performClick();
        run(5);
        // The complaint page is started by intent, and run makes it top.
        assertTrue(top instanceof ComplainActivity);
    }

    @Test
    public void emptyMoodIsNotPublishedAndAPublishedOneReachesTheDynamicTab() throws Exception {
        FeedsTestSupport.login("screens-publish");
        openMoods();
        home.get().findViewById(R.id.mood_main_release).performClick();
        run(5);
        View publish = top.findViewById(R.id.tv_feeds_start_publish);
        // Publishing stays disabled while the text is empty and turns on as soon as text is set.
        assertFalse(publish.isEnabled());
        ((EditText) top.findViewById(R.id.et_wording_edit_blank)).setText("fresh from the page");
        assertTrue(publish.isEnabled());
        publish.performClick();
        run(20);
        // After 20 steps the published mood must appear in the main screen's Dynamic list.
        assertNotNull(row(home.get().findViewById(R.id.mood_list), "fresh from the page"));
    }

    /** A video mood that came without its link still answers a tap: off Wi-Fi it asks before playing. */
    @Test
    public void videoMoodWithoutItsLinkAsksBeforePlaying() throws Exception {
        FeedsTestSupport.login("screens-video");
        FeedsTestSupport.Result<CreateResponse> created = new FeedsTestSupport.Result<>();
        // A single-resource mood whose item has a type and a size but no url.
        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_moments_op_core.create",
                CreateRequest.newBuilder().setOpType(1).setPost(FeedPost.newBuilder().setContentType(4)
                        .setSingleResPost(FeedContent2.newBuilder().setText("a short clip").setMoodId(3)
                                .setRes(FeedContentItem.newBuilder().setType(1).setWidth(720).setHeight(1280)))).build(),
                CreateResponse.getDefaultInstance(), created);
        created.await();
        openMoods();
        View item = resItem(row(home.get().findViewById(R.id.mood_list), "a short clip"));
        item.performClick();
        // Checked straight after the click, with no run, so the dialog must appear synchronously.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static View resItem(View view) {
        if (view instanceof MoodFeedsResItem) {
            return view;
        }
        // Depth-first search that returns the first MoodFeedsResItem, or null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = resItem(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A photo taken with the camera joins the two picked ones; removing it again leaves the two. */
    @Test
    public void aCameraPhotoAddedToPickedOnesCanBeRemovedAgain() throws Exception {
        FeedsTestSupport.login("screens-camera");
        openMoods();
        home.get().findViewById(R.id.mood_main_release).performClick();
        run(5);
        androidx.fragment.app.Fragment page = null;
        // If several FeedsPublishFragment instances exist, the last one wins.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.tencent.kapu.fragment.FeedsPublishFragment) {
                page = f;
            }
        }
        ArrayList<com.tencent.kapu.activity.photo.LocalMediaInfo> picked = new ArrayList<>();
        // Only paths are built; no image file is written.
        for (String name : new String[]{"a", "b", "camera"}) {
            com.tencent.kapu.activity.photo.LocalMediaInfo media = new com.tencent.kapu.activity.photo.LocalMediaInfo();
            media.path = RuntimeEnvironment.getApplication().getCacheDir() + "/" + name + ".jpg";
            media.mMimeType = "image/jpeg";
            picked.add(media);
        }
        // Two results under the same request code: the picked pair first, then the camera photo
        // marked by IS_FROM_CAMERA. A result under the other code then deletes the camera path.
        page.onActivityResult(30, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("PhotoConst.SELECTED_PATHS", new ArrayList<>(picked.subList(0, 2))));
        page.onActivityResult(30, Activity.RESULT_OK, new Intent().putExtra("PhotoConst.IS_FROM_CAMERA", true)
                .putParcelableArrayListExtra("PhotoConst.SELECTED_PATHS", new ArrayList<>(picked.subList(2, 3))));
        ArrayList<String> removed = new ArrayList<>();
        removed.add(picked.get(2).path);
        page.onActivityResult(31, Activity.RESULT_OK, new Intent().putStringArrayListExtra("PhotoConst.DELETE_PHOTO_LIST", removed));
        run(2);
        // the two pictures, then the add button
        assertEquals(3, ((ViewGroup) top.findViewById(R.id.feeds_publish_pics)).getChildCount());
    }

    @Test
    public void commentNoticesAreListedWithTheirDates() throws Exception {
        // The notices user posts. The commenter then comments on that mood's key, naming the
        // notices user as target, and the notices user logs back in to read the notice.
        String me = FeedsTestSupport.login("screens-notices").uid;
        CreateResponse mood = post("comment on me");
        FeedsTestSupport.login("screens-commenter");
        FeedsTestSupport.Result<FeedItem.Comment> comment = new FeedsTestSupport.Result<>();
        new PublishCommentCommand(new FeedItem.Key(mood.getResult().getFeedId(), mood.getResult().getCtime(), me),
                me, "nice mood", 0).send(comment);
        // The comment's own time is the time the notice row must show.
        long time = comment.await().mTime;
        FeedsTestSupport.login("screens-notices");
        launch();
        openLink("messageComment", null);
        View list = top.findViewById(R.id.comments_list);
        assertEquals(1, rows(list).size());
        assertTrue(texts(list, new StringBuilder()).indexOf("nice mood") >= 0);
        // The time is passed as both the search text and the expected time, so the row is found by
        // the time it starts with.
        assertShows(list, shownTime(time), shownTime(time));
    }

    @Test
    public void userPageListsTheMoods() throws Exception {
        String me = FeedsTestSupport.login("screens-user").uid;
        post("first");
        post("second");
        launch();
        // The data names the user by uid; the page's mood list sits inside its view pager.
        openLink("moodList", "{\"uid\":\"" + me + "\"}");
        View list = top.findViewById(R.id.viewpager).findViewById(R.id.mood_list);
        assertNotNull(row(list, "first"));
        assertNotNull(row(list, "second"));
    }

    /** The 推荐 row of a work opens it as the mood detail ("2|<id>"), where a comment is taken and shown. */
    @Test
    public void aRecommendedWorkOpensAsTheMoodDetailAndTakesAComment() throws Exception {
        FeedsTestSupport.login("screens-work-author");
        // A work with text "sunset" under topic 77, posted by one user and viewed by another.
        TopicActivityTest.publish("sunset", 77);
        FeedsTestSupport.login("screens-work-viewer");
        launch();
        ((ViewGroup) home.get().findViewById(R.id.layout_tab)).getChildAt(1).performClick();
        run(5);
        home.get().findViewById(R.id.mood_main_tab_recommend).performClick();
        run(10);
        View list = home.get().findViewById(R.id.content_list);
        // Clicks root_view of every recommended row that shows "sunset" at the start of a text.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (texts(((ViewGroup) list).getChildAt(i), new StringBuilder()).indexOf("|sunset") >= 0) {
                ((ViewGroup) list).getChildAt(i).findViewById(R.id.root_view).performClick();
            }
        }
        run(10);
        assertTrue(texts(top.findViewById(R.id.feed_detail_cell), new StringBuilder()).indexOf("|sunset") >= 0);
        // Tapping the bar opens a dialog with its own comment bar. The text is typed and sent
        // there, and ten steps later it must appear in the detail's comments.
        top.findViewById(R.id.feeds_comment_bar_content).performClick();
        View bar = ShadowDialog.getLatestDialog().findViewById(R.id.feeds_comment_dialog_bar);
        ((EditText) bar.findViewById(R.id.feeds_comment_bar_content)).setText("what a sky");
        bar.findViewById(R.id.feeds_comment_bar_send).performClick();
        run(10);
        assertTrue(texts(top.findViewById(R.id.feed_detail_comments), new StringBuilder()).indexOf("|what a sky") >= 0);
    }

    @Test
    public void workMenuOffersReportOnAnotherOnesWork() throws Exception {
        FeedsTestSupport.login("screens-author");
        // Publishes a work over JCE with one picture resource; its returned feed_id then opens the
        // preview as WorkId.
        PublishFeedReq req = new PublishFeedReq();
        req.description = "a work";
        req.res = new ArrayList<>();
        FeedRes picture = new FeedRes();
        picture.type = 2;
        picture.url = "https://cos.example/works/a.jpg";
        req.res.add(picture);
        FeedsTestSupport.Result<PublishFeedRsp> published = new FeedsTestSupport.Result<>();
        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.FeedOperation_PublishFeed",
                req, PublishFeedRsp.class, published);
        String work = published.await().feed_id;
        FeedsTestSupport.login("screens-viewer");
        Activity preview = Robolectric.buildActivity(WorksPreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WorksPreviewActivity.class).putExtra("WorkId", work)).setup().get();
        // Waits until the title's right-hand button shows, since the work's data may arrive later.
        FeedsTestSupport.await(() -> preview.findViewById(R.id.ivTitleBtnRightText).isShown());
        preview.findViewById(R.id.ivTitleBtnRightText).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertFalse(menu.findViewById(R.id.share_delete).isShown());
        menu.findViewById(R.id.share_report).performClick();
        // Report closes the menu and opens a different dialog that is showing.
        assertFalse(menu.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog().isShowing());
    }
}
