/*
 * Base fragment that brackets its create, create-view, start and resume steps with QAPM tracing
 * calls and logs each lifecycle step under its runtime class name. It copies the hosting
 * activity's Intent into the intent field in onCreateView and again in onActivityCreated. After
 * the activity is created, it styles the content view: rootView if a subclass set it, otherwise
 * getView(). Unless keepBackground is set, it gives that view a 1x1 bitmap background, and it
 * always makes the view clickable. Subclasses share the closed and keepBackground flags through
 * public setters, and onDestroy removes the instance from CmShowActivity.bitmapCache.
 */
package com.tencent.kapu.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

@QAPMInstrumented
public class CmFragment extends Fragment {
 
    /**
     * Taken from the runtime class, so a subclass named, say, FooFragment logs as "FooFragment"
     * and not "CmFragment".
     */
    public final String tag = getClass().getSimpleName();

    /**
     * Changed only by markClosed or setClosed and read back through isClosed; nothing in this
     * class resets it on its own.
     */
    protected boolean closed;

    /**
     * Stays null if no activity was attached both when the view was created and when the activity
     * was created.
     */
    protected Intent intent;

    /**
     * Never assigned here; a subclass sets it, and onActivityCreated then styles it in preference
     * to getView().
     */
    protected ViewGroup rootView;

    /**
     * When true, onActivityCreated leaves the content view's background untouched but still makes
     * it clickable.
     */
    protected boolean keepBackground;

    public ViewGroup getRootView() {
        return rootView;
    }

    // onCreate，带QAPM埋点
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end marker follows it, so the measured
        // interval includes the framework's own create work.
        QAPMTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.tencent.kapu.fragment.CmFragment");
        Logger.log(tag, 1, "[onCreateView] this=" + this);
        View contentFragment = super.onCreateView(inflater, container, savedInstanceState);
        // Captures the activity Intent here, so a subclass that calls this method first can read
        // intent while building its own view.
        if (getActivity() != null) {
            intent = getActivity().getIntent();
        }
        QAPMFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), container,"com.tencent.kapu.fragment.CmFragment");
        return contentFragment;
    }

    // onActivityCreated：设置背景并拦截点击
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        if (getActivity() != null) {
            // Read again so that intent is filled even if no activity was attached when
            // onCreateView ran.
            intent = getActivity().getIntent();
        }

        // Prefers rootView when a subclass has set it, otherwise uses getView(); with neither, no
        // background or click handling is applied.
        View contentView = rootView != null ? rootView : getView();
        
        if (contentView != null) {
            if (!keepBackground) {
                Drawable background = contentView.getBackground();
                
                // A missing background becomes a 1x1 bitmap of R.color.color_bg, and a plain
                // ColorDrawable becomes a 1x1 bitmap of its own color. Any other drawable, such as
                // an existing bitmap or shape, is kept as is.
                if (background == null) {
                    contentView.setBackgroundDrawable(new BitmapDrawable(ProfileNavigator.createColorBitmap(getResources().getColor(R.color.color_bg), 1, 1)));
                } else if (background instanceof ColorDrawable) {
                    int color = ((ColorDrawable) background).getColor();
                    contentView.setBackgroundDrawable(new BitmapDrawable(ProfileNavigator.createColorBitmap(color, 1, 1)));
                }
            }
            
            // Runs even when keepBackground is true, because a clickable view consumes taps itself
            // and they do not fall through to views stacked behind this fragment.
            contentView.setClickable(true);
        }

        Logger.log(tag, 1, "[onActivityCreated] this=" + this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log(tag, 1, "[onViewCreated] this=" + this);
    }

    // onResume，带QAPM埋点
    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.fragment.CmFragment");
        super.onResume();
        Logger.log(tag, 1, "[onResume] this=" + this);
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.fragment.CmFragment");
    }

    // onPause，带QAPM埋点
    @Override
    public void onPause() {
        // Pause is reported before super.onPause, with isHidden() telling the session whether the
        // fragment was hidden at that moment.
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
        Logger.log(tag, 1, "[onPause] this=" + this);
    }

    // onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from the activity-wide bitmapCache so the cache does not keep the
        // destroyed instance.
        CmShowActivity.bitmapCache.remove(this);

        Logger.log(tag, 1, "[onDestroy] this=" + this);
    }

    // onStop
    @Override
    public void onStop() {
        super.onStop();

        // Falls back to the simple class name when getTag() is empty.
        Logger.log(TextUtils.isEmpty(getTag()) ? this.getClass().getSimpleName() : getTag(),
                1 , "onStop");
    }

    /**
     * The page became visible to the user (true) or hidden (false), for example when its tab is
     * selected or left.
     */
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        // The base version only stores the flag through setUserVisibleHint, so getUserVisibleHint
        // reflects the most recent call.
        setUserVisibleHint(isVisibleToUser);
    }

    public boolean isBackAllowed() {
        boolean result;
        // With getContext() null, back is always allowed; otherwise the answer comes from isRemoving().
        if (getContext() == null) {
            result = true;
        } else {
            result = super.isRemoving();
        }
        return result;
    }

    public void setKeepBackground(boolean keepBackground) {
        this.keepBackground = keepBackground;
    }

    public void markClosed() {
        closed = true;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * By default this declines every touch event by returning false; a subclass overrides it to
     * claim events.
     */
    public boolean interceptTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    // onStart，带QAPM埋点
    @Override
    public void onStart() {
        // Start is reported before and after super.onStart, bracketing the framework's start work
        // as onCreate and onResume do.
        QAPMFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.tencent.kapu.fragment.CmFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.tencent.kapu.fragment.CmFragment");
    }

}
