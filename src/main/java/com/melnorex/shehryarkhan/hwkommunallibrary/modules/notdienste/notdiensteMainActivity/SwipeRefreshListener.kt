/*
 * Handles pull-to-refresh. Without an active filter, it refreshes the list and fetches map
 * markers, with the marker fetch passed to DoAsync. With a filter on, it only hides the spinner
 * after 1.5 s.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

internal class SwipeRefreshListener(private val activity: NotdiensteMainActivity) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        if (!activity.filterState) {
            activity.doRefresh()
            DoAsync({
                activity.jsonFetchMarkerItems(activity.config.notdiensteMarkersUrl)
            })
        } else {
            Handler().postDelayed({ activity.swipeToRefreshLayout!!.isRefreshing = false }, 1500)
        }
    }
}
