/*
 * Reacts to a filter broadcast by reading the list URL, marker URL and active-state extras and
 * deciding whether a filter applies. A URL equal to activity.config.firmenUrl switches filter mode
 * off. Any other URL is stored, the offset restarts at 0, and the filtered list and markers are
 * fetched. The final filterState then decides whether the filter-mode views are shown or hidden.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

class FirmenFilterResponseReceiver(private val activity: FirmenlisteMainActivity) :
    BroadcastReceiver(){

        override fun onReceive(context: Context, intent: Intent) {
            // Each extra must be present: a null value fails the cast to String and onReceive
            // throws.
            val urlString = intent.getStringExtra("FIRMEN_FILTER_URL_PASS") as String
            val markerUrlString = intent.getStringExtra("FIRMEN_FILTER_MARKER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("FIRMEN_FILTER_ACTIVE_STATE") as String


            // toBoolean() is true only for "true" in any letter case, so "TRUE" gives true while
            // "yes" or "1" gives false.
            activity.filterState = filterActiveState.toBoolean()


            println("urlString     $urlString")
            Log.e("markerUrlString", "markerUrlString  $markerUrlString")
            println("unlimitedUrl     " + activity.config.unlimitedUrl(urlString, activity.limitStart, activity.limitAmount))
            println("filterActiveState     ${filterActiveState.toBoolean()}")

            if (activity.filterState) {
                Log.e("filterState is true ", "check why true ")
            }
            else {
                Log.e("filterState is false ", "check why false ")
                activity.resetOccured = true
            }

            if (urlString == activity.config.firmenUrl) {
                Log.e("urlString is same ", "no changes occured ")
                activity.filterState =  false
            }
            else  {
                Log.e("urlString is not same ", "something changed")

                activity.filterUrlIn = urlString
                // limitStart is reset before unlimitedUrl is built, so the filtered request starts
                // at offset 0.
                activity.limitStart = 0
                activity.progressLoadingView()
                activity.filterState = true
                activity.resetOccured = false


                // The list request and the marker request start independently, with the marker one
                // run inside DoAsync.
                activity.fetchJsonForFilter(activity.config.unlimitedUrl(urlString, activity.limitStart, activity.limitAmount))

                DoAsync {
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
