package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Replaces the adapter each time it runs and attaches it to the recycler view.
 */
internal class FetchJsonUiRunnable(val parent: FetchJsonCallback, val newsFeed: NewsDataModel): Runnable {
    override fun run() {
        // The items are added here on the UI thread, so no layout pass sees them before the
        // adapter.
        for (i in 0..newsFeed.items.size - 1) {
            parent.activity.newsItems.add(newsFeed.items.get(i))
        }

        parent.activity.adapter = NewsItemsListAdapter(parent.activity.findViewById(R.id.newsRecyclerView),
                parent.activity, parent.activity.newsItems)

        val recyclerView: RecyclerView = parent.activity.findViewById(R.id.newsRecyclerView) as RecyclerView

        recyclerView.adapter = parent.activity.adapter

        // Registers the activity as the load-more listener of the new adapter.
        parent.activity.adapter.setLoadMore(parent.activity)
    }
}
