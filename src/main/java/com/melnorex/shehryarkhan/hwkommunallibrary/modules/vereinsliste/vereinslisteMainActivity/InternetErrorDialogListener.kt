/*
 * Handles the answer to the retry dialog shown after the list fails to load. A yes answer
 * refetches the current page and the markers, and a no answer stops the loading indicators on the
 * UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

/*====================================================
    This class is used for the refresh after internet error.
     */
class InternetErrorDialogListener(val activity: VereinsMainActivity) :
    CustomAlertDialogFragment.OnYesNoClick {
    override fun onYesClicked() {

        println("onYesClicked")
        // Nothing is refetched while filterState is set.
        if (!activity.filterState) {
            // The page is taken from the activity's current limitStart and limitAmount.
            activity.fetchJson(
                activity.config.vereinsUrl(
                    activity.limitStart,
                    activity.limitAmount
                )
            )
            activity.jsonFetchMarkerItems(activity.config.vereinsMarkersUrl)
        }
    }

    override fun onNoClicked() {

        println("onNoClicked")
        activity.runOnUiThread(InternetErrorNoClickRunnable(this))
    }

}
