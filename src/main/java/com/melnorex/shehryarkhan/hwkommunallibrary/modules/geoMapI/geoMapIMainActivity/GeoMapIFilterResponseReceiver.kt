/*
 * Handles a broadcast that carries a filter result. It uses the marker URL to decide whether a
 * filter is in effect and updates the activity's filterState, filterUrlIn and resetOccurred flags.
 * When a filter applies, it starts a background marker reload, and it always shows or hides the
 * filter-mode view to match.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

class GeoMapIFilterResponseReceiver(private val activity: GeoMapIMainActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // Each extra is cast to String, so a missing extra throws here before any state changes.
        val urlString = intent.getStringExtra("GEOMAPI_FILTER_URL_PASS") as String
        val markerUrlString = intent.getStringExtra("GEOMAPI_FILTER_MARKER_URL_PASS") as String
        val filterActiveState = intent.getStringExtra("GEOMAPI_FILTER_ACTIVE_STATE") as String
        // toBoolean is true only for "true" in any letter case, and this value is provisional
        // because both branches below overwrite filterState.
        activity.filterState = filterActiveState.toBoolean()
        println("urlString     $urlString")
        Log.e("markerUrlString", "markerUrlString  $markerUrlString")
        println("filterActiveState     ${filterActiveState.toBoolean()}")

        if (activity.filterState){
            Log.e("filterState is true ", "check why true ")
        }else{
            Log.e("filterState is false ", "check why false ")
            activity.resetOccurred = true
        }

        // An unchanged marker URL means no filter is applied
        if (markerUrlString == activity.config.geoMapIMarkersUrl){
            Log.e("urlString is same ", "no changes occured ")
            activity.filterState = false
        }else{
            Log.e("urlString is not same ", "something changed")
            activity.filterUrlIn = urlString
            activity.progressLoadingView()
            activity.filterState = true
            activity.resetOccurred = false
            DoAsync {
                activity.jsonFetchMarkerItems(markerUrlString)
            }
        }

        // Example: active state "true" with an unchanged marker URL ends with filterState false
        // and the view hidden, while resetOccurred keeps its earlier value.
        if (activity.filterState){
            activity.filterModeViewShow()
        }else{
            activity.filterModeViewHide()
        }
    }


}
