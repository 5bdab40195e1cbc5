/*
 * Turns the gallery's selection changes into OnNoBlankListener callbacks.
 * setOnItemSelectedListener installs a wrapper that calls onShown before passing each event on to
 * the caller's listener. onShown remembers the view and position last shown, so it can report that
 * item leaving before it reports the new one. Every listener method has an empty default, so an
 * implementation overrides only the calls it needs.
 */
package com.tencent.kapu.activity.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tencent.view.Gallery;

/**
 * The full-screen picture gallery: the selected item fills the screen, so there is no blank; the
 * OnNoBlankListener is told which item is on screen and which left it. The listener's methods
 * have empty defaults, so each browser implements the ones it needs.
 */
public class ProGallery extends Gallery {

    private OnNoBlankListener noBlankListener;
    /**
     * The view last reported as shown, with its position; -1 and null mean nothing is shown.
     */
    private View shownView;
    private int shownPosition = -1;

    public ProGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNoBlankListener(OnNoBlankListener listener) {
        noBlankListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        // The wrapper runs onShown first, so the no-blank callbacks come before the caller's
        // selection callback. A null listener still gets the wrapper.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onShown(position, view);
                if (listener != null) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                onShown(-1, null);
                if (listener != null) {
                    listener.onNothingSelected(parent);
                }
            }
        });
    }

    private void onShown(int position, View view) {
        // Reads the listener once, so a null check and the calls all use the same listener.
        OnNoBlankListener l = noBlankListener;
        if (l == null) {
            return;
        }
        // Hidden callbacks go only to a different, non-null previous view. Selecting the same view
        // again skips them but repeats the shown callbacks below. The leaving item gets
        // onNoBlankChanged with isBlank true.
        if (shownView != null && shownView != view) {
            l.onViewHidden(shownPosition, shownView, this);
            l.onItemHidden(shownPosition, shownView, this);
            l.onNoBlankChanged(shownPosition, shownView, this, true);
        }
        // Recorded before the shown callbacks, so on nothing-selected the state becomes position
        // -1 and view null.
        shownView = view;
        shownPosition = position;
        if (view != null) {
            // Shown callbacks come in this fixed order: onNoBlankStart, onNoBlank, onViewShown,
            // onItemShown with no transition, then onItemStateChanged with SHOWN.
            l.onNoBlankStart(position, view, this);
            l.onNoBlank(position, view, this);
            l.onViewShown(position, view, this);
            l.onItemShown(position, view, this, false);
            l.onItemStateChanged(position, view, ItemState.SHOWN);
        }
    }

    /**
     * In this class, onShown calls only the shown and hidden callbacks, onNoBlankChanged and
     * onItemStateChanged. The methods that return a view default to null.
     */
    public interface OnNoBlankListener {
        default void onNoBlank(int position, View view, ViewGroup parent) {
        }

        default void onNoBlankStart(int startAt, View current, ViewGroup parent) {
        }

        default View getNoBlankView(int position, View current, ViewGroup parent) {
            return null;
        }

        default void onNoBlankChanged(int indexInScreen, View changed, ViewGroup parent, boolean isBlank) {
        }

        default void onNoBlankAttach(int indexInScreen, View changed, ViewGroup parent) {
        }

        default void onNoBlankDetach(int indexInScreen, View changed, ViewGroup parent) {
        }

        default void onItemBound(int position, View view, ViewCallback viewCallback) {
        }

        default void onViewShown(int position, View view, ViewGroup parent) {
        }

        default void onViewHidden(int position, View view, ViewGroup parent) {
        }

        default void onViewRecycled(int position, View view, ViewGroup parent) {
        }

        default void onItemStateChanged(int position, View convertView, ItemState state) {
        }

        default View getFullView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        default void onLoadImage(int position, View view, ViewGroup parent, boolean shouldLoadThumbOnly) {
        }

        default void onItemShown(int position, View view, ViewGroup parent, boolean needsTransition) {
        }

        default void onItemHidden(int position, View view, ViewGroup parent) {
        }

        default void onItemDetached(int position, View view, ViewGroup parent) {
        }

        default View onCreateFooter(int position, View v, ViewGroup parent) {
            return null;
        }

        default void onRecycle(int position, View view, RecycleListener recycleListener) {
        }
    }
}
