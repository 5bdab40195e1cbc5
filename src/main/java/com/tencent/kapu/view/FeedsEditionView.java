/*
 * Hosts the text box of the feed publishing page, which acts either as a plain media editor or as
 * a template editor over a background image. Two EditText views back these modes, and currentEdit
 * points at the active one. setRightEdit switches between them and carries the typed text across.
 * showTemplate and enterTextMode move into template styling, while the close button runs
 * restoreDefault to return to the media editor. Both edits report changes through the same
 * TextWatcher to one EditionListener, and an upward swipe on either one hides the soft keyboard.
 */
package com.tencent.kapu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.kapu.R;
import com.tencent.kapu.feeds.publish.FeedsTemplatePreloader;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.rscdata.FeedsTemplateInfo;
import com.tencent.util.GlideOptions;
import com.tencent.util.SystemInfo;

import java.io.File;

@QAPMInstrumented
public class FeedsEditionView extends RelativeLayout implements TextWatcher, View.OnClickListener {

    /**
     * Points at blankEdit while the media editor is shown and at wordingEdit while the template
     * editor is shown; getText, clearText, the hint and the styling calls all act on it.
     */
    private EditText currentEdit;
    private EditText blankEdit;
    private EditText wordingEdit;
    private ImageView bkgImage;
    private View templateEdit;
    private View mediaEdit;
    private ImageView closeBtn;
    private boolean defaultMode = true;
    private String hint;
    /**
     * Portrait screen width in pixels, read once in initViews and used to size both the template
     * box and the template image requests.
     */
    private int screenWidth;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public interface EditionListener {
        void onEdited(Editable editable);
        void onClosed();
    }


    private EditionListener listener;
    public FeedsEditionView setListener(EditionListener listener) {
      this.listener = listener;
      return this;
    }
    public FeedsEditionView(Context context) {
        super(context);
    }

    public FeedsEditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        screenWidth = (int)SystemInfo.getPortraitWidth();
        blankEdit = (EditText)findViewById(R.id.et_wording_edit_blank);
        wordingEdit = (EditText)findViewById(R.id.et_wording_edit);

        blankEdit.addTextChangedListener(this);
        wordingEdit.addTextChangedListener(this);

        blankEdit.setOnTouchListener(touchListener);
        wordingEdit.setOnTouchListener(touchListener);

        currentEdit = blankEdit;
        if(!TextUtils.isEmpty(hint)) {
          currentEdit.setHint(hint);
        }
        bkgImage = (ImageView)findViewById(R.id.iv_edit_bkg);
        templateEdit = findViewById(R.id.feed_publish_template_edit);
        mediaEdit = findViewById(R.id.feed_publish_media_edit);

        // 模板输入框宽度为屏幕宽度，高度为宽度的 0.68 倍
        android.view.ViewGroup.LayoutParams params = templateEdit.getLayoutParams();
        // For example, a 1080 px wide screen gives a 1080 × 734 box, since 734.4 is cut to an int.
        double temp = screenWidth * 0.68f;
        params.width = screenWidth;
        params.height = (int)temp;
        closeBtn = findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(this);

