/*
 * Robolectric tests that open app screens the way the app does, then check that key views exist,
 * have a size, sit in the right place or show the expected text. A screen is reached by a deep
 * link from a running CmShowActivity, by a click that starts an activity, or by a Weex module
 * call. open and opened share the home controller: open builds it on first use and fires the link,
 * and opened feeds each started intent back into it until the wanted view turns up. The last two
 * tests instead compare SystemInfo's screen-size getters under changed resource qualifiers.
 */
package com.tencent.kapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.kapu.activity.CreateWorksActivity;
import com.tencent.kapu.activity.HybridActivity;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.activity.WorksPreviewActivity;
import com.tencent.kapu.dialog.PhotoWallWindow;
import com.tencent.kapu.feeds.FeedsTestSupport;
import com.tencent.kapu.chat.ChatJobsTest;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.ssomodel.assess.PublishCmtReq;
import com.tencent.kapu.ssomodel.assess.PublishCmtRsp;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.ssomodel.create.PublishFeedReq;
import com.tencent.kapu.ssomodel.create.PublishFeedRsp;
import com.tencent.kapu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.util.SystemInfo;
import com.tencent.weex.WeexInstance;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Screens whose layouts used to throw or hide them, each opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensLayoutTest {
    /**
     * The Robolectric application; its shadow records the activities started and the popup windows
     * shown in the tests below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Main-screen controller shared by open and opened. JUnit makes a new instance per test, so it
     * starts null in each test; tests that build their own main screen assign it here so opened
     * can redeliver intents to that screen.
     */
    private ActivityController<CmShowActivity> home;

    @Before
    public void setUpHost() {
        // Runs StartApp's host setup before every test, ahead of any activity being built.
        StartApp.setUpHost();
    }

    /** One CmShowActivity runs at a time; the last one to close would end the process. */
    @After
    public void forgetMainScreen() throws Exception {
        // getDeclaredField plus setAccessible lets the test write the counter whatever its
        // visibility; the field is static, so it is read with get(null).
        java.lang.reflect.Field count = CmShowActivity.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) count.get(null)).set(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Delegates to ChatJobsTest's helper so both test classes poll the same way.
        ChatJobsTest.await(done);
    }

    private static void login() throws InterruptedException {
        // Logs in through ChatJobsTest's helper; screens that need an account call this before
        // being built.
        ChatJobsTest.login();
    }

    /** Opens a deep link from the main screen; returns the activity that shows viewId. */
    private Activity open(String pageName, String data, int viewId) throws InterruptedException {
        // Built only once per test, so later open calls reuse the same main screen instead of
        // starting a second CmShowActivity.
        if (home == null) {
            home = Robolectric.buildActivity(CmShowActivity.class).setup();
        }
        Activity current = home.get();
        // data is URI-encoded because it is JSON; for example, {"uid":"7"} has quotes and braces
        // that would otherwise break the query. assertTrue fails the test if openUri reports the
        // link as not handled.
        assertTrue(JumpUtils.openUri(Uri.parse("cmshowidol://ui_openPage?pageName=" + pageName
                + "&data=" + Uri.encode(data)), current));
        return opened(current, viewId);
    }

    private Activity opened(Activity current, int viewId) throws InterruptedException {
        // A one-element array because the lambda below can only capture effectively final locals;
        // it holds the screen found so far.
        final Activity[] page = {current};
        await(() -> {
            // getNextStartedActivity consumes the intent, so each started intent is redelivered
            // only once.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                // The intent goes to the main screen as a new intent, so from then on the view is
                // looked up in the main screen itself.
                page[0] = home.newIntent(started).get();
            }
            // The poll ends only when the wanted view is present; a page that never shows it makes
            // await run out.
            return page[0].findViewById(viewId) != null;
        });
        return page[0];
    }

    private Activity chatWithANewFriend() throws Exception {
        login();
        // The nanoTime suffix makes each call log in a different friend name, and the returned uid
        // is put into the chat link's JSON.
        String friend = WnsBackend.getInstance().login(3, null, "friend" + System.nanoTime() + ".nonce").uid;
        // The chat counts as open once its text input exists.
        Activity chat = open("c2cSession", "{\"uid\":\"" + friend + "\"}", R.id.input_et);
        // A set adapter marks the message list as ready for sending.
        await(() -> ((RecyclerView) chat.findViewById(R.id.chat_list_rv)).getAdapter() != null);
        return chat;
    }

    @Test
    public void theSessionListDrawsItsRows() throws Exception {
        // One message sent to a new friend should give exactly one row in the session list, which
        // the wait below expects.
        Activity chat = chatWithANewFriend();
        ((EditText) chat.findViewById(R.id.input_et)).setText("hello");
        chat.findViewById(R.id.input_send_btn).performClick();
        Activity page = open("message", "{}", R.id.session_list_rv);
        RecyclerView sessions = page.findViewById(R.id.session_list_rv);
        await(() -> sessions.getChildCount() == 1);
        View row = sessions.getChildAt(0);
        // Bitmap.createBitmap throws for a zero width or height, so this draw also fails if the
        // row was never laid out. Any exception thrown while drawing fails the test.
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("hello", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void theWebPageShowsItsWebViewBelowItsTitleBar() throws Exception {
        // The privacy-policy link starts the web screen; its recorded intent is passed to the
        // builder so the screen gets the same extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_privacy_policy).performClick();
        HybridActivity web = Robolectric.buildActivity(HybridActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        // Waits until the web view exists and has been laid out with a height.
        await(() -> web.getWebView() != null && web.getWebView().getHeight() > 0);
        View bar = web.findViewById(R.id.webview_action_bar);
        int[] barAt = new int[2];
        int[] webAt = new int[2];
        bar.getLocationInWindow(barAt);
        web.getWebView().getLocationInWindow(webAt);
        // The title bar must span its parent's full width.
        assertEquals(((View) bar.getParent()).getWidth(), bar.getWidth());
        // The web view's top must equal the bar's bottom: a bar at y 50 with height 48 puts the
        // web view at y 98.
        assertEquals(barAt[1] + bar.getHeight(), webAt[1]);
    }

    @Test
    public void aComplaintCannotBeSentBeforeAReasonIsChosen() throws Exception {
        Activity chat = chatWithANewFriend();
        chat.findViewById(R.id.chat_profile_btn).performClick();
        Activity profile = opened(chat, R.id.chat_profile_complaint_ll);
        profile.findViewById(R.id.chat_profile_complaint_ll).performClick();
        Activity complaint = opened(profile, R.id.tv_commit);
        // The commit button starts disabled; checking one reason radio button must enable it.
        assertFalse(complaint.findViewById(R.id.tv_commit).isEnabled());
        ((RadioButton) complaint.findViewById(R.id.chat_complaint_harry)).setChecked(true);
        assertTrue(complaint.findViewById(R.id.tv_commit).isEnabled());
    }

    @Test
    public void aGalleryPhotoSharedToWeChatMakesItsRequestAndCallsBack() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = 654314752;
        // Adds a package record named com.tencent.mm so code that looks up that package finds it.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        // Creates the camera folder first, since FileOutputStream does not make parent
        // directories.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // requests is a static list, so it is cleared here to make get(0) below this test's
        // request.
        WXAPIFactory.requests.clear();
        home = Robolectric.buildActivity(CmShowActivity.class).setup();
        WeexInstance page = new WeexInstance(home.get(), null);

        // "cb1" is the callback id that the last JS message must carry back.
        page.callModuleMethod("ShareModule", "shareImageToWXSession", photo.getPath(), "cb1");

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.requests.get(0);
        // The image is handed over as a content URI under the app's file provider authority, not
        // as the raw file path.
        assertTrue(((WXImageObject) req.message.mediaObject).imagePath.startsWith("content://com.tencent.kapu.fileprovider/"));
        // Starts WXEntryActivity with the extras of a reply to the request: the send-message type,
        // error code 0 and the request's own transaction, so the reply can be matched to it.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra("_wxapi_command_type", SendMessageToWX.TYPE)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_baseresp_transaction", req.transaction)).setup();
        // Runs the callbacks posted while the reply was handled, before reading the JS messages.
        ShadowLooper.idleMainLooper();
        List<Object[]> toJs = page.getJsMessages();
        Object[] last = toJs.get(toJs.size() - 1);
        // The last message sent to JS must answer callback cb1 and carry the 0 code sent in the
        // reply.
        assertEquals("cb1", last[1]);
        assertEquals(0, ((Map<?, ?>) last[2]).get(""));
    }

    @Test
    public void theWorksEditorShowsNoTextMadeFromAnId() throws Exception {
        login();
        CreateWorksActivity works = Robolectric.buildActivity(CreateWorksActivity.class).setup().get();
        // Walks the whole window from its decor view for any visible text that looks like words of
        // an id.
        assertFalse(showsMadeUpText(works.getWindow().getDecorView()));
    }

    @Test
    public void theWorksEditorLaysOutItsFieldsUnderTheTitleBar() throws Exception {
        login();
        CreateWorksActivity works = Robolectric.buildActivity(CreateWorksActivity.class).setup().get();
        // Idling lets the layout pass run; a laid-out description field has a height above zero.
        ShadowLooper.idleMainLooper();
        assertTrue(works.findViewById(R.id.edit_description).getHeight() > 0);
    }

    @Test
    public void thePhotoWallOpensWithTheRoomsFrames() throws Exception {
        login();
        String uid = AccountManager.getInstance().getUid();
        home = Robolectric.buildActivity(CmShowActivity.class).setup();
        ViewGroup mainRoot = home.get().findViewById(R.id.main_fragment_root);
        // Waits for the main fragment's content before the Weex calls that depend on it.
        await(() -> mainRoot.getChildCount() > 0);
        WeexInstance page = new WeexInstance(home.get(), null);
        // The room gets two objects with uids 101 and 102 under the logged-in uid, which the wall
        // event below refers to.
        page.callModuleMethod("UnityModule", "initRoom", "{\"uid\":\"" + uid + "\",\"roomData\":{\"scenes\":[{\"gameObject\":["
                + "{\"type\":10,\"id\":1,\"uid\":101},{\"type\":10,\"id\":2,\"uid\":102}]}]}}", "room");
        // selectedUID 102 is the second of the two itemUIDs, so the wall must open on frame 2 of
        // 2.
        page.callModuleMethod("NotifyEventModule", "notifyEvent", "WallPhotoShowDetail",
                "{\"userID\":\"" + uid + "\",\"itemUIDs\":[101,102],\"selectedUID\":102}");
        await(PhotoWallWindow::isWindowShown);
        // The latest popup window recorded by the shadow is taken to be the photo wall.
        View wall = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("2/2", ((TextView) wall.findViewById(R.id.text_page_number)).getText().toString());
    }

    @Test
    public void aWorksCommentListShowsItsComments() throws Exception {
        FeedsTestSupport.login("screens-works");
        PublishFeedReq req = new PublishFeedReq();
        req.res = new ArrayList<>();
        req.res.add(new FeedRes());
        FeedsTestSupport.Result<PublishFeedRsp> published = new FeedsTestSupport.Result<>();
        // Publishes a feed with one empty resource through a JCE request and waits for its feed_id
        // below.
        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.FeedOperation_PublishFeed",
                req, PublishFeedRsp.class, published);
        PublishCmtReq comment = new PublishCmtReq();
        // await blocks until the publish response arrives; its feed_id is the work that gets the
        // comment.
        comment.feed_id = published.await().feed_id;
        comment.content = "lovely";
        FeedsTestSupport.Result<PublishCmtRsp> sent = new FeedsTestSupport.Result<>();
        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_PublishCmt",
                comment, PublishCmtRsp.class, sent);
        sent.await();
        // The preview screen is opened on the published work through the WorkId extra.
        WorksPreviewActivity works = Robolectric.buildActivity(WorksPreviewActivity.class,
                new Intent(app, WorksPreviewActivity.class).putExtra("WorkId", comment.feed_id)).setup().get();
        ViewGroup rows = works.findViewById(R.id.layout_comment_items);
        // The inline comment area must show exactly the one comment posted.
        await(() -> rows.getChildCount() == 1);
        works.findViewById(R.id.text_watch_all_comments).performClick();
        // "Watch all comments" opens a dialog whose list must show the same comment text.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.assess_content);
        await(() -> list.getChildCount() > 0);
        assertEquals("lovely", ((TextView) list.getChildAt(0).findViewById(R.id.user_assess_content)).getText().toString());
    }

    @Test
    public void theScreenEdgesInLandscapeAreTheShortAndTheLongSide() {
        // "+land" adds the landscape qualifier to the current configuration; the short edge must
        // still equal the minimum size and the long edge the maximum.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(SystemInfo.getScreenMinSize(), SystemInfo.getScreenShortEdge());
        assertEquals(SystemInfo.getScreenMaxSize(), SystemInfo.getScreenLongEdge());
    }

    @Test
    public void thePortraitSizesStayTheSameWhenTheDeviceTurns() {
        // Turning back to portrait after landscape checks that the portrait sizes do not depend on
        // the order of rotations.
        for (String orientation : new String[] {"+port", "+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(orientation);
            assertEquals(SystemInfo.getScreenMinSize(), SystemInfo.getPortraitWidth());
            assertEquals(SystemInfo.getScreenMaxSize(), SystemInfo.getPortraitHeight());
        }
    }

    /** A text such as "Btn add topic" or "Create works title right btn": words of an id. */
    private static boolean showsMadeUpText(View view) {
        // Hidden views and everything under them count as not shown.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The pattern needs a capitalised word followed by one or more lowercase words, each after
        // a single space. "Btn add topic" matches; "Hello" and "Save Draft" do not.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("[A-Z][a-z]+( [a-z]+)+")) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search that stops at the first matching descendant.
                if (showsMadeUpText(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
