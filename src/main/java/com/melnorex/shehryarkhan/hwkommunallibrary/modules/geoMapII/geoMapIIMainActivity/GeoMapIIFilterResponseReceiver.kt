/*
 * Receives the filter screen's result as a broadcast and applies it to the map activity. It
 * compares the chosen marker URL with the configured default, refetches markers in the background
 * when they differ, and then shows or hides the filter-mode view to match the final filter state.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

class GeoMapIIFilterResponseReceiver(private val activity: GeoMapIIMainActivity) :
    BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // All three extras must be present, because a missing one makes the !! throw a
        // NullPointerException.
        val urlString: String = intent.getStringExtra("GEOMAPII_FILTER_URL_PASS")!!
        val markerUrlString: String = intent.getStringExtra("GEOMAPII_FILTER_MARKER_URL_PASS")!!
        val filterActiveState: String = intent.getStringExtra("GEOMAPII_FILTER_ACTIVE_STATE")!!
        // toBoolean gives true only for "true" in any letter case.
        activity.filterState = filterActiveState.toBoolean()

        println("urlString     $urlString")
        Log.e("markerUrlString", "markerUrlString  $markerUrlString")
        println("filterActiveState     ${filterActiveState.toBoolean()}")
        if (activity.filterState) {
            Log.e("filterState is true ", "check why true ")
        } else {
            Log.e("filterState is false ", "check why false ")
            activity.resetOccurred = true
        }

        // This comparison overrides the state from the intent. A marker URL equal to the default
        // always ends with filterState false, so an intent saying "true" with the default URL
        // still hides the filter-mode view.
        if (markerUrlString == activity.config.geoMapIIMarkersUrl) {
            Log.e("urlString is same ", "no changes occured ")
            activity.filterState = false
        } else {
            Log.e("urlString is not same ", "something changed")
            activity.filterUrlIn = urlString
            activity.progressLoadingView()
            activity.filterState = true
            activity.resetOccurred = false
            DoAsync{
                activity.jsonFetchMarkerItems(markerUrlString)
            }
        }

        if (activity.filterState) {
            activity.filterModeViewShow()

        } else {
            activity.filterModeViewHide()
        }
    }
}
