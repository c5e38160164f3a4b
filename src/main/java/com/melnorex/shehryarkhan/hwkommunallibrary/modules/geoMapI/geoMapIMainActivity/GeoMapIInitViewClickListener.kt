/*
 * Clears the GeoMapI filter when its view is clicked. The loading view and the filter-mode hide
 * are posted to the UI thread, and the filter array, saved search text and flags are reset. The
 * unfiltered marker URL is then fetched in the background.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import android.view.View
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

class GeoMapIInitViewClickListener(private val activity: GeoMapIMainActivity) : View.OnClickListener{

    override fun onClick(view: View) {
        println("geoMapI clearFilterMode")
        activity.runOnUiThread {
            activity.progressLoadingView()
            activity.filterModeViewHide()
        }
        activity.clearFilterArray()
        activity.sharedPreference.removeValue("GEOMAPI_SEARCH_TEXT")
        activity.filterState = false
        activity.filterUrlIn = ""
        activity.resetOccurred = false

        DoAsync {
            val currentMarkerUrl = activity.config.geoMapIMarkersUrl
            activity.jsonFetchMarkerItems(currentMarkerUrl)
        }
    }
}
