/*
 * Stand-in for the RippleView library's listener (not served by the registry): told when the
 * ripple of a tap has ended.
 */
package com.andexert.library;

/**
 * Called when a RippleView's tap ripple ends.
 */
public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}
