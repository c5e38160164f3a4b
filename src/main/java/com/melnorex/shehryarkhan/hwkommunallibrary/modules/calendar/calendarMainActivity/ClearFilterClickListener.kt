/*
 * Leaves filter mode: shows the loading view and hides the filter views, clears the filter array,
 * removes the stored search text and date range, resets filterState and filterUrlIn, then calls
 * doRefresh.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.view.View

class ClearFilterClickListener (val activity: CalendarMainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        println("calendar clearFilterMode")

        // onClick already runs on the UI thread, so runOnUiThread runs this block at once, before
        // the filter is cleared.
        activity.runOnUiThread {
            activity.progressLoadingView()


            activity.filterModeViewHide()
        }
        activity.clearFilterArray()

        activity.sharedPreference.removeValue("CALENDAR_SEARCH_TEXT")

        activity.sharedPreference.removeValue("CALENDAR_FILTER_FROM_DATE")


        activity.sharedPreference.removeValue("CALENDAR_FILTER_TILL_DATE")


        activity.filterState = false
        activity.filterUrlIn = ""
        activity.doRefresh()
    }
}
