/*
 * These tests cover three ways the app is driven from outside: a push broadcast, a
 * notification-click broadcast and a pay request. Each test then waits with ShellAccountTest's
 * await until the effect shows up, either in the badge count, in the activities the app started or
 * in the pay callback's result. The push and click broadcasts are sent with setPackage so that
 * they reach only the app's own receivers. The pay test first installs a logged-in ticket through
 * AccountManager and then needs a running Activity for KapuPayHelper.
 */
package com.tencent.kapu;

import static com.tencent.kapu.ShellAccountTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tencent.badge.AppEnv;
import com.tencent.badge.BadgeCountSetter;
import com.tencent.kapu.data.db.TicketInfo;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.RedPointManager;
import com.tencent.kapu.pay.KapuPayHelper;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.util.TextCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import push.PushProto.AppIconReddotResponse;
import push.PushProto.PushMessage;

/** Push messages, notification clicks and payments, as the push vendor and the pay page start them. */
@RunWith(RobolectricTestRunner.class)
public class ShellPushPayTest {

    /**
     * All three tests use this one Robolectric application to send broadcasts and to inspect,
     * through its shadow, what the app broadcasts and starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushedRedDotCountReachesTheAppIconBadge() throws Exception {
        // This call is made only for its side effect. The RedPointManager instance exists before
        // the push is broadcast, so the count has a live manager to reach.
        RedPointManager.getInstance();
        // The data field holds the serialized bytes of an AppIconReddotResponse with count 7, and
        // the cmd string selects how the push is handled.
        PushMessage push = PushMessage.newBuilder().setCmd("cmshowar_cmd.app_icon_reddot")
                .setData(AppIconReddotResponse.newBuilder().setCount(7).build().toByteString()).build();
        // The whole PushMessage is serialized and then text-encoded with TextCodec flag 0 into
        // custom_content, in the form the push receiver reads.
        app.sendBroadcast(new Intent("com.tencent.android.xg.vip.action.PUSH_MESSAGE")
                .setPackage(app.getPackageName())
                .putExtra("custom_content", TextCodec.encodeToString(push.toByteArray(), 0)));

        // Both ends of the path are checked: BadgeCountSetter's stored count here, and the badge
        // broadcast that leaves the app below.
        await(() -> BadgeCountSetter.getCount() == 7);
        // The test passes only if some sent broadcast has action ACTION_BADGE and badge_count 7.
        // The extra's default of 0 keeps a broadcast without the extra from matching.
        await(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (AppEnv.ACTION_BADGE.equals(sent.getAction()) && sent.getIntExtra("badge_count", 0) == 7) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aNotificationClickOpensItsScheme() throws Exception {
        // This FEEDBACK broadcast carries the notification's custom_content JSON. Its openScheme
        // is the deep link that the click should open.
        app.sendBroadcast(new Intent("com.tencent.android.xg.vip.action.FEEDBACK")
                .setPackage(app.getPackageName())
                .putExtra("activity", "message_board")
                .putExtra("custom_content", "{\"openScheme\":\"cmshowidol://ui_openPage?pageName=message\"}"));

        // A one-element array lets the lambda store the intent, because a local variable captured
        // by a lambda must be effectively final.
        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so it is kept here
        // for the asserts below.
        await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals(Uri.parse("cmshowidol://ui_openPage?pageName=message"), opened[0].getData());
        // The intent must be limited to the app's own package, so the scheme resolves inside the
        // app and not in another one.
        assertEquals(app.getPackageName(), opened[0].getPackage());
    }

    @Test
    public void aPaymentIsAnsweredAsNotPaid() throws Exception {
        // A QQ ticket with uid, token and openid is stored before the pay call, so the helper sees
        // a logged-in account.
        TicketInfo ticket = new TicketInfo();
        ticket.uid = "60001";
        ticket.token = "token-60001";
        ticket.login_type = TicketInfo.ACCOUNT_TYPE_QQ;
        ticket.openid = "openid-60001";
        AccountManager.getInstance().setTicketInfo(ticket);
        // setup() runs the activity through create, start and resume, so the pay helper gets an
        // activity that is already showing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final List<Integer> results = new ArrayList<>();
        // The pay JSON asks for type 1, unit coin, goods g1, and a count of 6 given as a string.
        KapuPayHelper.handlePayJson("{\"type\":1,\"unit\":\"coin\",\"goodsId\":\"g1\",\"goodsNum\":\"6\"}", activity,
                new IAPMidasPayCallBack() {
                    @Override
                    public void MidasPayCallBack(APMidasResponse response) {
                        results.add(response.resultCode);
                    }

                    @Override
                    public void MidasPayNeedLogin() {
                        // A login request is recorded as 3, so it fails the assert below as a
                        // wrong code instead of leaving the list empty.
                        results.add(3);
                    }
                });

        // The test waits for whichever callback comes first. Only the first result is checked.
        await(() -> !results.isEmpty());
        // The payment must come back as PAYRESULT_ERROR, meaning it was answered but not paid.
        assertEquals(Integer.valueOf(APMidasResponse.PAYRESULT_ERROR), results.get(0));
    }
}
