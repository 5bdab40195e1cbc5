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

/**
 * Confirmation page started after a complaint request succeeds; its only action is the OK button.
 */
@QAPMInstrumented
public class ComplainSuccFragment extends BaseFragment {

    private TextView okView;


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.tencent.kapu.chat.ComplainSuccFragment");
        super.a(inflater, container, savedInstanceState);

        // Inflated without a parent, so the layout_ attributes of the XML root are not applied
        // against container.
        rootView = (ViewGroup) LayoutInflater.from(l())
                .inflate(R.layout.fragment_complain_suc, null);

        ViewGroup root = rootView;
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container,
                "com.tencent.kapu.chat.ComplainSuccFragment");
        return root;
    }


    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        NotchUtils.adaptNotch(l(), n(), view.findViewById(R.id.view_notch));
        okView = (TextView) rootView.findViewById(R.id.tv_ok);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // OK goes through registerToActivity, the same path as the back button on the
                // complaint form.
                registerToActivity();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void A() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.tencent.kapu.chat.ComplainSuccFragment");
        super.A();
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.chat.ComplainSuccFragment");
    }

    @Override
    public void B() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), v());
        super.B();
    }

    @Override
    public void b(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.b(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void e() {
        QAPMFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.chat.ComplainSuccFragment");
        super.e();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.chat.ComplainSuccFragment");
    }
}
