/*
 * Holds the two feed pages in a ViewPager with a label for each, and keeps currentTab and
 * releaseDotVisible as fields so values set before the view exists are applied in onViewCreated. A
 * label click only moves the pager; the pager's page change then marks the label selected and
 * tells the OnTabChangeListener, so swipes and clicks end in the same callback. Before the view
 * exists, setCurrentTab only records the index; afterwards it moves the pager directly.
 */
package com.tencent.kapu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.kapu.R;
import com.tencent.kapu.feeds.view.FeedReleaseLayout;

/**
 * The Dynamic tab: the mood feed (tab 0) and the recommended works feed (tab 1) in a pager, with
 * the button that writes a mood. Tab 1 shows first unless setCurrentTab says otherwise.
 */
public class MoodMainFragment extends BaseFragment {

    public interface OnTabChangeListener {
        void onTabChanged(int tabType);
    }

    /**
     * Starts at 1, the recommended works page, and follows each page change through selectTab.
     */
    private int currentTab = 1;
    private boolean releaseDotVisible;
    private OnTabChangeListener tabChangeListener;
    private ViewPager pager;
    private TextView[] tabViews;
    private View releaseDot;

    /**
     * Callers pass 0 for the mood feed or 1 for the recommended feed, the two page indexes.
     */
    public void setCurrentTab(int tab) {
        currentTab = tab;
        if (pager != null) {
            pager.setCurrentItem(tab);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    /** The dot on the mood tab that tells of new moods. */
    public void setReleaseDotVisible(boolean visible) {
        // Stored so onViewCreated can apply a value set before the dot view exists.
        releaseDotVisible = visible;
        if (releaseDot != null) {
            releaseDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mood_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        releaseDot = view.findViewById(R.id.mood_main_release_dot);
        // Applies the stored dot state now that the dot view is found.
        setReleaseDotVisible(releaseDotVisible);
        ((FeedReleaseLayout) view.findViewById(R.id.mood_main_release)).setSource("mood", "moodPage");
        // Both pages are created each time the view is built; the adapter's getItem hands them out
        // by position.
        final Fragment[] pages = {
                new MoodFeedsFragment.FragmentBuilder("").setAutoLoad(true).setShowCreateButton(true)
                        .setFeedSource("mood").setFeedTag("moodPage").build(),
                new UGCFragment()};
        // Label order matches page order, so label i selects page i.
        tabViews = new TextView[]{view.findViewById(R.id.mood_main_tab_mood), view.findViewById(R.id.mood_main_tab_recommend)};
        pager = view.findViewById(R.id.mood_main_pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Page changes, from a swipe or a label click, update the labels and notify the listener
        // here.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (tabChangeListener != null) {
                    tabChangeListener.onTabChanged(position);
                }
            }
        });
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
        }
        // selectTab is also called directly so the labels match currentTab even when moving the
        // pager reports no page change, as when currentTab is already the pager's item.
        pager.setCurrentItem(currentTab);
        selectTab(currentTab);
    }

    /**
     * Records the page as currentTab and marks only its label selected; e.g. position 1 selects
     * the recommend label and clears the mood one.
     */
    private void selectTab(int position) {
        currentTab = position;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == position);
        }
    }
}
