/*
 * Stand-in for CircleLayout (not served by the registry): lays its children out evenly on a
 * circle, clockwise from the top, each centred on its point.
 */
package io.github.francoiscampbell.circlelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places child i at angle i/count of a full turn from the top, centred on a circle whose radius is
 * shrunk by half that child's larger side to keep it inside.
 */
public class CircleLayout extends ViewGroup {

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            float radius = Math.min(cx, cy) - Math.max(w, h) / 2f;
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            int x = Math.round(cx + (float) Math.cos(angle) * radius - w / 2f);
            int y = Math.round(cy + (float) Math.sin(angle) * radius - h / 2f);
            child.layout(x, y, x + w, y + h);
        }
    }
}
