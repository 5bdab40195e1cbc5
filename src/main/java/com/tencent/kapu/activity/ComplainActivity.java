/*
 * Shows the list of reasons for reporting the target named by the "source" extra, and forwards the
 * tapped reason over a binder interface that the caller supplied. createIntent packs that
 * interface into the intent, and onCreate unpacks it and fills the list. A tap calls send, which
 * makes one remote call and waits on a ResultReceiver. The reply callback shows a toast, returns
 * the reply through setResult and closes the screen.
 */
package com.tencent.kapu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.complain.ComplainReply;
import com.tencent.kapu.complain.IComplainRequest;
import com.tencent.kapu.view.ToastHelper;

/**
 * Lists the reasons of a tip-off. The chosen reason (its 1-based position and its text) goes to the
 * caller's request, and the answer comes back as a ComplainReply whose extra is that position.
 */
public class ComplainActivity extends BaseActivity {

    /**
     * The binder is wrapped in a nested Bundle because Intent extras have no setter for an
     * IBinder, while Bundle.putBinder does; onCreate reads it back under the same two "request"
     * keys.
     */
    public static Intent createIntent(Context context, String uid, String source, IComplainRequest request) {
        Intent intent = new Intent(context, ComplainActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("source", source);
        Bundle binder = new Bundle();
        binder.putBinder("request", request.asBinder());
        intent.putExtra("request", binder);
        return intent;
    }

    private IComplainRequest request;
    private boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        Bundle binder = getIntent().getBundleExtra("request");
        // Without the nested bundle, request stays null and send ignores every tap.
        request = binder != null ? IComplainRequest.Stub.asInterface(binder.getBinder("request")) : null;
        ((TextView) findViewById(R.id.complain_target)).setText(getIntent().getStringExtra("source"));
        findViewById(R.id.complain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String[] reasons = getResources().getStringArray(R.array.complain_reasons);
        ListView list = findViewById(R.id.complain_reasons);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, reasons));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions start at 0, so the first reason is sent as 1.
                send(position + 1, reasons[position]);
            }
        });
    }

    private void send(final int reason, final String reasonText) {
        // sent blocks a second tap while a call is in flight or already done, so only one report
        // goes out.
        if (request == null || sent) {
            return;
        }
        sent = true;
        try {
            // The receiver's handler runs on the main looper, so onReceiveResult runs on the UI
            // thread, where the toast, setResult and finish are allowed.
            request.sendRequest(reason, reasonText, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Result code 0 counts as success and any other value as failure; the caller
                    // always gets RESULT_OK and reads the outcome from the reply.
                    ComplainReply reply = new ComplainReply(resultCode == 0 ? ComplainReply.SUCCESS.code
                            : ComplainReply.FAILURE.code, reason, reasonText);
                    ToastHelper.makeTextResource(ComplainActivity.this, resultCode == 0 ? 2 : 1,
                            resultCode == 0 ? R.string.complain_success : R.string.complain_failed, 0).showToast();
                    Intent data = new Intent();
                    reply.writeToIntent(data);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        } catch (RemoteException e) {
            Logger.exception(TAG, 1, e);
            // sent is cleared so the user can tap again after a failed call; the screen stays open
            // and shows no toast.
            sent = false;
        }
    }
}
