/*
 * Leaves filter mode when clicked. It shows progress, hides the filter, drops the stored filter
 * selection and saved search text, resets filterState and filterUrlIn, then reloads the list and
 * hands the marker fetch to DoAsync.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.view.View
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync

internal class ClearFilterModeClickListener(private val activity: VereinsMainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        println("vereins clearFilterMode")
        activity.runOnUiThread(ProgressAndHideFilterRunnable(activity))

        activity.clearFilterArray()
        activity.sharedPreference.removeValue("VEREINS_SEARCH_TEXT")


        // With filterState false, LoadMoreRunnable and VereinsRefreshListener build plain list
        // URLs again instead of filtered ones.
        activity.filterState = false
        activity.filterUrlIn = ""
        activity.doRefresh()
        DoAsync(FetchMarkerItemsLambda(activity))

    }




}