        // touchSlop is the distance a finger may move before touchListener counts the gesture as
        // an upward swipe.
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        touchSlop = conf.getScaledTouchSlop();
    }

    public void setCloseBtnVisible(int visible) {
      closeBtn.setVisibility(visible);
    }

    private boolean panelVisible;

    /**
     * The host calls this with false once the soft keyboard is up. Like BaseChatPie's, it only
     * records whether the panel is open; this view draws no panel of its own.
     */
    public void setPanelVisible(boolean visible) {
      panelVisible = visible;
    }

    public void setMaxLength(int maxLen) {
      // Each call replaces any earlier filters on both edits, so the same limit holds in whichever
      // editor is active.
      blankEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen)});
      wordingEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLen)});
    }

    @Override
    public void onClick(View v) {
      QAPMActionInstrumentation.onClickEventEnter(v, this);
      // Only the close button is handled here; the QAPM enter and exit calls bracket the handler
      // whatever view was clicked.
      if(v.getId() == R.id.btn_close) {
        restoreDefault();
      }
      QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Switches only when the wanted editor is hidden, copying the other edit's text into the new
     * current one. When it is already in the wanted mode, it only moves the cursor.
     */
    private void setRightEdit(boolean isVideo) {
      if(isVideo) {
        if(mediaEdit.getVisibility() != VISIBLE) {
          currentEdit = blankEdit;
          // setText fires afterTextChanged on this edit, so a switch reports the copied text to
          // the listener as an edit.
          currentEdit.setText(wordingEdit.getText());
          mediaEdit.setVisibility(View.VISIBLE);
          templateEdit.setVisibility(View.GONE);
        }
      } else {
        if(templateEdit.getVisibility() != VISIBLE) {
          currentEdit = wordingEdit;
          currentEdit.setText(blankEdit.getText());
          templateEdit.setVisibility(View.VISIBLE);
          mediaEdit.setVisibility(View.GONE);
        }
      }
      // Puts the cursor after the last character, e.g. at 5 for a 5-character text, so typing
      // continues at the end.
      int len = currentEdit.getText() != null ? currentEdit.getText().length() : 0;
      currentEdit.setSelection(len);
    }

    /**
     * Does nothing for a null template. The background comes from the local preloaded file when it
     * exists; otherwise it loads from backgroundUrl through Glide, and with neither the image is
     * hidden.
     */
    public void showTemplate(FeedsTemplateInfo templateInfo, int sw, int sh) {
        if(templateInfo != null) {
            try {
              // The focus request runs 200 ms later and reads currentEdit at that moment, so it
              // lands on the wordingEdit that setRightEdit picks on the next line.
              focusWithKeyboard(false);
                setRightEdit(false);
                defaultMode = false;
                closeBtn.setVisibility(View.VISIBLE);
                currentEdit.setHintTextColor(Color.parseColor("#B2ffffff"));
                currentEdit.setShadowLayer(5.0f, 0f, 0f, Color.parseColor("#7F000000"));
                currentEdit.setTextColor(Color.parseColor(templateInfo.color));
                currentEdit.setHint(templateInfo.word);
                RequestOptions options = new RequestOptions();
                options.skipMemoryCache(false);
                options.transforms(new Transformation[] {new CenterCrop()});

                // Glide decodes the image to the same screenWidth × 0.68 size as the template box
                // and center-crops it into that box.
                double temp = screenWidth * 0.68;
                options.override(screenWidth, (int) temp);
                options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

                boolean localLoaded = loadLocalImage(FeedsTemplatePreloader.resolveTemplatePath(templateInfo.backgroundName));
                if (!localLoaded) {
                    if (!TextUtils.isEmpty(templateInfo.backgroundUrl)) {
                        Glide.with(getContext()).load(GlideOptions.glideUrlWithCookie(templateInfo.backgroundUrl)).apply(options).into(bkgImage);
                        bkgImage.setVisibility(View.VISIBLE);
                    } else {
                        bkgImage.setVisibility(View.GONE);
                    }
                }
            } catch (Throwable throwable) {
                // Any failure, such as a color string Color.parseColor can't read, ends the setup
                // early: later steps like the hint and the background are skipped and only the
                // text color is reset to white.
                Logger.error("FeedsEditionView", 1, throwable.getMessage());
                currentEdit.setTextColor(Color.WHITE);
            }
        }
    }


    /**
     * Returns true and starts an asynchronous Glide load only when a file exists at path.
     * Otherwise it leaves bkgImage untouched and returns false, so callers can try another source.
     */
    public boolean loadLocalImage(String path) {
        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false);
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        File file = new File(path);
        if(file.exists()) {
            String url = "file://" + path;
            Glide.with(getContext()).load(url).apply(options).into(bkgImage);
            bkgImage.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shared by both edits, so text typed in either one, and text copied across by setRightEdit,
     * reaches onEdited; with no listener the change is only logged.
     */
    @Override
    public void afterTextChanged(Editable s) {
      if(Logger.isDebugEnabled()) {
        Logger.error("FeedsEditionView", 2, "[afterTextChanged], text:", s.toString());
      }
      if(listener != null) {
        listener.onEdited(s);
      }
    }

    /**
     * Any failure while reading the current edit yields an empty string instead of an exception.
     */
    public String getText() {
        try {
            return currentEdit.getText().toString();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Focus is always requested. The soft keyboard is asked for only when isShow is true, and at
     * once rather than after focusWithKeyboard's delay.
     */
    public void showKeyboard(boolean isShow){
        currentEdit.requestFocus();
        if(isShow) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(currentEdit, 0);
        }
    }

    /**
     * Detaches the watcher only from the edit that is current at call time; the other edit keeps
     * reporting.
     */
    public void removeWatcher(){
        currentEdit.removeTextChangedListener(this);
    }

    /**
     * Runs from the close button. The listener hears onClosed first. setRightEdit(true) then moves
     * back to blankEdit, whose copied text reaches onEdited, and the dark default styling and the
     * stored hint are restored.
     */
    private void restoreDefault(){
      if(listener != null) {
        listener.onClosed();
      }
        setRightEdit(true);
        defaultMode = true;
        closeBtn.setVisibility(GONE);
        bkgImage.setVisibility(GONE);
        currentEdit.setHint(hint);
        currentEdit.setHintTextColor(Color.parseColor("#4D000000"));
        currentEdit.setTextColor(Color.parseColor("#000000"));
        currentEdit.setShadowLayer(0.0f, 0f, 0f, 0);
    }



    public void clearText() {
        currentEdit.setText("");
    }

    /**
     * The hint is kept so restoreDefault can put it back after a template replaces it; returns
     * this for chaining.
     */
    public FeedsEditionView setHint(String txt){
      hint = txt;
      currentEdit.setHint(hint);
      return this;
    }

    /**
     * Enters template mode over a local image with white, shadowed text and no hint, then focuses
     * and opens the keyboard after 200 ms.
     */
    public void enterTextMode(String path){
        defaultMode = false;
        setRightEdit(false);
        loadLocalImage(path);
        currentEdit.setTextColor(Color.parseColor("#ffffff"));
        currentEdit.setShadowLayer(5.0f, 0f, 0f, Color.parseColor("#7F000000"));
        currentEdit.setHint("");
        focusWithKeyboard(true);
    }

    /**
     * Posts to the main handler with a 200 ms delay; any error while focusing or showing the
     * keyboard is logged and dropped.
     */
    private void focusWithKeyboard(final boolean withKeyboard){
        TaskExecutor.getMainHandler().postDelayed(
              new Runnable() {
                  @Override
                  public void run(){
                    try {
                      currentEdit.setFocusable(true);
                      currentEdit.setFocusableInTouchMode(true);
                      currentEdit.requestFocus();
                      if(withKeyboard) {
                        InputMethodManager im = (InputMethodManager) currentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.showSoftInput(currentEdit, 0);
                      }
                    }catch (Throwable tx) {
                      Logger.exception("FeedsEditionView", 1, tx);
                    }
                  }
                  },200L)
        ;
    }

    /**
     * downY is kept between the DOWN and UP events of one gesture; both edits share these fields
     * through the same listener.
     */
    private float downY, upY;
    private int touchSlop;
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    upY = event.getY();
                    // A negative value means the finger moved up. With touchSlop 24, a DOWN at y
                    // 300 and an UP at y 250 give -50, whose size exceeds 24, so the keyboard is
                    // hidden; a 10 px move upward is ignored.
                    float dis = upY - downY;
                    //上滑隐藏键盘
                    if (dis < 0) {
                        if(Math.abs(dis) > touchSlop) {
                          Logger.info("FeedsEditionView", 1, "scoll up+++++++, dis:" + dis);
                          TaskExecutor.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                              try {
                                // Hiding needs an Activity context; if the cast or the call fails,
                                // the error is swallowed.
                                InputMethodUtil.hideSoftInput((Activity) getContext());
                              }catch (Throwable throwable) {
                              }
                            }
                          });
                        }
                    }
                    break;
            }
            // Returning false leaves the event to the EditText, so taps still place the cursor and
            // give focus.
            return false;
        }
    };
}
