package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.view.MotionEvent
import android.view.View

/**
 * Touch listener of the transparent view over the details map: while a finger is down on the map
 * the scroll view is told not to intercept, so map pans are not taken over as scrolls. Releasing
 * hands control back. The touch itself is not consumed and goes on to the map.
 */
class MapTransparentTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> view.parent.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.parent.requestDisallowInterceptTouchEvent(false)
        }
        return false
    }
}
