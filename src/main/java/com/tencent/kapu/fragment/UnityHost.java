/*
 * Declares what a host provides around a CmShowUnityPlayer: creating it inside a parent layout,
 * managing a container and fragments, and controlling suspension, muting and release.
 */
package com.tencent.kapu.fragment;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.tencent.kapu.view.CmShowUnityPlayer;

public interface UnityHost {

    CmShowUnityPlayer createUnityPlayer(FrameLayout parent);

    void attachContainer(ViewGroup container);

    void addFragment(Fragment fragment);

    void showFragment(Fragment fragment, boolean show);

    void setSuspended(boolean suspended);

    void setMuted(boolean muted);

    void release();

    CmShowUnityPlayer getUnityPlayer();
}
