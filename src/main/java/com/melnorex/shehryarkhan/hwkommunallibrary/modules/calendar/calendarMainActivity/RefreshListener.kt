/*
 * Swipe-to-refresh handler. With no filter active, it reloads through doRefresh. While filtering,
 * it skips the reload and clears the spinner after 1500 ms through a Handler on the current
 * thread's looper.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RefreshListener(val activity: CalendarMainActivity) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        if (!activity.filterState) {
            activity.doRefresh()
        } else {
            val handler = Handler()
            val r = Runnable { activity.swipeToRefreshLayout.isRefreshing = false }
            handler.postDelayed(r, 1500)
        }
    }
}
