/*
 * Handles the answer to the internet-error dialog for markers. Yes retries the marker fetch from
 * config.geoMapIIMarkersUrl unless activity.filterState is true. No dismisses the activity's hud
 * through a runnable posted to the UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class InternetErrorDialogListener(val activity: GeoMapIIMainActivity) :
    CustomAlertDialogFragment.OnYesNoClick {
    override fun onYesClicked() {
        println("onYesClicked")
        if (!activity.filterState) {
            activity.jsonFetchMarkerItems(activity.config.geoMapIIMarkersUrl)
        }

    }

    override fun onNoClicked() {
        println("onNoClicked")
        activity.runOnUiThread(InternetErrorDialogDismissRunnable(this))
    }
}
