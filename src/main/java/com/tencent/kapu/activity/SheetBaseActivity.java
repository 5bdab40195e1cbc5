/*
 * Base activity that shows its content as a sheet that slides in and out of the screen. Each
 * setContentView variant wraps the subclass content inside the design_sheet FrameLayout of a
 * CoordinatorLayout and attaches a SheetBehavior whose orientation and enter/exit animations come
 * from getSheetMode(). When the sheet reaches state 5 or 4 the activity finishes and plays the
 * matching exit animation. getSheetMode() is read on every call, so it should return the same
 * value for the activity's whole life.
 */
package com.tencent.kapu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.tencent.kapu.R;
import com.tencent.view.SheetBehavior;

public abstract class SheetBaseActivity extends BaseActivity {
    /**
     * Values 1 to 4 each select an animation direction in onCreate and finish; any other value
     * keeps the default transitions. The value also sets the sheet orientation.
     */
    protected abstract int getSheetMode();
    /**
     * Set on each setContentView call, so a later call replaces the behavior attached to an
     * earlier sheet.
     */
    private SheetBehavior<FrameLayout> sheetBehavior;

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(inflateContent(layoutResId, null, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 4 enters from the right, 3 from the left, 2 from below and 1 from the top; finish
        // uses the matching exit animations.
        if (getSheetMode() == 4) {
            overridePendingTransition(R.anim.to_right_in, 0);
        } else if (getSheetMode() == 3) {
            overridePendingTransition(R.anim.to_left_in, 0);
        } else if (getSheetMode() == 2) {
            overridePendingTransition(R.anim.anim_in_from_down, 0);
        } else if (getSheetMode() == 1) {
            overridePendingTransition(R.anim.anim_in_from_top, 0);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(inflateContent(0, view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(inflateContent(0, view, params));
    }

    /**
     * layoutId is used only when view is null; the int overload passes a null view, and the view
     * overloads pass 0. Inflating with the coordinator as parent but without attaching gives the
     * content proper layout params.
     */
    private View inflateContent(int layoutId, View view, ViewGroup.LayoutParams params) {

        final CoordinatorLayout coordinator = (CoordinatorLayout) View.inflate(this, R.layout.common_sheet_activity, null);
        if (layoutId != 0 && view == null) {
            view = getLayoutInflater().inflate(layoutId, coordinator, false);
        }

        FrameLayout bottomSheet = (FrameLayout) coordinator.findViewById(R.id.design_sheet);
        sheetBehavior = SheetBehavior.from(bottomSheet);
        sheetBehavior.setCallback(sheetCallback);
        // Settling starts before the content is added and before the orientation is set.
        sheetBehavior.settleTo(3);
        sheetBehavior.setOrientation(getSheetMode());

        // With null params, addView uses the view's own layout params or the FrameLayout defaults.
        if(params == null) {
            bottomSheet.addView(view);
        } else {
            bottomSheet.addView(view, params);
        }
        return coordinator;
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish, so the slide-out plays both when code
        // calls finish and when the sheet callback does.
        super.finish();
        if (getSheetMode() == 4) {
            overridePendingTransition(0, R.anim.to_right_out);
        } else if (getSheetMode() == 3) {
            overridePendingTransition(0, R.anim.to_left_out);
        } else if (getSheetMode() == 2) {
            overridePendingTransition(0, R.anim.anim_out_to_down);
        } else if (getSheetMode() == 1) {
            overridePendingTransition(0, R.anim.anim_out_to_top);
        }
    }

    /**
     * Finishes the activity once the sheet reaches state 5 or 4.
     */
    private SheetBehavior.BottomSheetCallback sheetCallback = new SheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == 5 || newState == 4) {
                finish();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };
}
