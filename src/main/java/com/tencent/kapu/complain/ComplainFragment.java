/*
 * Acts as a retained fragment that relays complaint requests to ComplainActivity and sends each
 * result back to the caller that asked for it. startComplain gives each request its own request
 * code, stores it in pendingRequests, and starts the activity for a result. onActivityResult looks
 * the code up, removes the entry and calls its callback once. Keeping the instance across
 * configuration changes keeps the pending map alive while the complaint activity is open.
 */
package com.tencent.kapu.complain;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.tencent.kapu.activity.ComplainActivity;
import com.tencent.kapu.function.ValueConsumer;

/**
 * 举报界面
 */
public class ComplainFragment extends Fragment {

    /**
     * Request codes start at 100 and grow by one per request, so, for example, the third request
     * gets code 102.
     */
    private int nextRequestCode = 100;
    /**
     * Access is guarded by synchronizing on the array itself; keys are request codes.
     */
    private SparseArray<PendingRequest> pendingRequests = new SparseArray<>();

    class PendingRequest {
        int requestCode;
        String uid;
        String source;
        IComplainRequest request;
        ValueConsumer<ComplainReply> callback;
    }

    public ComplainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so pendingRequests, alive across activity recreation while a
        // result is still outstanding.
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ValueConsumer<ComplainReply> callback;
        synchronized (pendingRequests) {
            // Result codes with no pending entry, such as ones already delivered, are ignored.
            if (pendingRequests.get(requestCode) == null) {
                return;
            }
            callback = pendingRequests.get(requestCode).callback;
            pendingRequests.remove(requestCode);
        }
        // The callback runs outside the lock. A missing result Intent is reported as FAILURE;
        // otherwise the reply is read from the Intent.
        if (callback != null) {
            callback.accept(data != null ? ComplainReply.fromIntent(data) : ComplainReply.FAILURE);
        }
    }

    void startComplain(String uid, String source, IComplainRequest req, ValueConsumer<ComplainReply> callback) {
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.uid = uid;
        pendingRequest.source = source;
        pendingRequest.request = req;
        pendingRequest.callback = callback;
        synchronized (pendingRequests) {
            // The code is taken and the entry registered under the same lock, so two concurrent
            // callers never share a code.
            pendingRequest.requestCode = nextRequestCode++;
            pendingRequests.put(pendingRequest.requestCode, pendingRequest);
        }
        Intent intent = ComplainActivity.createIntent(getContext(), uid, source, req);
        startActivityForResult(intent, pendingRequest.requestCode);
    }
}
