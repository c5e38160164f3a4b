/*
 * Handles the two buttons of a yes/no dialog for the main gastronomie list: yes asks again for the
 * list page and the markers, and no stops the loading indicators on the UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class InternetErrorDialogListener(private val activity: GastronomieMainActivity) : CustomAlertDialogFragment.OnYesNoClick {

    override fun onYesClicked() {
        println("onYesClicked")
        // When filterState is true, yes does nothing, so a filtered list is not replaced by the
        // unfiltered page.
        if (!activity.filterState) {
            val url = activity.config.gastronomieUrl(activity.limitStart, activity.limitAmount)
            activity.fetchJson(url)
            activity.jsonFetchMarkerItems(activity.config.gastronomieMarkersUrl)
        }

    }

    override fun onNoClicked() {

        println("onNoClicked")
        activity.runOnUiThread {
            if (activity.hud != null) {
                activity.hud!!.dismiss()
            }
            activity.swipeToRefreshLayout.isRefreshing = false

        }


    }
}
