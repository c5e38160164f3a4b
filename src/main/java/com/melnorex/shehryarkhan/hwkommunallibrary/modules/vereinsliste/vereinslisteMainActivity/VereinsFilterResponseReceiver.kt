/*
 * Applies the settings sent back from the filter screen, switching the list between filtered and
 * unfiltered mode. The incoming active flag only decides resetOccurred. The final filterState
 * comes from comparing the received URL with the default vereinsUrl. A changed URL starts a
 * filtered list fetch and a marker fetch, and the filter bar is shown or hidden at the end.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

/*================================================================================
      This Receiver is used when we get data passed from
      Filter Activity
      ================================================================================= */
class VereinsFilterResponseReceiver(private val activity: VereinsMainActivity) :


    BroadcastReceiver() {


    override fun onReceive(context: Context, intent: Intent) {


        // All three extras must be present, because a missing one gives null and the cast to
        // String then fails.
        val urlString = intent.getStringExtra("VEREINS_FILTER_URL_PASS") as String
        val markerUrlString = intent.getStringExtra("VEREINS_FILTER_MARKER_URL_PASS") as String
        val filterActiveState = intent.getStringExtra("VEREINS_FILTER_ACTIVE_STATE") as String

        // toBoolean returns true only for "true" in any letter case, so "yes" or "1" give false.
        activity.filterState = filterActiveState.toBoolean()

        println("urlString     $urlString")
        Log.e("markerUrlString", "markerUrlString  $markerUrlString")
        println("unlimitedUrl     ${activity.config.unlimitedUrl(urlString, activity.limitStart, activity.limitAmount)}")
        println("filterActiveState     ${filterActiveState.toBoolean()}")


        // A false flag marks a reset, which the changed-URL branch below clears again.
        if (activity.filterState) {

            Log.e("filterState is true ", "check why true ")

        } else {

            Log.e("filterState is false ", "check why false ")
            activity.resetOccurred = true

        }

        // A URL equal to the default turns filtering off, even if the sender said it was active.
        if (urlString == activity.config.vereinsUrl) {

            Log.e("urlString is same ", "no changes occured ")
           activity.filterState = false


        } else {
            Log.e("urlString is not same ", "something changed")
            activity.filterUrlIn = urlString
            activity.progressLoadingView()
            activity.filterState = true
            activity.resetOccurred = false

            // The list is fetched through unlimitedUrl using the current limitStart and
            // limitAmount, and the markers load inside DoAsync with the marker URL as received.
            activity.fetchJsonForFilter(activity.config.unlimitedUrl(urlString, activity.limitStart, activity.limitAmount))
            DoAsync {
                activity.jsonFetchMarkerItems(markerUrlString)

            }

        }

        // Placed after both branches so that the bar matches the final filterState.
        if (activity.filterState) {

            activity.filterModeViewShow()

        } else {

            activity.filterModeViewHide()

        }

    }
}
