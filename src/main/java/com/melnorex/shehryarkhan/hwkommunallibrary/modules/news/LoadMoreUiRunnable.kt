package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.View
import java.util.logging.Logger

/**
 * UI Runnable for Load more Callback
 *
 * @param callback: Load more callback instance
 */
class LoadMoreUiRunnable(val callback: LoadMoreCallback) : Runnable {
    override fun run() {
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
