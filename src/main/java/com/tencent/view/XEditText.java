/*
 * Text field that, when multi-line, tells the keyboard to show its action key instead of a newline
 * key, and reports a back-key release to the editor-action listener.
 */
package com.tencent.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.tencent.kapu.view.TagEditText;

@SuppressLint("AppCompatCustomView")
public class XEditText extends TagEditText {

    private TextView.OnEditorActionListener editorActionListener;

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection != null) {
            if ((getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    && getImeOptions() != EditorInfo.IME_NULL) {
                // 1 << 30 is EditorInfo.IME_FLAG_NO_ENTER_ACTION, and XOR with 0xffffffff is the
                // complement, so only that flag is cleared.
                int v = ((1 << 30) ^ 0xffffffff) & outAttrs.imeOptions;
                outAttrs.imeOptions = v;
                // Only the reported inputType loses the multi-line flag; the view's own input type
                // is unchanged.
                outAttrs.inputType &= (InputType.TYPE_TEXT_FLAG_MULTI_LINE ^ 0xFFFFFFFF);
            }
        }
        return connection;
    }

    @Override
    public void setOnEditorActionListener(OnEditorActionListener l) {
        // Stored so onKeyPreIme can call the listener directly.
        editorActionListener = l;
        super.setOnEditorActionListener(l);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // On back-key release before the keyboard handles it, the listener gets
        // android.R.id.closeButton as the action id rather than an EditorInfo action. The event
        // still goes to super afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (editorActionListener != null) {
                    editorActionListener.onEditorAction(this, android.R.id.closeButton, event);
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
