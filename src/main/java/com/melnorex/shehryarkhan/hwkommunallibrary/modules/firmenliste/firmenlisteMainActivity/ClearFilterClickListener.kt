/*
 * Clears the company list's filter on click. On the UI thread it shows loading and hides the
 * filter view. It then empties the filter array, removes the saved search text, resets the filter
 * fields, refreshes, and refetches the markers in the background.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.view.View
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

class ClearFilterClickListener(private val activity: FirmenlisteMainActivity): View.OnClickListener {
    override fun onClick(view: View) {
        System.out.println("firmen clearFilterMode")

        activity.runOnUiThread {
            activity.progressLoadingView()
            activity.filterModeViewHide()
        }

        activity.clearFilterArray()

        activity.sharedPreference.removeValue("FIRMEN_SEARCH_TEXT")
        activity.filterState = false
        activity.filterUrlIn = ""

        activity.doRefresh()

        //fetch items
        DoAsync {
            val firmenMarkersUrl = activity.config.firmenMarkersUrl
            activity.jsonFetchMarkerItems(firmenMarkersUrl)
        }
    }
}
