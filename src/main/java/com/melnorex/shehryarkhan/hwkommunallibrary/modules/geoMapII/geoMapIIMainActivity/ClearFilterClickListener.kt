/*
 * Resets the map filter: on the UI thread it shows the loading view and hides the filter-mode
 * view, then clears the filter array, stored search text and filter fields, and refetches all
 * markers from the configured URL in the background.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import android.view.View

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

internal class ClearFilterClickListener(private val activity: GeoMapIIMainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        println("geoMapII clearFilterMode")
        activity.runOnUiThread(Runnable {

            activity.progressLoadingView()
            activity.filterModeViewHide()

        })
        activity.clearFilterArray()
        activity.sharedPreference.removeValue("GEOMAPII_SEARCH_TEXT")
        activity.filterState = false
        activity.filterUrlIn = ""
        activity.resetOccurred = false
        DoAsync{
            activity.jsonFetchMarkerItems(activity.config.geoMapIIMarkersUrl)
        }
    }
}
