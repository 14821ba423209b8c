/*
 * Stand-in for SwipeRevealLayout (com.chauthai:swipe-reveal-layout), which no reachable registry
 * serves. The last child is the main view, drawn over the first child, which sits at the drag
 * edge. Dragging the main view sideways, or open/close, slides it aside by the first child's width.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    /**
     * Only the left and right edges exist here, so the main view moves only sideways. The library
     * also has top and bottom edges that slide it up and down.
     */
    public static final int DRAG_EDGE_LEFT = 1;
    public static final int DRAG_EDGE_RIGHT = 2;

    private final ViewDragHelper dragHelper;
    private int dragEdge = DRAG_EDGE_RIGHT;
    private boolean lockDrag;
    private boolean opened;
    /** The main view's left edge when closed. */
    private int closedLeft;
    private SwipeListener swipeListener;

    /**
     * The attrs go only to FrameLayout, so a drag edge or mode set in layout XML is ignored here,
     * unlike the library, which reads those attributes. In this stub the edge stays right until
     * setDragEdge is called.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setDragEdge(int edge) {
        dragEdge = edge;
        requestLayout();
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public void open(boolean animation) {
        slide(true, animation);
    }

    public void close(boolean animation) {
        slide(false, animation);
    }

    private void slide(boolean open, boolean animation) {
        opened = open;
        if (!ViewCompat.isLaidOut(this)) return; // onLayout puts the main view in place
        int left = closedLeft + (open ? openOffset() : 0);
        if (animation) {
            if (dragHelper.smoothSlideViewTo(mainView(), left, mainView().getTop()))
                ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            mainView().offsetLeftAndRight(left - mainView().getLeft());
        }
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    /** How far the main view moves to open: to the right from the left edge, else to the left. */
    private int openOffset() {
        int width = getChildAt(0).getWidth();
        return dragEdge == DRAG_EDGE_LEFT ? width : -width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) return;
        View hidden = getChildAt(0);
        int hiddenLeft = dragEdge == DRAG_EDGE_LEFT
                ? getPaddingLeft() : right - left - getPaddingRight() - hidden.getWidth();
        hidden.offsetLeftAndRight(hiddenLeft - hidden.getLeft());
        closedLeft = mainView().getLeft();
        if (opened) mainView().offsetLeftAndRight(openOffset());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (lockDrag || getChildCount() < 2) return false;
            // A touch on the uncovered hidden view drags the main view back.
            if (child != mainView()) dragHelper.captureChildView(mainView(), pointerId);
            return child == mainView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return Math.abs(openOffset());
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child != mainView()) return left;
            int open = closedLeft + openOffset();
            return Math.max(Math.min(closedLeft, open), Math.min(Math.max(closedLeft, open), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (swipeListener != null && openOffset() != 0)
                swipeListener.onSlide(SwipeRevealLayout.this, Math.abs((left - closedLeft) / (float) openOffset()));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int offset = releasedChild.getLeft() - closedLeft;
            int full = openOffset();
            // A fling decides by its direction, a slow release by whether it passed half way.
            opened = full != 0 && (xvel != 0 ? Math.signum(xvel) == Math.signum(full) : 2 * Math.abs(offset) > Math.abs(full));
            dragHelper.settleCapturedViewAt(closedLeft + (opened ? full : 0), releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE || swipeListener == null || getChildCount() < 2) return;
            int offset = mainView().getLeft() - closedLeft;
            if (offset == 0) swipeListener.onClosed(SwipeRevealLayout.this);
            else if (offset == openOffset()) swipeListener.onOpened(SwipeRevealLayout.this);
        }
    }
}
