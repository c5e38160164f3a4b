package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

/**
 * Runnable to stop the refresh indicator of the news feed
 *
 * @param listener: Refresh listener instance
 */
class RefreshDelayRunnable(val listener: RefreshListener) : Runnable{
    override fun run() {
        // Posted by RefreshListener after a delay, so the spinner stays visible for about 1.5
        // seconds.
        this.listener.activity.swipeToRefreshLayout.isRefreshing = false
    }

}
