/*
 * Stand-in for the RippleView library (not served by the registry), written for LolliPin's
 * keyboard: a tap draws a circle in rv_color from the touch point (or the centre with
 * rv_centered), and rv_rippleDuration ms later ends with onRippleAnimationEnd.
 */
package com.andexert.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jaldarel.periodcalendar.R;

/**
 * Shows a translucent circle of fixed size from tap release until the duration passes, then calls
 * the listener; unlike the library's ripple, this circle never grows or fades.
 */
public class RippleView extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean centered;
    private final int duration;
    private final float padding;
    private RippleAnimationListener listener;
    private float x = -1;
    private float y;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
        centered = a.getBoolean(R.styleable.RippleView_rv_centered, false);
        duration = a.getInt(R.styleable.RippleView_rv_rippleDuration, 400);
        padding = a.getDimension(R.styleable.RippleView_rv_ripplePadding, 0);
        paint.setColor(a.getColor(R.styleable.RippleView_rv_color, 0xFFFFFFFF));
        paint.setAlpha(60);
        a.recycle();
        setWillNotDraw(false);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && x < 0) {
            x = centered ? getWidth() / 2f : event.getX();
            y = centered ? getHeight() / 2f : event.getY();
            invalidate();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    x = -1;
                    invalidate();
                    if (listener != null) {
                        listener.onRippleAnimationEnd();
                    }
                }
            }, duration);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (x >= 0) {
            canvas.drawCircle(x, y, Math.min(getWidth(), getHeight()) / 2f - padding, paint);
        }
    }
}
