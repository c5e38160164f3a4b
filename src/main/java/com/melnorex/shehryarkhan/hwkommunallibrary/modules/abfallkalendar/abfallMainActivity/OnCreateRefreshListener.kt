/*
 * Pull-to-refresh handler that reloads through doRefresh when no filter is active.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.os.Handler

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class OnCreateRefreshListener(private val activity: AbfallMainActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        if (!activity.filterState) {
            activity.doRefresh()
        } else {
            // With a filter active nothing reloads; the spinner is cleared after 1500 ms so it
            // does not stay visible.
            Handler().postDelayed({
                activity.swipeToRefreshLayout.isRefreshing = false
            }, 1500)
        }
    }

}
