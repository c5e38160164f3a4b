/*
 * Reacts to a filter broadcast carrying a list URL, a marker URL and an active-state string. When
 * the list URL differs from config.gastronomieUrl, it stores the URL, shows the loading view,
 * starts the filtered list fetch and hands the marker fetch to DoAsync. In the end the filter-mode
 * view is shown or hidden from filterState.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

class FilterResponseReceiver(activity: GastronomieMainActivity): BroadcastReceiver() {

    private val activity = activity

    // override this method to handle response received from broadcast
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra is null, and the cast to String then throws.
        val urlString = intent.getStringExtra("GASTRONOMIE_FILTER_URL_PASS") as String
        val markerUrlString = intent.getStringExtra("GASTRONOMIE_FILTER_MARKER_URL_PASS") as String
        val filterActiveState = intent.getStringExtra("GASTRONOMIE_FILTER_ACTIVE_STATE") as String
        // toBoolean() is true only for "true" in any letter case; every other value gives false.
        activity.filterState = filterActiveState.toBoolean()
        println("urlString     $urlString")
        Log.e("markerUrlString","markerUrlString  $markerUrlString")
        println("unlimitedUrl     ${activity.config.unlimitedUrl(urlString,activity.limitStart,activity.limitAmount)}")
        println("filterActiveState     ${filterActiveState.toBoolean()}")
        if(activity.filterState){
            Log.e("filterState is true ", "check why true ")
        }
        else{
            Log.e("filterState is false ", "check why false " )
            activity.resetOccured = true
        }
        // Both branches overwrite filterState, so its final value depends only on this comparison.
        // The active-state extra still sets resetOccured to true when it is false and the URL is
        // unchanged.
        if(urlString == activity.config.gastronomieUrl){
            Log.e("urlString is same ", "no changes occured ")
            activity.filterState = false
        }
        else{
            Log.e("urlString is not same ", "something changed")
            activity.filterUrlIn = urlString
            activity.progressLoadingView()
            activity.filterState = true
            activity.resetOccured = false
            activity.fetchJsonForFilter(activity.config.unlimitedUrl(urlString,activity.limitStart,activity.limitAmount))
            DoAsync {
                activity.jsonFetchMarkerItems(markerUrlString)
            }
        }
        if(activity.filterState){
            activity.filterModeViewShow()
        }
        else{
            activity.filterModeViewHide()
        }
    }
}
