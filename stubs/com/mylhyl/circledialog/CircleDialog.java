/*
 * Builder collects the title, progress text, max, progress and cancelable values. create makes one
 * ProgressDialogFragment and pushes those values into it, so calling create again after
 * setProgress updates a dialog already on screen. The fragment builds a title, a horizontal bar
 * and a text in onCreateDialog and applies any builder it already holds; 30 of max 120 gives 25%
 * in the "%s" text.
 */
package com.mylhyl.circledialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Replacement for the circleDialog library's progress dialog (the library is not served): a
 * dialog with a title, a horizontal progress bar and a text that shows the progress ("%s" takes
 * the percentage).
 */
public final class CircleDialog {

    private CircleDialog() {
    }

    public static class Builder {
        private int style;
        private String title;
        private String progressText = "%s";
        private int max = 100;
        private int progress;
        private boolean cancelable = true;
        private ProgressDialogFragment fragment;

        public Builder setProgressStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setProgressText(String text) {
            this.progressText = text;
            return this;
        }

        public Builder setProgress(int max, int progress) {
            this.max = max;
            this.progress = progress;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Builds the dialog, or brings a shown one up to date with the values set since. */
        public Builder create() {
            if (fragment == null) {
                fragment = new ProgressDialogFragment();
            }
            fragment.update(this);
            return this;
        }

        public DialogFragment show(FragmentManager manager) {
            create();
            fragment.setCancelable(cancelable);
            fragment.show(manager, "CircleDialog");
            return fragment;
        }
    }

    public static class ProgressDialogFragment extends DialogFragment {
        private Builder builder;
        private ProgressBar bar;
        private TextView text;

        void update(Builder builder) {
            this.builder = builder;
            if (bar != null) {
                bar.setMax(builder.max);
                bar.setProgress(builder.progress);
                int percent = builder.max > 0 ? builder.progress * 100 / builder.max : 0;
                text.setText(String.format(builder.progressText, percent + "%"));
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(requireContext());
            LinearLayout root = new LinearLayout(requireContext());
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(requireContext());
            title.setText(builder == null ? null : builder.title);
            root.addView(title);
            bar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
            root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            text = new TextView(requireContext());
            root.addView(text);
            dialog.setContentView(root);
            if (builder != null) {
                update(builder);
            }
            return dialog;
        }
    }
}
