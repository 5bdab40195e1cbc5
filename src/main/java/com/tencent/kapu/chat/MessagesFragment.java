/*
 * Lists the user's one-to-one chat sessions in a RecyclerView. A session list logic, filtered to
 * C2C sessions, owns the data and the adapter reads from it. The logic reports insertions,
 * removals and changes through this fragment's HMSListUpdateCallback methods, which pass the same
 * ranges on to the adapter. The logic is disposed when the fragment is destroyed.
 */
package com.tencent.kapu.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.hms.HMSCore;
import com.tencent.hms.HMSListUpdateCallback;
import com.tencent.hms.HmsManager;
import com.tencent.hms.session.HMSSession;
import com.tencent.hms.session.HMSSessionListLogic;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.session.SessionListAdapter;
import com.tencent.kapu.fragment.BaseFragment;

import kotlin.jvm.functions.Function1;

/**
 * The message page: the user's private chat sessions, newest first, each with its unread count; a
 * swipe on a row offers delete and mark-read.
 */
public class MessagesFragment extends BaseFragment implements HMSListUpdateCallback {
    private HMSSessionListLogic sessionLogic;
    private SessionListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_messages, container, false);
        RecyclerView list = root.findViewById(R.id.session_list_rv);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        HMSCore core = HmsManager.getInstance().getHmsCore();
        // Without an HMS core no logic or adapter is made and the list stays empty; the update
        // callback is only registered inside this branch.
        if (core != null) {
            sessionLogic = core.createSessionListLogic(new Function1<HMSSession, Boolean>() {
                @Override
                public Boolean invoke(HMSSession session) {
                    // The filter keeps only C2C sessions, so chat rooms and other session types
                    // never reach the list.
                    return session.getType() == HMSSession.Type.C2C;
                }
            });
            sessionLogic.setUpdateCallback(this);
            adapter = new SessionListAdapter(sessionLogic, getContext());
            list.setAdapter(adapter);
        }
        return root;
    }

    @Override
    public void onInserted(int position, int count) {
        // Position and count come straight from the logic, so the adapter's rows must be indexed
        // the same way as the logic's list.
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onChanged(int position, int count) {
        adapter.notifyItemRangeChanged(position, count);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sessionLogic != null) {
            // The callback is cleared before dispose so no late update reaches the adapter of a
            // destroyed fragment.
            sessionLogic.setUpdateCallback(null);
            sessionLogic.dispose();
        }
    }
}
