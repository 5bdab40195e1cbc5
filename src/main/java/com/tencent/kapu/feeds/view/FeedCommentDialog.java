/*
 * Runs a bottom comment composer: a text box, a paged grid of emoji pictures that can take the
 * keyboard's place, and a popup that suggests an emoji when typed text contains one of its
 * aliases. Each text change first goes through a length check. Only text that passes is searched
 * for aliases. The final text and the chosen picture go into the shared CommentComposerModel,
 * whose enabled flag records whether the emoji panel is showing. A global-layout listener measures
 * the soft keyboard so the panel can open at the same height. An avatar creator renders the emoji
 * pictures and asks the pager to redraw their cells. Setup happens in onCreate, listeners are tied
 * to window attach/detach, and onStop releases the creator.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.FeedsPublishAvatarAdapter;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.feeds.publish.FeedsAvatarCreator;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.rscdata.FeedsEmojiInfo;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.DisplayUtil;
import com.tencent.util.StatusBarHelper;
import com.tencent.util.SystemInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedCommentDialog extends AppCompatDialog implements FeedsAvatarCreator.AvatarUpdateListener
{
  private static final String TAG = "FeedCommentDialog";

  private static final int MAX_COMMENT_LENGTH = 1000;

  private AppCompatEditText mContent;

  private View mRoot;

  private RelativeLayout mMotionPanel;

  private ViewPager mMotionViewPager;

  /**
   * Stays false until the panel has been shown once, so the first opening always hides the
   * keyboard on the next draw rather than at once.
   */
  private boolean mMotionPanelInited;

  private TabLayout mTabLayout;

  private EmojiPagerAdapter mPagerAdapter;

  /**
   * Static so that every dialog instance shares it. It starts at 216dp and is overwritten by
   * KeyboardVisibilityListener each time it sees the keyboard up, so the panel opens at the last
   * measured keyboard height.
   */
  private static int sKeyboardHeight = DisplayUtil.dpToPx(BaseApplication.getContext(), 216f);

  /**
   * Set when the panel has just been resized or shown for the first time. The keyboard is then
   * hidden from the draw callback, after the new panel layout is drawn, instead of right away.
   */
  private boolean mHideKeyboardPending;

  private FeedsAvatarCreator mAvatarCreator;

  private FeedEmojiPopupView mFeedEmojiPopupView;

  private FeedsEmojiInfo mSelSticker;

  private FeedCommentBar mFeedCommentBar;

  /**
   * Handles two targets. A tap on the empty area hides the keyboard and cancels the dialog. A tap
   * on the suggestion popup applies the popup's emoji picture to the model and then clears the
   * popup, whether or not an emoji was set.
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      QAPMActionInstrumentation.onClickEventEnter(v, this);
      int id = v.getId();
      if (id != R.id.feeds_comment_dialog_empty) {
        if (id == R.id.feeds_comment_emoji_popup) {
          FeedsEmojiInfo emoji = FeedCommentDialog.this.mFeedEmojiPopupView.getEmoji();
          if (emoji != null) {
            int idx = emoji.typeId;
            // The emoji's typeId is passed as the image index, and findPos and checkMatchedEmoji
            // later compare against that same value.
            FeedCommentDialog.this.mProvider.updateImage(FeedCommentDialog.this.mFeedEmojiPopupView.getBitmap(), idx, true);
            ReportUtils.reportCommEvent("mood", null, "commentPage", null, null, null, "clickrecommendface", null, null, null, null, null, String.valueOf(idx), null);
          }
          FeedCommentDialog.this.mFeedEmojiPopupView.setEmoji(null);
        }
      } else {
        FeedCommentDialog.this.hideKeyboard();
        FeedCommentDialog.this.cancel();
      }
      QAPMActionInstrumentation.onClickEventExit();
    }
  };

  private String mLengthOverFormat;

  private final CommentComposerModel mProvider;

  /**
   * Working copy of the emoji resource list shared by the pager, findPos and alias matching.
   * destroy empties it, after which findPos returns -1 for every id.
   */
  private List<FeedsEmojiInfo> mFeedsEmojiInfos = new ArrayList();

  private KeyboardVisibilityListener mOnGlobalLayoutListener = new KeyboardVisibilityListener();

  /**
   * Acts once per pending request: the flag is cleared on every draw. The keyboard is hidden only
   * if the panel is still enabled, so a panel closed before the draw does not lose the keyboard.
   */
  private ViewTreeObserver.OnDrawListener mOnDrawListener = new ViewTreeObserver.OnDrawListener() {
    public void onDraw() {
      if (FeedCommentDialog.this.mProvider.enabled && FeedCommentDialog.this.mHideKeyboardPending) {
        FeedCommentDialog.this.hideKeyboard();
      }
      FeedCommentDialog.this.mHideKeyboardPending = false;
    }
  };

  /**
   * Posted with a 350 ms delay when the panel closes. It puts back soft-input mode 16 and hides
   * the panel only after the keyboard has had time to appear, which avoids a frame with neither
   * showing.
   */
  private Runnable mResizeRunnable = new Runnable() {
    public void run() {
      FeedCommentDialog.this.getWindow().setSoftInputMode(16);
      FeedCommentDialog.this.mMotionPanel.setVisibility(8);
    }
  };

  public FeedCommentDialog(Context context, CommentComposerModel provider)
  {
    super(context, R.style.TransparentDialog);
    this.mProvider = provider;
  }

  /**
   * If the dialog is already visible, the panel state is reapplied before showing again, so a
   * second show call restores the page selection and keyboard state.
   */
  public void show()
  {
    if (isShowing()) {
      updateMotionPanel(this.mProvider.enabled, true);
    }
    super.show();
  }

  public void dismiss()
  {
    // The keyboard is hidden before dismissing while mContent is still in the window.
    hideKeyboard();
    super.dismiss();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStateBarColor(0);
    // Mode 21 is used when the panel is off and the keyboard should show, and 16 when the panel is
    // on. The window mode is changed again later by updateMotionPanel and mResizeRunnable.
    int softInputMode = !this.mProvider.enabled ? 21 : 16;
    getWindow().setSoftInputMode(softInputMode);

    setContentView(R.layout.feeds_comment_dialog);
    init();
  }

  private void init() {
    Resources res = getContext().getResources();
    this.mLengthOverFormat = res.getString(R.string.mood_feeds_reach_comment_counts);

    this.mRoot = findViewById(R.id.feeds_comment_dialog_root);
    // Below API 23 the root is told to fit system windows, so its content is padded clear of the
    // system bars there.
    if (Build.VERSION.SDK_INT < 23) {
      this.mRoot.setFitsSystemWindows(true);
    }

    this.mFeedEmojiPopupView = ((FeedEmojiPopupView)findViewById(R.id.feeds_comment_emoji_popup));
    this.mFeedEmojiPopupView.setOnClickListener(this.mOnClickListener);

    this.mFeedCommentBar = ((FeedCommentBar)findViewById(R.id.feeds_comment_dialog_bar));
    this.mFeedCommentBar.setFeedCommentDialog(this);
    this.mContent = this.mFeedCommentBar.getContentView();

    this.mMotionPanel = ((RelativeLayout)findViewById(R.id.feeds_comment_motion_panel));
    View emptyView = findViewById(R.id.feeds_comment_dialog_empty);
    emptyView.setOnClickListener(this.mOnClickListener);

    this.mMotionViewPager = ((ViewPager)findViewById(R.id.feeds_comment_motion_container));

    // If the resource list is not loaded yet, it is requested. On success the list, pager adapter
    // and avatar creator are all rebuilt, because each of them was built from the empty list.
    initFeedsEmojiInfos();
    if (this.mFeedsEmojiInfos.size() == 0) {
      Logger.info(TAG, 1, "mFeedsEmojiInfos is empty, updateResources begin!");
      ResourceCacheManager.getInstance().requestResource(ResourceCacheManager.moodKey, new ValueConsumer<Boolean>() {
        public void accept(Boolean result) {
          Logger.info(TAG, 1, "updateResources end, result=" + result);
          if (result.booleanValue()) {
            FeedCommentDialog.this.initFeedsEmojiInfos();
            FeedCommentDialog.this.initAvatarCreator();
          }
        }
      });
    }

    this.mTabLayout = ((TabLayout)findViewById(R.id.feeds_comment_motion_container_indicator));
    this.mTabLayout.setupWithViewPager(this.mMotionViewPager, true);
    // The catch covers a TabLayout whose first child is not a ViewGroup. In that case the tabs
    // just stay clickable.
    try {
      // swallow touches on the indicator tabs so they cannot switch pages
      ViewGroup tabStrip = (ViewGroup)this.mTabLayout.getChildAt(0);
      for (int i = 0; i < tabStrip.getChildCount(); ++i) {
        tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event) {
            return true;
          }
        });
      }
    } catch (Exception e) {
    }
    this.mContent.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Alias matching runs only on the newly inserted characters (start to start+count), and
        // only when the length check kept them.
        if (FeedCommentDialog.this.checkTextLength(start, count)) {
          FeedCommentDialog.this.checkMatchedEmoji(s.subSequence(start, start + count).toString());
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void afterTextChanged(Editable s) {
        FeedCommentDialog.this.mProvider.setText(s);
      }
    });
    this.mFeedCommentBar.setProvider(this.mProvider);
    initAvatarCreator();
    // Opens in whichever mode the model already records. For example, a model with enabled true
    // opens straight into the emoji panel.
    updateMotionPanel(this.mProvider.enabled, true);
  }

  private void initAvatarCreator() {
    // Any previous creator is destroyed first so that two creators never report into the same
    // observers. No creator is made while the list is empty.
    if (this.mAvatarCreator != null) {
      this.mAvatarCreator.onDestroy();
      this.mAvatarCreator = null;
    }
    if (this.mFeedsEmojiInfos.size() > 0) {
      this.mAvatarCreator = new FeedsAvatarCreator(1);
      this.mAvatarCreator.registerObserver(this.mFeedCommentBar);
      this.mAvatarCreator.registerObserver(this);
      this.mAvatarCreator.prepareAvatars(this.mFeedsEmojiInfos);
    }
  }

  private void initFeedsEmojiInfos() {
    this.mFeedsEmojiInfos.clear();
    List<FeedsEmojiInfo> feedsEmojiInfo = CommentComposerModel.getResourceList();
    this.mFeedsEmojiInfos.addAll(feedsEmojiInfo);
    Logger.info(TAG, 1, "initFeedsEmojiInfos: " + this.mFeedsEmojiInfos);
    EmojiPagerAdapter adapter = new EmojiPagerAdapter(this.mFeedsEmojiInfos);
    // panelHeight is set only when the panel height changes, so the new adapter inherits it.
    // Otherwise its cells would be sized from a height of 0.
    if (this.mPagerAdapter != null) {
      adapter.panelHeight = this.mPagerAdapter.panelHeight;
    }
    this.mPagerAdapter = adapter;
    this.mMotionViewPager.setAdapter(this.mPagerAdapter);
  }

  /**
   * Picks the emoji whose alias occurs latest in the given text, skipping the emoji already chosen
   * in the model. For example, with "ab" inserted, alias "a" at index 0 and alias "b" at index 1,
   * the "b" emoji wins. Equal positions keep the earlier emoji in the list. No match sets the
   * popup to null, which clears it.
   */
  private void checkMatchedEmoji(String content) {
    if (!isShowing()) {
      return;
    }

    FeedsEmojiInfo result = null;
    int lastIndex = -1;
    for (int i = 0; i < this.mFeedsEmojiInfos.size(); ++i) {
      FeedsEmojiInfo emoji = (FeedsEmojiInfo)this.mFeedsEmojiInfos.get(i);
      if (emoji.typeId == this.mProvider.imageIndex)
        continue;
      int index = -1;
      for (String s : emoji.aliases) {
        int idx = content.lastIndexOf(s);
        if (idx > index) {
          index = idx;
        }
      }
      if (index > lastIndex) {
        lastIndex = index;
        result = emoji;
      }
    }
    Logger.info(TAG, 1, "checkMatchedEmoji, content=" + content + ", result=" + result);
    this.mFeedEmojiPopupView.setEmoji(result);
  }

  private boolean checkTextLength(int start, int count) {
    boolean result = true;
    Editable editable = this.mContent.getText();
    // The check runs after the change is applied. If the total is over 1000, exactly the inserted
    // range is removed, the caret goes back to where the insertion began, and false stops the
    // emoji lookup.
    if (editable.length() > 1000) {
      editable.delete(start, start + count);
      this.mContent.setSelection(start);
      ToastHelper.makeInfoText(getContext(), String.format(this.mLengthOverFormat, new Object[] { Integer.valueOf(1000) }), 0).showToast();

      result = false;
    }

    return result;
  }

  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Every registration here is undone in onDetachedFromWindow, which keeps EventBus registration
    // balanced if the dialog is attached again.
    this.mContent.getViewTreeObserver().addOnGlobalLayoutListener(this.mOnGlobalLayoutListener);
    EventBus.getDefault().register(this);
    this.mMotionPanel.getViewTreeObserver().addOnDrawListener(this.mOnDrawListener);
  }

  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.mContent.getViewTreeObserver().removeOnGlobalLayoutListener(this.mOnGlobalLayoutListener);
    EventBus.getDefault().unregister(this);
    this.mMotionPanel.getViewTreeObserver().removeOnDrawListener(this.mOnDrawListener);
  }

  protected void onStop()
  {
    super.onStop();
    // Releasing the creator and the list on stop means avatar callbacks that arrive later find no
    // position and only log.
    destroy();
  }

  private void destroy() {
    if (this.mAvatarCreator != null) {
      this.mAvatarCreator.onDestroy();
      this.mAvatarCreator = null;
    }
    this.mSelSticker = null;
    this.mFeedsEmojiInfos.clear();
  }

  public CommentComposerModel getProvider() {
    return this.mProvider;
  }

  /**
   * Converts a mood id to its list index and redraws that grid cell. The redraw is posted through
   * TaskExecutor to the UI thread because the adapter touches views. Ids not in the list are
   * logged and ignored.
   */
  public void notifyAvatarUpdate(int moodId) {
    int pos = findPos(moodId);
    if (pos < 0) {
      Logger.info(TAG, 2, "[notifyAvatarUpdate], id:" + moodId + ", pos:" + pos);
      return;
    }

    Logger.info(TAG, 2, "[notifyAvatarUpdate], id:" + moodId + ", pos:" + pos);

    TaskExecutor.getInstance().runOnUiThread(new Runnable() {
      public void run() {
        FeedCommentDialog.this.mPagerAdapter.refreshPage(pos);
      }
    });
  }

  /**
   * Returns true only when the height actually changes, and updateMotionPanel uses that to defer
   * hiding the keyboard. The grid area is the panel height minus the indicator's height and bottom
   * margin. For example, 800 - 40 - 10 = 750, split over two rows of 375 each.
   */
  private boolean updateMotionPanelHeight(int height) {
    boolean result = false;
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)this.mMotionPanel.getLayoutParams();
    if (height != lp.height) {
      lp.height = height;
      this.mMotionPanel.setLayoutParams(lp);
      result = true;
      if (height > 0) {
        ViewGroup.MarginLayoutParams indicatorLayoutParams = (ViewGroup.MarginLayoutParams)this.mTabLayout.getLayoutParams();
        this.mPagerAdapter.panelHeight = (height - indicatorLayoutParams.height - indicatorLayoutParams.bottomMargin);
      }
    }
    return result;
  }

  /**
   * A null selection only clears mSelSticker. A real one makes the model load the image for that
   * typeId.
   */
  private void updateMoodAvatar(FeedsEmojiInfo mood) {
    this.mSelSticker = mood;
    if (this.mSelSticker == null)
      return;
    this.mProvider.loadImageAt(this.mSelSticker.typeId);
  }

  /**
   * Returns the index of the first entry whose typeId equals moodId, or -1. Callers treat -1 as
   * page 0 (updateMotionPanel) or as "ignore" (notifyAvatarUpdate).
   */
  private int findPos(int moodId) {
    int position = -1;
    for (int i = 0; i < this.mFeedsEmojiInfos.size(); ++i) {
      if (moodId != ((FeedsEmojiInfo)this.mFeedsEmojiInfos.get(i)).typeId)
        continue;
      position = i;

      return position;
    }
    return position;
  }

  private void updateMotionPanel(boolean show, boolean reopen) {
    // Any close still waiting to run is cancelled first, so a quick close-then-open does not have
    // the old runnable hide the panel that was just shown.
    this.mContent.removeCallbacks(this.mResizeRunnable);

    if (show) {
      // The pending page is a list index, which EmojiPagerAdapter.finishUpdate turns into a page
      // and a cell.
      int position = findPos(this.mProvider.imageIndex);
      if (position < 0)
        position = 0;
      this.mPagerAdapter.setPendingPage(position);
      getWindow().setSoftInputMode(48);
      // If the panel had to be resized or is opening for the first time, hiding the keyboard is
      // left to mOnDrawListener. Otherwise the keyboard is hidden here at once.
      this.mHideKeyboardPending = ((updateMotionPanelHeight(sKeyboardHeight)) || (!this.mMotionPanelInited));
      this.mMotionPanelInited = true;
      this.mMotionPanel.setVisibility(0);

      if (!this.mHideKeyboardPending) {
        hideKeyboard();
      }
    } else {
      // reopen brings the keyboard back when switching from the panel to text. reset passes false
      // so that closing the panel does not pop the keyboard up.
      if (reopen) {
        this.mContent.requestFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService("input_method");
        imm.showSoftInput(this.mContent, 0);
      }
      this.mHideKeyboardPending = false;
      this.mContent.postDelayed(this.mResizeRunnable, 350L);
    }

    // The model's enabled flag is updated last. The draw listener and the keyboard listener read
    // it to decide whether to hide the keyboard or cancel the dialog.
    this.mProvider.setEnabled(show);
  }

  private void hideKeyboard() {
    InputMethodUtil.hideSoftInput(this.mContent);
  }

  private void reset() {
    updateMotionPanel(false, false);
    hideKeyboard();
  }

  protected void setStateBarColor(int color)
  {
    try {
      // Acts only in status-bar mode 1. The current system UI visibility is saved before the flags
      // change and set back after, so these calls do not alter it. Any Throwable is printed and
      // the window is left as it is.
      if (StatusBarHelper.getStatusBarMode() == 1) {
        if ((Build.VERSION.SDK_INT >= 21) && (!SystemInfo.isEmui3())) {
          int systemWindowFlag = getWindow().getDecorView().getSystemUiVisibility();
          getWindow().clearFlags(67108864);
          getWindow().addFlags(-2147483648);
          //noinspection deprecation
          getWindow().setStatusBarColor(color);
          getWindow().getDecorView().setSystemUiVisibility(systemWindowFlag);
        } else if (Build.VERSION.SDK_INT >= 19)
        {
          getWindow().addFlags(67108864);
        }
      }
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void onAvatarUpdated(int moodId) {
    notifyAvatarUpdate(moodId);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onWeexNotificationEvent(MapPayload payload) {
    // Only the matching eventName acts: it closes the panel without reopening the keyboard, then
    // releases the creator and the list.
    String eventName = (String)payload.data.get("eventName");
    if ("WEEX_DRESS_CHANGE".equals(eventName)) {
      reset();
      destroy();
    }
  }

  /**
   * Lays the emoji list out as pages of 4 columns by 2 rows. Each page is a RecyclerView with its
   * own FeedsPublishAvatarAdapter, stored by page index in pageAdapters so that selection and
   * refresh can reach it.
   */
  private class EmojiPagerAdapter extends PagerAdapter
  {
    private final List<FeedsEmojiInfo> emojiInfos = new ArrayList<>();

    private final int pageCount;

    private FeedsPublishAvatarAdapter[] pageAdapters;

    private int panelHeight;

    private int pendingPage = -1;

    EmojiPagerAdapter(List<FeedsEmojiInfo> moods) {
      this.emojiInfos.addAll(moods);
      int cols = 4; int rows = 2;
      int pageItemCount = cols * rows;
      // Ceiling division. For example, 10 emojis with 8 per page gives (10 + 7) / 8 = 2 pages, and
      // 0 emojis gives 0 pages.
      this.pageCount = ((this.emojiInfos.size() + pageItemCount - 1) / pageItemCount);
      this.pageAdapters = new FeedsPublishAvatarAdapter[this.pageCount];
    }

    public int getCount()
    {
      return this.pageCount;
    }

    public Object instantiateItem(ViewGroup container, final int position) {
      RecyclerView rv = new RecyclerView(container.getContext());
      rv.setItemAnimator(null);
      FeedsPublishAvatarAdapter mPintin = new FeedsPublishAvatarAdapter(new FeedsPublishAvatarAdapter.OnItemSelectedListener()
      {
        public void onItemSelected(FeedsEmojiInfo mood) {
          FeedCommentDialog.this.updateMoodAvatar(mood);
          // Only one cell stays selected across all pages: picking one clears the selection on
          // every other page that has been created.
          FeedCommentDialog.EmojiPagerAdapter.this.clearOtherSelections(EmojiPagerAdapter.this.pageAdapters[position]);
        }
      }) {
        protected int getLayoutId() {
          return R.layout.feeds_comment_emoji_adapter_item;
        }
      };
      mPintin.setSelectedPosition(-1);
      mPintin.setSelectedColor("#DCD5FF");
      rv.setAdapter(mPintin);
      rv.setLayoutManager(new GridLayoutManager(container.getContext(), 4));
      // Cells are a quarter of the screen width wide and half the grid height tall, matching the 4
      // by 2 layout.
      mPintin.setItemSize(FeedCommentDialog.this.mOnGlobalLayoutListener.screenWidth / 4, this.panelHeight / 2);
      // Page slice. For example, page 1 of 10 emojis covers indices 8 to 9.
      mPintin.setItems(this.emojiInfos.subList(position * 8, Math.min(this.emojiInfos.size(), position * 8 + 8)));
      mPintin.notifyDataSetChanged();
      this.pageAdapters[position] = mPintin;
      ViewPager.LayoutParams params = new ViewPager.LayoutParams();
      params.width = -1;
      params.height = -1;
      container.addView(rv, params);
      return rv;
    }

    public void destroyItem(ViewGroup container, int position, Object object)
    {
      container.removeView((View)object);
    }

    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    public int getItemPosition(Object object)
    {
      return -2;
    }

    private void clearOtherSelections(FeedsPublishAvatarAdapter adapter) {
      for (int i = 0; i < this.pageAdapters.length; ++i) {
        if (this.pageAdapters[i] == adapter || this.pageAdapters[i] == null)
          continue;
        this.pageAdapters[i].setSelectedPosition(-1);
      }
    }

    void setPendingPage(int emojiType) {
      this.pendingPage = emojiType;
    }

    /**
     * Runs after the pager finishes an update. It applies a selection requested by setPendingPage.
     * For example, index 11 selects page 1, cell 3. The request is dropped if that page has not
     * been built yet.
     */
    public void finishUpdate(ViewGroup container)
    {
      if (this.pendingPage >= 0) {
        int item = this.pendingPage / 8;
        int position = this.pendingPage % 8;
        if ((item < this.pageAdapters.length) && (this.pageAdapters[item] != null)) {
          FeedCommentDialog.this.mMotionViewPager.setCurrentItem(item);
          this.pageAdapters[item].setSelectedPosition(position);
        }
        this.pendingPage = -1;
      }
    }

    /**
     * Uses the same index-to-page split as finishUpdate, and does nothing for pages that have not
     * been created.
     */
    public void refreshPage(int emojiType) {
      int pageIndex = emojiType / 8;
      int position = emojiType % 8;
      if ((pageIndex < this.pageAdapters.length) && (this.pageAdapters[pageIndex] != null))
        this.pageAdapters[pageIndex].notifyItemChanged(position);
    }
  }

  private class KeyboardVisibilityListener
    implements ViewTreeObserver.OnGlobalLayoutListener
  {
    Rect fullScreenRect = new Rect();
    Rect visibleRect = new Rect();
    int screenHeight;
    int screenWidth;

    KeyboardVisibilityListener() {
      DisplayMetrics display = FeedCommentDialog.this.getContext().getResources().getDisplayMetrics();
      this.screenHeight = display.heightPixels;
      this.screenWidth = display.widthPixels;
      this.fullScreenRect.set(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Compares the window's visible frame with the last frame seen. A change of more than a
     * quarter of the screen height counts as the keyboard being up. For example, on a 2000 px
     * screen a visible bottom of 1200 gives 800 > 500, so 800 is stored as the keyboard height.
     */
    public void onGlobalLayout() {
      try {
        FeedCommentDialog.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(this.visibleRect);
        if (this.fullScreenRect.equals(this.visibleRect)) {
          return;
        }
        int heightDiff = Math.abs(this.screenHeight - this.fullScreenRect.bottom + this.fullScreenRect.top);
        boolean oldVisible = heightDiff > this.screenHeight / 4;

        heightDiff = this.screenHeight - this.visibleRect.bottom + this.visibleRect.top;
        boolean visible = Math.abs(heightDiff) > this.screenHeight / 4;

        this.fullScreenRect.set(this.visibleRect);
        // When the keyboard goes down while the emoji panel is off, the user has closed it from
        // text mode, so the dialog cancels. With the panel on, a hidden keyboard is expected.
        if ((oldVisible == visible) && (!visible)) {
          return;
        }
        if (visible) {
          FeedCommentDialog.sKeyboardHeight = heightDiff;
          Logger.info(TAG, 2, "[keyboard is up. sKeyboardHeight=" + FeedCommentDialog.sKeyboardHeight);
        } else {
          Logger.info(TAG, 2, "[keyboard is down.]");

          if (!FeedCommentDialog.this.mProvider.enabled)
            FeedCommentDialog.this.cancel();
        }
      }
      catch (Throwable e) {
      }
    }
  }
}
