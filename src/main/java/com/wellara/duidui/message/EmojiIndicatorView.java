/*
 * Row of dot ImageViews for the emoji pager. setIndicatorCount rebuilds the row with the first dot
 * selected, and moveIndicator moves the selected image from one dot to another. The caller must
 * pass the previous page as from, since the view keeps no record of the current page.
 */
package com.wellara.duidui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellara.duidui.R;

/**
 * Page dots of the emoji panel: one dot per page, the current page's dot selected.
 */
public class EmojiIndicatorView extends LinearLayout {

    public EmojiIndicatorView(Context context) {
        super(context);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorCount(int count) {
        removeAllViews();
        // 4 dp of space on each side of every dot, which is 8 pixels at density 2.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == 0 ? R.drawable.indicator_point_select : R.drawable.indicator_point_nomal);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(dot, params);
        }
    }

    /**
     * Both indexes must be below the count last set; otherwise getChildAt returns null.
     */
    public void moveIndicator(int from, int to) {
        ((ImageView) getChildAt(from)).setImageResource(R.drawable.indicator_point_nomal);
        ((ImageView) getChildAt(to)).setImageResource(R.drawable.indicator_point_select);
    }
}
