/*
 * Opens a page with one user's moods, either from the observer that registerEntranceListener
 * installs or by calling open directly. open puts the uid in an intent for CmShowActivity, marks
 * it to show this fragment and hands it to the app's page opener. onViewCreated reads that uid
 * back from the hosting activity's intent and adds a mood feed for it. The observer is a single
 * static instance, so registering again does nothing.
 */
package com.tencent.kapu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.BaseApplication;
import com.tencent.event.FollowStateManager;
import com.tencent.event.handler.NativeObserver;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;

import org.json.JSONObject;

/**
 * One user's moods as a page of its own. A click on the mood board under an avatar (the
 * "UnderEntranceClick" event with entrance "MoodBoard") opens it for that user.
 */
public class MoodSingleFragment extends BaseFragment {

    /**
     * Set once; being non-null marks the listener as registered.
     */
    private static NativeObserver entranceObserver;

    /**
     * Synchronized so two callers cannot both see null and register two observers.
     */
    public static synchronized void registerEntranceListener() {
        if (entranceObserver != null) {
            return;
        }
        entranceObserver = new NativeObserver(new NativeObserver.Listener() {
            @Override
            public void onEvent(String eventName, JSONObject data) {
                // Null data, an entrance other than MoodBoard or an empty uid opens nothing.
                String uid = data != null ? data.optString("uid") : null;
                if ("MoodBoard".equals(data != null ? data.optString("entrance") : null) && !TextUtils.isEmpty(uid)) {
                    open(BaseApplication.getContext(), uid);
                }
            }
        });
        entranceObserver.addEventName("UnderEntranceClick");
        FollowStateManager.getInstance().addObserver(entranceObserver);
    }

    public static void open(Context context, String uid) {
        Intent intent = new Intent(context, CmShowActivity.class);
        intent.putExtra("uid", uid);
        // Starting an activity from a context that is not an Activity needs a new task, as with
        // the application context the observer passes.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Marks the intent so the opened activity shows MoodSingleFragment for this uid.
        CmShowFragmentInfo.putFragmentInfo(intent, MoodSingleFragment.class, false, null, uid);
        KapuApp.getAppRuntime().getCmShowFragment().openPage(intent, context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mood_single, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.mood_single_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // After the activity is recreated the child manager restores the feed itself, so one is
        // added only when the container is empty.
        if (getChildFragmentManager().findFragmentById(R.id.mood_single_container) == null) {
            // The uid comes from the hosting activity's intent, as open set it.
            String uid = getActivity().getIntent().getStringExtra("uid");
            getChildFragmentManager().beginTransaction().add(R.id.mood_single_container,
                    new MoodFeedsFragment.FragmentBuilder(uid).setAutoLoad(true)
                            .setFeedSource("moodBoard").setFeedTag("moodSinglePage").build()).commit();
        }
    }
}
