/*
 * Stand-in for DecoView's SeriesItem (the chart library is not served by the registry): one arc
 * of a DecoView, in one colour, from min to the current value of the range min..max.
 */
package com.hookedonplay.decoviewlib.charts;

/**
 * Holds one series' colour, range, value, width and flags, with defaults of a 0 to 100 range,
 * width 30 and visible.
 */
public class SeriesItem {
    public final int color;
    public final float min;
    public final float max;
    public final float value;
    public final float lineWidth;
    public final boolean drawAsPoint;
    public boolean visible;

    private SeriesItem(Builder builder) {
        color = builder.color;
        min = builder.min;
        max = builder.max;
        value = builder.value;
        lineWidth = builder.lineWidth;
        drawAsPoint = builder.drawAsPoint;
        visible = builder.visible;
    }

    public static class Builder {
        private final int color;
        private float min;
        private float max = 100f;
        private float value;
        private float lineWidth = 30f;
        private boolean drawAsPoint;
        private boolean visible = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float min, float max, float value) {
            this.min = min;
            this.max = max;
            this.value = value;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder setDrawAsPoint(boolean drawAsPoint) {
            this.drawAsPoint = drawAsPoint;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
