/*
 * Reloads the news list: it clears newsItems and notifies the removal, builds the page URL from
 * limitStart and limitAmount, then enqueues it with DoRefreshCallback.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import okhttp3.Request
import java.util.logging.Logger

internal class DoRefreshRunnable(val activity: NewsMainActivity): Runnable {

    override fun run() {
        // The size is read before the clear; 20 old items give a removal of positions 0..19.
        val size = activity.newsItems.size
        activity.newsItems.clear();
        activity.adapter.notifyItemRangeRemoved(0, size)


        val url = activity.config.newsUrl(activity.limitStart, activity.limitAmount)
        Logger.getLogger(NewsMainActivity::class.java.name).warning(url)


        val request = Request.Builder().url(url).build()
        activity.client.newCall(request).enqueue(DoRefreshCallback(this))

    }
}
