package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.view.MotionEvent
import android.view.View

/**
 * Sits on the transparent view over the map: while a finger is down, the surrounding scroll view
 * may not take over the gesture, so the map can be panned. The touch itself is not consumed.
 */
class GastronomieMapTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> view.parent.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.parent.requestDisallowInterceptTouchEvent(false)
        }
        return false
    }
}
