/*
 * Stand-in for DecoView (the chart library is not served by the registry): draws each series as
 * an arc of a ring, clockwise from the top, from min to its value within min..max; a
 * drawAsPoint series is a dot at its value. Hidden series fade in over its duration when an
 * EVENT_SHOW event fires after its delay.
 */
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws every series at once as a static arc or dot at its set value, unlike the library, which
 * animates its series; an EVENT_SHOW marks all series visible and fades the whole view in.
 */
public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    public void addEvent(final DecoEvent event) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (event.type == DecoEvent.EventType.EVENT_SHOW) {
                    for (SeriesItem item : series) {
                        item.visible = true;
                    }
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(event.duration);
                }
            }
        }, event.delay);
    }

    public void deleteAll() {
        series.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (SeriesItem item : series) {
            if (!item.visible || item.max <= item.min) {
                continue;
            }
            float half = item.lineWidth / 2f;
            ring.set(half, half, getWidth() - half, getHeight() - half);
            float sweep = 360f * (item.value - item.min) / (item.max - item.min);
            paint.setColor(item.color);
            if (item.drawAsPoint) {
                double angle = Math.toRadians(sweep - 90);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(ring.centerX() + (float) Math.cos(angle) * ring.width() / 2f,
                        ring.centerY() + (float) Math.sin(angle) * ring.height() / 2f, half, paint);
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStrokeWidth(item.lineWidth);
                canvas.drawArc(ring, -90, sweep, false, paint);
            }
        }
    }
}
