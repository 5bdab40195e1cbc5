/*
 * Starts a complaint flow for a host activity or fragment. Callers set the uid and source through
 * chained setters, then call sendRequest. sendRequest asks the subclass for a Binder request
 * object and hands everything to a headless ComplainFragment, which is found by tag or added the
 * first time it is needed. The reply comes back through the given callback.
 */
package com.tencent.kapu.complain;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tencent.kapu.function.ResultSupplier;
import com.tencent.kapu.function.ValueConsumer;

/**
 * 发起举报的辅助类
 */
public abstract class ComplainRequester {
    /**
     * Resolves the helper fragment lazily, so no fragment transaction happens until the first
     * sendRequest.
     */
    private final ResultSupplier<ComplainFragment> fragmentHolder;
    private String uid;
    private String source;

    /**
     * An activity host uses its support fragment manager, and a fragment host uses its child
     * fragment manager, so the helper is tied to that host's lifecycle.
     */
    public ComplainRequester(FragmentActivity activity) {
        fragmentHolder = getFragment(activity.getSupportFragmentManager());
    }

    public ComplainRequester(Fragment fragment) {
        fragmentHolder = getFragment(fragment.getChildFragmentManager());
    }

    protected String getUid() {
        return uid;
    }

    private ResultSupplier<ComplainFragment> getFragment(final FragmentManager fragmentManager) {
        return new ResultSupplier<ComplainFragment>() {
            private ComplainFragment fragment;

            @Override
            public ComplainFragment get() {
                // After the first lookup the fragment is cached and the fragment manager is not
                // queried again.
                if (fragment == null) {
                    fragment = obtainFragment(fragmentManager);
                }
                return fragment;
            }
        };
    }

    private ComplainFragment obtainFragment(FragmentManager fragmentManager) {
        // Reuses a helper already attached under the tag, such as one retained across recreation,
        // instead of adding a second one.
        ComplainFragment fragment = (ComplainFragment) fragmentManager.findFragmentByTag("ComplainRequest");
        if (fragment == null) {
            fragment = new ComplainFragment();
            // commitNow attaches the fragment synchronously, so startComplain can call
            // startActivityForResult on it right away.
            fragmentManager.beginTransaction().add(fragment, "ComplainRequest").commitNow();
        }
        return fragment;
    }

    public ComplainRequester setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public ComplainRequester setSource(String source) {
        this.source = source;
        return this;
    }

    public void sendRequest(ValueConsumer<ComplainReply> callback) {
        IComplainRequest.Stub stub = createRequest();
        if (stub == null) {
            // A null request is rejected before any fragment is created or any activity is
            // started.
            throw new NullPointerException("createRequest() must return a non-null value!");
        }
        // Uses whatever uid and source are set at call time; either one is null if its setter was
        // never called.
        fragmentHolder.get().startComplain(uid, source, stub, callback);
    }

    protected abstract IComplainRequest.Stub createRequest();
}
