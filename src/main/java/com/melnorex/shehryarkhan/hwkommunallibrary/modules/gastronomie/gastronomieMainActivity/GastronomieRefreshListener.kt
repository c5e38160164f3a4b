/*
 * Handles swipe-to-refresh. Without an active filter it refreshes and refetches the markers. While
 * a filter is active it fetches nothing and only stops the spinner 1500 ms later.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.os.Handler

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

class GastronomieRefreshListener(val activity: GastronomieMainActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        if (!activity.filterState){
            activity.doRefresh()
            DoAsync(RefreshFetchLambda(this))
        } else {
            val handler = Handler()
            handler.postDelayed(RefreshDoneRunnable(this), 1500)
        }
    }
}
