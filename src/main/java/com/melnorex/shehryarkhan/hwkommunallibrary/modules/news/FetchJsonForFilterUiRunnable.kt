/*
 * Runs on the UI thread with a filtered feed. It appends the feed's items, notifies the adapter
 * and marks loading done, then sets pull-to-refresh and the no-items text according to whether the
 * feed was empty.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.R

internal class FetchJsonForFilterUiRunnable(val parent: FetchJsonForFilterCallback, val newsFeed: NewsDataModel): Runnable {
    override fun run() {
        // The items are added here on the UI thread, so no layout pass sees them before the insert is notified.
        for (i in 0..newsFeed.items.size - 1)
            parent.activity.newsItems.add(newsFeed.items.get(i))
        // The inserted range runs from 0 to the list size after appending; 6 new items into an
        // empty list give positions 0..5.
        parent.activity.adapter.notifyItemRangeInserted(0, parent.activity.newsItems.size)
        parent.activity.adapter.setLoaded()
        // An empty filtered result disables the swipe gesture and shows the no-items text. A
        // non-empty result enables the gesture and hides the text.
        if (newsFeed.items.isEmpty()) {
            val swipeRefreshLayout = parent.activity.findViewById<SwipeRefreshLayout>(R.id.news_swipeContainer)
            swipeRefreshLayout.isEnabled = false
            parent.activity.noItemsFetchedTextView.visibility = View.VISIBLE
        }
        else {
            val swipeRefreshLayout = parent.activity.findViewById<SwipeRefreshLayout>(R.id.news_swipeContainer)
            swipeRefreshLayout.isEnabled = true
            parent.activity.noItemsFetchedTextView.visibility = View.GONE
        }

    }
}
