/*
 * Builds one bottom-navigation tab: a subclass supplies a TabConfig, a fragment factory, a group
 * and a page type, and the base class inflates the tab view, drives its Lottie icon and title
 * colour, and shows or hides the tab's fragment through a TabHost. Calls must come in order: the
 * constructor reads and validates the config, attach(host) inflates and adds the view,
 * initFragment creates the fragment, and only then may onSelected or onDeselected run, since both
 * use the fragment and host without checks. The fragment is handed to the host lazily, once, on
 * the first selection change.
 */
package com.tencent.kapu.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.kapu.R;
import com.tencent.kapu.fragment.CmFragment;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import java.util.Arrays;
import java.util.List;

@QAPMInstrumented
public abstract class BaseTab<T extends CmFragment> implements View.OnClickListener {

    /**
     * Read once in the constructor via getConfig, which runs before subclass instance fields are
     * initialized and so must not depend on them; every shown subclass returns a static constant.
     */
    private final TabConfig config;

    private TabHost host;
    private View tabView;
    private View redDot;
    private LottieAnimationView icon;
    private TextView titleView;
    private T fragment;
    /**
     * Set once the fragment has been added to the host, so addFragment and onFragmentAttached run
     * at most once per tab.
     */
    private boolean initialized;

    public final void attach(TabHost host) {
        this.host = host;
        // Inflated against the container for its layout params but with attachToRoot false; the
        // explicit addView below is what adds it, after the child views are bound and set up.
        this.tabView = LayoutInflater.from(host.getHostContext()).inflate(R.layout.main_tab_item, host.getTabContainer(),
                false);
        this.tabView.setOnClickListener(this);
        redDot = tabView.findViewById(R.id.btn_red_dot);
        // The red dot starts hidden; subclasses reach it through getRedDot.
        redDot.setVisibility(View.GONE);
        icon = (LottieAnimationView) tabView.findViewById(R.id.icon);
        titleView = (TextView) tabView.findViewById(R.id.tv_title);

        titleView.setText(config.title);
        icon.setAnimation(config.animationPath);
        // Frame 0 is the idle look of the icon; onSelected plays the animation and onDeselected
        // returns here.
        icon.setFrame(0);

        host.getTabContainer().addView(tabView);

        // The hook runs last, after the view is in the container, so overrides can rely on getHost
        // and the bound views.
        onHostAttached(host);
    }

    public BaseTab() {
        config = getConfig();
        // validate throws IllegalArgumentException for a bad config, so a broken tab fails at
        // construction.
        config.validate();
    }

    /**
     * Must run before the first onSelected or onDeselected; the fragment is only created here, not
     * yet added to the host.
     */
    public void initFragment(Bundle savedInstanceState, String tag) {
        fragment = createFragment(savedInstanceState, tag);
    }

    public TabHost getHost() {
        return host;
    }

    public T getFragment() {
        return fragment;
    }

    protected View getRedDot() {
        return redDot;
    }

    public View getTabView() {
        return tabView;
    }

    public LottieAnimationView getIcon() {
        return icon;
    }

    @Override
    public void onClick(final View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);

        // The tab does not change its own state; the host decides and calls onSelected or
        // onDeselected.
        host.onTabClicked(this);

        QAPMActionInstrumentation.onClickEventExit();
    }

    public void onSelected() {
        icon.cancelAnimation();
        icon.playAnimation();
        titleView.setTextColor(host.getHostContext().getResources().getColor(R.color.btn_select_photo));
        // The fragment must be added to the host before it can be shown, so initialization
        // precedes showFragment.
        ensureInitialized();
        fragment.onUserVisibleChanged(true);
        host.showFragment(fragment);
    }

    public void onDeselected() {
        icon.cancelAnimation();
        icon.setFrame(0);
        titleView.setTextColor(host.getHostContext().getResources().getColor(R.color.main_tab_unselected));
        // Deselection also initializes, so a never-selected tab still gets its fragment added to
        // the host and then hidden at once.
        ensureInitialized();
        fragment.onUserVisibleChanged(false);
        host.hideFragment(fragment);
    }

    public void showTab() {
        tabView.setVisibility(View.VISIBLE);
    }

    public void hideTab() {
        tabView.setVisibility(View.GONE);
    }

    public boolean isTabVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return tabView.getVisibility() == View.VISIBLE;
    }

    public int getType() {
        return config.type;
    }

    public boolean matchesTag(String tag) {
        return config.matchesTag(tag);
    }

    public void setTabEnabled(boolean enabled) {
        tabView.setEnabled(enabled);
    }

    /**
     * Called on every selection change but acts only on the first; onFragmentAttached receives a
     * fragment already passed to addFragment.
     */
    private void ensureInitialized() {
        if (!initialized) {
            host.addFragment(fragment);
            onFragmentAttached(fragment);
            initialized = true;
        }
    }

    protected void onHostAttached(TabHost host) {

    }

    protected void onFragmentAttached(T fragment) {

    }

    public abstract int getGroup();

    protected abstract T createFragment(Bundle savedInstanceState, String tag);

    public abstract TabConfig getConfig();

    public abstract int getPageType();

    /**
     * False by default; FindTab overrides it based on its fragment's state.
     */
    public boolean canSwitchAway() {
        return false;
    }

    /**
     * False by default; HomeTab always returns true and FindTab answers from its fragment.
     */
    public boolean blocksNavigation() {
        return false;
    }

    public interface TabSwitchListener {

        void onTabSwitched(BaseTab tab);

    }

    /**
     * Immutable tab description: numeric type, the tags that select the tab, its title and the
     * Lottie asset path.
     */
    public static class TabConfig {

        public final int type;
        public final List<String> tags;
        public final String title;
        public final String animationPath;

        public TabConfig(int type, String[] tag, String title, String animationPath) {
            this.type = type;
            // Arrays.asList gives a fixed-size list backed by the passed array.
            this.tags = Arrays.asList(tag);
            this.title = title;
            this.animationPath = animationPath;
        }

        /**
         * Exact, case-sensitive match through List.contains.
         */
        public boolean matchesTag(String tag) {
            return tags.contains(tag);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || o.getClass() != getClass()) {
                return false;
            }
            TabConfig config = (TabConfig) o;
            // Equality and hashCode use only type, so configs with the same type but different
            // tags or titles are equal.
            return type == config.type;
        }

        @Override
        public int hashCode() {
            return type;
        }

        /**
         * Rejects a negative type, an empty tag list, or an empty title or animation path; returns
         * this so it can be chained.
         */
        public TabConfig validate() {
            if (type < 0 || tags == null || tags.size() == 0 || TextUtils.isEmpty(title) ||
                    TextUtils.isEmpty(animationPath)) {
                throw new IllegalArgumentException("Invalid Config.");
            }
            return this;
        }

    }

    /**
     * As a LifecycleOwner the host lets tabs observe its lifecycle, as DynamicTab does.
     */
    public interface TabHost extends LifecycleOwner {

        void addFragment(Fragment fragment);

        void showFragment(Fragment fragment);

        void hideFragment(Fragment fragment);

        ViewGroup getTabContainer();

        /**
         * 当切换到本Tab时，显示本Tab的内容
         */
        void resumeContent();

        /**
         * 当本Tab不显示时，停止不活跃的内容
         */
        void pauseContent();

        Context getHostContext();

        void onTabClicked(BaseTab item);
    }

}
