/*
 * Handles the yes and no buttons of the internet error dialog for NotdiensteMainActivity. Yes
 * retries the list and marker fetches, and no stops the loading indicators.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class InternetErrorDialogClickListener(private val activity: NotdiensteMainActivity) : CustomAlertDialogFragment.OnYesNoClick {

    override fun onYesClicked() {
        println("onYesClicked")
        // While a filter is active, yes does nothing.
        if (!activity.filterState) {
            // The retry reuses the activity's current limitStart and limitAmount paging values.
            activity.fetchJson(activity.config.notdiensteUrl(activity.limitStart, activity.limitAmount))
            activity.jsonFetchMarkerItems(activity.config.notdiensteMarkersUrl)
        }
    }

    override fun onNoClicked() {
        println("onNoClicked")
        activity.runOnUiThread {
            activity.hud?.dismiss()
            activity.swipeToRefreshLayout.isRefreshing = false
        }
    }
}
