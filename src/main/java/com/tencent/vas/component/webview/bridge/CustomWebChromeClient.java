/*
 * Chrome client that logs JavaScript console output and answers the page's alert, confirm, prompt
 * and beforeunload calls with native Android dialogs. The four dialog handlers follow the same
 * steps. Each cancels and refuses when no live Activity or WebView can host a dialog, dismisses
 * any dialog still showing, builds the new one into the shared dialog field, and wires button,
 * cancel and dismiss listeners so the JsResult is confirmed or cancelled. The shared handled flag
 * records whether a button or a cancel already answered, so the dismiss listener cancels only when
 * nothing else did.
 */
package com.tencent.vas.component.webview.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.util.DisplayUtil;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.vas.component.webview.R;
import com.tencent.vas.component.webview.WebLog;
import com.tencent.vas.component.webview.ui.CustomWebView;

import java.net.MalformedURLException;
import java.net.URL;

public class CustomWebChromeClient extends WebChromeClient {

    /**
     * Only one page dialog is held at a time; each handler replaces it, first dismissing the
     * previous one if it is still showing.
     */
    private AlertDialog dialog;
    /**
     * Set true once a button or a cancel has settled the current JsResult; reset to false just
     * before each show so a fresh dialog starts unanswered.
     */
    private boolean handled = false;


