/*
 * Shows the live room inside a Unity-backed fragment. It inflates the live layout, and once the
 * view exists it builds a scene controller and a room controller on the same root view. It starts
 * the room controller and registers it as the scene controller's danmaku listener. Later lifecycle
 * callbacks and visibility changes are forwarded to the room controller, while
 * performance-monitoring session calls bracket the create, start and resume steps.
 */
package com.tencent.kapu.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.kapu.R;
import com.tencent.kapu.fragment.BaseUnityFragment;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

@QAPMInstrumented
public class LiveFragment extends BaseUnityFragment
{
    private LiveSceneController helper;
    private LiveRoomController presenter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.live.LiveFragment");
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // The layout is inflated with a null parent, so the root's layout params are not resolved
        // against the container; the result is stored in the inherited rootView that onViewCreated
        // hands to both controllers.
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.fragment_live, null);
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), viewGroup, "com.tencent.kapu.live.LiveFragment");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // The scene controller must exist before the room controller, because the room controller
        // receives it as a constructor argument.
        this.helper = new LiveSceneController(this, rootView);
        this.presenter = new LiveRoomController(getActivity(), this.context, rootView, getArguments(), this.helper);
        this.presenter.start4();
        // 设置弹幕监听器
        this.helper.setDanmakuListener(this.presenter);
    }

    @Override
    public void onResume()
    {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.live.LiveFragment");
        super.onResume();
        this.presenter.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.live.LiveFragment");
    }

    @Override
    public void onPause()
    {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), getUserVisibleHint());
        super.onPause();
        this.presenter.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        // setUserVisibleHint can be called before onViewCreated has built the presenter, so
        // visibility changes that early are ignored rather than forwarded.
        if (this.presenter == null)
        {
            return;
        }
        // Becoming visible maps to the presenter's resume and becoming hidden maps to its pause,
        // the same calls made from onResume and onPause.
        if (visible)
        {
            this.presenter.onResume();
            return;
        }
        this.presenter.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The presenter is destroyed before the scene controller detaches; both fields are only
        // assigned in onViewCreated.
        this.presenter.onDestroy();
        this.helper.onDetach();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The presenter is stopped when the view goes away, which the framework does before
        // onDestroy calls its onDestroy.
        this.presenter.onStop();
    }

    /**
     * Exposes the base class's host Unity player to code that holds this fragment.
     */
    public CmShowUnityPlayer getUnityPlayer()
    {
        return super.getHostUnityPlayer();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart()
    {
        QAPMFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.live.LiveFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.live.LiveFragment");
    }
}
