package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig

/**
 * Re-enables the search icon and restores its default tint after the filter items are fetched.
 */
internal class JsonFetchNewsFilterItemsRunnable(val parent: JsonFetchNewsFilterItemsCallback): Runnable {

    override fun run() {
         println("config.newsFilterSelectedValueItems" + " " + parent.activity.newsFilterSelectedValueItems.size)

        accessSearchIconImageView(parent.activity).setColorFilter(DefaultConfig.defaultTintColor)
        accessSearchIconImageView(parent.activity).isEnabled = true
    }
}