    /**
     * 上报js console日志
     */

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        super.onConsoleMessage(consoleMessage);
        try {
            String result = "";
            ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
            if (level != null) {
                result += "messageLevel=" + level.toString();
            }
            String sourceId = consoleMessage.sourceId();
            if (sourceId != null) {
                result += ", sourceId=" + sourceId;
            }
            int lineNumber = consoleMessage.lineNumber();
            // Zero is treated as having no line information and is left out.
            if (lineNumber != 0) {
                result += ", lineNumber=" + String.valueOf(lineNumber);
            }

            String msg = consoleMessage.message();
            if (msg != null) {
                result += ", message=" + msg;
            }
            WebLog.info("WEBVIEWCHECK", "CustomWebChromeClient onConsoleMessage:" + result);
        } catch (Exception ex) {
            // A failure while reading or formatting the message is printed and reported, and does
            // not reach the WebView.
            ex.printStackTrace();
            WebLog.warn("WEBVIEWCHECK", ex.getMessage());
        }
        // Returning false leaves the message unconsumed, so the WebView's default console handling
        // still runs.
        return false;
    }




    @Override
	public boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {
        Context ctx = view.getContext();
        // An AlertDialog needs a live Activity window. With a non-Activity context, a finishing
        // Activity or a destroyed CustomWebView, the result is cancelled at once. Returning true
        // still tells the WebView the call was handled, so the script gets an immediate answer.
        if (!(ctx instanceof Activity) 
                || ((Activity) ctx).isFinishing() 
                || (view instanceof CustomWebView && ((CustomWebView) view).isDestroyed())) {
            result.cancel();
            return true;
        }
        
        // An earlier dialog still on screen is dismissed before this one takes over the shared
        // field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            handled = false;
        }
        
		// An alert has only an OK button, which confirms the result.
		dialog = new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        handled = true;
                    }
                }).create();

        // Cancelling the dialog, for example with the back key, cancels the result and marks it as
        // handled.
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
                handled = true;
            }

        });

        // Dismiss also fires after a button press or a cancel, and the flag keeps the result from
        // being answered twice. A dismiss that arrives with no answer recorded cancels the result,
        // so the page's call is not left waiting.
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handled == false) {
                    result.cancel();
                    handled = false;
                }
            }

        });

        // Cleared right before showing, so the listeners of this dialog start from an unanswered
        // state.
        handled = false;
        dialog.show();

		// True tells the WebView that this client shows the dialog and settles the result itself.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, final String url, String message, final JsResult result) {
		Context ctx = view.getContext();
        if (!(ctx instanceof Activity) 
                || ((Activity) ctx).isFinishing()
                || (view instanceof CustomWebView && ((CustomWebView) view).isDestroyed())) {
            result.cancel();
            return true;
        }
        
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            handled = false;
        }
        
		// Confirm maps OK to confirm and Cancel to cancel, which the page sees as true and false
		// from confirm().
		dialog = new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        handled = true;
                    }
                })
                .setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                                handled = true;
                            }
                        }).create();

        // The title is the host of the calling page, or JavaScript for data: URLs.
        dialog.setTitle(parseHost(url));
		dialog.setMessage(message);

		dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
                handled = true;
            }
        });


        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handled == false) {
                    result.cancel();
                    handled = false;
                }
            }

        });
        
        handled = false;
		dialog.show();

		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, final String url, String message,
                              String defaultValue, final JsPromptResult result) {

		Context ctx = view.getContext();
        if (!(ctx instanceof Activity) 
                || ((Activity) ctx).isFinishing()
                || (view instanceof CustomWebView && ((CustomWebView) view).isDestroyed())) {
            result.cancel();
            return true;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            handled = false;
        }
        
        // The prompt body is a vertical layout holding the message text and an EditText prefilled
        // with defaultValue. All text is selected on focus, so typing replaces it.
        Builder b = new AlertDialog.Builder(ctx);
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		
		final EditText editView = new EditText(ctx);
		TextView messageView = new TextView(ctx);

        messageView.setTextColor(Color.BLACK);
        messageView.setText(message);

		ll.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		TextPaint paint = editView.getPaint();
		paint.setFakeBoldText(true);

		editView.setInputType(InputType.TYPE_CLASS_TEXT);
		editView.setSelectAllOnFocus(true);
		editView.setHorizontallyScrolling(true);
		editView.setText(defaultValue);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// A 6 dp gap separates the input from the message, converted to pixels for this display.
		params.setMargins(0, DisplayUtil.dpToPx(ctx, 6f), 0, 0);
		ll.addView(editView, params);
		
        dialog = b.setMessage(message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK returns the typed text as the prompt value; Cancel and a plain
                        // dismiss cancel the result, which the page sees as null.
                        result.confirm(editView.getText().toString());
                        handled = true;
                    }
                })
                .setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                                handled = true;
                            }
                        }).create();
        
        dialog.setTitle(parseHost(url));
		// Setting the custom layout as the dialog view makes the input field part of the dialog.
		dialog.setView(ll);

		dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
                handled = true;
            }

        });

        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                if (handled == false) {
                    result.cancel();
                    handled = false;
                }
            }

        });
        
        handled = false;
		dialog.show();

		return true;
	}
    @Override
	public boolean onJsBeforeUnload(WebView view, final String url, String message, final JsResult result) {
        // Beforeunload dialogs use a fixed resource title instead of the page host.
        int title = R.string.continue_to_leave;

        Context ctx = view.getContext();
        if (!(ctx instanceof Activity)
                || ((Activity) ctx).isFinishing()
                || (view instanceof CustomWebView && ((CustomWebView) view).isDestroyed())) {
            result.cancel();
            return true;
        }
        
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            handled = false;
        }
        
		// Leave confirms the result, so the navigation goes ahead; Stay cancels it and keeps the
		// page.
		dialog = new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(R.string.for_leave, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        handled = true;
                    }
                }).setNegativeButton(R.string.for_stay,
						new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                                handled = true;
                            }
                        })
                .create();

        dialog.setTitle(title);
		dialog.setMessage(message);

		dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
                handled = true;
            }

        });

        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handled == false) {
                    result.cancel();
                    handled = false;
                }
            }

        });

        handled = false;
		dialog.show();

        return true;
	}


    private String parseHost(String urlString) {
        String host = null;
        if (urlString == null) {
            return host;
        }
        if (urlString.startsWith("data:")) {
            host = "JavaScript";
        } else {
            try {
                URL url = new URL(urlString);
                host = url.getHost();
            } catch (MalformedURLException e) {
            }
        }
        return host;
    }
}
