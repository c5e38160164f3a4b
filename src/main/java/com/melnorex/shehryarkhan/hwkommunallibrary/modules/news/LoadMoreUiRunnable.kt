package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.View
import java.util.logging.Logger

/**
 * UI Runnable for Load more Callback
 *
 * @param callback: Load more callback instance
 * @param newsFeed: the loaded page, whose items are added here
 */
class LoadMoreUiRunnable(val callback: LoadMoreCallback, val newsFeed: NewsDataModel) : Runnable {
    override fun run() {
        // New items are added here on the UI thread, right before the adapter is notified.
        for (i in newsFeed.items.indices) {
            this.callback.loadMore.activity.newsItems.add(newsFeed.items[i])
        }
        // setLoaded follows the data change so the adapter can start another load-more only after
        // the new rows are known.
        this.callback.loadMore.activity.adapter.notifyDataSetChanged()
        this.callback.loadMore.activity.adapter.setLoaded()
        val afterCount = this.callback.loadMore.activity.newsItems.size
        Logger.getLogger( NewsMainActivity::class.java.name).warning("afterCount"+ afterCount.toString())
        // If the list size did not change after the request, no new items arrived, so the notice
        // shows for 3 seconds.
        if (this.callback.loadMore.beforeCount == afterCount){
            this.callback.loadMore.activity.noItemsAlertTextVIew.text = this.callback.loadMore.activity.mainConfig.noMoreItemText
            this.callback.loadMore.activity.noItemsAlertTextVIew.visibility = View.VISIBLE
            this.callback.loadMore.activity.noItemsAlertTextVIew.postDelayed(NoItemsHideRunnable(this),3000)
        }
    }

}
