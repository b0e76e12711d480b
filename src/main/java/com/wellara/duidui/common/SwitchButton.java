/*
 * Toggle drawn entirely in onDraw: a rounded track whose color follows the state, and a white knob
 * at the left or right end. A user tap reaches performClick, which flips the state, redraws and
 * notifies the listener. setChecked redraws without notifying, so code can restore a value without
 * triggering the listener.
 */
package com.wellara.duidui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a tap toggles it and reports to the listener; setChecked only sets the state.
 */
public class SwitchButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private CheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A clickable View calls performClick on ACTION_UP.
        setClickable(true);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so isChecked inside the callback already
        // returns the new value.
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        // super.performClick still runs any OnClickListener and plays the click sound.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp, and resolveSize lets exact or smaller parent limits win. At
        // density 2 the wish is 100 by 60 pixels.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // With half the height as radius, the track has fully round ends and the knob's center
        // sits one radius in from either end. The knob is drawn at 85% of that radius to leave a
        // margin.
        float r = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(checked ? 0xFFFFD200 : 0xFFDDDDDD);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? w - r : r, r, r * 0.85f, paint);
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
    }
}
