/*
 * Dismisses the activity's hud twice: first on the calling thread, then again on the UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

class FetchJsonForFilterRunnable(val activity : CalendarMainActivity) : Runnable {
    override fun run() {
        activity.hud?.dismiss()


        activity.runOnUiThread {

            activity.hud?.dismiss()

        }
    }
}
