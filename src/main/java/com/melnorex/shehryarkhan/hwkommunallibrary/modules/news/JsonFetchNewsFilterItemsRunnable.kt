/*
 * Logs the count of selected filter values, then restores the search icon's
 * DefaultConfig.defaultTintColor tint and re-enables clicks on it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig

internal class JsonFetchNewsFilterItemsRunnable(val parent: NewsFilterItemsCallback): Runnable {

    override fun run() {
         println("config.newsFilterSelectedValueItems" + " " + parent.activity.newsFilterSelectedValueItems.size)

        parent.activity.searchIconImageView.setColorFilter(DefaultConfig.defaultTintColor)
        parent.activity.searchIconImageView.isEnabled = true
    }
}
