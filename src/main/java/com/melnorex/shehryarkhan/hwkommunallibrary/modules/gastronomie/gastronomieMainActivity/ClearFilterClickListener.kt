/*
 * Handles a tap that clears the gastronomie filter. It hides filter mode, resets the filter state
 * and the stored search text, refreshes, and then refetches the unfiltered markers through
 * DoAsync.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.view.View

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

class ClearFilterClickListener(val activity: GastronomieMainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        println("gastronomie clearFilterMode")
        // onClick runs on the UI thread, so runOnUiThread executes ClearFilterRunnable
        // immediately, before the state reset below.
        activity.runOnUiThread(ClearFilterRunnable(listener = this))
        activity.clearFilterArray()
        activity.sharedPreference.removeValue("GASTRONOMIE_SEARCH_TEXT")
        activity.filterState = false
        activity.filterUrlIn = ""
        activity.doRefresh()
        DoAsync(ClearFilterFetchLambda(this))
    }
}
