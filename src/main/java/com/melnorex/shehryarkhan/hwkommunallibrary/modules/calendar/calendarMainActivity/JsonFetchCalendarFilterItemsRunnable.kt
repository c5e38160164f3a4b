/*
 * Logs how many filter values are selected, then tints searchIconImageView with
 * DefaultConfig.defaultTintColor and enables it; because it touches views, run() must run on the
 * UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig

class JsonFetchCalendarFilterItemsRunnable(val activity: CalendarMainActivity) : Runnable {
    override fun run() {
        println("config.calendarFilterSelectedValueItems ${activity.calendarFilterSelectedValueItems.size}")

        activity.searchIconImageView.setColorFilter(DefaultConfig.defaultTintColor)
        activity.searchIconImageView.isEnabled = true
    }
}
