/*
 * PopupWindow preset for the share sheet. It spans the screen width, takes only the height its
 * content needs, and takes focus, so the back key also closes it.
 */
package com.wellara.duidui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The share popup ShareDialog fills and shows: full width, focusable, closed by an outside touch.
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Outside touches dismiss only when a background is set.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
