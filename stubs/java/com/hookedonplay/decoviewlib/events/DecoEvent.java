/*
 * Stand-in for DecoView's DecoEvent (the chart library is not served by the registry): an event
 * that a DecoView carries out after its delay; EVENT_SHOW shows the hidden arcs.
 */
package com.hookedonplay.decoviewlib.events;

/**
 * Carries only a type, delay and duration; the builder here ignores its show flag.
 */
public class DecoEvent {
    public enum EventType {
        EVENT_SHOW
    }

    public final EventType type;
    public final long delay;
    public final long duration;

    private DecoEvent(Builder builder) {
        type = builder.type;
        delay = builder.delay;
        duration = builder.duration;
    }

    public static class Builder {
        private final EventType type;
        private long delay;
        private long duration;

        public Builder(EventType type, boolean show) {
            this.type = type;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
