package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.View

/**
 * Runnable to hide no more items error in News feed
 *
 * @param uiRunnable: NewsUi runnable instance
 */
class NoItemsHideRunnable(val uiRunnable: LoadMoreUiRunnable) : Runnable {
    override fun run() {
        // Uses INVISIBLE rather than GONE, so the text view keeps its space in the layout.
        this.uiRunnable.callback.loadMore.activity.noItemsAlertTextVIew.visibility = View.INVISIBLE
    }

}
