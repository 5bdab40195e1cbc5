/*
 * Reports page visibility to the host's CmShowUnityPlayer. Each change of the visibility hint
 * sends PageViewAppear or PageViewDisappear, and onDestroy also sends PageViewDisappear, all keyed
 * by getPageKey.
 */
package com.tencent.kapu.fragment;

/***
 * 给后续的fragment提供重要的方法
 */
public class BaseUnityFragment extends BaseFragment {

    public String pageId;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getHostUnityPlayer() == null) {
            return ;
        }

        if (isVisibleToUser) {
            getHostUnityPlayer().notifyPageState("PageViewAppear", getPageKey());
        } else {
            getHostUnityPlayer().notifyPageState("PageViewDisappear", getPageKey());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getHostUnityPlayer() != null) {
            // Sent in onDestroy() regardless of current visibility, so Unity may receive a second
            // disappear.
            getHostUnityPlayer().notifyPageState("PageViewDisappear", getPageKey());
        }
    }

    public String getPageKey() {
        // Joins the instance hashCode with pageId: hashCode 1234 and pageId "home" give
        // "1234home", and a null pageId gives "1234null".
        return hashCode() + pageId;
    }
}
