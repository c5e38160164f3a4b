/*
 * Turns filter mode off on click: it posts the loading view and filterModeViewHide to the UI
 * thread, clears the filter array, removes both stored filter dates and resets filterState and
 * filterUrlIn. Only then does it call doRefresh, so the reload starts from the reset state.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.view.View

internal class ClearFilterModeClickListener(private val activity: AbfallMainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        println("abfall clearFilterMode")
        activity.runOnUiThread {
            activity.progressLoadingView()
            activity.filterModeViewHide()
        }
        activity.clearFilterArray()
        activity.sharedPreference.removeValue("ABFALL_FILTER_FROM_DATE")
        activity.sharedPreference.removeValue("ABFALL_FILTER_TILL_DATE")
        activity.filterState = false
        activity.filterUrlIn = ""
        activity.doRefresh()
    }
}
