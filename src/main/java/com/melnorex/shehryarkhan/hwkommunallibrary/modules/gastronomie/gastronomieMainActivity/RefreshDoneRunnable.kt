/*
 * Stops the swipe-to-refresh spinner; GastronomieRefreshListener posts it 1500 ms after a refresh
 * while a filter is active.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

class RefreshDoneRunnable(private val listener: GastronomieRefreshListener): Runnable {
    override fun run() {
        listener.activity.swipeToRefreshLayout.isRefreshing = false
    }
}
