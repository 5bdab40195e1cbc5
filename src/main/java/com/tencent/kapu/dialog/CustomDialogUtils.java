/*
 * Four static helpers that each build a CustomDialog, set its content layout, title, message and
 * both buttons with their listeners, fix whether it can be cancelled, try to show it and return
 * it. The variants differ only in layout source, cancelability and which button setter overload
 * they call.
 */
package com.tencent.kapu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.kapu.R;

public class CustomDialogUtils {
    /**
     * The button text arguments come negative then positive, but the listener arguments come
     * positive then negative, so callers must match them by position with care.
     */
    public static Dialog showDialog(Context context, String title, String message,String negativeBtnMsg, String positiveBtnMsg,
                                    DialogInterface.OnClickListener positiveListener,
                                    DialogInterface.OnClickListener negativeListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setContentView(R.layout.dialog_custom_layout);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(negativeBtnMsg, negativeListener);
        dialog.setPositiveButton(positiveBtnMsg, positiveListener);

        // With true, the back key cancels and dismisses the dialog, as for any Android Dialog.
        dialog.setCancelable(true);

        // Any exception from show() is printed and swallowed. The caller still receives the dialog
        // object even when it never appeared on screen.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Same steps as showDialog, except that the caller's layout resource replaces
     * dialog_custom_layout.
     */
    public static Dialog showDialogWithLayout(Context context, int layoutId, String title, String message, String negativeBtnMsg, String positiveBtnMsg,
                                    DialogInterface.OnClickListener positiveListener,
                                    DialogInterface.OnClickListener negativeListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setContentView(layoutId);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(negativeBtnMsg, negativeListener);
        dialog.setPositiveButton(positiveBtnMsg, positiveListener);

        dialog.setCancelable(true);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Differs from showDialog only in passing false to setCancelable, so the back key does not
     * dismiss the dialog.
     */
    public static Dialog showNonCancelableDialog(Context context, String title, String message, String negativeBtnMsg, String positiveBtnMsg,
                                                 DialogInterface.OnClickListener positiveListener,
                                                 DialogInterface.OnClickListener negativeListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setContentView(R.layout.dialog_custom_layout);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(negativeBtnMsg, negativeListener);
        dialog.setPositiveButton(positiveBtnMsg, positiveListener);

        dialog.setCancelable(false);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Also non-cancelable, and uses the button setter overload with an extra boolean, passing
     * false for both buttons.
     */
    public static Dialog showDialogWithFlags(Context context, String title, String message, String negativeBtnMsg, String positiveBtnMsg,
                                    DialogInterface.OnClickListener positiveListener,
                                    DialogInterface.OnClickListener negativeListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setContentView(R.layout.dialog_custom_layout);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(negativeBtnMsg, false, negativeListener);
        dialog.setPositiveButton(positiveBtnMsg, false, positiveListener);

        dialog.setCancelable(false);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
}
