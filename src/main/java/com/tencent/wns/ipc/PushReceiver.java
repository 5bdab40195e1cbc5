/*
 * Broadcast receiver base that forwards each received intent to PushUtil.handlePushIntent, with
 * itself as the listener. The work is posted to ThreadHelper's handler, so it runs later on that
 * handler and not inside onReceive.
 */
package com.tencent.wns.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.base.os.ThreadHelper;

public abstract class PushReceiver extends BroadcastReceiver implements PushListener {

    @Override
    public final void onReceive(Context context, final Intent intent) {
        ThreadHelper.getHandler().post(new Runnable() {

            @Override
            public void run() {
                PushUtil.handlePushIntent(PushReceiver.this, intent);
            }
        });
    }

    /**
     * A refresh does nothing unless a subclass overrides this.
     */
    @Override
    public void onRefresh() {
    }
}
