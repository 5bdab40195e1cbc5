package com.tencent.kapu.fragment;

/***
 * 给后续的fragment提供重要的方法
 */
public class BaseUnityFragment extends BaseFragment {

    public String pageId;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Without a UnityHost activity, no page state is sent.
        if (getUnityPlayer2() == null) {
            return ;
        }

        if (isVisibleToUser) {
            getUnityPlayer2().notifyPageState("PageViewAppear", getPageKey());
        } else {
            getUnityPlayer2().notifyPageState("PageViewDisappear", getPageKey());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getUnityPlayer2() != null) {
            // Sent in C() regardless of current visibility, so Unity may receive a second
            // disappear.
            getUnityPlayer2().notifyPageState("PageViewDisappear", getPageKey());
        }
    }

    public String getPageKey() {
        // A null pageId yields a key like "12345null".
        return hashCode() + pageId;
    }
}
