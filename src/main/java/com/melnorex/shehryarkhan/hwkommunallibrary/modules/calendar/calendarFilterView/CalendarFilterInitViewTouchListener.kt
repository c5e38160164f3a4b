/*
 * Prints a fixed marker line on each touch and returns true, so the touch event counts as
 * consumed.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView

import android.view.MotionEvent
import android.view.View

internal object CalendarFilterInitViewTouchListener: View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        println("hbvurebeiufc")
        return true
    }
}
