package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Listeners for Refresh Gesture of News feed
 *
 * @param activity: NewsMainActivity instance
 */
class RefreshListener(val activity: NewsMainActivity) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
       // While a filter is active the feed is not reloaded; the gesture only shows the spinner
       // briefly.
       if (!activity.filterState) {
           activity.doRefresh()
       } else {
           val postDelay = RefreshDelayRunnable(this)
           // Handler() binds to the current thread's looper, here the UI thread that delivers the
           // refresh gesture.
           Handler().postDelayed(postDelay, 1500)
       }
    }



}
