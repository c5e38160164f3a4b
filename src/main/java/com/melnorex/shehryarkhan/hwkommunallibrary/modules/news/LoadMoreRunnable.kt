package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import kotlin.jvm.internal.Ref
import okhttp3.Request
import java.util.logging.Logger

/**
 * Loadmore network request runnable
 *
 * @param activity: NewsMainActivity instance
 * @param url: URL string
 * @param beforeCount: item count before the call
 */
class LoadMoreRunnable(val activity: NewsMainActivity,val url: Ref.ObjectRef<String>, val beforeCount: Int) : Runnable {
    override fun run() {
        // The index of the current last entry is passed as the offset; with 10 items it is 9, and
        // with an empty list it is -1.
        val lastItemId = this.activity.newsItems.size - 1
        val limit = this.activity.limitAmount
        if (!activity.filterState) {
            url.element = this.activity.config.newsUrl(lastItemId, limit)
        }else{
            url.element = this.activity.config.unlimitedUrl(activity.filterUrlIn, lastItemId, limit)
        }
        Logger.getLogger(NewsMainActivity::class.java.name).warning("beforeCount" + beforeCount)
        Logger.getLogger(NewsMainActivity::class.java.name).warning(url.element)

        // The URL is written into the shared Ref before the request, so the caller can read the
        // address used.
        val request = Request.Builder()
                .url(url.element)
                .build()
        activity.client.newCall(request).enqueue(LoadMoreCallback(this))
        // drop the last entry of the list before the new items arrive
        if (activity.newsItems.size != 0) {
            activity.newsItems.removeAt(activity.newsItems.size - 1)
            // After removeAt, size equals the removed entry's index, for example 9 when the list
            // shrinks from 10 to 9.
            activity.adapter.notifyItemRemoved(activity.newsItems.size)
        }
    }

}
