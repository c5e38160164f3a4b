/*
 * Handles swipe-to-refresh. With no filter active, it reloads the list and hands a marker fetch
 * from vereinsMarkersUrl to DoAsync. With a filter active, it only stops the spinner after 1500
 * ms.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

internal class VereinsRefreshListener(private val activity: VereinsMainActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {

        if(!activity.filterState) {
            activity.doRefresh()
            DoAsync{
                activity.jsonFetchMarkerItems(activity.config.vereinsMarkersUrl)
            }
        }else{
            // While a filter is active, only stop the refresh indicator after a delay
            val handler = Handler()
            val runnable = object : Runnable{
                override fun run() {
                    activity.swipeToRefreshLayout.isRefreshing = false
                }

            }
            // The Handler is bound to the thread running onRefresh, which for SwipeRefreshLayout
            // callbacks is the main thread.
            handler.postDelayed(runnable, 1500)
        }





    }
}
