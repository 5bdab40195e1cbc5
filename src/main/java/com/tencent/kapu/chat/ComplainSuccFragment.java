/*
 * Shows the page that follows a successful report, opened by ComplainFragment through
 * CmShowActivity. It inflates fragment_complain_suc, hands the view_notch view to NotchUtils, and
 * makes the OK button call registerToActivity(). ComplainFragment's back button and success path
 * make that same call. The remaining lifecycle overrides only wrap the superclass calls in QAPM
 * instrumentation.
 */
package com.tencent.kapu.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.fragment.BaseFragment;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.util.NotchUtils;

@QAPMInstrumented
public class ComplainSuccFragment extends BaseFragment {

    private TextView okView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.tencent.kapu.chat.ComplainSuccFragment");
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent and stored in the inherited rootView, which onViewCreated
        // then searches for the OK button.
        rootView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_complain_suc, null);

        ViewGroup root = rootView;
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container,
                "com.tencent.kapu.chat.ComplainSuccFragment");
        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes the view_notch view to NotchUtils together with the activity, as ComplainFragment
        // does.
        NotchUtils.adaptNotch(getContext(), getActivity(), view.findViewById(R.id.view_notch));
        okView = (TextView) rootView.findViewById(R.id.tv_ok);

        // OK leaves the page through registerToActivity(), the same exit the report page's back
        // button uses.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                registerToActivity();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * As in ComplainFragment, these lifecycle overrides wrap the superclass call in QAPM begin/end
     * calls and do nothing else in this class.
     */
    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.tencent.kapu.chat.ComplainSuccFragment");
        super.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.chat.ComplainSuccFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // startTracingInFragment runs before super.onCreate so that call falls inside the traced
        // span.
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.chat.ComplainSuccFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.chat.ComplainSuccFragment");
    }
}
