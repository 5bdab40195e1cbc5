/*
 * Gives a child of a CoordinatorLayout sheet-like drag handling along one edge (top, bottom, left
 * or right), where it rests collapsed to a peek size, expanded, or hidden when hideable. The outer
 * class takes layout, touch, nested-scroll and saved-state calls and hands the edge-specific work
 * to one strategy object picked by the orientation field. That strategy computes the collapsed and
 * expanded offsets at layout, bounds drags through dragCallback, and picks a resting state when a
 * drag or nested scroll ends. A move toward that state hands a SettleRunnable to u.a, and the
 * runnable re-submits itself until the call on viewDragHelper returns false. Every state change
 * goes through setState, which tells the BottomSheetCallback, and slide progress goes out through
 * dispatchOnSlide.
 */
package com.tencent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.t;
import androidx.core.view.u;
import androidx.customview.a.c;

import com.tencent.kapu.R;

import java.lang.ref.WeakReference;

public class SheetBehavior<V extends View>
  extends CoordinatorLayout.b<V>
{
  /**
   * Id of the pointer whose down event landed on the nested scrolling child, or -1 after
   * resetTracker or an up or cancel; tryCaptureView compares against it and the velocity getters
   * read it.
   */
  private int activePointerId;
  /**
   * Null until onLayoutChild, onInterceptTouchEvent or settleTo creates it, and replaced by
   * setOrientation. onStartNestedScroll, the nested-scroll forwards and dragCallback use it
   * without a null check, so they rely on one of those having run first.
   */
  private SheetBehavior<V>.BaseStrategy strategy;
  private BottomSheetCallback callback;
  /**
   * Forwards position, bounds, range and release events to the current strategy, so edge-specific
   * rules stay in the strategy classes; only capture and drag-state logic is kept here.
   */
  private final c.a dragCallback = new c.a()
  {
    @Override
    public void onViewReleased(View releasedChild, float xVelocity, float yVelocity)
    {
      strategy.onViewReleased(releasedChild, xVelocity, yVelocity);
    }
    
    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
    {
      strategy.dispatchOnSlide(top);
    }
    
    @Override
    public void onViewDragStateChanged(int dragState)
    {
      // Drag state 1 from viewDragHelper becomes sheet state 1; setState ignores repeats, so the
      // callback hears it once per gesture.
      if (dragState == 1) {
        setState(1);
      }
    }
    
    @Override
    public int getViewHorizontalDragRange(View child)
    {
      return strategy.getViewHorizontalDragRange(child);
    }
    
    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx)
    {
      return strategy.clampHorizontal(child, left, dx);
    }
    
    @Override
    public int getViewVerticalDragRange(View child)
    {
      return strategy.getViewVerticalDragRange(child);
    }
    
    @Override
    public int clampViewPositionVertical(View child, int top, int dy)
    {
      return strategy.clampVertical(child, top, dy);
    }
    
    @Override
    public boolean tryCaptureView(View child, int pointerId)
    {
      // No new capture while the sheet is already in state 1.
      if (state == 1) {
        return false;
      }
      // When expanded and the pointer is the one that went down on the scrolling child, each
      // orientation tests that child through u.a or u.b with its own direction argument; a true
      // result leaves the gesture to the child and refuses capture.
      if ((state == 3) && (activePointerId == pointerId))
      {
        View scrollingChild = nestedScrollingChildRef.get();
        if (scrollingChild != null) {
          if (orientation == 4)
          {
            if (u.a(scrollingChild, 1)) {
              return false;
            }
          }
          else if (orientation == 3)
          {
            if (u.a(scrollingChild, -1)) {
              return false;
            }
          }
          else if (orientation == 2)
          {
            if (u.b(scrollingChild, -1)) {
              return false;
            }
          }
          else if ((orientation == 1) && (u.b(scrollingChild, 1))) {
            return false;
          }
        }
      }
      // Only the view stored by onLayoutChild can be captured, and viewRef is null before the
      // first layout, so nothing is captured then.
      return (viewRef != null) && (viewRef.get() == child);
    }
  };
  /**
   * Allows state 5 and widens the drag bounds and drag ranges past the collapsed offset by one
   * peekHeight, or to the parent edge.
   */
  private boolean hideable;
  /**
   * Set when a gesture starts outside both the sheet and its scrolling child, or while the sheet
   * is not shown; the touch handlers then return false until an up or cancel clears it.
   */
  private boolean ignoreEvents;
  /**
   * Down coordinates, compared with later points against the slop value from viewDragHelper.d().
   */
  private int initialX;
  private int initialY;
  /**
   * Last deltas seen by handleNestedPreScroll, reset to 0 by onStartNestedScroll; onNestedStop
   * reads their sign to pick a target.
   */
  private int lastNestedScrollDx;
  private int lastNestedScrollDy;
  /**
   * Cap passed to computeCurrentVelocity. Only the attribute constructor sets it, so it stays 0
   * after the no-argument constructor.
   */
  private float maxFlingVelocity;
  /**
   * Refreshed on every layout. The referent can be null, and the field itself is null before the
   * first layout while the touch and nested-scroll handlers call get() on it.
   */
  private WeakReference<View> nestedScrollingChildRef;
  private int orientation = 2;
  /**
   * Size left in view when collapsed; also the divisor for the hidden side in slide fractions and
   * in isPastHalfway.
   */
  private int peekHeight;
  private int state = 4;
  private boolean touchingScrollingChild;
  private VelocityTracker velocityTracker;
  private c viewDragHelper;
  private WeakReference<V> viewRef;
  
  public SheetBehavior() {}
  
  /**
   * Attributes are read by index: 1 for peek height (default 0), 0 for hideable (default false), 2
   * for orientation (default 2). No strategy exists yet, so setPeekHeight only stores the value
   * here.
   */
  public SheetBehavior(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SheetBehavior);
    setPeekHeight(array.getDimensionPixelSize(1, 0));
    setHideable(array.getBoolean(0, false));
    orientation = array.getInt(2, 2);
    array.recycle();
    maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
  }
  
  /**
   * Throws IllegalArgumentException unless the view's layout params are a CoordinatorLayout.e
   * whose b() result is a SheetBehavior. The final cast is unchecked, so the view type V is taken
   * from the caller.
   */
  public static <V extends View> SheetBehavior<V> from(V view)
  {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (!(layoutParams instanceof CoordinatorLayout.e)) {
      throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
    }
    CoordinatorLayout.b behavior = ((CoordinatorLayout.e)layoutParams).b();
    if (!(behavior instanceof SheetBehavior)) {
      throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
    }
    return (SheetBehavior<V>)behavior;
  }
  
  // Depth-first search for the first nested scrolling child in the view tree.
  private View findScrollingChild(View view)
  {
    // The view is tested before its children, so the sheet itself is returned if it matches; a
    // null result is still wrapped in a WeakReference by onLayoutChild.
    if (view instanceof androidx.core.view.j) {
      return view;
    }
    if (view instanceof ViewGroup)
    {
      ViewGroup group = (ViewGroup)view;
      int childCount = group.getChildCount();
      for (int i = 0; i < childCount; i++)
      {
        View scrollingChild = findScrollingChild(group.getChildAt(i));
        if (scrollingChild != null) {
          return scrollingChild;
        }
      }
    }
    return null;
  }
  
  /**
   * Velocity is computed in pixels per second (units of 1000 ms), capped at maxFlingVelocity, and
   * read for activePointerId. It expects velocityTracker to exist, that is, created by a touch
   * event and not since cleared by resetTracker.
   */
  private float getXVelocity()
  {
    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
    return t.a(velocityTracker, activePointerId);
  }
  
  private float getYVelocity()
  {
    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
    return t.b(velocityTracker, activePointerId);
  }
  
  /**
   * Vertical orientations pass the negated top to u.g and horizontal ones the negated left to u.h;
   * a view at top 300 gives -300. setOrientation calls this before the new strategy lays the view
   * out.
   */
  private void moveOutOfView(V view)
  {
    if ((orientation == 1) || (orientation == 2))
    {
      u.g(view, -view.getTop());
      return;
    }
    u.h(view, -view.getLeft());
  }
  
  /**
   * The next touch event sees velocityTracker as null and obtains a fresh one.
   */
  private void resetTracker()
  {
    activePointerId = -1;
    if (velocityTracker != null)
    {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }
  
  /**
   * Repeating the current state does nothing, so the callback gets each change once. The field
   * changes even with no view or callback. It reads viewRef without a null check, so it relies on
   * onLayoutChild having run; before that, settleState writes state directly.
   */
  private void setState(int newState)
  {
    if (state == newState) {
      return;
    }
    state = newState;
    View view = viewRef.get();
    if ((view == null) || (callback == null)) {
      return;
    }
    callback.onStateChanged(view, newState);
  }
  
  // Orientation: 1 = top, 2 = bottom, 3 = left, 4 = right.
  public SheetBehavior<V>.BaseStrategy createStrategy(int orientation)
  {
    switch (orientation)
    {
    case 1: 
      return new TopStrategy();
    case 2: 
      return new BottomStrategy();
    case 3: 
      return new LeftStrategy();
    case 4: 
      return new RightStrategy();
    default: 
      throw new IllegalArgumentException("invalid orientation");
    }
  }
  
  /**
   * Goes to state 3. Before the first layout, only the field is set, and the next layoutView
   * applies it.
   */
  public void expand()
  {
    settleTo(3);
  }
  
  /**
   * Goes to state 4, with the same before-layout handling as expand.
   */
  public void collapse()
  {
    settleTo(4);
  }
  
  @Override
  public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable parcelable)
  {
    // The cast expects the SavedState written by onSaveInstanceState. States 1 and 2 describe a
    // gesture or settle that cannot survive, so they come back as 4. The field is written
    // directly, without a callback, and the next layoutView places the view to match.
    SavedState savedState = (SavedState)parcelable;
    super.onRestoreInstanceState(parent, child, savedState.getSuperState());
    if ((savedState.state == 1) || (savedState.state == 2))
    {
      state = 4;
      return;
    }
    state = savedState.state;
  }
  
  @Override
  public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child)
  {
    // The current state is saved as is, including 1 or 2; onRestoreInstanceState maps those on the
    // way back.
    return new SavedState(super.onSaveInstanceState(parent, child), state);
  }
  
  @Override
  public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection)
  {
    // The position before the parent's layout is kept so that a drag or settle in progress is not
    // broken by the relayout.
    int savedTop = child.getTop();
    int savedLeft = child.getLeft();
    try
    {
      // Any exception from parent.a is printed and swallowed, so the strategy step below still
      // runs.
      parent.a(child, layoutDirection);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (strategy == null) {
      strategy = createStrategy(orientation);
    }
    // Created once per behavior with the parent, 0.2F and dragCallback, and reused after that.
    if (viewDragHelper == null) {
      viewDragHelper = c.a(parent, 0.2F, dragCallback);
    }
    strategy.layoutView(child);
    // In states 1 and 2 the child is offset by saved minus new position: saved top 500 and a new
    // top of 0 give +500, so it stays where the gesture left it.
    if ((state == 1) || (state == 2))
    {
      if ((orientation != 2) && (orientation != 1)) {
        u.h(child, savedLeft - child.getLeft());
      } else {
        u.g(child, savedTop - child.getTop());
      }
    }
    // Both references are renewed every layout, so a replaced sheet or scrolling child is picked
    // up.
    viewRef = new WeakReference<>(child);
    nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
    return true;
  }
  
  @Override
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
  {
    // A sheet that is not shown ignores the whole gesture and never intercepts.
    if (!child.isShown())
    {
      ignoreEvents = true;
      return false;
    }
    int action = event.getActionMasked();
    // Action 0 (down) resets tracking so velocity and pointer id start fresh for each gesture.
    if (action == 0) {
      resetTracker();
    }
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    switch (action)
    {
    case 0: 
    {
      // A down for which parent.a(scrollingChild, x, y) is true records the pointer and marks
      // touchingScrollingChild.
      initialY = (int)event.getY();
      initialX = (int)event.getX();
      View scrollingChild = nestedScrollingChildRef.get();
      if ((scrollingChild != null) && (parent.a(scrollingChild, initialX, initialY)))
      {
        activePointerId = event.getPointerId(event.getActionIndex());
        touchingScrollingChild = true;
      }
      // With no pointer recorded and parent.a false for the sheet itself, the rest of this gesture
      // is ignored.
      ignoreEvents = (activePointerId == -1) && (!parent.a(child, initialX, initialY));
      break;
    }
    // Actions 1 and 3 (up and cancel) end the gesture. An ignored gesture clears the flag and
    // returns false right away.
    case 1: 
    case 3: 
      touchingScrollingChild = false;
      activePointerId = -1;
      if (ignoreEvents)
      {
        ignoreEvents = false;
        return false;
      }
      break;
    default: 
      break;
    }
    // If viewDragHelper.a(event) returns true, the event is intercepted at once.
    if ((!ignoreEvents) && (viewDragHelper.a(event))) {
      return true;
    }
    View scrollingChild = nestedScrollingChildRef.get();
    if (strategy == null) {
      strategy = createStrategy(orientation);
    }
    // A drag past the touch slop is intercepted unless it started inside a scrolling child that can still scroll.
    boolean pastSlop;
    if (scrollingChild != null)
    {
      if (orientation == 4)
      {
        pastSlop = Math.abs(initialX - event.getX()) > viewDragHelper.d();
        if (u.a(scrollingChild, 1)) {
          pastSlop = pastSlop && !parent.a(scrollingChild, (int)event.getX(), (int)event.getY());
        }
      }
      else if (orientation == 3)
      {
        pastSlop = Math.abs(initialX - event.getX()) > viewDragHelper.d();
        if (u.a(scrollingChild, -1)) {
          pastSlop = pastSlop && !parent.a(scrollingChild, (int)event.getX(), (int)event.getY());
        }
      }
      else if (orientation == 2)
      {
        pastSlop = Math.abs(initialY - event.getY()) > viewDragHelper.d();
        if (u.b(scrollingChild, -1)) {
          pastSlop = pastSlop && !parent.a(scrollingChild, (int)event.getX(), (int)event.getY());
        }
      }
      else if (orientation != 1)
      {
        // Reached only for orientation values outside 1 to 4, which never intercept here.
        pastSlop = false;
      }
      else
      {
        pastSlop = Math.abs(initialY - event.getY()) > viewDragHelper.d();
        if (u.b(scrollingChild, 1)) {
          pastSlop = pastSlop && !parent.a(scrollingChild, (int)event.getX(), (int)event.getY());
        }
      }
    }
    else
    {
      pastSlop = false;
    }
    // Intercepts only a move (action 2) while a scrolling child exists, the gesture is not ignored
    // and the state is not 1. With slop 16, a down at y 100 and a move to y 120 give 20 > 16,
    // which counts as past slop.
    return (action == 2) && (scrollingChild != null) && (!ignoreEvents) && (state != 1) && (pastSlop);
  }
  
  @Override
  public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
  {
    // A sheet that is not shown does not consume touches.
    if (!child.isShown()) {
      return false;
    }
    int action = event.getActionMasked();
    // A down arriving in state 1 is consumed and not processed further.
    if ((state == 1) && (action == 0)) {
      return true;
    }
    if (viewDragHelper != null) {
      // Every event goes to viewDragHelper.b once the helper exists, before the tracker update.
      viewDragHelper.b(event);
    }
    if (action == 0) {
      resetTracker();
    }
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    // Past the slop on the strategy's own axis, viewDragHelper.a(child, pointerId) is called. Top
    // and bottom return 0 for horizontal, and left and right inherit 0 for vertical, so only one
    // branch can apply per strategy.
    if ((action == 2) && (!ignoreEvents) && (viewDragHelper != null))
    {
      if ((strategy.getHorizontalDirection() != 0) && (Math.abs(initialX - event.getX()) > viewDragHelper.d())) {
        viewDragHelper.a(child, event.getPointerId(event.getActionIndex()));
      } else if ((strategy.getVerticalDirection() != 0) && (Math.abs(initialY - event.getY()) > viewDragHelper.d())) {
        viewDragHelper.a(child, event.getPointerId(event.getActionIndex()));
      }
    }
    // All events are consumed unless the gesture is being ignored.
    return !ignoreEvents;
  }
  
  @Override
  public boolean onStartNestedScroll(CoordinatorLayout parent, V child, View directTargetChild, View target, int axes)
  {
    // Deltas start at 0, so onNestedStop falls back to the nearest-offset rule if no pre-scroll
    // arrives.
    lastNestedScrollDy = 0;
    lastNestedScrollDx = 0;
    View scrollingChild = nestedScrollingChildRef.get();
    // Accepts only the scrolling child found at layout. Top and bottom need the vertical axis bit
    // (2) and left and right the horizontal bit (1), plus a nonzero strategy direction.
    boolean canScroll = (orientation != 4) && (orientation != 3)
        ? ((axes & 2) != 0) && (strategy.getVerticalDirection() != 0)
        : ((axes & 1) != 0) && (strategy.getHorizontalDirection() != 0);
    return (target == scrollingChild) && (canScroll);
  }
  
  @Override
  public void onNestedPreScroll(CoordinatorLayout parent, V child, View target, int dx, int dy, int[] consumed)
  {
    strategy.handleNestedPreScroll(parent, child, target, dx, dy, consumed);
  }
  
  @Override
  public void onStopNestedScroll(CoordinatorLayout parent, V child, View target)
  {
    strategy.onNestedStop(parent, child, target);
  }
  
  @Override
  public boolean onNestedPreFling(CoordinatorLayout parent, V child, View target, float velocityX, float velocityY)
  {
    // Returns true, consuming the fling, whenever the sheet is not in state 3; only when expanded
    // is the decision left to the superclass.
    return (state != 3) || (super.onNestedPreFling(parent, child, target, velocityX, velocityY));
  }
  
  public void setCallback(BottomSheetCallback callback)
  {
    // A single callback; a new one replaces the old, and null stops notifications.
    this.callback = callback;
  }
  
  public void setHideable(boolean hideable)
  {
    this.hideable = hideable;
  }
  
  /**
   * The field is assigned before createStrategy, so a value outside 1 to 4 throws but leaves the
   * field changed. Once laid out, the view gets the negated position from moveOutOfView and is
   * then placed by the new strategy.
   */
  public void setOrientation(int orientation)
  {
    this.orientation = orientation;
    strategy = createStrategy(orientation);
    if ((viewRef != null) && (viewRef.get() != null))
    {
      moveOutOfView(viewRef.get());
      strategy.layoutView(viewRef.get());
    }
  }
  
  /**
   * Before a strategy exists, only the value is stored. After that, the strategy stores max(0,
   * value) and recomputes the collapsed offset.
   */
  public final void setPeekHeight(int peekHeight)
  {
    this.peekHeight = peekHeight;
    if (strategy != null) {
      strategy.onDragStateChanged(peekHeight);
    }
  }
  
  public final void settleTo(int targetState)
  {
    if (strategy == null) {
      strategy = createStrategy(orientation);
    }
    // Each strategy checks the target state; before layout, invalid targets are dropped silently.
    strategy.settleState(targetState);
  }
  
  /**
   * Carries the sheet state through the parent's saved-state chain.
   */
  protected static class SavedState
    extends View.BaseSavedState
  {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
    {
      @Override
      public SavedState createFromParcel(Parcel source)
      {
        return new SavedState(source);
      }
      
      @Override
      public SavedState[] newArray(int size)
      {
        return new SavedState[size];
      }
    };
    final int state;
    
    public SavedState(Parcel source)
    {
      super(source);
      // Reads the int in the same order writeToParcel writes it, after the superclass data.
      state = source.readInt();
    }
    
    public SavedState(Parcelable superState, int state)
    {
      super(superState);
      this.state = state;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
      super.writeToParcel(out, flags);
      out.writeInt(state);
    }
  }
  
  private class LeftStrategy
    extends SheetBehavior<V>.BaseStrategy
  {
    /**
     * Kept from layoutView so onDragStateChanged can recompute collapsedOffset without a new
     * layout.
     */
    private int viewWidth;
    
    private LeftStrategy()
    {
      super();
    }
    
    /**
     * For a 400 px wide view with peek 100: collapsed -300, expanded 0, hidden -400 (collapsed
     * minus peek, entirely left of x 0). State 2 is set first. If viewDragHelper.a returns true, a
     * SettleRunnable takes over; otherwise the target state is set at once. Any other target
     * throws IllegalArgumentException.
     */
    void animateToState(View view, int targetState)
    {
      int left;
      if (targetState == 4) {
        left = collapsedOffset;
      } else if (targetState == 3) {
        left = expandedOffset;
      } else if ((hideable) && (targetState == 5)) {
        left = collapsedOffset - peekHeight;
      } else {
        throw new IllegalArgumentException("Illegal state argument: " + targetState);
      }
      setState(2);
      if (viewDragHelper.a(view, left, view.getTop())) {
        u.a(view, new SettleRunnable(view, targetState));
      } else {
        setState(targetState);
      }
    }
    
    @Override
    public int clampHorizontal(View view, int left, int dx)
    {
      // The bounds passed are collapsedOffset, or one peekHeight further left when hideable, up to
      // expandedOffset: -300..0 or -400..0 in the 400/100 example.
      return androidx.core.b.a.a(left, hideable ? collapsedOffset - peekHeight : collapsedOffset, expandedOffset);
    }
    
    @Override
    public int clampVertical(View view, int top, int dy)
    {
      // Returns the current top, so a horizontal sheet never moves vertically.
      return view.getTop();
    }
    
    @Override
    public void dispatchOnSlide(int offset)
    {
      View view = viewRef.get();
      if ((view == null) || (callback == null)) {
        return;
      }
      // Left of collapsed, progress is divided by peekHeight and runs from 0 to -1; otherwise it
      // runs from 0 to 1 over the collapsed-to-expanded span. Example with collapsed -300: left
      // -150 gives 150/300 = 0.5, and left -350 gives -50/100 = -0.5.
      if (offset < collapsedOffset)
      {
        callback.onSlide(view, (float)(offset - collapsedOffset) / peekHeight);
        return;
      }
      callback.onSlide(view, (float)(offset - collapsedOffset) / (expandedOffset - collapsedOffset));
    }
    
    @Override
    public int getHorizontalDirection()
    {
      // Nonzero, so onTouchEvent captures horizontal drags and onStartNestedScroll accepts the
      // horizontal axis.
      return -1;
    }
    
    @Override
    public int getVerticalDirection()
    {
      return 0;
    }
    
    @Override
    public int getViewHorizontalDragRange(View view)
    {
      // 300 px for the 400/100 example, or 400 when hideable.
      if (hideable) {
        return expandedOffset - collapsedOffset + peekHeight;
      }
      return expandedOffset - collapsedOffset;
    }
    
    @Override
    public void handleNestedPreScroll(CoordinatorLayout parent, V child, View target, int dx, int dy, int[] consumed)
    {
      // A positive dx moves the sheet left, toward collapsed, only when u.a(target, 1) is false.
      // Example: left -280, collapsed -300, dx 40 gives -320. A non-hideable sheet takes only 20
      // and stops at -300 in state 4; a hideable one takes all 40.
      int currentLeft = child.getLeft();
      int newLeft = currentLeft - dx;
      if (dx > 0)
      {
        if (!u.a(target, 1))
        {
          if ((newLeft < collapsedOffset) && (!hideable))
          {
            consumed[1] = (currentLeft - collapsedOffset);
            u.h(child, -consumed[1]);
            setState(4);
          }
          else
          {
            consumed[1] = dx;
            u.h(child, -dx);
            setState(1);
          }
        }
      }
      else if (dx < 0)
      {
        // A negative dx moves toward expanded and stops exactly at expandedOffset with state 3
        // instead of passing it.
        if (newLeft > expandedOffset)
        {
          consumed[1] = (currentLeft - expandedOffset);
          u.h(child, -consumed[1]);
          setState(3);
        }
        else
        {
          consumed[1] = dx;
          u.h(child, -dx);
          setState(1);
        }
      }
      dispatchOnSlide(child.getLeft());
      // The last delta decides the direction onNestedStop settles in.
      lastNestedScrollDx = dx;
    }
    
    public boolean isPastHalfway(View view, float velocity)
    {
      // Returns false while the sheet is between collapsed and expanded. Past collapsed, it
      // projects 0.1 s of travel: collapsed -300, peek 100, left -320 and velocity -400 give -360,
      // and 60/100 = 0.6 > 0.5 returns true.
      if (Math.abs(view.getLeft()) < Math.abs(collapsedOffset)) {
        return false;
      }
      return Math.abs(view.getLeft() + velocity * 0.1F - collapsedOffset) / peekHeight > 0.5F;
    }
    
    @Override
    void layoutView(V view)
    {
      // Offsets are measured from the parent's left edge, so when collapsed, peekHeight pixels of
      // the view lie at x >= 0. Resting states pass their offset to u.h; states 1 and 2 pass
      // nothing.
      viewWidth = view.getWidth();
      collapsedOffset = (-viewWidth + peekHeight);
      expandedOffset = 0;
      if (state == 3) {
        u.h(view, expandedOffset);
      } else if ((hideable) && (state == 5)) {
        u.h(view, collapsedOffset - peekHeight);
      } else if (state == 4) {
        u.h(view, collapsedOffset);
      }
    }
    
    @Override
    void onDragStateChanged(int newPeekHeight)
    {
      // A negative input is stored as 0. A layout is requested only when the input was negative
      // (the one case where the stored value differs) and the sheet is collapsed.
      peekHeight = Math.max(0, newPeekHeight);
      collapsedOffset = (-viewWidth + peekHeight);
      if ((peekHeight != newPeekHeight) && (state == 4) && (viewRef != null))
      {
        View view = viewRef.get();
        if (view != null) {
          view.requestLayout();
        }
      }
    }
    
    @Override
    public void onNestedStop(CoordinatorLayout parent, V child, View target)
    {
      // Already at expandedOffset, the state becomes 3 with no settle.
      if (child.getLeft() == expandedOffset)
      {
        setState(3);
        return;
      }
      int left;
      int targetState = 3;
      // Checked in order: the last move toward expanded wins; then, if hideable, hide when past
      // halfway by x velocity; then, with no last delta, the nearer offset, with ties going to
      // collapsed; otherwise collapse.
      if (lastNestedScrollDx < 0)
      {
        left = expandedOffset;
      }
      else if ((hideable) && (isPastHalfway(child, getXVelocity())))
      {
        left = collapsedOffset - peekHeight;
        targetState = 5;
      }
      else if (lastNestedScrollDx == 0)
      {
        int currentLeft = child.getLeft();
        if (Math.abs(currentLeft - expandedOffset) < Math.abs(currentLeft - collapsedOffset))
        {
          left = expandedOffset;
        }
        else
        {
          left = collapsedOffset;
          targetState = 4;
        }
      }
      else
      {
        left = collapsedOffset;
        targetState = 4;
      }
      if (viewDragHelper.a(child, left, child.getTop()))
      {
        setState(2);
        u.a(child, new SettleRunnable(child, targetState));
      }
      else
      {
        setState(targetState);
      }
    }
    
    @Override
    public void onViewReleased(View releasedChild, float xVelocity, float yVelocity)
    {
      // A rightward fling expands. Next, a hideable sheet past halfway hides, and any other fling
      // collapses. At rest the nearer offset wins: at left -150, the distances to 0 and -300 are
      // both 150, so it collapses.
      int targetState = 4;
      int left;
      if (xVelocity > 0.0F)
      {
        left = expandedOffset;
        targetState = 3;
      }
      else if ((hideable) && (isPastHalfway(releasedChild, xVelocity)))
      {
        left = collapsedOffset - peekHeight;
        targetState = 5;
      }
      else if (xVelocity != 0.0F)
      {
        left = collapsedOffset;
      }
      else
      {
        int currentLeft = releasedChild.getLeft();
        if (Math.abs(currentLeft - expandedOffset) >= Math.abs(currentLeft - collapsedOffset))
        {
          left = collapsedOffset;
        }
        else
        {
          left = expandedOffset;
          targetState = 3;
        }
      }
      // The two-argument viewDragHelper.a decides between settling through a SettleRunnable and
      // setting the state at once.
      if (viewDragHelper.a(left, releasedChild.getTop()))
      {
        setState(2);
        u.a(releasedChild, new SettleRunnable(releasedChild, targetState));
      }
      else
      {
        setState(targetState);
      }
    }
    
    @Override
    public void settleState(final int targetState)
    {
      // Before the first layout, only valid targets (3, 4, or 5 when hideable) are stored, with no
      // callback. After that, a collected view does nothing, and if the parent has a layout
      // pending and u.J(view) is true, the move is deferred with view.post.
      if (targetState == state) {
        return;
      }
      if (viewRef == null)
      {
        if ((targetState == 4) || (targetState == 3) || ((hideable) && (targetState == 5))) {
          state = targetState;
        }
        return;
      }
      final View view = viewRef.get();
      if (view == null) {
        return;
      }
      ViewParent parent = view.getParent();
      if ((parent != null) && (parent.isLayoutRequested()) && (u.J(view)))
      {
        view.post(new Runnable()
        {
          @Override
          public void run()
          {
            animateToState(view, targetState);
          }
        });
      }
      else
      {
        animateToState(view, targetState);
      }
    }
  }
  
  private class RightStrategy
    extends SheetBehavior<V>.BaseStrategy
  {
    private RightStrategy()
    {
      super();
    }
    
    /**
     * Uses a 1080 px parent, a 600 px view and peek 100: expanded 480, collapsed 980, hidden 1080
     * (the parent's right edge).
     */
    void animateToState(View view, int targetState)
    {
      int left;
      if (targetState == 4) {
        left = collapsedOffset;
      } else if (targetState == 3) {
        left = expandedOffset;
      } else if ((hideable) && (targetState == 5)) {
        left = parentWidth;
      } else {
        throw new IllegalArgumentException("Illegal state argument: " + targetState);
      }
      setState(2);
      if (viewDragHelper.a(view, left, view.getTop())) {
        u.a(view, new SettleRunnable(view, targetState));
      } else {
        setState(targetState);
      }
    }
    
    @Override
    public int clampHorizontal(View view, int left, int dx)
    {
      // Bounds run from expandedOffset to collapsedOffset, or to parentWidth when hideable:
      // 480..980 or 480..1080 in the example.
      return androidx.core.b.a.a(left, expandedOffset, hideable ? parentWidth : collapsedOffset);
    }
    
    @Override
    public int clampVertical(View view, int top, int dy)
    {
      return view.getTop();
    }
    
    @Override
    public int getHorizontalDirection()
    {
      // Nonzero, so horizontal capture and the horizontal nested-scroll axis are enabled; the
      // vertical direction stays at the base value 0.
      return -1;
    }
    
    @Override
    public int getViewHorizontalDragRange(View view)
    {
      // 600 when hideable, else 500, in the 1080/600/100 example.
      if (hideable) {
        return parentWidth - expandedOffset;
      }
      return collapsedOffset - expandedOffset;
    }
    
    @Override
    public void handleNestedPreScroll(CoordinatorLayout parent, V child, View target, int dx, int dy, int[] consumed)
    {
      int width = child.getLeft();
      int newWidth = width - dx;
      // A positive dx moves the sheet left, toward expanded, and stops at expandedOffset in state
      // 3. A negative dx applies only when u.b(target, -1) is false; a non-hideable sheet then
      // stops at collapsedOffset in state 4.
      if (dx > 0)
      {
        if (newWidth < expandedOffset)
        {
          consumed[1] = (width - expandedOffset);
          u.h(child, -consumed[1]);
          setState(3);
        }
        else
        {
          consumed[1] = dx;
          u.h(child, -dx);
          setState(1);
        }
      }
      else if ((dx < 0) && (!u.b(target, -1)))
      {
        if ((newWidth > collapsedOffset) && (!hideable))
        {
          consumed[1] = (width - collapsedOffset);
          u.h(child, -consumed[1]);
          setState(4);
        }
        else
        {
          consumed[1] = dx;
          u.h(child, -dx);
          setState(1);
        }
      }
      dispatchOnSlide(child.getLeft());
      lastNestedScrollDx = dx;
    }
    
    public boolean isPastHalfway(View view, float velocity)
    {
      // Between expanded and collapsed it returns false. Past collapsed, left 1000 with velocity
      // 500 projects 1050, and 70/100 = 0.7 > 0.5 returns true.
      if (view.getLeft() < collapsedOffset) {
        return false;
      }
      return Math.abs(view.getLeft() + velocity * 0.1F - collapsedOffset) / peekHeight > 0.5F;
    }
    
    @Override
    public void layoutView(V view)
    {
      View parent;
      if (view.getParent() instanceof View) {
        parent = (View)view.getParent();
      } else {
        parent = null;
      }
      if (parent == null) {
        return;
      }
      // Without a parent View it returns early, leaving offsets and position unchanged.
      // expandedOffset is at least 0, so a view wider than the parent expands to the parent's left
      // edge.
      parentWidth = parent.getWidth();
      expandedOffset = Math.max(0, parentWidth - view.getWidth());
      collapsedOffset = (parentWidth - peekHeight);
      if (state == 3) {
        u.h(view, expandedOffset);
      } else if ((hideable) && (state == 5)) {
        u.h(view, parentWidth);
      } else if (state == 4) {
        u.h(view, collapsedOffset);
      }
    }
    
    @Override
    public void onDragStateChanged(int newPeekHeight)
    {
      peekHeight = Math.max(0, newPeekHeight);
      collapsedOffset = (parentWidth - newPeekHeight);
      // As in the left strategy, a layout is requested only for a negative input while collapsed.
      if ((peekHeight != newPeekHeight) && (state == 4) && (viewRef != null))
      {
        View view = viewRef.get();
        if (view != null) {
          view.requestLayout();
        }
      }
    }
    
    @Override
    public void onNestedStop(CoordinatorLayout parent, V child, View target)
    {
      if (child.getLeft() == expandedOffset)
      {
        setState(3);
        return;
      }
      int left;
      int targetState = 3;
      // The sign is the reverse of the left strategy: a positive last dx means movement toward
      // expanded.
      if (lastNestedScrollDx > 0)
      {
        left = expandedOffset;
      }
      else if ((hideable) && (isPastHalfway(child, getXVelocity())))
      {
        left = parentWidth;
        targetState = 5;
      }
      else if (lastNestedScrollDx == 0)
      {
        int currentLeft = child.getLeft();
        if (Math.abs(currentLeft - expandedOffset) < Math.abs(currentLeft - collapsedOffset))
        {
          left = expandedOffset;
        }
        else
        {
          left = collapsedOffset;
          targetState = 4;
        }
      }
      else
      {
        left = collapsedOffset;
        targetState = 4;
      }
      if (viewDragHelper.a(child, left, child.getTop()))
      {
        setState(2);
        u.a(child, new SettleRunnable(child, targetState));
      }
      else
      {
        setState(targetState);
      }
    }
    
    @Override
    public void onViewReleased(View releasedChild, float xVelocity, float yVelocity)
    {
      int targetState = 4;
      int left;
      // A leftward (negative) fling expands; the rest follows the left strategy, and a
      // zero-velocity tie collapses.
      if (xVelocity < 0.0F)
      {
        left = expandedOffset;
        targetState = 3;
      }
      else if ((hideable) && (isPastHalfway(releasedChild, xVelocity)))
      {
        left = parentWidth;
        targetState = 5;
      }
      else if (xVelocity != 0.0F)
      {
        left = collapsedOffset;
      }
      else
      {
        int currentLeft = releasedChild.getLeft();
        if (Math.abs(currentLeft - expandedOffset) >= Math.abs(currentLeft - collapsedOffset))
        {
          left = collapsedOffset;
        }
        else
        {
          left = expandedOffset;
          targetState = 3;
        }
      }
      if (viewDragHelper.a(left, releasedChild.getTop()))
      {
        setState(2);
        u.a(releasedChild, new SettleRunnable(releasedChild, targetState));
      }
      else
      {
        setState(targetState);
      }
    }
    
    @Override
    public void settleState(final int targetState)
    {
      // Same before-layout storing and layout-pending deferral as the other strategies.
      if (targetState == state) {
        return;
      }
      if (viewRef == null)
      {
        if ((targetState == 4) || (targetState == 3) || ((hideable) && (targetState == 5))) {
          state = targetState;
        }
        return;
      }
      final View view = viewRef.get();
      if (view == null) {
        return;
      }
      ViewParent parent = view.getParent();
      if ((parent != null) && (parent.isLayoutRequested()) && (u.J(view)))
      {
        view.post(new Runnable()
        {
          @Override
          public void run()
          {
            animateToState(view, targetState);
          }
        });
      }
      else
      {
        animateToState(view, targetState);
      }
    }
  }
  
  private class TopStrategy
    extends SheetBehavior<V>.BaseStrategy
  {
    /**
     * Kept from layoutView so onDragStateChanged can recompute collapsedOffset without a layout.
     */
    private int viewHeight;
    
    private TopStrategy()
    {
      super();
    }
    
    /**
     * For an 800 px tall view with peek 120: collapsed -680, expanded 0, hidden -800 (entirely
     * above y 0). Invalid targets throw.
     */
    void animateToState(View view, int targetState)
    {
      int top;
      if (targetState == 4) {
        top = collapsedOffset;
      } else if (targetState == 3) {
        top = expandedOffset;
      } else if ((hideable) && (targetState == 5)) {
        top = collapsedOffset - peekHeight;
      } else {
        throw new IllegalArgumentException("Illegal state argument: " + targetState);
      }
      setState(2);
      if (viewDragHelper.a(view, view.getLeft(), top)) {
        u.a(view, new SettleRunnable(view, targetState));
      } else {
        setState(targetState);
      }
    }
    
    @Override
    public int clampHorizontal(View view, int left, int dx)
    {
      return view.getLeft();
    }
    
    @Override
    public int clampVertical(View view, int top, int dy)
    {
      // Bounds run from collapsedOffset, or one peekHeight further up when hideable, to 0: -680..0
      // or -800..0 in the example.
      return androidx.core.b.a.a(top, hideable ? collapsedOffset - peekHeight : collapsedOffset, expandedOffset);
    }
    
    @Override
    public void dispatchOnSlide(int offset)
    {
      View view = viewRef.get();
      if ((view == null) || (callback == null)) {
        return;
      }
      // Above collapsed, progress runs from 0 to -1 over peekHeight; otherwise from 0 to 1 over
      // the span. Top -340 gives 340/680 = 0.5.
      if (offset < collapsedOffset)
      {
        callback.onSlide(view, (float)(offset - collapsedOffset) / peekHeight);
        return;
      }
      callback.onSlide(view, (float)(offset - collapsedOffset) / (expandedOffset - collapsedOffset));
    }
    
    @Override
    public int getVerticalDirection()
    {
      // Positive and nonzero, so vertical capture and the vertical nested-scroll axis are enabled.
      return 1;
    }
    
    @Override
    public int getViewVerticalDragRange(View view)
    {
      if (hideable) {
        return expandedOffset - collapsedOffset + peekHeight;
      }
      return expandedOffset - collapsedOffset;
    }
    
    @Override
    public void handleNestedPreScroll(CoordinatorLayout parent, V child, View target, int dx, int dy, int[] consumed)
    {
      int currentTop = child.getTop();
      int newTop = currentTop - dy;
      // A positive dy moves the sheet up, toward collapsed, only when u.b(target, 1) is false; a
      // non-hideable sheet stops at collapsedOffset in state 4. A negative dy stops at
      // expandedOffset in state 3.
      if (dy > 0)
      {
        if (!u.b(target, 1))
        {
          if ((newTop < collapsedOffset) && (!hideable))
          {
            consumed[1] = (currentTop - collapsedOffset);
            u.g(child, -consumed[1]);
            setState(4);
          }
          else
          {
            consumed[1] = dy;
            u.g(child, -dy);
            setState(1);
          }
        }
      }
      else if (dy < 0)
      {
        if (newTop > expandedOffset)
        {
          consumed[1] = (currentTop - expandedOffset);
          u.g(child, -consumed[1]);
          setState(3);
        }
        else
        {
          consumed[1] = dy;
          u.g(child, -dy);
          setState(1);
        }
      }
      dispatchOnSlide(child.getTop());
      lastNestedScrollDy = dy;
    }
    
    public boolean isPastHalfway(View view, float velocity)
    {
      // Returns false until the sheet is above collapsed; then it projects 0.1 s of y velocity and
      // compares the distance over peekHeight with 0.5.
      if (Math.abs(view.getTop()) < Math.abs(collapsedOffset)) {
        return false;
      }
      return Math.abs(view.getTop() + velocity * 0.1F - collapsedOffset) / peekHeight > 0.5F;
    }
    
    @Override
    void layoutView(V view)
    {
      viewHeight = view.getHeight();
      collapsedOffset = (-viewHeight + peekHeight);
      expandedOffset = 0;
      if (state == 3) {
        u.g(view, expandedOffset);
      } else if ((hideable) && (state == 5)) {
        u.g(view, collapsedOffset - peekHeight);
      } else if (state == 4) {
        u.g(view, collapsedOffset);
      }
    }
    
    @Override
    void onDragStateChanged(int newPeekHeight)
    {
      peekHeight = Math.max(0, newPeekHeight);
      collapsedOffset = (-viewHeight + peekHeight);
      if ((peekHeight != newPeekHeight) && (state == 4) && (viewRef != null))
      {
        View view = viewRef.get();
        if (view != null) {
          view.requestLayout();
        }
      }
    }
    
    @Override
    public void onNestedStop(CoordinatorLayout parent, V child, View target)
    {
      if (child.getTop() == expandedOffset)
      {
        setState(3);
        return;
      }
      int top;
      int targetState = 3;
      // A negative last dy means movement toward expanded; the remaining order matches the other
      // strategies.
      if (lastNestedScrollDy < 0)
      {
        top = expandedOffset;
      }
      else if ((hideable) && (isPastHalfway(child, getYVelocity())))
      {
        top = collapsedOffset - peekHeight;
        targetState = 5;
      }
      else if (lastNestedScrollDy == 0)
      {
        int currentTop = child.getTop();
        if (Math.abs(currentTop - expandedOffset) < Math.abs(currentTop - collapsedOffset))
        {
          top = expandedOffset;
        }
        else
        {
          top = collapsedOffset;
          targetState = 4;
        }
      }
      else
      {
        top = collapsedOffset;
        targetState = 4;
      }
      if (viewDragHelper.a(child, child.getLeft(), top))
      {
        setState(2);
        u.a(child, new SettleRunnable(child, targetState));
      }
      else
      {
        setState(targetState);
      }
    }
    
    @Override
    public void onViewReleased(View releasedChild, float xVelocity, float yVelocity)
    {
      // targetState starts at 3, so a downward (positive) fling expands. A hideable sheet past
      // halfway hides, any other fling collapses, and at rest the nearer offset wins, with ties
      // collapsing.
      int targetState = 3;
      int top;
      if (yVelocity > 0.0F)
      {
        top = expandedOffset;
      }
      else if ((hideable) && (isPastHalfway(releasedChild, yVelocity)))
      {
        top = collapsedOffset - peekHeight;
        targetState = 5;
      }
      else if (yVelocity == 0.0F)
      {
        int currentTop = releasedChild.getTop();
        if (Math.abs(currentTop - expandedOffset) < Math.abs(currentTop - collapsedOffset))
        {
          top = expandedOffset;
        }
        else
        {
          top = collapsedOffset;
          targetState = 4;
        }
      }
      else
      {
        top = collapsedOffset;
        targetState = 4;
      }
      if (viewDragHelper.a(releasedChild.getLeft(), top))
      {
        setState(2);
        u.a(releasedChild, new SettleRunnable(releasedChild, targetState));
      }
      else
      {
        setState(targetState);
      }
    }
    
    @Override
    public void settleState(final int targetState)
    {
      // Same before-layout storing and layout-pending deferral as the other strategies.
      if (targetState == state) {
        return;
      }
      if (viewRef == null)
      {
        if ((targetState == 4) || (targetState == 3) || ((hideable) && (targetState == 5))) {
          state = targetState;
        }
        return;
      }
      final View view = viewRef.get();
      if (view == null) {
        return;
      }
      ViewParent parent = view.getParent();
      if ((parent != null) && (parent.isLayoutRequested()) && (u.J(view)))
      {
        view.post(new Runnable()
        {
          @Override
          public void run()
          {
            animateToState(view, targetState);
          }
        });
      }
      else
      {
        animateToState(view, targetState);
      }
    }
  }
  
  // Orientation-specific layout, drag and settle logic.
  private abstract class BaseStrategy
  {
    /**
     * Set only by layoutView and onDragStateChanged. parentHeight is set only by BottomStrategy
     * and parentWidth only by RightStrategy; elsewhere they stay 0.
     */
    int collapsedOffset;
    int expandedOffset;
    int parentHeight;
    int parentWidth;
    
    public int clampHorizontal(View view, int left, int dx)
    {
      return 0;
    }
    
    public int clampVertical(View view, int top, int dy)
    {
      return 0;
    }
    
    /**
     * Used by strategies without their own version. For a 1920 px parent, a 1200 px view and peek
     * 200: expanded 720, collapsed 1720. Top 1220 gives 500/1000 = 0.5, and top 1820 gives
     * -100/200 = -0.5.
     */
    public void dispatchOnSlide(int offset)
    {
      View view = viewRef.get();
      if ((view == null) || (callback == null)) {
        return;
      }
      if (offset > collapsedOffset)
      {
        callback.onSlide(view, (float)(collapsedOffset - offset) / (parentHeight - collapsedOffset));
        return;
      }
      callback.onSlide(view, (float)(collapsedOffset - offset) / (collapsedOffset - expandedOffset));
    }
    
    /**
     * The default 0 means onTouchEvent never captures on that axis and onStartNestedScroll refuses
     * it.
     */
    public int getHorizontalDirection()
    {
      return 0;
    }
    
    public int getVerticalDirection()
    {
      return 0;
    }
    
    public int getViewHorizontalDragRange(View view)
    {
      return 0;
    }
    
    public int getViewVerticalDragRange(View view)
    {
      return 0;
    }
    
    public void handleNestedPreScroll(CoordinatorLayout parent, V child, View target, int dx, int dy, int[] consumed) {}
    
    abstract void layoutView(V view);
    
    abstract void onDragStateChanged(int newPeekHeight);
    
    public void onNestedStop(CoordinatorLayout parent, V child, View target) {}
    
    public void onViewReleased(View releasedChild, float xVelocity, float yVelocity) {}
    
    abstract void settleState(int targetState);
  }
  
  private class BottomStrategy
    extends SheetBehavior<V>.BaseStrategy
  {
    private BottomStrategy()
    {
      super();
    }
    
    /**
     * Hidden maps to parentHeight, just below the parent. In the 1920/1200/200 example: collapsed
     * 1720, expanded 720, hidden 1920.
     */
    void animateToState(View view, int targetState)
    {
      int top;
      if (targetState == 4) {
        top = collapsedOffset;
      } else if (targetState == 3) {
        top = expandedOffset;
      } else if ((hideable) && (targetState == 5)) {
        top = parentHeight;
      } else {
        throw new IllegalArgumentException("Illegal state argument: " + targetState);
      }
      setState(2);
      if (viewDragHelper.a(view, view.getLeft(), top)) {
        u.a(view, new SettleRunnable(view, targetState));
      } else {
        setState(targetState);
      }
    }
    
    @Override
    public int clampHorizontal(View view, int left, int dx)
    {
      return view.getLeft();
    }
    
    @Override
    public int clampVertical(View view, int top, int dy)
    {
      // Bounds run from expandedOffset to collapsedOffset, or to parentHeight when hideable:
      // 720..1720 or 720..1920 in the example.
      return androidx.core.b.a.a(top, expandedOffset, hideable ? parentHeight : collapsedOffset);
    }
    
    @Override
    public int getVerticalDirection()
    {
      // Nonzero, so vertical capture and the vertical nested-scroll axis are enabled.
      return -1;
    }
    
    @Override
    public int getViewVerticalDragRange(View view)
    {
      if (hideable) {
        return parentHeight - expandedOffset;
      }
      return collapsedOffset - expandedOffset;
    }
    
    @Override
    public void handleNestedPreScroll(CoordinatorLayout parent, V child, View target, int dx, int dy, int[] consumed)
    {
      int currentTop = child.getTop();
      int newTop = currentTop - dy;
      // A positive dy moves the sheet up, toward expanded. Example: top 800 and dy 120 give 680 <
      // 720, so only 80 is taken and the state becomes 3. A negative dy applies only when
      // u.b(target, -1) is false, and a non-hideable sheet stops at collapsedOffset.
      if (dy > 0)
      {
        if (newTop < expandedOffset)
        {
          consumed[1] = (currentTop - expandedOffset);
          u.g(child, -consumed[1]);
          setState(3);
        }
        else
        {
          consumed[1] = dy;
          u.g(child, -dy);
          setState(1);
        }
      }
      else if ((dy < 0) && (!u.b(target, -1)))
      {
        if ((newTop > collapsedOffset) && (!hideable))
        {
          consumed[1] = (currentTop - collapsedOffset);
          u.g(child, -consumed[1]);
          setState(4);
        }
        else
        {
          consumed[1] = dy;
          u.g(child, -dy);
          setState(1);
        }
      }
      dispatchOnSlide(child.getTop());
      lastNestedScrollDy = dy;
    }
    
    public boolean isPastHalfway(View view, float velocity)
    {
      // Between expanded and collapsed it returns false. Top 1760 with velocity 800 projects 1840,
      // and 120/200 = 0.6 > 0.5 returns true.
      if (view.getTop() < collapsedOffset) {
        return false;
      }
      return Math.abs(view.getTop() + velocity * 0.1F - collapsedOffset) / peekHeight > 0.5F;
    }
    
    @Override
    public void layoutView(V view)
    {
      View parent;
      if (view.getParent() instanceof View) {
        parent = (View)view.getParent();
      } else {
        parent = null;
      }
      if (parent == null) {
        return;
      }
      // Without a parent View it returns early. expandedOffset is at least 0, so a view taller
      // than the parent expands to the top edge.
      parentHeight = parent.getHeight();
      expandedOffset = Math.max(0, parentHeight - view.getHeight());
      collapsedOffset = (parentHeight - peekHeight);
      if (state == 3) {
        u.g(view, expandedOffset);
      } else if ((hideable) && (state == 5)) {
        u.g(view, parentHeight);
      } else if (state == 4) {
        u.g(view, collapsedOffset);
      } else if ((state == 1) || (state == 2)) {
        u.g(view, view.getTop() - view.getTop());
      }
    }
    
    @Override
    public void onDragStateChanged(int newPeekHeight)
    {
      // A layout is requested only for a negative input while the sheet is collapsed.
      peekHeight = Math.max(0, newPeekHeight);
      collapsedOffset = (parentHeight - newPeekHeight);
      if ((peekHeight != newPeekHeight) && (state == 4) && (viewRef != null))
      {
        View view = viewRef.get();
        if (view != null) {
          view.requestLayout();
        }
      }
    }
    
    @Override
    public void onNestedStop(CoordinatorLayout parent, V child, View target)
    {
      if (child.getTop() == expandedOffset)
      {
        setState(3);
        return;
      }
      int top;
      int targetState = 3;
      // A positive last dy means movement toward expanded, then the shared fallback order applies.
      if (lastNestedScrollDy > 0)
      {
        top = expandedOffset;
      }
      else if ((hideable) && (isPastHalfway(child, getYVelocity())))
      {
        top = parentHeight;
        targetState = 5;
      }
      else if (lastNestedScrollDy == 0)
      {
        int currentTop = child.getTop();
        if (Math.abs(currentTop - expandedOffset) < Math.abs(currentTop - collapsedOffset))
        {
          top = expandedOffset;
        }
        else
        {
          top = collapsedOffset;
          targetState = 4;
        }
      }
      else
      {
        top = collapsedOffset;
        targetState = 4;
      }
      if (viewDragHelper.a(child, child.getLeft(), top))
      {
        setState(2);
        u.a(child, new SettleRunnable(child, targetState));
      }
      else
      {
        setState(targetState);
      }
    }
    
    @Override
    public void onViewReleased(View releasedChild, float xVelocity, float yVelocity)
    {
      int targetState = 3;
      int top;
      // An upward (negative) fling expands; ties at rest collapse, as in the other strategies.
      if (yVelocity < 0.0F)
      {
        top = expandedOffset;
      }
      else if ((hideable) && (isPastHalfway(releasedChild, yVelocity)))
      {
        top = parentHeight;
        targetState = 5;
      }
      else if (yVelocity == 0.0F)
      {
        int currentTop = releasedChild.getTop();
        if (Math.abs(currentTop - expandedOffset) < Math.abs(currentTop - collapsedOffset))
        {
          top = expandedOffset;
        }
        else
        {
          top = collapsedOffset;
          targetState = 4;
        }
      }
      else
      {
        top = collapsedOffset;
        targetState = 4;
      }
      if (viewDragHelper.a(releasedChild.getLeft(), top))
      {
        setState(2);
        u.a(releasedChild, new SettleRunnable(releasedChild, targetState));
      }
      else
      {
        setState(targetState);
      }
    }
    
    @Override
    public void settleState(final int targetState)
    {
      // Same before-layout storing and layout-pending deferral as the other strategies.
      if (targetState == state) {
        return;
      }
      if (viewRef == null)
      {
        if ((targetState == 4) || (targetState == 3) || ((hideable) && (targetState == 5))) {
          state = targetState;
        }
        return;
      }
      final View view = viewRef.get();
      if (view == null) {
        return;
      }
      ViewParent parent = view.getParent();
      if ((parent != null) && (parent.isLayoutRequested()) && (u.J(view)))
      {
        view.post(new Runnable()
        {
          @Override
          public void run()
          {
            animateToState(view, targetState);
          }
        });
      }
      else
      {
        animateToState(view, targetState);
      }
    }
  }
  
  /**
   * Keeps the sheet in state 2 until viewDragHelper reports the move finished, then sets the
   * target state.
   */
  private class SettleRunnable
    implements Runnable
  {
    private final View view;
    private final int targetState;
    
    SettleRunnable(View view, int targetState)
    {
      this.view = view;
      this.targetState = targetState;
    }
    
    @Override
    public void run()
    {
      // While viewDragHelper.a(true) returns true, the runnable hands itself to u.a again. Once it
      // returns false, or the helper is null, setState sends the final state to the callback.
      if ((viewDragHelper != null) && (viewDragHelper.a(true)))
      {
        u.a(view, this);
        return;
      }
      setState(targetState);
    }
  }
  
  /**
   * onSlide receives the fractions from dispatchOnSlide, from -1 on the hidden side through 0 at
   * collapsed to 1 at expanded. onStateChanged receives the new state, from 1 to 5.
   */
  public static abstract class BottomSheetCallback
  {
    public abstract void onSlide(View view, float slideOffset);
    
    public abstract void onStateChanged(View view, int newState);
  }
}
