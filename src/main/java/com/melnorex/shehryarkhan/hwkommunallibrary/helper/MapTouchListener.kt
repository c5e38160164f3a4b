package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.view.MotionEvent
import android.view.View

/**
 * Set on the transparent view that lies over the map in Notdienste and Vereine. On down and move
 * it stops the scroll view from taking over the gesture and returns false, so the touch still
 * reaches the map; on up it lets the scroll view intercept again and, unlike
 * [MapTransparentTouchListener], consumes the event.
 */
class MapTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Other actions, including CANCEL, are consumed and leave the intercept request unchanged.
        return when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // The request travels up through every parent, so it reaches the scroll view
                // however deep the overlay sits.
                v.parent.requestDisallowInterceptTouchEvent(true)
                false
            }
            MotionEvent.ACTION_UP -> {
                v.parent.requestDisallowInterceptTouchEvent(false)
                true
            }
            else -> true
        }
    }
}
