package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.view.MotionEvent
import android.view.View

/**
 * Set on the transparent view over the map: while a finger is down on the map, the scroll view
 * around it may not take over the gesture, so the map pans instead of the page scrolling.
 */
class MapTransparentTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            // The request travels up through every parent view.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> view.parent.requestDisallowInterceptTouchEvent(true)
            // CANCEL releases as well, so scrolling comes back when the gesture is taken away.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.parent.requestDisallowInterceptTouchEvent(false)
        }
        // The touch goes on to the map underneath.
        return false
    }
}
