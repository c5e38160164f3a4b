package com.melnorex.shehryarkhan.hwkommunallibrary.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView whose scrolling can be switched off, for example while a map inside it
 * takes the gestures. Written in Java because callers use both setScrollingEnabled(b) and the
 * property isScrollingEnabled.
 */
public class LockableNestedScrollView extends NestedScrollView {

    /**
     * True by default, so the view scrolls like a plain NestedScrollView until it is switched off.
     */
    private boolean scrollingEnabled = true;

    public LockableNestedScrollView(Context context) {
        super(context);
    }

    public LockableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    /**
     * Lint asks for performClick in touch handlers, and this view does not override it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, super is not called and the event is not consumed.
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets the child under the finger keep the whole gesture.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }
}
