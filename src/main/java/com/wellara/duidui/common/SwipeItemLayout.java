/*
 * Row container that places its menu child off-screen to the right after the normal FrameLayout
 * layout. It reveals the menu by scrolling the whole view, not by moving children. open and close
 * jump to the end positions, and SwipeListView drives the scroll in between.
 */
package com.wellara.duidui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Swipeable list row: child 0 is the row content, child 1 the action menu, laid out just past the
 * right edge. Scrolling the row left by the menu's width reveals the menu.
 */
public class SwipeItemLayout extends FrameLayout {

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Normal layout runs first so the menu's top and measured size are known. A second child
        // is required. Example: a 720-wide row with a 200-wide menu puts the menu at 720 to 920.
        super.onLayout(changed, left, top, right, bottom);
        View menu = getChildAt(1);
        int w = getWidth();
        menu.layout(w, menu.getTop(), w + menu.getMeasuredWidth(), menu.getTop() + menu.getMeasuredHeight());
    }

    public int getMenuWidth() {
        return getChildAt(1).getWidth();
    }

    public void open() {
        scrollTo(getMenuWidth(), 0);
    }

    public void close() {
        scrollTo(0, 0);
    }
}
