/*
 * Splits each gesture between the list and one row. checkSwipe, fed from both
 * onInterceptTouchEvent and onTouchEvent, records the down point and the row under it. On the
 * first move past the touch slop it decides whether the gesture is a horizontal swipe on a row or
 * a vertical scroll. During a swipe, onTouchEvent scrolls that row by the finger's distance,
 * clamped to the menu width, and on release snaps it open or shut at the halfway point. openItem
 * remembers the one open row between gestures.
 */
package com.wellara.duidui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose SwipeItemLayout rows open with a horizontal swipe. A new touch closes the open
 * row unless it lands on that row; vertical scrolling and item clicks work as usual.
 */
public class SwipeListView extends ListView {
    /**
     * Minimum move, in pixels, before a gesture counts as a swipe or as a vertical scroll.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Row scroll when the swipe began, so dragging a row that is already open continues from its
     * open position.
     */
    private int startScroll;
    private boolean swiping;
    private boolean vertical;
    private SwipeItemLayout touchItem;
    private SwipeItemLayout openItem;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the rest of the gesture from the child rows, so it arrives in
        // onTouchEvent.
        return checkSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events go to the list unless a swipe is in progress or this event starts one.
        if (!swiping && !checkSwipe(ev)) {
            return super.onTouchEvent(ev);
        }
        int menuWidth = touchItem.getMenuWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Dragging left grows the scroll. With startScroll 0, downX 300 and the finger at
                // 220, the row scrolls 80. The clamp keeps the scroll between 0 and menuWidth.
                int x = startScroll + (int) (downX - ev.getX());
                touchItem.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // Past half the menu the row snaps open. With a 200-wide menu, a scroll of 120
                // opens the row and a scroll of 90 closes it.
                if (touchItem.getScrollX() > menuWidth / 2) {
                    touchItem.open();
                    openItem = touchItem;
                } else {
                    touchItem.close();
                    openItem = null;
                }
                break;
        }
        return true;
    }

    /**
     * Tracks the gesture; returns true once it has become a horizontal swipe on a row.
     */
    private boolean checkSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                vertical = false;
                // pointToPosition gives an adapter position, so the first visible position is
                // subtracted to get the child index.
                int position = pointToPosition((int) downX, (int) downY);
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // Rows that are not a SwipeItemLayout leave touchItem null, and such rows cannot
                // be swiped.
                touchItem = row instanceof SwipeItemLayout ? (SwipeItemLayout) row : null;
                // Touching another row or empty space closes the open row. Touching the open row
                // keeps it open, so it can be dragged back or its menu tapped.
                if (openItem != null && openItem != touchItem) {
                    openItem.close();
                    openItem = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is decided only once per gesture.
                if (swiping || vertical) {
                    break;
                }
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (touchItem != null && dx > touchSlop && dx > dy) {
                    swiping = true;
                    // The start point is reset so the row follows the finger from where the swipe
                    // was detected, instead of jumping by the slop distance.
                    downX = ev.getX();
                    startScroll = touchItem.getScrollX();
                    // Keeps an enclosing parent from taking the gesture back.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Ends the list's own press, tap and scroll tracking for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                } else if (dy > touchSlop) {
                    vertical = true;
                }
                break;
        }
        return swiping;
    }
}
