/*
 * Runs on the UI thread after the filter items have parsed: it logs their count, tints the search
 * icon with the default tint colour and enables it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig

class FilterItemsResponseRunnable(private val callback: FilterItemsCallback): Runnable {
    override fun run() {
        println("config.gastronomieFilterSelectedValueItems ${callback.activity.gastronomieFilterSelectedValueItems.size}")
        callback.activity.searchIconImageView.setColorFilter(DefaultConfig.defaultTintColor)
        callback.activity.searchIconImageView.isEnabled = true
    }
}
