/*
 * Answers the yes/no dialog shown after a network error. Outside filter state, yes refetches the
 * company page at limitStart with limitAmount items and reloads the markers. No dismisses the HUD
 * and stops the swipe-to-refresh spinner.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class InternetErrorDialogListener(private val activity: FirmenlisteMainActivity) :
    CustomAlertDialogFragment.OnYesNoClick {
    override fun onYesClicked() {
        println("onYesClicked")

        // In filter state, yes does nothing and leaves the HUD showing.
        if (!activity.filterState) {
            val url: String = activity.config.firmenUrl(
                activity.limitStart,
                activity.limitAmount
            )

            activity.fetchJson(url)
            activity.jsonFetchMarkerItems(activity.config.firmenMarkersUrl)
        }
    }

    override fun onNoClicked() {
        println("onNoClicked")

        activity.runOnUiThread(object : Runnable {
            override fun run() {
                activity.hud?.dismiss()
                activity.swipeToRefreshLayout.isRefreshing = false
            }
        })
    }
}
