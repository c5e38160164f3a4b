/*
 * Handles pull-to-refresh on the company list. With no filter active it refreshes and refetches
 * the markers in the background. With a filter active it leaves the data alone and only stops the
 * spinner after 1500 ms.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

class RefreshListener(private val activity: FirmenlisteMainActivity): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        if (activity.filterState == false) {
            activity.doRefresh()
            //fetch items
            DoAsync {
                val firmenMarkersUrl = activity.config.firmenMarkersUrl
                activity.jsonFetchMarkerItems(firmenMarkersUrl)
            }
        } else {
            // Handler() binds to the calling thread's looper, here the UI thread.
            val handler = Handler()
            val runnable = Runnable {
                activity.swipeToRefreshLayout.isRefreshing = false
            }
            handler.postDelayed(runnable, 1500)
        }
    }
}
